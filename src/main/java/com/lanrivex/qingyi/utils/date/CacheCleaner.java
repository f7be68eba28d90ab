package com.lanrivex.qingyi.utils.date;

import com.lanrivex.qingyi.utils.other.ImageUtils;

import java.io.File;
import java.io.FileInputStream;

/**
 * Manages cache size by deleting oldest files to stay within thresholds.
 */
public class CacheCleaner {

    /** Trigger cleanup when cache exceeds this size (~400 MB). */
    private static final int MAX_SIZE_MB = 400;
    /** Clean down to this size (~200 MB). */
    private static final int TARGET_SIZE_MB = 200;

    /**
     * Asynchronously clean the cache directory if it exceeds {@link #MAX_SIZE_MB}.
     */
    public static void trimCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File cacheDir = ImageUtils.getCacheDir();
                // Cleanup starts only above 400 MB and then deletes until the total is at or below
                // 200 MB, so one pass frees about half. 400 * 1024 * 1024 = 419430400 still fits
                // in an int.
                if (computeSize(cacheDir) > MAX_SIZE_MB * 1024 * 1024) {
                    while (computeSize(cacheDir) > TARGET_SIZE_MB * 1024 * 1024) {
                        // Starting at the current time means only files modified before now can
                        // become the oldest. If none is older, files[0] is deleted.
                        long earliest = System.currentTimeMillis();
                        // Find the oldest file
                        File[] files = cacheDir.listFiles();
                        File oldestFile = files[0];
                        // Only top-level entries are candidates, although sizes of subdirectories
                        // count toward the total.
                        for (int i = 0; i < files.length; i++) {
                            if (earliest > files[i].lastModified()) {
                                earliest = files[i].lastModified();
                                oldestFile = files[i];
                            }
                        }
                        // Stop on the first failed delete. Otherwise the loop would keep choosing
                        // the same file.
                        if (!oldestFile.delete()) {
                            break;
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Recursively compute total size (bytes) of a file or directory.
     */
    private static long computeSize(File file) {
        if (file == null) return 0;
        long size = 0;
        try {
            if (file.isDirectory()) {
                // An exception from either helper leaves size at 0, which keeps trimCache from
                // cleaning at all.
                size = computeDirSize(file);
            } else {
                size = computeFileSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Return the size of a single file, creating it if it doesn't exist.
     */
    private static long computeFileSize(File file) throws Exception {
        if (file == null) return 0;
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            // The bytes available from a fresh stream are used as the file's size.
            size = fis.available();
            fis.close();
        } else {
            // A missing file is created empty and counts as 0 bytes.
            file.createNewFile();
        }
        return size;
    }

    /**
     * Recursively accumulate file sizes within a directory.
     */
    private static long computeDirSize(File dir) throws Exception {
        if (dir == null) return 0;
        long size = 0;
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                size += computeDirSize(files[i]);
            } else {
                size += computeFileSize(files[i]);
            }
        }
        return size;
    }
}
