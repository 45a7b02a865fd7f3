/*
 * Plain holder for one installed app's display name, icon, package name and launch Activity class
 * name, filled through setters and read back by AppShareAdapter, which shows the icon and name in
 * a share row.
 */
package app.share;

import android.graphics.drawable.Drawable;

public class AppInfo {
    // 应用的名称
    private String appName;
    // 应用的图标
    private Drawable appIcon;
    // 应用的包名
    private String packageName;
    // 应用的启动Activity类名称
    private String launchClassName;

    /**
     * Returns the stored Drawable reference itself, so changes made through it affect the held
     * icon.
     */
    public Drawable getAppIcon() {
        return appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public String getLaunchClassName() {
        return launchClassName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setLaunchClassName(String launchClassName) {
        this.launchClassName = launchClassName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
