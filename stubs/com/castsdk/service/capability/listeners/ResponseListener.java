// Replacement for the unavailable castsdk library: the callback every TV command answers through.
package com.castsdk.service.capability.listeners;

import com.castsdk.service.command.ServiceCommandError;

public interface ResponseListener<T> {
    void onSuccess(T object);

    void onError(ServiceCommandError error);
}
