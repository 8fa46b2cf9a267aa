/*
 * Builds and broadcasts the launcher's install-shortcut Intent carrying a name, the Intent to
 * launch and an icon. The int overload turns a resource id into a ShortcutIconResource and reuses
 * the Parcelable overload. The Bitmap overload builds its own Intent with the bitmap icon extra.
 */
package com.ucweb.h5runtime.utility;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;

public class ShortcutUtils {
    
    /**
     * Action string read by each overload when it builds its broadcast.
     */
    public static String ACTION_ADD_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    /**
     * 创建桌面图标
     * 
     * @param pCtx Context
     * @param pIntent 待创建的intent
     * @param name 指定icon的名字
     * @param icon 指定icon的图片
     */
    public static void createShortcut(Context pCtx, Intent pIntent, String name, Parcelable icon) {

        Intent shortcut = new Intent(ACTION_ADD_SHORTCUT);

        // 快捷方式名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);

        // The Intent the launcher starts when the shortcut is tapped.
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, pIntent);

        // 快捷方式的图标
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

        // 不允许重复创建
        shortcut.putExtra("duplicate", false);

        // The broadcast returns nothing, so the caller cannot tell whether a shortcut was created.
        pCtx.sendBroadcast(shortcut);
    }

    /**
     * 创建桌面图标
     * 
     * @param pCtx Context
     * @param pIntent 待创建的intent
     * @param name 指定icon的名字
     * @param res 指定icon的图片
     */
    public static void createShortcut(Context pCtx, Intent pIntent, String name, int res) {

        // Pairs the resource id with this context's package, so the receiver can load the icon
        // from this app's resources.
        Parcelable icon = Intent.ShortcutIconResource.fromContext(pCtx, res);

        createShortcut(pCtx, pIntent, name, icon);

    }

    /** 创建桌面快捷方式 */
    public static void createShortcut(Context pCtx, Intent pIntent, String name, Bitmap bitmap) {

        Intent shortcut = new Intent(ACTION_ADD_SHORTCUT);
        // 快捷方式名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        // The bitmap travels inside the Intent itself, whereas the other overloads send only a
        // resource reference.
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, pIntent);
        shortcut.putExtra("duplicate", false);
        pCtx.sendBroadcast(shortcut);

    }

}
