/*
 * Builds its volume data once in the constructor and returns the same objects on every call. The
 * only volume is the external storage directory, marked removable. No internal volume is ever
 * assigned, so hasInternalStorage is false and getInternalStorage returns null.
 */
package com.ucweb.h5runtime.utility;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageManagerEx14_ extends StorageManagerEx {
    
    private List<StorageVolumeEx> mStorageVolumeExList = null;
    private StorageVolumeEx mInternalStorage = null;
    private StorageVolumeEx mExternalStorage = null;
    
    public StorageManagerEx14_() {
        init();
    }
    
    private void init() {
        File dir = Environment.getExternalStorageDirectory();
        mExternalStorage = new StorageVolumeEx(dir.getAbsolutePath(), true);
        // The list has capacity 2 but holds one entry. Every caller gets this same instance, so
        // changes made by one caller show up for the others.
        mStorageVolumeExList = new ArrayList<StorageVolumeEx>(2);
        mStorageVolumeExList.add(mExternalStorage);
    }
    
    public List<StorageVolumeEx> getVolumeList() {
        return mStorageVolumeExList;
    }
    public boolean hasInternalStorage() {
        return mInternalStorage != null;
    }
    public StorageVolumeEx getInternalStorage() {
        return mInternalStorage;
    }
    
    public StorageVolumeEx getExternalStorage() {
        return mExternalStorage;
    }
    
    @Override
    public String getInternalStorageState() {
        // A fixed value, matching the absence of an internal volume.
        return Environment.MEDIA_UNMOUNTED;
    }
}
