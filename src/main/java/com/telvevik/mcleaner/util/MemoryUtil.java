package com.telvevik.mcleaner.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Sizes of the external storage and of the device's memory, in bytes.
 */
public class MemoryUtil {

    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static long getTotalSize() {
        StatFs statFs = new StatFs(getRootPath());
        return (long) statFs.getBlockCount() * statFs.getBlockSize();
    }

    public static long getFreeSize() {
        StatFs statFs = new StatFs(getRootPath());
        return (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
    }

    /** Total RAM from the MemTotal line of /proc/meminfo; 0 when it cannot be read. */
    public static long getTotalMemory() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("MemTotal:")) {
                        return Long.parseLong(line.replaceAll("[^0-9]", "")) * 1024L;
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
        }
        return 0;
    }
}
