/*
 * At start it points DeviceManager's static application and context at this object, calls ki.a
 * with it, and applies the language saved in the LanguagePrefs file. Afterwards it is a listener
 * registry keyed by event type that the light service's events pass through. Screens register with
 * addEventListener and unregister with removeEventListener. TelinkLightService calls
 * dispatchEvent, which posts each event to DeviceManager.handler and runs the listeners of its
 * type there. doInit starts that service.
 */
package com.braralor.meshlamp.application;

import android.app.Application;
import android.content.Intent;

import com.telink.bluetooth.light.DeviceInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.tuya.smart.common.DeviceManager;
import com.tuya.smart.common.ki;
import com.tuya.smart.common.LanguagePrefs;
import com.tuya.smart.common.SdkUtil;
import com.braralor.meshlamp.service.TelinkLightService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application: sets up the shared state and the chosen language at start, and is the event bus
 * between the light service and the screens.
 */
public class MeshLampApplication extends Application {
    /** The languages SetLanguageFragment saves as 1..4. */
    private static final String[] LANGUAGES = {"english", "chinese", "hongkong", "nederland"};

    /**
     * Listener lists by event type. A listener added under several types sits in each list, and a
     * list stays in the map even after it is emptied.
     */
    private final Map<String, List<EventListener<String>>> mListeners = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        DeviceManager.application = this;
        DeviceManager.context = this;
        ki.a(this);
        // A missing or 0 value keeps the system language. Values 1..4 index LANGUAGES as the value
        // minus one, e.g. 3 selects "hongkong".
        int language = getSharedPreferences(LanguagePrefs.FILE_NAME, MODE_PRIVATE).getInt(LanguagePrefs.KEY, 0);
        if (language > 0) {
            SdkUtil.setLanguage(getResources(), LANGUAGES[language - 1]);
        }
    }

    public void addEventListener(String type, EventListener<String> listener) {
        List<EventListener<String>> listeners = mListeners.get(type);
        if (listeners == null) {
            listeners = new ArrayList<>();
            mListeners.put(type, listeners);
        }
        // A listener is added at most once per type; the same listener under another type is a
        // separate entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * No type is given, so the listener leaves every type's list at once.
     */
    public void removeEventListener(EventListener<String> listener) {
        for (List<EventListener<String>> listeners : mListeners.values()) {
            listeners.remove(listener);
        }
    }

    /**
     * Delivers the event on the main thread to the listeners its type has when it arrives.
     */
    public void dispatchEvent(final Event<String> event) {
        DeviceManager.handler.post(new Runnable() {
            @Override
            public void run() {
                List<EventListener<String>> listeners = mListeners.get(event.c());
                if (listeners != null) {
                    // Loops over a copy, so a listener that adds or removes listeners while
                    // handling the event does not disturb this loop; such changes apply from the
                    // next event.
                    for (EventListener<String> listener : new ArrayList<>(listeners)) {
                        listener.performed(event);
                    }
                }
            }
        });
    }

    public void doInit() {
        startService(new Intent(this, TelinkLightService.class));
    }

    public DeviceInfo getConnectDevice() {
        return DeviceManager.connectDevice;
    }
}
