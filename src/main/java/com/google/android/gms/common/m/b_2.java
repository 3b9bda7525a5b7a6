/*
 * Wraps a Context for package and permission queries through its PackageManager. Most methods
 * forward one call and let PackageManager.NameNotFoundException propagate when the package is
 * absent. g decides about the calling process: when the caller's uid is this process's own uid it
 * defers to a_2.a with the stored Context; otherwise, if n.h() is true, it resolves the caller's
 * package name from its uid and asks whether that package is an instant app.
 */
package com.google.android.gms.common.m;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.util.Pair;

import com.google.android.gms.common.util.n;

public class b_2 {
    protected final Context a;

    public b_2(Context context) { this.a = context; }

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED; the check passes if either
     * the calling process of an IPC or this process holds the permission.
     */
    public int a(String permissionName) {
        return this.a.checkCallingOrSelfPermission(permissionName);
    }

    public int b(String permissionName, String packageName) {
        return this.a.getPackageManager().checkPermission(permissionName, packageName);
    }

    public ApplicationInfo c(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.a.getPackageManager().getApplicationInfo(packageName, flags);
    }

    public CharSequence d(String packageName) throws PackageManager.NameNotFoundException {
        // Looks up ApplicationInfo with flags 0 and returns its label, so a missing package throws
        // NameNotFoundException instead of returning null.
        return this.a.getPackageManager().getApplicationLabel(this.a.getPackageManager().getApplicationInfo(packageName, 0));
    }

    public Pair<CharSequence, Drawable> e(String packageName) throws PackageManager.NameNotFoundException {
        // One ApplicationInfo lookup feeds both label and icon, so the pair always describes the
        // same package snapshot.
        ApplicationInfo appInfo = this.a.getPackageManager().getApplicationInfo(packageName, 0);
        return Pair.create(this.a.getPackageManager().getApplicationLabel(appInfo), this.a.getPackageManager().getApplicationIcon(appInfo));
    }

    public PackageInfo f(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.a.getPackageManager().getPackageInfo(packageName, flags);
    }

    public boolean g() {
        if (Binder.getCallingUid() == android.os.Process.myUid()) {
            return a_2.a(this.a);
        }
        if (n.h()) {
            String instantAppPackageName = this.a.getPackageManager().getNameForUid(Binder.getCallingUid());
            // getNameForUid can return null for an unknown uid; that case falls through and
            // returns false.
            if (instantAppPackageName != null) {
                return this.a.getPackageManager().isInstantApp(instantAppPackageName);
            }
        }
        return false;
    }
}
