/*
 * Shows the current page as a "current/total" label inside a horizontal LinearLayout that also
 * holds four dot images. init adds all five children hidden. The two-argument setPageInfo shows
 * the label with a 1-based page number and, on its first call, hides the dots; after that,
 * lastMode stays 1.
 */
package com.velleno.p6slite.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;

import java.util.ArrayList;
import java.util.List;

public class PageIndicatorsView extends LinearLayout {
    /**
     * Filled with the current page and then the total, e.g. "3/7".
     */
    public static  final String STRING_FORMAT ="%s/%s";
    private TextView m_textView ;
    private List<ImageView> imageViews;
    private int remAll =1;//总页数
    private int remCurrent =0;
    /**
     * -1 until the first setPageInfo(cur, all) call, and 1 after it.
     */
    private int lastMode = -1;
    public PageIndicatorsView(Context context) {
        super(context);
        init();
    }

    public PageIndicatorsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageIndicatorsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    /**
     * Rounds to the nearest pixel using the application's display density: 2 dp at density 2.75
     * gives 5.5 + 0.5, truncated to 6.
     */
    private static final int dip2px(float dpValue) {
        final float scale = MyApplication.app.getResources().getDisplayMetrics().density;

        return (int) (dpValue * scale + 0.5f);
    }
    public void setPageInfo(int cur,int all){
        remCurrent =cur ;
        remAll = all ;
        if (lastMode==1){
            // cur is 0-based, so cur 0 with all 5 shows "1/5".
            m_textView.setText(String.format(STRING_FORMAT,(cur+1),(all)));
            m_textView.setVisibility(VISIBLE);
        }else {
            m_textView.setText(String.format(STRING_FORMAT,(cur+1),(all)));
            m_textView.setVisibility(VISIBLE);
            // Runs only before lastMode is first set; later calls leave the dots as they are.
            for (ImageView imageView : imageViews){
                imageView.setVisibility(GONE);
            }

        }
        lastMode = 1 ;
    }
    public void setPageInfo(){
        // Only replaces the text with "1/1" and does not change visibility, so the label stays
        // hidden until the other overload has run.
        m_textView.setText(String.format(STRING_FORMAT,1,1));
    }

    private void init() {
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        m_textView = new TextView(getContext());
        m_textView.setLayoutParams(params);
        m_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        m_textView.setTextColor(getResources().getColor(R.color.toolbar_view_landscape_bg));
        addView(m_textView);
        m_textView.setVisibility(GONE);
        imageViews = new ArrayList<>();
        // The dots are added after the label, so they follow it in the row, each with 2 dp of
        // padding on both sides.
        for (int i=0 ;i<4;i++){
            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(params);
            imageView.setPadding(dip2px(2),0,dip2px(2),0);
            imageView.setImageResource(R.drawable.liveview_skate_dark);
            imageViews.add(imageView);
            addView(imageView);
            imageView.setVisibility(GONE);
        }
    }
}
