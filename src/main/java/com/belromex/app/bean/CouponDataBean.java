/*
 * Coupon display data whose fields default to sample values. The constructor fills only the begin
 * and end times, and isAvaiable starts false.
 */
package com.belromex.app.bean;

public class CouponDataBean {
    public String mCurrencyCode = "$";

    public int couponCount = 2;
    public String couponNanem = "Coupon";
    public double couponValue = 10.00;

    public long beginTimeL  ;
    public long endTimeL ;
    public String limit  ="一次性快递费用满2000可以使用";
    public boolean isAvaiable ;

    public CouponDataBean(long beginTime , long endTime){
        this.beginTimeL = beginTime;
        this.endTimeL = endTime;
    }
}
