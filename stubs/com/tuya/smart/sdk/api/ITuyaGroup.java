// Stand-in for the cloud SDK's group of a mesh.
package com.tuya.smart.sdk.api;

public interface ITuyaGroup {
    void renameGroup(String name, IResultCallback callback);
}
