// Replacement for the unavailable castsdk library: one channel of the TV's channel list.
package com.castsdk.core;

public class AppInfo {
    private final String id, name, appIcon;

    public AppInfo(String id, String name, String appIcon) {
        this.id = id;
        this.name = name;
        this.appIcon = appIcon;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAppIcon() {
        return appIcon;
    }
}
