/*
 * Serializable order header: id, number, total, payment method, state, creation time, shipping
 * scheme, and crowd and gift-card flags.
 */
package com.belromex.app.bean;

import java.io.Serializable;

public class SalesOrderBean implements Serializable{
    public long order_id;
    public String order_number;
    public float grand_total;
    public int pay_method;
    public int state;
    public long create_time;
    public int shipping_scheme;
    public boolean is_crowd;
    public boolean use_gift_card;
}
