package com.app.main.util;

import app.update.UrlKeys;

import java.io.File;

/**
 * File helpers of the download, upload and chat code.
 */
public class FileUtils {

    public static boolean createDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** The object-storage key of a file: a digest of its name, size and time, plus its extension. */
    public static String getFileKey(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return UrlKeys.toKey(name + "/" + file.length() + "/" + file.lastModified(), false)
                + (dot >= 0 ? name.substring(dot) : "");
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /** The size in bytes, 0 for a missing file. */
    public static long getFileSize(String path) {
        return new File(path).length();
    }
}
