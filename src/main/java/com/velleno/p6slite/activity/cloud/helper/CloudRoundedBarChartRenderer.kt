/*
 * Extends the bar chart renderer so the topmost segment of each bar has rounded top corners, and
 * so a single total label is drawn above each bar. drawDataSet fills the bar buffer and converts
 * it to pixels, then walks it four floats per segment. It uses findTopSegmentIndex to pick the
 * segment to round and drawRoundedBar to draw it. drawRoundedBar reuses one Path, RectF and radii
 * array instead of allocating them for each bar. drawValues replaces per-segment labels with each
 * entry's positive sum.
 */
package com.velleno.p6slite.activity.cloud.helper

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.renderer.BarChartRenderer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler
import kotlin.math.ceil
import kotlin.math.min

class CloudRoundedBarChartRenderer(
    chart: BarDataProvider,
    animator: ChartAnimator,
    viewPortHandler: ViewPortHandler,
    private val topCornerRadiusPx: Float
) : BarChartRenderer(chart, animator, viewPortHandler) {

    /**
     * Reset and refilled for each rounded bar during drawing.
     */
    private val roundedPath = Path()
    private val roundedRect = RectF()

    // Only the top-left and top-right corners are rounded
    private val roundedRadii = floatArrayOf(
        topCornerRadiusPx,
        topCornerRadiusPx,
        topCornerRadiusPx,
        topCornerRadiusPx,
        0f,
        0f,
        0f,
        0f
    )

    override fun drawDataSet(c: Canvas, dataSet: IBarDataSet, index: Int) {
        val trans = mChart.getTransformer(dataSet.axisDependency)
        mBarBorderPaint.color = dataSet.barBorderColor
        mBarBorderPaint.strokeWidth = Utils.convertDpToPixel(dataSet.barBorderWidth)

        val drawBorder = dataSet.barBorderWidth > 0f
        val phaseX = mAnimator.phaseX
        val phaseY = mAnimator.phaseY
        // After feed, the buffer holds left, top, right and bottom for every segment in entry
        // order, first in chart values and then in pixels.
        val buffer = mBarBuffers[index]
        buffer.setPhases(phaseX, phaseY)
        buffer.setDataSet(index)
        buffer.setInverted(mChart.isInverted(dataSet.axisDependency))
        buffer.setBarWidth(mChart.barData.barWidth)
        buffer.feed(dataSet)
        trans.pointValuesToPixel(buffer.buffer)

        // With one colour, no per-index lookup is needed. Otherwise plain entries are coloured by
        // entry index and stack segments by segment index.
        val isSingleColor = dataSet.colors.size == 1
        val singleColor = if (isSingleColor) dataSet.color else 0
        val borderOffset = Utils.convertDpToPixel(dataSet.barBorderWidth) / 2f
        // The bar count grows with the x animation phase: 10 entries at phaseX 0.35 gives
        // ceil(3.5) = 4 bars.
        val visibleDataCount = min(ceil(dataSet.entryCount * phaseX.toDouble()).toInt(), dataSet.entryCount)

        var bufferIndex = 0
        for (visibleIndex in 0 until visibleDataCount) {
            val stackValues = dataSet.getEntryForIndex(visibleIndex).yVals
            // An entry without yVals takes one buffer slot.
            val valueCount = stackValues?.size ?: 1
            val topSegmentIndex = findTopSegmentIndex(stackValues)

            for (entryIndex in 0 until valueCount) {
                val left = buffer.buffer[bufferIndex]
                val top = buffer.buffer[bufferIndex + 1]
                val right = buffer.buffer[bufferIndex + 2]
                val bottom = buffer.buffer[bufferIndex + 3]

                // Skipped segments still advance bufferIndex so later segments read their own
                // slots. The first segment starting past the right edge ends drawing, because
                // later bars lie further right.
                if (!mViewPortHandler.isInBoundsLeft(right)) {
                    bufferIndex += 4
                    continue
                }
                if (!mViewPortHandler.isInBoundsRight(left)) {
                    return
                }

                if (isSingleColor) {
                    mRenderPaint.color = singleColor
                } else {
                    mRenderPaint.color = if (stackValues == null) {
                        dataSet.getColor(visibleIndex)
                    } else {
                        dataSet.getColor(entryIndex)
                    }
                }

                // Zero-height segments are drawn as plain rects instead of paths.
                val shouldDrawRounded = entryIndex == topSegmentIndex && top < bottom
                if (shouldDrawRounded) {
                    drawRoundedBar(c, left, top, right, bottom, mRenderPaint)
                    if (drawBorder) {
                        // Insetting by half the stroke width keeps the centred stroke from
                        // reaching outside the bar's sides.
                        drawRoundedBar(
                            c,
                            left + borderOffset,
                            top,
                            right - borderOffset,
                            bottom,
                            mBarBorderPaint
                        )
                    }
                } else {
                    c.drawRect(left, top, right, bottom, mRenderPaint)
                    if (drawBorder) {
                        c.drawRect(left, top, right, bottom, mBarBorderPaint)
                    }
                }

                bufferIndex += 4
            }
        }
    }

    /**
     * Draws one label per entry, using its positive sum. Entries with no positive part get no
     * label. Scaling by phaseY keeps the label on top of the bar as it animates, and the label
     * sits 4.5dp above it.
     */
    override fun drawValues(canvas: Canvas) {
        if (!isDrawingValuesAllowed(mChart)) return

        val barData = mChart.barData
        for (dataSetIndex in 0 until barData.dataSetCount) {
            val dataSet = barData.getDataSetByIndex(dataSetIndex)
            if (!shouldDrawValues(dataSet)) continue

            applyValueTextStyle(dataSet)
            val trans = mChart.getTransformer(dataSet.axisDependency)
            val visibleDataCount = min(
                ceil(dataSet.entryCount * mAnimator.phaseX.toDouble()).toInt(),
                dataSet.entryCount
            )

            for (dataIndex in 0 until visibleDataCount) {
                val entry = dataSet.getEntryForIndex(dataIndex)
                val value = entry.positiveSum
                if (value <= 0f) continue

                // Draw the stack total just above the bar top
                val points = floatArrayOf(entry.x, value * mAnimator.phaseY)
                trans.pointValuesToPixel(points)

                val x = points[0]
                val y = points[1] - Utils.convertDpToPixel(4.5f)
                // Past the right edge every later label is off screen too; a label out of range
                // vertically or to the left is only skipped.
                if (!mViewPortHandler.isInBoundsRight(x)) break
                if (!mViewPortHandler.isInBoundsY(y) || !mViewPortHandler.isInBoundsLeft(x)) continue

                drawValue(
                    canvas,
                    dataSet.valueFormatter,
                    value,
                    entry,
                    dataSetIndex,
                    x,
                    y,
                    dataSet.getValueTextColor(dataIndex)
                )
            }
        }
    }

    /**
     * Clamps the radius to half the width and to the full height. For example, radius 8px, width
     * 12px and height 5px gives 5px. Slots 0–3 are the x and y radii of the top-left and top-right
     * corners, and the bottom corners stay square.
     */
    private fun drawRoundedBar(
        canvas: Canvas,
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        paint: Paint
    ) {
        val height = bottom - top
        val width = right - left
        if (height <= 0f || width <= 0f) return

        val cornerRadius = min(topCornerRadiusPx, min(width / 2f, height))
        roundedRect.set(left, top, right, bottom)
        roundedRadii[0] = cornerRadius
        roundedRadii[1] = cornerRadius
        roundedRadii[2] = cornerRadius
        roundedRadii[3] = cornerRadius
        // Clears the previous bar's shape before adding this one.
        roundedPath.reset()
        roundedPath.addRoundRect(roundedRect, roundedRadii, Path.Direction.CW)
        canvas.drawPath(roundedPath, paint)
    }

    // Index of the last non-zero stack segment, which is the one drawn on top
    private fun findTopSegmentIndex(values: FloatArray?): Int {
        // Plain or empty values map to 0, the only slot such an entry has. An all-zero stack falls
        // back to its last index. For example, [4, 2, 0] returns 1.
        if (values == null || values.isEmpty()) return 0
        for (i in values.indices.reversed()) {
            if (values[i] != 0f) {
                return i
            }
        }
        return values.size - 1
    }
}
