// Stand-in for the mesh SDK's light service and for the lamps themselves: a small mesh of lamps loaded
// from a data file (stubs/lamps.txt, format described there) that answers the app's login and commands
// from its state. The app's service passes the events on (onEvent).
package com.telink.bluetooth.light;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.telink.bluetooth.LeBluetooth;
import com.telink.util.Event;
import com.tuya.smart.common.OnlineStatusNotification.OnlineStatusItem;
import com.tuya.smart.common.fe;
import com.tuya.smart.common.fg;
import com.tuya.smart.common.fh;
import com.tuya.smart.common.fo;
import com.tuya.smart.common.fp;
import com.tuya.smart.sdk.TuyaBlueMesh;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LightService extends Service {
    private static final String TAG = "LightService";
    private static final String DATA = "stubs/lamps.txt";
    private static final String STATUS_CHANGED = "com.telink.bluetooth.light.EVENT_STATUS_CHANGED";
    private static final String ONLINE_STATUS = "com.telink.bluetooth.light.EVENT_ONLINE_STATUS";
    private static final String OFFLINE = "com.telink.bluetooth.light.EVENT_OFFLINE";
    private static final String ERROR = "com.telink.bluetooth.light.EVENT_ERROR";
    private static final String DEVICE_TYPE = "com.telink.bluetooth.light.GET_DEVICE_TYPE";
    private static final String GET_COLOR = "com.telink.bluetooth.light.EVENT_GET_COLOR";
    private static final int MODE_IDLE = 1;
    private static final int MODE_AUTO_CONNECT = 8;

    /** One lamp of the mesh. Tests read it through lamp(address). */
    public static class Lamp {
        public int address, type, brightness, r, g, b, warm, cold;
        /** online: powered and in range; removed: kicked out of the mesh (0xE3); wifi: carries the gateway module. */
        public boolean online, on, wifi, removed;
        public final List<Integer> groups = new ArrayList<>();
        /** Controller key (0x8001..0x8004) to the group it is bound to. */
        public final Map<Integer, Integer> keys = new HashMap<>();
    }

    private static final List<Lamp> lamps = new ArrayList<>();
    private static String meshName = "";
    private static String meshPassword = "";

    static {
        reset();
    }

    /** Back to the lamps of stubs/lamps.txt (an absent file gives an empty mesh). */
    public static void reset() {
        lamps.clear();
        List<String> lines = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Paths.get(DATA))) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "no lamp data: " + DATA);
        }
        meshName = lines.size() > 0 ? lines.get(0) : "";
        meshPassword = lines.size() > 1 ? lines.get(1) : "";
        for (int i = 2; i < lines.size(); i++) {
            String[] f = lines.get(i).split("\\s+");
            Lamp lamp = new Lamp();
            lamp.address = Integer.parseInt(f[0]);
            lamp.type = Integer.parseInt(f[1], 16);
            lamp.online = f[2].equals("1");
            lamp.on = f[3].equals("1");
            lamp.brightness = Integer.parseInt(f[4]);
            lamp.r = Integer.parseInt(f[5]);
            lamp.g = Integer.parseInt(f[6]);
            lamp.b = Integer.parseInt(f[7]);
            lamp.warm = Integer.parseInt(f[8]);
            lamp.cold = Integer.parseInt(f[9]);
            if (!f[10].equals("-")) {
                for (String group : f[10].split(",")) {
                    lamp.groups.add(Integer.parseInt(group, 16));
                }
            }
            if (!f[11].equals("-")) {
                for (String key : f[11].split(",")) {
                    String[] pair = key.split("=");
                    lamp.keys.put(Integer.parseInt(pair[0], 16), Integer.parseInt(pair[1], 16));
                }
            }
            lamp.wifi = f[12].equals("1");
            lamps.add(lamp);
        }
    }

    /** The lamp of that address, or null. */
    public static Lamp lamp(int address) {
        for (Lamp lamp : lamps) {
            if (lamp.address == address) {
                return lamp;
            }
        }
        return null;
    }

    public static List<Lamp> lamps() {
        return Collections.unmodifiableList(lamps);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int mode = MODE_IDLE;
    private DeviceInfo connectDevice;
    private Runnable connecting;
    private int refreshInterval;

    private final Runnable refreshing = new Runnable() {
        @Override
        public void run() {
            if (isLogin()) {
                sendOnlineStatus(lamps);
            }
            handler.postDelayed(this, refreshInterval);
        }
    };

    /** Each event of the mesh, for the app's service to pass on. */
    protected abstract void onEvent(Event<String> event);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** With the phone's Bluetooth off the mesh connection is gone. */
    public boolean isLogin() {
        if (!bluetoothOn()) {
            connectDevice = null;
        }
        return connectDevice != null;
    }

    private boolean bluetoothOn() {
        BluetoothAdapter adapter = LeBluetooth.a().b(this);
        return adapter != null && adapter.isEnabled();
    }

    public int getMode() {
        return mode;
    }

    /** The lamp logged in through (status 3), null while logged out. */
    public DeviceInfo getConnectDevice() {
        return connectDevice;
    }

    /** Finds the first reachable lamp of the mesh and logs in through it with the mesh password. */
    public void autoConnect(final fo params) {
        if (isLogin()) {
            disconnect();
        }
        mode = MODE_AUTO_CONNECT;
        handler.removeCallbacks(connecting);
        connecting = () -> {
            Lamp lamp = null;
            for (Lamp l : lamps) {
                if (reachable(l) && bluetoothOn() && meshName.equals(params.name)) {
                    lamp = l;
                    break;
                }
            }
            if (lamp == null) {
                // No lamp of that mesh answers: give up after the timeout.
                connecting = () -> {
                    mode = MODE_IDLE;
                    onEvent(new fg(ERROR));
                };
                handler.postDelayed(connecting, params.timeoutSeconds * 1000L);
                return;
            }
            onEvent(new fe(STATUS_CHANGED, info(lamp.address, 0)));
            if (!meshPassword.equals(params.password)) {
                mode = MODE_IDLE;
                onEvent(new fe(STATUS_CHANGED, info(lamp.address, 4)));
                onEvent(new fg(ERROR));
                return;
            }
            connectDevice = info(lamp.address, 3);
            onEvent(new fe(STATUS_CHANGED, info(lamp.address, 3)));
            if (params.autoEnableNotification) {
                sendOnlineStatus(lamps);
            }
        };
        handler.post(connecting);
    }

    public void autoRefreshNotify(fp params) {
        autoRefreshNotify(true, params);
    }

    /** Online status notifications every params.interval ms while logged in; false stops them. */
    public void autoRefreshNotify(boolean enable, fp params) {
        handler.removeCallbacks(refreshing);
        if (enable) {
            refreshInterval = params.interval;
            handler.post(refreshing);
        }
    }

    /** Stops connecting and refreshing; with disconnect the login ends too. */
    public void idleMode(boolean disconnect) {
        mode = MODE_IDLE;
        handler.removeCallbacks(connecting);
        handler.removeCallbacks(refreshing);
        if (disconnect && isLogin()) {
            disconnect();
        }
    }

    /**
     * A command to the lamp of that address, to the members of a group (0x8000 and up) or to all
     * (0xFFFF). Only a logged-in phone reaches the lamps; lamps that are not reachable ignore it.
     */
    public void sendCommandNoResponse(byte opcode, int address, byte[] params) {
        if (!isLogin()) {
            return;
        }
        List<Lamp> targets = new ArrayList<>();
        for (Lamp lamp : lamps) {
            if (address == 0xFFFF || (address >= 0x8000 ? lamp.groups.contains(address) : lamp.address == address)) {
                targets.add(lamp);
            }
        }
        if ((opcode & 0xFF) == 0xDA) {
            sendOnlineStatus(targets);
            return;
        }
        for (Lamp lamp : targets) {
            if (reachable(lamp)) {
                apply(lamp, opcode & 0xFF, params);
            }
        }
    }

    private void apply(Lamp lamp, int opcode, byte[] p) {
        switch (opcode) {
            case 0xE2: // colour {0x09, r, g, b, warm, cold, luminance (0: unchanged), change time, mode}
                lamp.r = p[1] & 0xFF;
                lamp.g = p[2] & 0xFF;
                lamp.b = p[3] & 0xFF;
                lamp.warm = p[4] & 0xFF;
                lamp.cold = p[5] & 0xFF;
                if (p[6] != 0) {
                    lamp.brightness = p[6] & 0xFF;
                    lamp.on = true;
                }
                break;
            case 0xD2: // brightness {0..100}, 0 switches off
                lamp.brightness = p[0] & 0xFF;
                lamp.on = lamp.brightness > 0;
                break;
            case 0xE3: // leave the mesh
                lamp.removed = true;
                if (isLogin() && connectDevice.meshAddress == lamp.address) {
                    disconnect();
                    if (mode == MODE_AUTO_CONNECT) {
                        handler.post(connecting); // look for another lamp of the mesh
                    }
                }
                break;
            case 0xD7: { // group {1 add / 0 remove, group lo, group hi}
                Integer group = (p[1] & 0xFF) | (p[2] & 0xFF) << 8;
                lamp.groups.remove(group);
                if (p[0] == 1) {
                    lamp.groups.add(group);
                }
                return;
            }
            case 0xD9: { // key {1 bind / 0 unbind, key lo, key hi, group lo, group hi}
                int key = (p[1] & 0xFF) | (p[2] & 0xFF) << 8;
                if (p[0] == 1) {
                    lamp.keys.put(key, (p[3] & 0xFF) | (p[4] & 0xFF) << 8);
                } else {
                    lamp.keys.remove(key);
                }
                return;
            }
            case 0xEA: // type request
                reply(DEVICE_TYPE, lamp, new byte[]{0x01, (byte) (lamp.type >> 8), (byte) lamp.type});
                return;
            case 0xE4: // colour request
                reply(GET_COLOR, lamp, new byte[]{(byte) lamp.r, (byte) lamp.g, (byte) lamp.b,
                        (byte) lamp.warm, (byte) lamp.cold, 0, (byte) level(lamp)});
                return;
            default:
                return;
        }
        TuyaBlueMesh.lampChanged(lamp);
    }

    private void reply(String type, Lamp lamp, byte[] params) {
        NotificationInfo info = new NotificationInfo();
        info.src = lamp.address;
        info.params = params;
        onEvent(new fh(type, info, null));
    }

    private void sendOnlineStatus(List<Lamp> list) {
        List<OnlineStatusItem> items = new ArrayList<>();
        for (Lamp lamp : list) {
            OnlineStatusItem item = new OnlineStatusItem();
            item.meshAddress = lamp.address;
            item.status = reachable(lamp) ? 1 : 0;
            item.brightness = reachable(lamp) ? level(lamp) : 0;
            item.connectionStatus = !reachable(lamp) ? ConnectionStatus.OFFLINE
                    : lamp.on ? ConnectionStatus.ON : ConnectionStatus.OFF;
            items.add(item);
        }
        onEvent(new fh(ONLINE_STATUS, null, items));
    }

    private void disconnect() {
        connectDevice.status = 4;
        onEvent(new fe(STATUS_CHANGED, info(connectDevice.meshAddress, 4)));
        connectDevice = null;
        onEvent(new fg(OFFLINE));
    }

    private static boolean reachable(Lamp lamp) {
        return lamp.online && !lamp.removed;
    }

    /** Brightness as reported: 0 while off. */
    private static int level(Lamp lamp) {
        return lamp.on ? lamp.brightness : 0;
    }

    private static DeviceInfo info(int address, int status) {
        DeviceInfo info = new DeviceInfo();
        info.meshAddress = address;
        info.status = status;
        return info;
    }
}
