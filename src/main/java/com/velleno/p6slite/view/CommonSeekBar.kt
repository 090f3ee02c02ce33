/*
 * Draws a horizontal pill-shaped progress bar: a full-width rounded background, then a rounded
 * foreground whose width is the progress percentage of the view width. The constructor reads the
 * colors and the starting progress from the CommonSeekBar styleable attributes, and setting
 * progress redraws the view. onSizeChanged must run before onDraw because it creates the
 * background rectangle.
 */
package com.velleno.p6slite.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.velleno.p6slite.R

class CommonSeekBar : View {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defaultStyle: Int) : super(
        context,
        attrs,
        defaultStyle
    ) {
        // 读取样式
        val typedArray =
            context.theme.obtainStyledAttributes(attrs, R.styleable.CommonSeekBar, 0, 0)
        try {
            // The indices are positions in the CommonSeekBar styleable array, and the current
            // field values are the fallbacks when an attribute is absent.
            barBgColor = typedArray.getColor(0, barBgColor)
            seekBarColor = typedArray.getColor(2, seekBarColor)
            progress = typedArray.getFloat(1, progress)
        } finally {
            // This sits in finally so the TypedArray is returned even if a read throws.
            typedArray.recycle()
        }

        // 初始化画笔
        bgPaint.style = Paint.Style.FILL
        progressPaint.style = Paint.Style.FILL
    }

    // 进度
    var progress: Float = 0F
        set(value) {
            field = value
            invalidate()
        }

    // 背景颜色
    var barBgColor: Int = 0xffebedf1.toInt()

    // 进度显示颜色
    var seekBarColor: Int = 0xff5f8ade.toInt()

    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Built in onSizeChanged, so drawing before the first size pass would throw.
     */
    private lateinit var bgRectF: RectF

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        bgRectF = RectF(0F, 0F, width.toFloat(), height.toFloat())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        bgPaint.color = barBgColor
        progressPaint.color = seekBarColor

        // A corner radius of half the height gives semicircular ends.
        canvas.drawRoundRect(bgRectF, height / 2F, height / 2F, bgPaint)
        if (progress > 0) {
            // For example, a width of 300 with progress 40 gives a foreground 120px wide.
            val progressWidth = width * (progress / 100F)
            canvas.drawRoundRect(
                RectF(0F, 0F, progressWidth, height.toFloat()),
                height / 2F,
                height / 2F,
                progressPaint
            )
        }

    }
}
