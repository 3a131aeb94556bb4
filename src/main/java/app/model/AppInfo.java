/*
 * Holds an app's label, package name and icon, all fixed at construction, plus a selected flag
 * that can change and starts false. AppListManager shares these objects between the full and
 * filtered lists and saves the selection by package name.
 */
package app.model;

import android.graphics.drawable.Drawable;

/**
 * An installed app in the per-app proxy list, and whether it goes through the VPN.
 */
public class AppInfo {
    private String name;
    private String packageName;
    private Drawable icon;
    private boolean selected = false;

    public AppInfo(String name, String packageName, Drawable icon) {
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
