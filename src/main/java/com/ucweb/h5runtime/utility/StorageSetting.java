/*
 * Saves and loads the chosen storage status and path in the private preferences file
 * storage_setting. When nothing is stored, a read returns STATUS_NONE and an empty path. A write
 * stores both keys and commits synchronously, so an immediate read sees the new values.
 */
package com.ucweb.h5runtime.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class StorageSetting {
    private static final String SETTING_CONFIG = "storage_setting";
    private static final String STATUS = "storage_status";
    private static final String PATH = "storage_path";
    
    public static SetingInfo getStorageSetting(Context ctx) {
        final SetingInfo info = new SetingInfo();
        SharedPreferences configs = ctx.getSharedPreferences(SETTING_CONFIG, Context.MODE_PRIVATE);
        info.storageStatus = configs.getInt(STATUS, SetingInfo.STATUS_NONE);
        // A fresh SetingInfo has a null path, but a read with nothing stored gives an empty
        // string.
        info.storagePath = configs.getString(PATH, "");
        return info;
    }
    
    public static void setStorageSetting(Context ctx, SetingInfo info) {
        SharedPreferences configs = ctx.getSharedPreferences(SETTING_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = configs.edit();
        editor.putInt(STATUS, info.storageStatus);
        // Storing a null path removes the key, so the next read yields an empty string.
        editor.putString(PATH, info.storagePath);
        editor.commit();
    }
    
    public static final class SetingInfo {
        /**
         * Codes stored under storage_status; STATUS_NONE is also the value read back when the key
         * is absent.
         */
        public static final int STATUS_NONE = 0;
        public static final int STATUS_INTERNAL = 1;
        public static final int STATUS_EXTERNAL = 2;
        
        public int storageStatus = STATUS_NONE;
        public String storagePath;
    }

}
