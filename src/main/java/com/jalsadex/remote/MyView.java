/*
 * Custom view that draws one of several full-screen pages, chosen by its page field. setPage
 * stores the page and invalidates the view, which makes onDraw redraw it. Most pages draw a
 * drawable bitmap at the top-left corner, the checklist page clears to black and draws a bar
 * graph, and the remaining pages draw nothing. The static bar sizes are shared by all instances,
 * while the final layout sizes are derived from them each time an instance is built.
 */
package com.jalsadex.remote;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class MyView extends View
{
    public static int bar_height = 200;
    public static int bar_width = 50;
    public static float graph_value;
    /**
     * Computed once when the class loads, from the value bar_height has at that time.
     */
    public static int bar_text_height = (int) (bar_height * 0.1);

    /**
     * With the defaults of 200 by 50: graph height 140, text vspace (200 - 40 - 140) / 4 = 5,
     * graph wspace 12 (12.5 truncated), graph width 25 and graph vspace 30.
     */
    public final int bar_graph_height = (int) (bar_height * 0.7);
    public final int bar_text_vspace = (bar_height - bar_text_height * 2 - bar_graph_height) / 4;
    public final int bar_graph_wspace = (int) (bar_width * 0.25);
    public final int bar_graph_width = (int) (bar_width * 0.5);
    public final int bar_graph_vspace = (bar_height - bar_graph_height) / 2;
    public MYVIEW_PAGES page = MYVIEW_PAGES.MYVIEW_NONE;

    public MyView(Context context) {
        super(context);
    }

    public MyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The button is looked up from the root of this view's hierarchy, not among this view's own
     * children.
     */
    public void Predict_identifier(char c)
    {
        ((Button) getRootView().findViewById(R.id.direct_to_button)).setText(String.valueOf(c));
    }

    public MYVIEW_PAGES Getpage()
    {
        return page;
    }

    public void setPage(MYVIEW_PAGES page)
    {
        this.page = page;
        invalidate();
    }

    /**
     * Draws a blue 100 by 200 rectangle at the origin over a white fill, then a second blue
     * rectangle from x 101 to 200 and 150 high.
     */
    protected void drawTest(Canvas canvas)
    {
        Rect rt = new Rect();
        rt.set(0, 0, 100, 200);
        Paint p = new Paint();
        Paint p_outline = new Paint();
        p_outline.setColor(Color.RED);
        p_outline.setStyle(Paint.Style.STROKE);
        p.setColor(Color.BLUE);
        p.setStyle(Paint.Style.FILL);
        Paint p_text = new Paint();
        p_text.setColor(Color.WHITE);
        p_text.setStyle(Paint.Style.STROKE);
        canvas.drawRect(rt, p);
        canvas.drawColor(Color.WHITE);
        canvas.drawRect(rt, p);
        rt.set(101, 0, 200, 150);
        canvas.drawRect(rt, p);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        Rect rt = new Rect();
        Paint p = new Paint();
        Paint p_outline = new Paint();
        p_outline.setColor(Color.RED);
        p_outline.setStyle(Paint.Style.STROKE);
        p.setColor(Color.BLUE);
        p.setStyle(Paint.Style.FILL);
        Paint p_text = new Paint();
        p_text.setColor(Color.WHITE);
        p_text.setStyle(Paint.Style.STROKE);

        int screen;
        switch (page)
        {
            case MYVIEW_PFD:
                screen = R.drawable.pfd_screen;
                break;
            // The checklist page draws directly onto the canvas and leaves screen at 0, so no
            // bitmap covers it. graph_value advances by 0.1 on each draw and wraps to 0 once it
            // passes 1.0.
            case MYVIEW_CHECKLIST:
                p_text.setTextSize(bar_text_height);
                p_text.setTextAlign(Paint.Align.CENTER);
                p.setTextSize(bar_text_height);
                canvas.drawColor(Color.BLACK);
                bar_graph graph = new bar_graph();
                graph.draw_graph(0.37f);
                graph.onDraw(canvas);
                graph_value += 0.1f;
                if (graph_value > 1.0)
                {
                    graph_value = 0.0f;
                }
                screen = 0;
                break;
            case MYVIEW_NEAREST:
                screen = R.drawable.nearest_screen;
                break;
            case MYVIEW_ENG:
                screen = R.drawable.engine_screen;
                break;
            case MYVIEW_TRAFFIC:
                screen = R.drawable.traffic_screen;
                break;
            default:
                screen = 0;
                break;
        }

        // Zero marks pages that have no bitmap, including the default case.
        if (screen != 0)
        {
            canvas.drawBitmap(((BitmapDrawable) getResources().getDrawable(screen)).getBitmap(), 0.0f, 0.0f, null);
        }
    }

    /**
     * Only PFD, CHECKLIST, NEAREST, ENG and TRAFFIC produce drawing in onDraw; every other value
     * draws nothing.
     */
    public enum MYVIEW_PAGES
    {
        MYVIEW_NONE,
        MYVIEW_AP_CONTROL,
        MYVIEW_APPROACH_CONTROL,
        MYVIEW_PFD,
        MYVIEW_AR,
        MYVIEW_MAP,
        MYVIEW_ENG,
        MYVIEW_TRAFFIC,
        MYVIEW_DIRECT_TO,
        MYVIEW_WAYPOINT_EDIT,
        MYVIEW_CHECKLIST,
        MYVIEW_PLAN,
        MYVIEW_RUNWAYS,
        MYVIEW_TRANSPONDER,
        MYVIEW_SETTINGS_MENU,
        MYVIEW_NEAREST,
        MYVIEW_RADIO_TUNING,
        MYVIEW_RADIO_VOLUME,
        MYVIEW_MAIN
    }
}
