/*
 * Shows a home-page module with a headline amount, a line chart drawing each series as a filled
 * cubic curve, and a popup listing every series' value at one chosen index. The init block runs
 * chartModuleInit, which fills the header text, finds the y-axis maximum in maxY, configures the
 * chart and builds its data sets, then fills the popup for the last index. Taps on a chart point
 * return through onValueSelected, which rebuilds the popup and then calls mScrollListener. The
 * refresh button spins its icon and calls mDataRefrashListener, and refreshData swaps in new data
 * and runs the whole setup again.
 */
package com.priberix.partner.platform.page.home.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.garouter.navigator.GANavigator
import com.priberix.partner.framework.model.CommercialChartLine
import com.priberix.partner.platform.page.home.ModuleDocker
import com.priberix.partner.platform.view.CircleView
import com.priberix.wm.os.R
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.Utils

import java.text.DecimalFormat

/**
 * The constructor values are mutable properties so refreshData can replace them before setup runs
 * again.
 */
class ChartModule(context: Context, private var mChartData: CommercialChartLine?, private var mTitle: String?, private var mUrl: String?) : ModuleDocker(context), OnChartValueSelectedListener {
    /**
     * Declared above the init block, so it already holds 0.0 when calculateMax runs; Kotlin runs
     * initializers and init blocks in source order. It is never reset, so across refreshData calls
     * the axis maximum can only stay the same or rise.
     */
    private var maxY = 0.0
    /**
     * Created on the first refresh tap and reused, so it stays bound to the image view it was
     * first given.
     */
    var refreshAnimator: ObjectAnimator? = null
    var mDataRefrashListener: DataRefrashListener? = null
    interface DataRefrashListener {
        fun refrash()
    }
    var mScrollListener: ScrollListener? = null
    interface ScrollListener {
        fun scroll()
    }

    init {
        chartModuleInit()
    }

    /**
     * Builds one LineDataSet per series, using the value's index as x. For example, values [3, 5]
     * become entries (0, 3) and (1, 5).
     */
    private fun buildLines() {
        val dataSets = ArrayList<ILineDataSet>()
        var yVals: MutableList<Entry>
        var set: LineDataSet
        mChartData?.lines?.forEach { commercialChartLineLines ->
            yVals = java.util.ArrayList<Entry>()
            commercialChartLineLines.values?.forEachIndexed { index, y ->
                yVals.add(Entry(index.toFloat(), y.toFloat()))
            }
            set = LineDataSet(yVals, null)
            set.setDrawIcons(false)

            // draw dashed line
            set.setDrawValues(false)
            set.enableDashedLine(10f, 0f, 0f)

            // line and point colour
            set.setColor(Color.parseColor(commercialChartLineLines.color))
            set.setCircleColor(Color.parseColor(commercialChartLineLines.color))

            // line thickness and point size
            set.setLineWidth(1f)
            set.setCircleRadius(3f)

            // draw points as solid circles
            set.setDrawCircleHole(true)

            // customize legend entry
            set.setFormLineWidth(1f)
            set.setFormLineDashEffect(DashPathEffect(floatArrayOf(10f, 5f), 0f))
            set.setFormSize(15f)

            // text size of values
            set.setValueTextSize(9f)

            // draw selection line as dashed
            set.enableDashedHighlightLine(10f, 5f, 0f)

            // set the filled area
            set.setDrawFilled(true)
            // 填充内容范围
            set.setFillFormatter { data, dataSetProvider ->
                findViewById<LineChart>(R.id.chart).axisLeft.axisMinimum
            }

            // set color of filled area
            if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // drawables only supported on api level 18 and above
                var startColor = StringBuffer(commercialChartLineLines.color)
                var endColor = StringBuffer(commercialChartLineLines.color)
                // Inserting two hex digits after the leading '#' turns a #RRGGBB string into
                // #AARRGGBB, so the fill shares the line's colour with a different alpha at each
                // end. The colour must start with '#' for this to parse.
                startColor.insert(1, "1A")
                endColor.insert(1, "03")
                set.setFillDrawable(generateDrawable(startColor.toString(), endColor.toString()))
            }
            set.mode = LineDataSet.Mode.CUBIC_BEZIER
            dataSets.add(set)
        }

        val data = LineData(dataSets)
        // Assigning new LineData replaces any earlier sets, so running setup again does not stack
        // lines.
        findViewById<LineChart>(R.id.chart).data = data
    }

    /**
     * Keeps the largest per-series max seen so far. For maxes 80 and 120, maxY ends at 120.
     */
    private fun calculateMax() {
        mChartData?.lines?.forEach {
            // A series with a null max throws NullPointerException here.
            if (it.max!! > maxY) {
                maxY = it.max!!
            }
        }
    }

    private fun chartModuleInit() {
        findViewById<TextView>(R.id.tv_prefix).text = mChartData?.unit
        findViewById<TextView>(R.id.tv_money).text = mChartData?.value
        // The value is split at '.', e.g. "1234.56" shows "1234" and ".56". Without one, the
        // decimal part stays empty.
        val value = mChartData?.value?.split(".")
        findViewById<TextView>(R.id.tv_money).text = value?.get(0) ?: "0"
        findViewById<TextView>(R.id.tv_decimal).text = value?.getOrNull(1)?.let { "." + it } ?: ""
        findViewById<TextView>(R.id.tv_title).text = mTitle
        // Kotlin's nullable string plus turns a missing part into the text "null".
        findViewById<TextView>(R.id.tv_sub_title).text = mChartData?.time?.title + mChartData?.time?.value
        calculateMax()
        initChart()
        // Starts the popup at the last index of the first line. An empty lines list starts it
        // with no index.
        showDetailData(mChartData?.lines?.firstOrNull()?.values?.lastIndex)
        // Each setup run replaces this listener, so taps navigate to the current mUrl.
        findViewById<LinearLayout>(R.id.ll_title)?.setOnClickListener {
            GANavigator.getInstance()?.forward(mUrl)
        }
        // The icon starts spinning before the listener is called, so it spins even if no listener
        // is set.
        findViewById<FrameLayout>(R.id.fl_refresh).setOnClickListener {
            val refreshImage = findViewById<ImageView>(R.id.iv_refresh)

            startRefreshAnimator(refreshImage)

            mDataRefrashListener?.refrash()
        }
    }

    /**
     * Returns a linear gradient between the two colours. If either string fails to parse, the
     * error is reported and the drawable is returned with no colours set.
     */
    private fun generateDrawable(startColor: String, endColor: String): GradientDrawable {
        val frame = GradientDrawable()
        frame.gradientType =
            GradientDrawable.LINEAR_GRADIENT
        try {
            frame.colors = intArrayOf(Color.parseColor(startColor), Color.parseColor(endColor))
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
        }
        return frame
    }

    /**
     * The axis limits are set before buildLines, so each set's fill formatter, which reads
     * axisLeft.axisMinimum when drawing, fills down to 0.
     */
    private fun initChart() {
        findViewById<LineChart>(R.id.chart).setBackgroundColor(Color.WHITE)
        findViewById<LineChart>(R.id.chart).description.isEnabled = false

        // enable touch gestures
        findViewById<LineChart>(R.id.chart).setTouchEnabled(true)

        // disable scaling and dragging
        findViewById<LineChart>(R.id.chart).setDragEnabled(false)
        findViewById<LineChart>(R.id.chart).setScaleEnabled(false)

        // disable double-tap zoom
        findViewById<LineChart>(R.id.chart).setDoubleTapToZoomEnabled(false)

        findViewById<LineChart>(R.id.chart).setOnChartValueSelectedListener(this)

        findViewById<LineChart>(R.id.chart).setDrawGridBackground(false)

        val xAxis = findViewById<LineChart>(R.id.chart).xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.enableGridDashedLine(10f, 10f, 0f)

        val leftAxis = findViewById<LineChart>(R.id.chart).axisLeft
        findViewById<LineChart>(R.id.chart).axisRight.isEnabled = false
        leftAxis.enableGridDashedLine(10f, 10f, 0f)
        // The top of the axis comes from the series maxes, not from the plotted values.
        leftAxis.axisMaximum = maxY.toFloat()
        leftAxis.axisMinimum = 0F

        // add data
        buildLines()

        // Runs again on every refreshData, so each refresh replays the 1.5-second sweep from left
        // to right.
        findViewById<LineChart>(R.id.chart).animateX(1500)

        // hide the legend
        val l = findViewById<LineChart>(R.id.chart).legend
        l.form = Legend.LegendForm.NONE
    }

    /**
     * Fills the chart with count random values in [0, range), each carrying the star drawable. If
     * the chart already has a set, it refills the first set in place; otherwise it builds a new
     * green set.
     */
    private fun setData(count: Int, range: Float) {

        val values = ArrayList<Entry>()

        for (i in 0 until count) {

            val `val` = (Math.random() * range).toFloat()
            values.add(Entry(i.toFloat(), `val`, resources.getDrawable(R.drawable.star)))
        }

        var set1: LineDataSet

        // On the refill path only the values change, and the notify calls make the chart recompute
        // its bounds before it redraws.
        if (findViewById<LineChart>(R.id.chart).data != null && findViewById<LineChart>(R.id.chart).data.dataSetCount > 0) {
            set1 = findViewById<LineChart>(R.id.chart).data.getDataSetByIndex(0) as LineDataSet
            set1.setValues(values)
            set1.notifyDataSetChanged()
            findViewById<LineChart>(R.id.chart).data.notifyDataChanged()
            findViewById<LineChart>(R.id.chart).notifyDataSetChanged()

        } else {
            // create a dataset
            set1 = LineDataSet(values, null)

            // draw dashed line
            set1.setDrawIcons(false)
            set1.setDrawValues(false)
            set1.enableDashedLine(10f, 0f, 0f)

            // line and point colour
            set1.setColor(Color.parseColor("#00DC8B"))
            set1.setCircleColor(Color.parseColor("#00DC8B"))

            // line thickness and point size
            set1.setLineWidth(1f)
            set1.setCircleRadius(3f)

            // draw points as solid circles
            set1.setDrawCircleHole(true)

            // customize legend entry
            set1.setFormLineWidth(1f)
            set1.setFormLineDashEffect(DashPathEffect(floatArrayOf(10f, 5f), 0f))
            set1.setFormSize(15f)

            // text size of values
            set1.setValueTextSize(9f)

            // draw selection line as dashed
            set1.enableDashedHighlightLine(10f, 5f, 0f)

            // set the filled area
            set1.setDrawFilled(true)
            set1.setFillFormatter { dataSet, dataProvider -> findViewById<LineChart>(R.id.chart).axisLeft.axisMinimum }

            // set color of filled area
            if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // drawables only supported on api level 18 and above
                val drawable = ContextCompat.getDrawable(context, R.drawable.fade_red)
                set1.fillDrawable = drawable
            } else {
                set1.fillColor = Color.BLACK
            }

            set1.mode = LineDataSet.Mode.CUBIC_BEZIER

            val dataSets = java.util.ArrayList<ILineDataSet>()
            dataSets.add(set1) // add the data sets

            // create a data object with the data sets
            val data = LineData(dataSets)

            // set data
            findViewById<LineChart>(R.id.chart).data = data
        }
    }

    override fun onNothingSelected() {

    }

    /**
     * Each entry's x is its series index, so toInt recovers the index. A tap on x = 5 lists every
     * series' value at index 5.
     */
    override fun onValueSelected(e: Entry?, h: Highlight?) {
        showDetailData(e?.x?.toInt())
        mScrollListener?.scroll()
    }

    /**
     * Adds at most one row per series, for the element whose index equals time. Series shorter
     * than time add nothing, and a null time matches nothing.
     */
    private fun showDetailData(time: Int?) {
        // Clearing first keeps repeated selections from adding to the earlier rows.
        findViewById<LinearLayout>(R.id.ll_pop_container).removeAllViews()
        findViewById<TextView>(R.id.tv_pop_label).text = "${time}时数据对比"
        mChartData?.lines?.forEach { commercialChartLineLine ->
           commercialChartLineLine.values?.forEachIndexed { index, d ->
                if (time == index) {
                    val view = inflate(context, R.layout.cc_pop_item, null)
                    view.findViewById<CircleView>(R.id.cv).mColor = commercialChartLineLine.color
                    view.findViewById<TextView>(R.id.tv_title).text = commercialChartLineLine.title
                    // Formats with the default locale's number format, so grouping and decimal
                    // marks follow the device.
                    view.findViewById<TextView>(R.id.tv_num).text = DecimalFormat.getNumberInstance().format(d)
                    findViewById<LinearLayout>(R.id.ll_pop_container).addView(view)
                }
            }
        }
    }

    //开启刷新动画
    private fun startRefreshAnimator(refreshImage: View) {
        // The three-turn rotation is reused after the first tap.
        if (refreshAnimator == null) {
            refreshAnimator = ObjectAnimator.ofFloat(refreshImage, "rotation", 0f, 360f * 3)
        }

        refreshAnimator?.repeatCount = ValueAnimator.INFINITE
        // Each two-second cycle turns the icon 1080 degrees and repeats forever until the delayed
        // stop cancels it.
        refreshAnimator?.duration = 2 * 1000.toLong()
        refreshAnimator?.interpolator = LinearInterpolator()
        refreshAnimator?.start()
        // Every tap posts its own stop. After a second tap within two seconds, the first tap's
        // stop still ends the restarted spin early.
        postDelayed({
            //停止旋转动画
            stopRefreshAnimator()
        }, 2*1000)
    }

    //停止刷新动画
    private fun stopRefreshAnimator() {
        refreshAnimator?.cancel()
    }

    override fun acquireViewContainer(): View {
        return inflate(context, R.layout.module_chart, null)
    }

    /**
     * Intentionally left empty; all setup runs from the init block and refreshData.
     */
    override fun executeModuleDocker() {

    }

    /**
     * Fields are assigned before chartModuleInit so the new data drives the header, axis, lines
     * and popup.
     */
    fun refreshData(data: CommercialChartLine?, title: String?, url: String?) {
        mChartData = data
        mUrl = url
        mTitle = title
        chartModuleInit()
    }
}
