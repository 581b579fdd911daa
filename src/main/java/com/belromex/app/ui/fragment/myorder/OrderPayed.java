/*
 * Order list that requests tab 2, which is Paid in OrderAll's tab mapping.
 */
package com.belromex.app.ui.fragment.myorder;

public class OrderPayed extends OrderAll {
  @Override
  protected int getTab() {
    return 2;
  }
}
