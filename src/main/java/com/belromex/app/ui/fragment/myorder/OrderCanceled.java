/*
 * Order list that requests tab 3, which is Cancel in OrderAll's tab mapping.
 */
package com.belromex.app.ui.fragment.myorder;

public class OrderCanceled extends OrderAll {
  @Override
  protected int getTab() {
    return 3;
  }
}
