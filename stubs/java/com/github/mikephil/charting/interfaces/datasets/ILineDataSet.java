// Stand-in for MPAndroidChart v3 (com.github.PhilJay:MPAndroidChart, not served): the members the home
// data cards call. 
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    int getEntryCount();
    Entry getEntryForIndex(int index);
    int getColor();
    float getLineWidth();
}
