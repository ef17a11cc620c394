// Stand-in for the cloud SDK's TuyaBlueMesh: the cloud's mesh device, whose sub-devices are the lamps of
// the mesh stand-in (LightService; the gateway reports their changes to the cloud), and the cloud groups.
// Needs a signed-in user; callbacks and pushes arrive on the main thread.
package com.tuya.smart.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.telink.bluetooth.light.LightService;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaGroup;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshGetSubDevListCallback;
import com.tuya.smart.sdk.api.bluemesh.IMeshDevListener;
import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TuyaBlueMesh {
    static final Map<String, TuyaBlueMesh> meshes = new HashMap<>();
    // The data points the cloud last had of each lamp: a push carries only those that changed.
    private static final Map<Integer, Map<String, Object>> known = new HashMap<>();
    private IMeshDevListener listener;
    private ArrayList<BlueMeshSubDevBean> subDevList;

    /** The cloud group of that id; renaming needs a signed-in user and a name. */
    public static ITuyaGroup newMeshGroupInstance(final long netId) {
        return new ITuyaGroup() {
            @Override
            public void renameGroup(final String newName, final IResultCallback callback) {
                post(() -> {
                    if (!TuyaUser.getUserInstance().isLogin()) {
                        callback.onError("USER_NOT_LOGIN", "not signed in");
                    } else if (TextUtils.isEmpty(newName)) {
                        callback.onError("NAME_EMPTY", "group name is empty");
                    } else {
                        callback.onSuccess();
                    }
                });
            }
        };
    }

    /** The one cloud device of the mesh meshId. */
    public static TuyaBlueMesh newBlueMeshDeviceInstance(String meshId) {
        TuyaBlueMesh mesh = meshes.get(meshId);
        if (mesh == null) {
            mesh = new TuyaBlueMesh();
            meshes.put(meshId, mesh);
        }
        return mesh;
    }

    public void registerMeshDevListener(IMeshDevListener listener) {
        this.listener = listener;
    }

    public void unRegisterMeshDevListener() {
        listener = null;
    }

    /** Fetches the lamps of the mesh (those not removed) from the cloud; getMeshSubDevList then holds them. */
    public void getSubDevList(final IBlueMeshGetSubDevListCallback callback) {
        post(() -> {
            if (!TuyaUser.getUserInstance().isLogin()) {
                callback.onError("USER_NOT_LOGIN", "not signed in");
                return;
            }
            subDevList = new ArrayList<>();
            for (LightService.Lamp lamp : LightService.lamps()) {
                if (!lamp.removed) {
                    known.put(lamp.address, dps(lamp));
                    subDevList.add(new BlueMeshSubDevBean(Integer.toHexString(lamp.address),
                            String.format("%04x", lamp.type), "light-" + lamp.address, dps(lamp), lamp.online, lamp.wifi));
                }
            }
            callback.onSuccess(new ArrayList<>(subDevList));
        });
    }

    /** The list of the last getSubDevList, null before. */
    public List<BlueMeshSubDevBean> getMeshSubDevList() {
        return subDevList;
    }

    /** Called by the mesh stand-in when a command changed a lamp (or a test, for power): the cloud pushes it to the listeners. */
    public static void lampChanged(final LightService.Lamp lamp) {
        if (!TuyaUser.getUserInstance().isLogin()) {
            return;
        }
        Map<String, Object> changed = dps(lamp);
        Map<String, Object> before = known.put(lamp.address, dps(lamp));
        if (before != null) {
            changed.entrySet().removeAll(before.entrySet());
        }
        final String dps = changed.isEmpty() ? null : JSON.toJSONString(changed);
        for (final TuyaBlueMesh mesh : meshes.values()) {
            post(() -> {
                if (mesh.listener == null) {
                    return;
                }
                // Whether the lamp is on line, then its changed data points while it is.
                List<String> address = Collections.singletonList(Integer.toString(lamp.address));
                List<String> none = new ArrayList<>();
                boolean online = lamp.online && !lamp.removed;
                mesh.listener.onStatusChanged(online ? address : none, online ? none : address);
                if (online && dps != null) {
                    mesh.listener.onDpUpdate(Integer.toHexString(lamp.address), dps);
                }
            });
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static Map<String, Object> dps(LightService.Lamp lamp) {
        Map<String, Object> dps = new HashMap<>();
        dps.put("1", lamp.on);
        dps.put("3", lamp.brightness);
        return dps;
    }
}
