/*
 * Gives the same answers as StorageManagerEx14_ but computes them afresh: each getVolumeList or
 * getExternalStorage call builds a new removable volume for the external storage directory.
 * Returned objects are therefore never shared between calls.
 */
package com.ucweb.h5runtime.utility;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageManagerEx1_13 extends StorageManagerEx {
    
    public List<StorageVolumeEx> getVolumeList() {
        File path = Environment.getExternalStorageDirectory();
        StorageVolumeEx volume = new StorageVolumeEx(path.getAbsolutePath(), true);
        List<StorageVolumeEx> list = new ArrayList<StorageVolumeEx>(1);
        list.add(volume);
        return list;
    }
    /**
     * Internal storage is never reported, consistent with the null volume and the unmounted state
     * below.
     */
    public boolean hasInternalStorage() {
        return false;
    }
    public StorageVolumeEx getInternalStorage() {
        return null;
    }
    
    public StorageVolumeEx getExternalStorage() {
        File path = Environment.getExternalStorageDirectory();
        StorageVolumeEx volume = new StorageVolumeEx(path.getAbsolutePath(), true);
        return volume;
    }
    
    @Override
    public String getInternalStorageState() {
        return Environment.MEDIA_UNMOUNTED;
    }
}
