// Stand-in for the cloud SDK's callback of the mesh's sub-device list.
package com.tuya.smart.sdk.api.bluemesh;

import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;

import java.util.ArrayList;

public interface IBlueMeshGetSubDevListCallback {
    void onSuccess(ArrayList<BlueMeshSubDevBean> devList);

    void onError(String errorCode, String error);
}
