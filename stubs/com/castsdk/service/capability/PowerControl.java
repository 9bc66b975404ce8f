// Replacement for the unavailable castsdk library: the TV's power.
package com.castsdk.service.capability;

import com.castsdk.service.capability.listeners.ResponseListener;

public interface PowerControl {
    void powerOff(ResponseListener<Object> listener);
}
