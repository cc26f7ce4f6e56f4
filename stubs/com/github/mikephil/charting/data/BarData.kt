// Stand-in for MPAndroidChart's BarData (com.github.PhilJay:MPAndroidChart, not served): the data a BarChart draws.
package com.github.mikephil.charting.data

class BarData(val dataSet: BarDataSet)
