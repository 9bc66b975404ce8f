// Replacement for the unavailable castsdk library: the TV's channel list and channel launch.
package com.castsdk.service.capability;

import com.castsdk.core.AppInfo;
import com.castsdk.service.capability.listeners.ResponseListener;
import com.castsdk.service.sessions.LaunchSession;

import java.util.List;

public interface Launcher {
    void getAppList(AppListListener listener);

    void launchApp(String appId, AppLaunchListener listener);

    interface AppListListener extends ResponseListener<List<AppInfo>> {
    }

    interface AppLaunchListener extends ResponseListener<LaunchSession> {
    }
}
