/*
 * Draws one vertical bar gauge onto an Android Canvas. draw_graph turns a fraction into a height
 * within a 140-pixel graph. onDraw then paints the number, a white frame, a blue fill rising from
 * the frame's bottom, and a fixed label below it. Each onDraw call shifts bar_x_offset right by 62
 * pixels, so repeated calls place successive bars side by side.
 */
package com.jalsadex.remote;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class bar_graph {
    final int bar_height = 200;
    final int bar_width = 50;
    final int bar_text_height = 20;
    final int bar_graph_height = 140;
    final int bar_text_vspace = 5;
    final int bar_graph_wspace = 12;
    final int bar_graph_width = 25;
    final int bar_graph_vspace = 30;
    int bar_value;
    int bar_x_offset = 20;
    int bar_y_offset = 0;
    public void draw_graph(float graph_fraction){

        // The cast truncates toward zero: 0.5 gives 70, and 0.999 gives 139 because 139.86 is cut
        // down.
        bar_value = (int)((graph_fraction) * bar_graph_height);

    }
    protected void onDraw(Canvas canvas) {
        Rect rect = new Rect();
        rect.set(0,0,100,bar_height);

        Paint p = new Paint();
        Paint p2 = new Paint();

        p2.setColor(Color.RED);           //red paintbrush
        p2.setStyle(Paint.Style.STROKE);

        p.setColor(Color.BLUE);           //blue paintbrush
        p.setStyle(Paint.Style.FILL);

        Paint p3 = new Paint();

        p3.setColor(Color.WHITE);           //white paintbrush
        p3.setStyle(Paint.Style.STROKE);

        //Draw the text on top of the bar graph

        canvas.drawText(Integer.toString(bar_value),bar_x_offset + 25, bar_y_offset + bar_text_height + bar_text_vspace,p3);
        rect.set(bar_x_offset + bar_graph_wspace,bar_y_offset + 30,bar_x_offset + bar_graph_wspace + bar_graph_width,bar_y_offset + 170);
        canvas.drawRect(rect,p3);
        rect.set(bar_x_offset + bar_graph_wspace + 1,bar_y_offset + 169 - bar_value,bar_x_offset + bar_graph_wspace + bar_graph_width -1,bar_y_offset + 169);
        canvas.drawRect(rect,p);
        canvas.drawText("Oil_P",bar_x_offset + 25,bar_y_offset + bar_height,p3);
        // The offset grows by 50 plus 12, so the next bar starts 62 pixels to the right. Nothing
        // here resets it.
        bar_x_offset = bar_x_offset + bar_width + bar_graph_wspace;
    }
}
