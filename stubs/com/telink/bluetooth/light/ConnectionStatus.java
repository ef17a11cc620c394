// Stand-in for the mesh SDK's ConnectionStatus: a lamp is on, off, or not reachable.
package com.telink.bluetooth.light;

public enum ConnectionStatus {
    ON, OFF, OFFLINE
}
