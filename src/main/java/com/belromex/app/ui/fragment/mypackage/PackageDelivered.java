/*
 * Package list that keeps its parent's behavior but requests tab 3, delivered packages.
 */
package com.belromex.app.ui.fragment.mypackage;

/**
 * 已送达
 */
public class PackageDelivered extends PackageToSendNow{

  @Override
  protected int getTab() {
    return 3;
  }
}
