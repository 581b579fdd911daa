/*
 * Declares an empty public class with no fields or methods of its own.
 */
package com.belromex.app.ui.view;

public class OrderCrowdProgressDetail {
}
