/*
 * Deletes the plain files directly inside one directory and leaves subdirectories and their
 * contents in place.
 */
package com.belromex.app.utils;

import java.io.File;

/**
 * 本地数据清除
 */
public class DataCleanManager {

    private DataCleanManager() {
    }

    /**
     * 删除目录下的文件，只删这一层的文件，不删子目录；目录为空或不存在时什么都不做
     *
     * @param directory 目录
     */
    public static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            File[] files = directory.listFiles();
            // listFiles returns null when the directory cannot be read, so the method exits
            // without deleting anything.
            if (files == null) {
                return;
            }
            for (File item : files) {
                if (item.isFile()) {
                    item.delete();
                }
            }
        }
    }
}
