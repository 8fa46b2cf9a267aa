/*
 * Abstract view of storage volumes with a factory that picks an implementation by platform level.
 * newInstance returns StorageManagerEx14_ from API 14 upward and StorageManagerEx1_13 below that.
 * If construction throws, the exception is dropped and StorageManagerEx1_13 is used, so the
 * factory never returns null.
 */
package com.ucweb.h5runtime.utility;

import android.os.Build;
import android.os.Environment;

import java.util.List;

public abstract class StorageManagerEx {
    public abstract List<StorageVolumeEx> getVolumeList();
    public abstract boolean hasInternalStorage();
    public abstract StorageVolumeEx getInternalStorage();
    public abstract StorageVolumeEx getExternalStorage();
    public abstract String getInternalStorageState();
    /**
     * Shared by both subclasses; reports the primary external storage state straight from
     * Environment.
     */
    public String getExternalStorageState() {
        return Environment.getExternalStorageState();
    }
    
    public static StorageManagerEx newInstance() {
        StorageManagerEx instance = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                instance = new StorageManagerEx14_();
            } else {
                instance = new StorageManagerEx1_13();
            }
        } catch (Exception ex) {
            // ignore
        }
        if (instance == null) {
            instance = new StorageManagerEx1_13();
        }
        return instance;
    }
}
