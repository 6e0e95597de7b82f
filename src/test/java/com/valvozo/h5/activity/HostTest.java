/*
 * Runs pages with and without a host service. startBound answers bindService for the host action
 * with a Binder whose onTransact hands each parcel to StandInHost.transact, lists the host as
 * running, and starts a page with matching service_action and service_package extras. With a host,
 * put, get and remove go through it, and so do events and plugins. Without a host, values stay in
 * the page and host plugins return null.
 */
package com.valvozo.h5.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import com.valvozo.h5.jsbridge.JsBridge;
import com.valvozo.remote.host.StandInHost;

import org.junit.Test;

import java.util.Collections;

public class HostTest extends PageTestBase {
    private final StandInHost host = new StandInHost();

    /** The host's part: bindService answers with a binder in another "process" (calls are parcelled). */
    private MainActivity startBound() {
        ComponentName service = new ComponentName("com.valvozo.host", "HostService");
        // This anonymous Binder has no attached interface, so a queryLocalInterface lookup on it
        // finds no local object.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return host.transact(code, data, reply, flags);
            }
        };
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.valvozo.host.REMOTE").setPackage("com.valvozo.host"), service, remote);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = service;
        shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        return start(new Intent().putExtra("service_action", "com.valvozo.host.REMOTE")
                .putExtra("service_package", "com.valvozo.host"));
    }

    @Test
    public void valuesEventsPluginsAndLogoutGoThroughTheHost() throws Exception {
        // The setup activity is kept so that the test can check that logout finishes it too.
        MainActivity home = activity;
        activity = startBound();
        JsBridge page = bridge(activity);
        assertTrue(page.isApplicationVisible());

        page.put("k", "v");
        assertEquals("v", host.query("k"));
        assertEquals("v", page.get("k"));
        // After put, the last load is k(v): the key called as a function with the value.
        assertEquals("javascript:k(v)", lastLoad());
        page.remove("k");
        assertNull(page.get("k"));

        // A host event reaches the page as a call named after its method with the value, and
        // callHostPlugin with that name returns the same value.
        host.notifyEvent("onMsg", "{\"n\":1}");
        assertEquals("javascript:onMsg({\"n\":1})", lastLoad());
        assertEquals("{\"n\":1}", page.callHostPlugin("onMsg", "", ""));

        // The logout plugin returns null and finishes both pages, the bound one and the setup one.
        assertEquals(null, page.callHostPlugin("logout", "", ""));
        assertTrue(activity.isFinishing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void withoutAHostValuesStayInThePage() {
        app.put("local", "1");
        assertEquals("1", app.get("local"));
        app.remove("local");
        assertNull(app.get("local"));
        assertFalse(app.isApplicationVisible());
        assertNull(app.callHostPlugin("scan", "", ""));
    }
}
