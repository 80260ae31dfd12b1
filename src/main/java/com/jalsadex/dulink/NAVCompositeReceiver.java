package com.jalsadex.dulink;

public interface NAVCompositeReceiver {
    /**
     * Implemented by listeners that consume NAV composite records.
     */
    void onNAVCompositeReceived(NAVCompositeData data);
}
