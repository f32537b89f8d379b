// Stand-in for MPAndroidChart v3 (com.github.PhilJay:MPAndroidChart, not served): the members the home
// data cards call. 
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    /**
     * Both limits default to 0 here; the library fits unset limits to the data.
     */
    private float axisMinimum = 0f;
    private float axisMaximum = 0f;

    public float getAxisMinimum() { return axisMinimum; }
    public void setAxisMinimum(float min) { axisMinimum = min; }
    public float getAxisMaximum() { return axisMaximum; }
    public void setAxisMaximum(float max) { axisMaximum = max; }
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) { }
}
