/*
 * Callback that receives an EngineCompositeData object.
 */
package com.jalsadex.dulink;

public interface EngineCompositeReceiver {
    void onEngineCompositeReceived(EngineCompositeData data);
}
