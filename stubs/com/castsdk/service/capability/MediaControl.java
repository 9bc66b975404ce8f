// Replacement for the unavailable castsdk library: control of what the TV's player plays.
package com.castsdk.service.capability;

import com.castsdk.service.capability.listeners.ResponseListener;

import org.json.JSONException;

public interface MediaControl {
    String Duration = "MediaControl.Duration";
    String Position = "MediaControl.Position";

    void play(ResponseListener<Object> listener) throws JSONException;

    void pause(ResponseListener<Object> listener) throws JSONException;

    void rewind(ResponseListener<Object> listener) throws JSONException;

    void fastForward(ResponseListener<Object> listener) throws JSONException;

    void replay(ResponseListener<Object> listener);

    void seek(long position, ResponseListener<Object> listener);

    void getDuration(DurationListener listener);

    void getPosition(PositionListener listener);

    /** Reports each change of the player's state until the media is closed or the device disconnects. */
    void subscribePlayState(PlayStateListener listener);

    enum PlayStateStatus { Unknown, Idle, Playing, Paused, Buffering, Finished }

    interface PlayStateListener extends ResponseListener<PlayStateStatus> {
    }

    interface DurationListener extends ResponseListener<Long> {
    }

    interface PositionListener extends ResponseListener<Long> {
    }
}
