// Stand-in for the cloud SDK's listener of the cloud mesh device.
package com.tuya.smart.sdk.api.bluemesh;

import java.util.List;

public interface IMeshDevListener {
    /** devId: the lamp's node id (hex address); dps: JSON {"1": on, "3": brightness}. */
    void onDpUpdate(String devId, String dps);

    /** Decimal addresses of lamps that came online / went offline. */
    void onStatusChanged(List<String> onLines, List<String> offLines);

    void onNetworkStatusChanged(String devId, boolean status);

    void onRawDataUpdate(byte[] srcData);
}
