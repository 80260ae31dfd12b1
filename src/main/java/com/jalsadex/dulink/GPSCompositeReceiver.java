/*
 * Callback that receives a GPSCompositeData object.
 */
package com.jalsadex.dulink;

public interface GPSCompositeReceiver {
    void onGPSCompositeReceived(GPSCompositeData data);
}
