package com.jalsadex.dulink;

public interface StateReceiver {
    /**
     * Implemented by listeners that consume EFIS state records.
     */
    void onStateReceived(StateData data);
}
