package com.dornemex.sdk.common.util.file;

import java.io.File;

/**
 * File deletion helpers.
 */
public class FileUtil {

    /**
     * Deletes the file, or the directory with everything in it. Returns true when nothing of it
     * is left.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            clearDirectory(file);
        }
        return file.delete();
    }

    /** The same as {@link #deleteFile(File)}. */
    public static boolean delete(File file) {
        return deleteFile(file);
    }

    /**
     * Deletes everything inside the directory and keeps the directory itself. Returns true when
     * it is empty afterwards.
     */
    public static boolean clearDirectory(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return false;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        String[] left = dir.list();
        return left == null || left.length == 0;
    }
}
