/*
 * Resolves directories under the application's cache directory, creating them on first use, and
 * writes text files there. getDir builds its path from the global Context supplied by UIUtils.
 * writeFile hands its writer to IOUtils.close in a finally block, so the file is closed on every
 * path.
 */
package com.belromex.app.ui.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 应用自己的文件目录: 都在 Application 的缓存目录下, 用到时创建
 */
public class FileUtils {
    /**
     * 通用缓存文件 (搜索历史, 商店筛选条件, 头像临时文件等) 所在的子目录名
     */
    private static final String CACHE_DIR = "cache";

    private FileUtils() {
    }

    /**
     * 缓存目录的绝对路径, 以路径分隔符结尾, 所以既可以 new File(getCacheDir(), name) 也可以直接拼接文件名
     */
    public static String getCacheDir() {
        return getDir(CACHE_DIR);
    }

    /**
     * 应用缓存目录下名为 name 的子目录的绝对路径 (以路径分隔符结尾); 目录不存在时先创建
     */
    public static String getDir(String name) {
        File dir = new File(UIUtils.getContext().getCacheDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * 把文本写入文件, append 为 true 时接在原内容后面; 上级目录不存在时先创建
     *
     * @return 写入成功返回 true
     */
    public static boolean writeFile(String content, String filePath, boolean append) {
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileWriter writer = null;
        try {
            // With append false an existing file is truncated; with true the text goes after its
            // current content.
            writer = new FileWriter(file, append);
            writer.write(content);
            writer.flush();
            // True is returned only after flush succeeds; an IOException from opening, writing or
            // flushing gives false instead of being thrown.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on both success and failure; writer is still null when the FileWriter
            // constructor threw, and close ignores null.
            IOUtils.close(writer);
        }
    }
}
