/*
 * Shipping summary for an order: method, warehouse name and fee.
 */
package com.belromex.app.bean;

public class SalesOrderShippingBean {
    public String shipping_method;
    public String warehouse_name;
    public float shipping_fee;
}
