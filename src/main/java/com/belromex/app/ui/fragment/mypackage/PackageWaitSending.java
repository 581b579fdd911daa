/*
 * Package list that keeps its parent's behavior but requests tab 2, packages awaiting shipment.
 */
package com.belromex.app.ui.fragment.mypackage;

/**
 * 待发货
 */
public class PackageWaitSending extends PackageToSendNow {
  @Override
  protected int getTab() {
    return 2;  //0表示全部，1表示立即发货，2表示待发货，3表示已送达
  }
}
