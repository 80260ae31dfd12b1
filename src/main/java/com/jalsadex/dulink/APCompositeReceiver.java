/*
 * Callback that receives an APCompositeData object.
 */
package com.jalsadex.dulink;

public interface APCompositeReceiver {
    void onAPCompositeReceived(APCompositeData data);
}
