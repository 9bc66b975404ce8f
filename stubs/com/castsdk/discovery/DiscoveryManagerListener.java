// Replacement for the unavailable castsdk library: what the DiscoveryManager tells about TVs found.
package com.castsdk.discovery;

import com.castsdk.device.ConnectableDevice;
import com.castsdk.service.command.ServiceCommandError;

public interface DiscoveryManagerListener {
    void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device);

    void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device);

    void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device);

    void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error);
}
