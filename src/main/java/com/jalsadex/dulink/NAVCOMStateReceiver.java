package com.jalsadex.dulink;

public interface NAVCOMStateReceiver {
    /**
     * Implemented by listeners that consume NAVCOM state records.
     */
    void onNAVCOMStateReceived(RadioCompositeData data);
}
