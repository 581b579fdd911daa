/*
 * Serializable cart line holding an item id, a quantity, a note, one size pair and a growable list
 * of extra attribute pairs.
 */
package com.belromex.app.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cynonor.CsBase;

/**
 *购物车商品类
 */
public class CartCommodityBean implements Serializable{
    private long itemID;
    private int qty;
    private String note;


    private CsBase.PairIntInt sizePairIntInt; //尺码

    /**
     * Starts as an empty list so addAttrs works without setExtendAttrs. setExtendAttrs stores the
     * caller's list itself, and storing null makes the next addAttrs throw NullPointerException.
     */
    private List<CsBase.PairIntInt> mExtendAttrs = new ArrayList<>(); //其他属性

    public CsBase.PairIntInt getSizePairIntInt() {
        return sizePairIntInt;
    }

    public void setSizePairIntInt(CsBase.PairIntInt sizePairIntInt) {
        this.sizePairIntInt = sizePairIntInt;
    }

    public void addAttrs(CsBase.PairIntInt pairIntInt) {
        this.mExtendAttrs.add(pairIntInt);
    }

    /**
     * Returns the live list, so edits a caller makes to it change this bean.
     */
    public List<CsBase.PairIntInt> getExtendAttrs() {
        return mExtendAttrs;
    }

    public void setExtendAttrs(List<CsBase.PairIntInt> extendAttrs) {
        this.mExtendAttrs = extendAttrs;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getItemID() {
        return itemID;
    }

    public void setItemID(long itemID) {
        this.itemID = itemID;
    }


}
