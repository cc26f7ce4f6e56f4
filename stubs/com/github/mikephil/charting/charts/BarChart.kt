// Stand-in for MPAndroidChart's BarChart (com.github.PhilJay:MPAndroidChart, not served): a view that draws the
// bars of its data, one slot per x from 0 to the largest x, each as high as its y against the largest y.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.data.BarData

class BarChart(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var data: BarData? = null
    private val paint = Paint().apply { color = Color.rgb(255, 140, 0) }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val entries = data?.dataSet?.entries ?: return
        val slots = (entries.maxOfOrNull { it.x } ?: return) + 1
        val maxY = entries.maxOf { it.y }
        if (maxY <= 0f) return
        val slotWidth = width / slots
        for (entry in entries) {
            val left = entry.x * slotWidth
            canvas.drawRect(left + slotWidth * 0.1f, height * (1 - entry.y / maxY), left + slotWidth * 0.9f, height.toFloat(), paint)
        }
    }
}
