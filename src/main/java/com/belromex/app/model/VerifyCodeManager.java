/*
 * Exposes one static method, getCode, whose body is empty.
 */
package com.belromex.app.model;

public class VerifyCodeManager {

    public static void getCode() {
    }

}
