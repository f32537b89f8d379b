// Stand-in for MPAndroidChart v3 (com.github.PhilJay:MPAndroidChart, not served): the members the home
// data cards call. 
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
