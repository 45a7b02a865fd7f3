/*
 * Plain data holder for one share destination: an app name, a separate display name, the package
 * and launch class names, and an icon given as an int resource id instead of a Drawable.
 */
package app.share;

public class ShareTarget {
    private String appName;
    private String displayName;
    private String packageName;
    private String launchClassName;
    /**
     * Stays 0 until setIconResId is called, since Java int fields start at 0.
     */
    private int iconResId;

    public String getAppName() {
        return appName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getLaunchClassName() {
        return launchClassName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setLaunchClassName(String launchClassName) {
        this.launchClassName = launchClassName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
