/*
 * Holds one snapshot of autopilot state: the flight director flag, the selected heading, altitude,
 * vertical speed and airspeed targets, the lateral, vertical and rate modes from the nested enums,
 * engaged, hold and validity flags, ten climb, descent and altitude presets plus a heading preset,
 * and synthetic-approach character arrays. Every field is public and also has an accessor, so
 * callers can read or write it either way. turn_direction has no setter of its own and changes
 * only through setSelected_heading. copy pulls most of this state from another instance into this
 * one.
 */
package com.jalsadex.remote;

public class autopilot {
    public boolean flight_director_on;

    // Presets
    public int preset_altitude_1;
    public int preset_altitude_2;
    public int preset_clb_ias_1;
    public int preset_clb_ias_2;
    public int preset_clb_vs_1;
    public int preset_clb_vs_2;
    public int preset_des_ias_1;
    public int preset_des_ias_2;
    public int preset_des_vs_1;
    public int preset_des_vs_2;
    public int preset_hdg;

/**
 * The mode enums are nested, so outside code names them as autopilot.LateralMode and so on. Fields
 * of these types stay null until they are set.
 */
public enum VerticalRateMode { IAS, VS, AUTO}
public enum LateralMode{HDG, ENAV, GNAV}
public enum VerticalMode{ALT, VNAV}
public enum TurnDirection { NONE, LEFT, RIGHT }
/**
 * The hold flags are kept apart from the engaged flags further down, and copy transfers both
 * kinds.
 */
public boolean verticalHoldActive;
public boolean lateralHoldActive;

public boolean isLateralHoldActive(){
        return lateralHoldActive;
        }

public void setLateralHoldActive(final boolean lateralHoldActive){
        this.lateralHoldActive=lateralHoldActive;
        }

public boolean isVerticalHoldActive(){
        return verticalHoldActive;
        }

public void setVerticalHoldActive(final boolean verticalHoldActive){
        this.verticalHoldActive=verticalHoldActive;
        }

public boolean isVerticalEngaged(){
        return verticalEngaged;
        }

public void setVerticalEngaged(final boolean verticalEngaged){
        this.verticalEngaged=verticalEngaged;
        }

public boolean verticalEngaged;

public boolean isTrack_overrides_heading(){
        return track_overrides_heading;
        }

public void setTrack_overrides_heading(final boolean track_overrides_heading){
        this.track_overrides_heading=track_overrides_heading;
        }

public boolean track_overrides_heading;

public boolean isDirectToResetValid(){
        return directToResetValid;
        }

public void setDirectToResetValid(final boolean directToResetValid){
        this.directToResetValid=directToResetValid;
        }

public boolean directToResetValid;

public boolean isGnavValid(){
        return gnavValid;
        }

public void setGnavValid(final boolean gnavValid){
        this.gnavValid=gnavValid;
        }

public boolean gnavValid;

public boolean isVnav_valid(){
        return vnav_valid;
        }

public void setVnav_valid(final boolean vnav_valid){
        this.vnav_valid=vnav_valid;
        }

public boolean vnav_valid;

/**
 * The preset accessors only store and return values. No range check is done, so any int is
 * accepted.
 */
public int getPreset_altitude_1(){
        return preset_altitude_1;
        }

public void setPreset_altitude_1(final int preset_altitude_1){
        this.preset_altitude_1=preset_altitude_1;
        }

public int getPreset_altitude_2(){
        return preset_altitude_2;
        }

public void setPreset_altitude_2(final int preset_altitude_2){
        this.preset_altitude_2=preset_altitude_2;
        }

public int getPreset_clb_ias_1(){
        return preset_clb_ias_1;
        }

public void setPreset_clb_ias_1(final int preset_clb_ias_1){
        this.preset_clb_ias_1=preset_clb_ias_1;
        }

public int getPreset_clb_ias_2(){
        return preset_clb_ias_2;
        }

public void setPreset_clb_ias_2(final int preset_clb_ias_2){
        this.preset_clb_ias_2=preset_clb_ias_2;
        }

public int getPreset_des_ias_1(){
        return preset_des_ias_1;
        }

public void setPreset_des_ias_1(final int preset_des_ias_1){
        this.preset_des_ias_1=preset_des_ias_1;
        }

public int getPreset_des_ias_2(){
        return preset_des_ias_2;
        }

public void setPreset_des_ias_2(final int preset_des_ias_2){
        this.preset_des_ias_2=preset_des_ias_2;
        }

public int getPreset_clb_vs_1(){
        return preset_clb_vs_1;
        }

public void setPreset_clb_vs_1(final int preset_clb_vs_1){
        this.preset_clb_vs_1=preset_clb_vs_1;
        }

public int getPreset_clb_vs_2(){
        return preset_clb_vs_2;
        }

public void setPreset_clb_vs_2(final int preset_clb_vs_2){
        this.preset_clb_vs_2=preset_clb_vs_2;
        }

public int getPreset_des_vs_1(){
        return preset_des_vs_1;
        }

public void setPreset_des_vs_1(final int preset_des_vs_1){
        this.preset_des_vs_1=preset_des_vs_1;
        }

public int getPreset_des_vs_2(){
        return preset_des_vs_2;
        }

public void setPreset_des_vs_2(final int preset_des_vs_2){
        this.preset_des_vs_2=preset_des_vs_2;
        }

public int getPreset_hdg(){
        return preset_hdg;
        }

public void setPreset_hdg(final int preset_hdg){
        this.preset_hdg=preset_hdg;
        }

/**
 * Within this class turn_direction is written only by setSelected_heading, so it matches the
 * latest heading selection unless a caller assigns the public field directly.
 */
public TurnDirection getTurn_direction(){
        return turn_direction;
        }

public LateralMode getLat_mode(){
        return lat_mode;
        }

public void setLat_mode(final LateralMode lat_mode){
        this.lat_mode=lat_mode;
        }

public VerticalMode getVert_mode(){
        return vert_mode;
        }

public void setVert_mode(final VerticalMode vert_mode){
        this.vert_mode=vert_mode;
        }

public VerticalRateMode getVert_rate_mode(){
        return vert_rate_mode;
        }

public void setVert_rate_mode(final VerticalRateMode vert_rate_mode){
        this.vert_rate_mode=vert_rate_mode;
        }

public boolean isLateralEngaged(){
        return lateralEngaged;
        }

public void setLateralEngaged(final boolean lateralEngaged){
        this.lateralEngaged=lateralEngaged;
        }

public LateralMode lat_mode;
public VerticalMode vert_mode;
public VerticalRateMode vert_rate_mode;
    public TurnDirection turn_direction;
public boolean lateralEngaged;


public boolean isFlight_director_on(){
        return flight_director_on;
        }

public void setFlight_director_on(final boolean flight_director_on){
        this.flight_director_on=flight_director_on;
        }

public int getSelected_heading(){
        return selected_heading;
        }

/**
 * Stores the heading and its turn direction together. The heading is wrapped toward 0..359 with at
 * most one step of 360.
 */
public void setSelected_heading(int selected_heading,TurnDirection turn_direction){
        // Inputs from -360 to 719 land in 0..359: 365 becomes 5, -15 becomes 345 and 360 becomes
        // 0. A value further out is moved only once, so 800 becomes 440.
        if(selected_heading>359)selected_heading-=360;
        else if(selected_heading<0)selected_heading+=360;
        this.selected_heading=selected_heading;
        this.turn_direction=turn_direction;
        }

public int selected_heading;

public int getSelected_altitude(){
        return selected_altitude;
        }

public void setSelected_altitude(final int selected_altitude){
        this.selected_altitude=selected_altitude;
        }

public int selected_altitude;

public int getSelected_vs(){
        return selected_vs;
        }

public void setSelected_vs(final int selected_vs){this.selected_vs=selected_vs;}

public int selected_vs;

public int getSelected_ias(){
        return selected_ias;
        }

public void setSelected_ias(final int selected_ias){this.selected_ias=selected_ias;}

public int selected_ias;

public boolean isSynthetic_approach(){
        return synthetic_approach;
        }

public void setSynthetic_approach(final boolean synthetic_approach){
        this.synthetic_approach=synthetic_approach;
        }

public boolean synthetic_approach;

/**
 * Returns the stored array itself, so changes made through the result show up in this object.
 */
public char[] getSap_runways(){
        return sap_runways;
        }

/**
 * Keeps the caller's array reference, so later edits by the caller change this object's value too.
 */
public void setSap_runways(final char[] sap_runways){
        this.sap_runways=sap_runways;
        }

public char[] sap_runways;

public char[] getSap_text(){
        return sap_text;
        }

public void setSap_text(final char[] sap_text){
        this.sap_text=sap_text;
        }

public char[] sap_text;

    /**
     * Leaves every field at its Java default: numbers are 0, flags are false, and the modes, turn
     * direction and arrays are null.
     */
    public autopilot(){
        // Do nothing
    }
    /**
     * Copies the modes, selected targets, engaged and hold flags, synthetic-approach flag and
     * runways, flight director, presets, track override and GNAV validity from the other instance.
     * turn_direction, vert_rate_mode, sap_text, vnav_valid and directToResetValid are not touched
     * and keep this object's earlier values.
     */
    public void copy(autopilot from) {
        setLat_mode(from.getLat_mode());
        setVert_mode(from.getVert_mode());
        this.selected_altitude = from.selected_altitude;
        // Assigns the heading field directly instead of calling setSelected_heading, so no
        // wrapping is applied and turn_direction is left as it was.
        this.selected_heading = from.selected_heading;
        this.selected_ias = from.selected_ias;
        this.selected_vs = from.selected_vs;
        setVerticalEngaged(from.isVerticalEngaged());
        setLateralEngaged(from.isLateralEngaged());
        setSynthetic_approach(from.isSynthetic_approach());
        // Only the array reference is copied, so both instances then share one runway array.
        setSap_runways(from.getSap_runways());
        setFlight_director_on(from.isFlight_director_on());
        this.setPreset_altitude_1(from.getPreset_altitude_1());
        this.setPreset_altitude_2(from.getPreset_altitude_2());
        this.setPreset_clb_ias_1(from.getPreset_clb_ias_1());
        this.setPreset_clb_ias_2(from.getPreset_clb_ias_2());
        this.setPreset_clb_vs_1(from.getPreset_clb_vs_1());
        this.setPreset_clb_vs_2(from.getPreset_clb_vs_2());
        this.setPreset_des_ias_1(from.getPreset_des_ias_1());
        this.setPreset_des_ias_2(from.getPreset_des_ias_2());
        this.setPreset_des_vs_1(from.getPreset_des_vs_1());
        this.setPreset_des_vs_2(from.getPreset_des_vs_2());
        this.setPreset_hdg(from.getPreset_hdg());
        this.setTrack_overrides_heading(from.track_overrides_heading);
        this.setGnavValid(from.isGnavValid());
        this.setLateralHoldActive(from.isLateralHoldActive());
        this.setVerticalHoldActive(from.isVerticalHoldActive());
    }
}
