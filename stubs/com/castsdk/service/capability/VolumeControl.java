// Replacement for the unavailable castsdk library: the TV's volume and mute.
package com.castsdk.service.capability;

import com.castsdk.service.capability.listeners.ResponseListener;

public interface VolumeControl {
    void volumeUp(ResponseListener<Object> listener);

    void volumeDown(ResponseListener<Object> listener);

    void setMute(boolean mute, ResponseListener<Object> listener);

    /** Answers the volume from 0 to 1. */
    void getVolume(VolumeListener listener);

    interface VolumeListener extends ResponseListener<Float> {
    }
}
