/*
 * Takes one StatFs snapshot of a path's file system in the constructor. The getters return the
 * stored counts and never read them again.
 */
package com.nornevik.android.library.legacy;

import android.os.StatFs;

/**
 * Block counts of the file system holding a path, read when the object is made.
 */
public class FileSystemInfo {

    private final long blockSize;

    private final long blockCount;

    /**
     * Counted in blocks, not bytes: 1000 available blocks of size 4096 make 4,096,000 bytes.
     */
    private final long availableBlocks;

    public FileSystemInfo(String path) {
        StatFs stat = new StatFs(path);
        blockSize = stat.getBlockSizeLong();
        blockCount = stat.getBlockCountLong();
        availableBlocks = stat.getAvailableBlocksLong();
    }

    public long getBlockSize() {
        return blockSize;
    }

    public long getBlockCount() {
        return blockCount;
    }

    public long getAvailableBlocks() {
        return availableBlocks;
    }
}
