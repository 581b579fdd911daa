/*
 * Declares no fields or methods, so instances carry no data.
 */
package com.belromex.app.bean;

public class ItemCommentBean {
}
