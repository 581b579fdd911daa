/*
 * Callback receiving a typed protobuf response on success, or a bare failure.
 */
package com.belromex.app.net;

import com.google.protobuf.GeneratedMessage;

public interface RequestNetListener<T extends GeneratedMessage> {
    void onSuccess(T response);
    void onFailure();
}
