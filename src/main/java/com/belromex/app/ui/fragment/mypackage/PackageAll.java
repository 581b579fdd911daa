/*
 * Package list that keeps its parent's behavior but requests tab 0, which means all packages.
 */
package com.belromex.app.ui.fragment.mypackage;

public class PackageAll extends PackageToSendNow{

  @Override
  protected int getTab() {
    return 0;
  }
}
