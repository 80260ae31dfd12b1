package com.jalsadex.remote;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The approach page of the autopilot panel (layout aprch_main_page). It works as APView does,
 * sharing APView's button state.
 */
public class APApproachView extends APView
{
    public APApproachView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
