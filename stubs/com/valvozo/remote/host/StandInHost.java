package com.valvozo.remote.host;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.valvozo.remote.RemoteCallService;
import com.valvozo.remote.RemoteCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host app's service (another app, bound through the extras service_action and
 * service_package), written for running this app without its host. It keeps values under their
 * keys, keeps the pages' callbacks and tells them of events; execute answers isApplicationVisible
 * ("true" while a page's callback is registered) and, for another plugin, the value kept under
 * that plugin's name. It has none of the real host's plugins.
 */
public class StandInHost extends RemoteCallService.RemoteCallServiceStub {
    private final Map<String, String> values = new HashMap<>();
    private final RemoteCallbackList<RemoteCallback> callbacks = new RemoteCallbackList<>();

    @Override
    public String execute(String pageId, String plugin, String method, String params) {
        if ("isApplicationVisible".equals(plugin)) {
            return String.valueOf(callbacks.getRegisteredCallbackCount() > 0);
        }
        synchronized (values) {
            return values.get(plugin);
        }
    }

    @Override
    public void registerCallback(RemoteCallback callback) {
        callbacks.register(callback);
    }

    @Override
    public void unregisterCallback(RemoteCallback callback) {
        callbacks.unregister(callback);
    }

    @Override
    public String query(String key) {
        synchronized (values) {
            return values.get(key);
        }
    }

    @Override
    public void notifyEvent(String key, String value) throws RemoteException {
        synchronized (values) {
            values.put(key, value);
        }
        synchronized (callbacks) {
            int count = callbacks.beginBroadcast();
            try {
                for (int i = 0; i < count; i++) {
                    callbacks.getBroadcastItem(i).onEvent(key, value);
                }
            } finally {
                callbacks.finishBroadcast();
            }
        }
    }

    @Override
    public void cancelTask(String key) {
        synchronized (values) {
            values.remove(key);
        }
    }
}
