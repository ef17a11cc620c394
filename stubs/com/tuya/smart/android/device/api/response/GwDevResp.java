// Stand-in for the cloud SDK's answer of a gateway activation.
package com.tuya.smart.android.device.api.response;

public class GwDevResp {
    private final String gwId;

    public GwDevResp(String gwId) {
        this.gwId = gwId;
    }

    public String getGwId() {
        return gwId;
    }
}
