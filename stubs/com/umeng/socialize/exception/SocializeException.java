// Stand-in for the old UMeng socialize SDK (com.umeng.socialize.exception.SocializeException), written for this project.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SocializeException(String message) {
        super(message);
    }
}
