// Replacement for the unavailable castsdk library: the TV's pointer.
package com.castsdk.service.capability;

public interface MouseControl {
    void connectMouse();
}
