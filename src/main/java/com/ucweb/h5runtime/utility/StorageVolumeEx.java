/*
 * Holds a volume's path and removable flag, set once in the constructor and exposed read-only.
 */
package com.ucweb.h5runtime.utility;

public class StorageVolumeEx {
    private String mPath = null;
    private boolean mRemovable = false;
    
    public StorageVolumeEx(String path, boolean removable) {
        mPath = path;
        mRemovable = removable;
    }
    public String getPath() {
        return mPath;
    }
    public boolean isRemovable() {
        return mRemovable;
    }
}
