package com.dallavan.host;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dallavan.musicplayer.service.PlaybackService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for Android's service manager under Robolectric, which records started services but
 * runs none: creates the app's services as a phone would, hands PlaybackService's binder to
 * bindService, delivers each started intent to onStartCommand and each stop to onDestroy.
 * Call deliver() after anything that may start or stop a service.
 */
public class ServiceHost {
    private final Application app;
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private int startId;

    public ServiceHost(Application app) {
        this.app = app;
        ComponentName playback = new ComponentName(app, PlaybackService.class);
        Service service = controller(playback).get();
        shadowOf(app).setComponentNameAndServiceForBindService(playback,
                service.onBind(new Intent(app, PlaybackService.class)));
    }

    /** The running service of that class, created if it is not running yet. */
    public <T extends Service> T service(Class<T> type) {
        return type.cast(controller(new ComponentName(app, type)).get());
    }

    public boolean isRunning(Class<? extends Service> type) {
        return running.containsKey(type.getName());
    }

    /** Runs the main looper and hands every started or stopped service intent to its service. */
    public void deliver() {
        ShadowApplication shadow = shadowOf(app);
        for (int round = 0; round < 1000; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadow.getNextStartedService();
            if (started != null) {
                // One counter for all services, unlike Android, which numbers starts per service.
                controller(started.getComponent()).withIntent(started).startCommand(0, ++startId);
                continue;
            }
            Intent stopped = shadow.getNextStoppedService();
            if (stopped == null) {
                return;
            }
            ServiceController<? extends Service> controller = running.remove(stopped.getComponent().getClassName());
            if (controller != null) {
                // Destroys the service even while bound, unlike Android, which keeps it until the
                // last client unbinds.
                controller.destroy();
            }
        }
    }

    private ServiceController<? extends Service> controller(ComponentName component) {
        ServiceController<? extends Service> controller = running.get(component.getClassName());
        if (controller == null) {
            try {
                Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
                controller = Robolectric.buildService(type).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            running.put(component.getClassName(), controller);
        }
        return controller;
    }
}
