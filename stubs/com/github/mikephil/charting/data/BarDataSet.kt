// Stand-in for MPAndroidChart's BarDataSet (com.github.PhilJay:MPAndroidChart, not served): the bars of one chart.
package com.github.mikephil.charting.data

class BarDataSet(val entries: List<BarEntry>, val label: String) {
    var isDrawValuesEnabled = true
        private set

    fun setDrawValues(enabled: Boolean) {
        isDrawValuesEnabled = enabled
    }
}
