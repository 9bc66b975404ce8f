// Replacement for the unavailable castsdk library: an error answered by the TV or met on the way to it.
package com.castsdk.service.command;

public class ServiceCommandError extends Exception {
    public ServiceCommandError(String message) {
        super(message);
    }
}
