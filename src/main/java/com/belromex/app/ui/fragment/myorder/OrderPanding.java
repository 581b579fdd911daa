/*
 * Order list that requests tab 1, which is Paying in OrderAll's tab mapping.
 */
package com.belromex.app.ui.fragment.myorder;

public class OrderPanding extends OrderAll {
  @Override
  protected int getTab() {
    return 1;
  }
}
