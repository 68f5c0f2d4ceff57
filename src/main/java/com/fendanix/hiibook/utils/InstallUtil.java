/*
 * Package-manager helpers for checking whether a package is installed, launching it, reading
 * version names and codes, and building an APK install intent. The app's own version code and name
 * are cached in static fields. loadVersionInfo fills both fields together the first time either
 * getter finds its own field unset.
 */
package com.fendanix.hiibook.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.utils.fileprovider.FileProvider7;

import java.io.File;

public class InstallUtil {
    private static final String TAG = "InstallUtil";

    /**
     * Returns false for an empty name or a package the manager does not know. The
     * NameNotFoundException is swallowed rather than rethrown.
     */
    public static boolean isAppInstalled(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            if (TextUtils.isEmpty(uri)) {
                return installed;
            }
            PackageInfo info = pm.getPackageInfo(uri,
                    PackageManager.GET_ACTIVITIES);
            if (info != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return installed;
    }

    /**
     * Does nothing when the manager returns no launch intent, for example for a package that is
     * not installed.
     */
    public static void launchApp(Context context, String uri) {
        Intent i = context.getPackageManager().getLaunchIntentForPackage(uri);
        if (i != null) {
            context.startActivity(i);
        }
    }

    /**
     * 获取指定包名的程序版本名
     */
    public static final String getAppVersionName(Context context,
                                                 String pName) {
        // Stays null when the package is not found or has no version name.
        String versionName = null;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(pName,
                    0);
            if (pi != null) {
                versionName = pi.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return versionName;
    }

    /**
     * A value of 0 is treated as not loaded, so an app whose real versionCode is 0 is queried
     * again on every call.
     */
    private static int versionCode;
    private static String versionName;

    public static final int getVersionCode(Context context) {
        if (versionCode == 0) {
            loadVersionInfo(context);
        }
        return versionCode;
    }

    public static final String getVersionName(Context context) {
        if (TextUtils.isEmpty(versionName)) {
            loadVersionInfo(context);
        }
        return versionName;
    }

    /**
     * Sets both cached fields in one lookup, so calling either getter also fills the other. If the
     * lookup fails, the fields keep their previous values.
     */
    private static final void loadVersionInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            if (pi != null) {
                versionCode = pi.versionCode;
                versionName = pi.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static Intent buildInstallIntent(String fullPath){
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // NEW_TASK lets the intent be started from a non-activity context, such as the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File installFile = new File(fullPath);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 授权安装程序访问 FileProvider 提供的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // The URI always comes from FileProvider7 using the application context, whatever Android
        // version is running.
        Uri photoURI = FileProvider7.getUriForFile(MyApplication.getInstance(), installFile);
        // Declares the content as an APK, so the system's package installer handles the view
        // action.
        intent.setDataAndType(photoURI, "application/vnd.android.package-archive");
        return intent;
    }

}
