// Replacement for the unavailable castsdk library: what the TV runs after a launch (a channel or a media session).
package com.castsdk.service.sessions;

public class LaunchSession {
    public final String id;

    public LaunchSession(String id) {
        this.id = id;
    }
}
