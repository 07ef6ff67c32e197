/*
 * Holds one entry of an app list: a label, an optional package with a lazily loaded icon and
 * label, a priority and a visibility flag. compareTo orders entries for sorting. equals and
 * hashCode identify an entry by its package name when it has one and by its label otherwise, so
 * the two constructors create package-backed and label-only entries.
 */
package com.zenvenor.flashalert.view;

import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class AppListItem implements Comparable<AppListItem> {

    private Drawable icon;
    private final int priority;
    public final String packageName; /* package name of associated application. */
    private final PackageItemInfo packageInfo; /* package info of associated application. */
    public String label; /* displayed label */
    public boolean visible = true; /* Set visible item in list or not.*/

    public AppListItem(String title, int priority) {
        label = title;
        packageInfo = null;
        // An empty package name marks a label-only entry, so hasPackageName returns false and
        // equals compares labels instead.
        packageName = "";
        this.priority = priority;
    }

    public AppListItem(String title, PackageItemInfo info, int priority) {
        label = title;
        packageInfo = info;
        packageName = packageInfo.packageName;
        this.priority = priority;
    }

    @Override
    public int compareTo(AppListItem that) {
        // higher priority first
        if (this.priority != that.priority) {
            // Subtracting in this order puts the larger priority first: with this=5 and that=2 the
            // result is 2-5=-3, so this sorts ahead.
            return that.priority - this.priority;
        }

        if (this.visible != that.visible) {
            // At equal priority, visible entries come before hidden ones, and only then do labels
            // decide the order alphabetically.
            return this.visible ? -1 : 1;
        }

        if (this.label != null && that.label != null) {
            return this.label.compareTo(that.label);
        }

        return 0;
    }

    public Drawable getIcon(PackageManager packageManager) {
        // The icon is loaded once and cached; a label-only entry has no package info and returns
        // null on every call.
        if (icon == null) {
            if (packageInfo == null) return null;
            icon = packageInfo.loadIcon(packageManager);
        }
        return icon;
    }

    public String getLabel(PackageManager packageManager) {
        if (label == null) {
            label = (String) packageInfo.loadLabel(packageManager);
        }
        return label;
    }

    /**
     * Return true if package name is not null and have length > 0
     */
    public boolean hasPackageName() {
        return packageName != null && packageName.length() > 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof AppListItem)) {
            return false;
        }
        AppListItem adapterItem = (AppListItem) obj;
        if (hasPackageName() != adapterItem.hasPackageName()) return false;
        if (!hasPackageName()) {
            return this.label != null && this.label.equals(adapterItem.label);
        }
        return this.packageName != null && this.packageName.equals(adapterItem.packageName);
    }

    @Override
    public int hashCode() {
        if (hasPackageName()) {
            // The prefixes keep package-keyed and label-keyed hashes apart, which matches equals:
            // it never treats a package entry as equal to a label-only entry.
            return ("bypkgname" + packageName).hashCode();
        } else {
            return ("bytitle" + label).hashCode();
        }
    }
}
