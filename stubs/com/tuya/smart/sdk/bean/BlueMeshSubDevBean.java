// Stand-in for the cloud SDK's sub-device of a mesh (a lamp as the cloud knows it).
package com.tuya.smart.sdk.bean;

import java.util.Map;

public class BlueMeshSubDevBean {
    /** A radio module of the device. */
    public static class Module {
        private final boolean isOnline;

        Module(boolean isOnline) {
            this.isOnline = isOnline;
        }

        public boolean getIsOnline() {
            return isOnline;
        }
    }

    /** The device's modules: Bluetooth always, Wi-Fi only on a gateway (else null). */
    public static class ModuleMap {
        private final Module bluetooth;
        private final Module wifi;

        ModuleMap(Module bluetooth, Module wifi) {
            this.bluetooth = bluetooth;
            this.wifi = wifi;
        }

        public Module getBluetooth() {
            return bluetooth;
        }

        public Module getWifi() {
            return wifi;
        }
    }

    private final String nodeId;
    private final String productId;
    private final String name;
    private final Map<String, Object> dps;
    private final ModuleMap moduleMap;

    public BlueMeshSubDevBean(String nodeId, String productId, String name, Map<String, Object> dps,
                              boolean online, boolean wifi) {
        this.nodeId = nodeId;
        this.productId = productId;
        this.name = name;
        this.dps = dps;
        this.moduleMap = new ModuleMap(new Module(online), wifi ? new Module(online) : null);
    }

    /** The mesh address in hex. */
    public String getNodeId() {
        return nodeId;
    }

    /** The cloud id of a mesh lamp is its node id. */
    public String getDevId() {
        return nodeId;
    }

    /** The device type as four hex digits. */
    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getDps() {
        return dps;
    }

    public ModuleMap getModuleMap() {
        return moduleMap;
    }
}
