/*
 * Closes any Closeable quietly, so cleanup code in finally blocks needs neither its own null check
 * nor its own try/catch.
 */
package com.belromex.app.ui.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流操作工具
 */
public class IOUtils {

    private IOUtils() {
    }

    /**
     * 关闭流; null 时什么也不做, 关闭时的异常只打印不抛出, 所以可以放在 finally 里调用
     */
    public static void close(Closeable io) {
        if (io != null) {
            try {
                io.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
