/*
 * Holds integer request codes for runtime permission requests.
 */
package com.belromex.app.conf;

public interface PermissionCode {
    int READ_PHONE_STATE=0;
}
