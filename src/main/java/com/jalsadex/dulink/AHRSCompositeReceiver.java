/*
 * Callback that receives each decoded AHRSCompositeData reading.
 */
package com.jalsadex.dulink;

public interface AHRSCompositeReceiver {
    void onAHRSCompositeReceived(AHRSCompositeData data);
}
