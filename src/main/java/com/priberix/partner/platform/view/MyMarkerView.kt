/*
 * Chart marker for MPAndroidChart. When a point is highlighted, it rebuilds a bold heading built
 * from the point's x, plus one row per line in mChartData that has a value at that x index. Each
 * row is inflated from cc_pop_item, with the line's color, title and value. The marker then lets
 * the base class measure and place the refreshed content.
 */
package com.priberix.partner.platform.view

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.priberix.partner.framework.model.CommercialChartLine
import com.priberix.wm.os.R
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

/**

自定义折线图悬浮view

 */

class MyMarkerView(context: Context?, layoutResource: Int, private val mChartData: CommercialChartLine?) :
    MarkerView(context, layoutResource) {

    /**
     * These views are looked up in layoutResource, which must contain both ids or construction
     * fails.
     */
    private val llPopContainer: LinearLayout = findViewById(R.id.ll_pop_container)
    private val tvPopLabel: TextView = findViewById(R.id.tv_pop_label)


    /**
     * Shifts the marker 300px left and its full height up, so it is drawn above and to the left of
     * the touched point.
     */
    override fun getOffset(): MPPointF {
        // 设置偏移量
        return MPPointF(-300F, -height.toFloat())
    }

    override fun refreshContent(e: Entry, highlight: Highlight) {
        llPopContainer.let { container ->
            container.removeAllViews()
            tvPopLabel.let {
                it.paint.setFakeBoldText(true)
                // The x value is truncated, so x = 14.7 gives the heading "14时数据对比".
                it.text = "${e.x.toInt()}时数据对比"
                container.addView(it)
            }
            mChartData?.lines?.forEach { dataLine ->
                dataLine.values?.forEachIndexed   { index,  y ->
                    val value=y.toDouble();
                    // Each line's values are scanned for the index equal to the truncated x. With
                    // x = 3, values[3] of each line is shown, and a line with fewer than four
                    // values adds no row.
                    if(e.x.toInt()==index){
                        val v = View.inflate(context, R.layout.cc_pop_item, null)
                        v.findViewById<CircleView>(R.id.cv).mColor = dataLine.color
                        v.findViewById<TextView>(R.id.tv_title).text = dataLine.title
                        // The value is shown as a Double, so an entry of 5 appears as "5.0".
                        v.findViewById<TextView>(R.id.tv_num).text = value.toString()
                        container.addView(v)
                    }

                }
            }

        }
        // Called after the rows are added, so the base class measures the marker with its new
        // content.
        super.refreshContent(e, highlight)
    }



}
