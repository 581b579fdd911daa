/*
 * Serializable order line with item and price data, quantity counters for shipping, packing and
 * cancelling, parcel data, messages and optional crowd details.
 */
package com.belromex.app.bean;

import java.io.Serializable;

import cynonor.CsCrowd;

public class SalesOrderItemBean implements Serializable {
    public long order_item_id;
    public long order_id;
    public String order_number;
    public long item_id;
    public String prompt;
    public String extend_label;
    public float unit_price;
    public int qty;
    public int state;
    public int qty_ship;
    public int qty_pack;
    public String url;
    /**
     * These message strings start empty rather than null, unlike the other String fields in this
     * class.
     */
    public String order_message = "";
    public String korea_color = "";
    public long parcel_id;
    public String parcel_number;
    public int qty_cancel;
    public String cancel_reason;
    public String buyfrom;
    public String merchant_message = "";
    public String korea_order = "";
    public boolean isTranslated = false;
    public String merchant_message_translated = "";
    public String korea_order_translated = "";
    public String title;
    /**
     * isCrowd is a separate flag, and nothing in this class keeps it in step with crowd.
     */
    public CsCrowd.Crowd crowd;
    public boolean isCrowd;
}
