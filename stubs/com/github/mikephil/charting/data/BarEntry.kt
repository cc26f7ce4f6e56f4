// Stand-in for MPAndroidChart's BarEntry (com.github.PhilJay:MPAndroidChart, not served): one bar at x with height y.
package com.github.mikephil.charting.data

class BarEntry(val x: Float, val y: Float)
