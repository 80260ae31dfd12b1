/*
 * Callback that receives a Bluetooth status category with its display message.
 */
package com.jalsadex.dulink;

public interface BluetoothStatusReceiver {
    void onBluetoothStatus(BluetoothGRTLink.bluetooth_status_category status, String message);
}
