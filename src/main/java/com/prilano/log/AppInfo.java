/*
 * Reads the app's version name, package name and debuggable flag from PackageManager once, in the
 * constructor, and returns them from fields after that.
 */
package com.prilano.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class AppInfo {
    private Context context;

    private String versionName;
    private String packageName;
    private boolean debuggable;
    
    public AppInfo(Context context) {
        this.context = context;
        
        PackageInfo packageInfo = loadPackageInfo(context);
        
        versionName = packageInfo.versionName;
        packageName = packageInfo.packageName; 
        // FLAG_DEBUGGABLE is one bit in applicationInfo.flags, so it is tested with a mask.
        debuggable = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public final boolean isDebuggable() {
        return debuggable;
    }
    
    private static PackageInfo loadPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        
        try {
            // Flags 0 asks for the basic package info with no extra sections. On
            // NameNotFoundException, the method returns null.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    } 
    
    public final String getPackageName() { return packageName; }

    public final String getVersionName() { return versionName; }
}
