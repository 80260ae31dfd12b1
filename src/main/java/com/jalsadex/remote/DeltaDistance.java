package com.jalsadex.remote;

/**
 * Movement over one time step: the change of heading in radians and the forward and lateral
 * displacement in feet.
 */
public class DeltaDistance
{
    private double delta_heading;
    private double forward_distance;
    private double lateral_distance;

    public void setDeltaHeading(double delta_heading) {
        this.delta_heading = delta_heading;
    }

    public void setForward_distance(double forward_distance) {
        this.forward_distance = forward_distance;
    }

    public void setLateral_distance(double lateral_distance) {
        this.lateral_distance = lateral_distance;
    }

}
