/*
 * One cart list row: an int type plus the SalesCartItem list it stands for. It is Serializable so
 * it can travel in an Intent or Bundle.
 */
package com.belromex.app.bean;

import java.io.Serializable;
import java.util.List;

import cynonor.CsCart;

/**
 * 购物车列表的一项: type 0 为仓库标题, type 1 为商品
 */
public class CommoditysBean implements Serializable {
    /**
     * Nothing here checks the value; only 0 and 1 are given a meaning.
     */
    private int type;
    private List<CsCart.SalesCartItem> salesCartItems;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<CsCart.SalesCartItem> getSalesCartItems() {
        return salesCartItems;
    }

    public void setSalesCartItems(List<CsCart.SalesCartItem> salesCartItems) {
        this.salesCartItems = salesCartItems;
    }
}
