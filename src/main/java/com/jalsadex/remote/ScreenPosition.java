package com.jalsadex.remote;

/**
 * A point on the screen, in pixels.
 */
public class ScreenPosition
{
    private float x;
    private float y;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

}
