/*
 * Named row hosting a SegmentView. Its option labels, divider, background, half-width mode and
 * left padding come from XML and are applied once in initView. Later calls pass labels, count,
 * index and the selection listener straight through to the SegmentView.
 */
package com.velleno.p6slite.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.SegmentView;

import java.util.List;

public class SegmentLayout extends BaseComponent {
    private CharSequence[] mEntries;
    private boolean hasDivideLine;
    private SegmentView segmentView;
    private ViewGroup rootLayout;
    private boolean isSegmentHalf = true;
    public SegmentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext=context;
    }

    @Override
    protected void initAttrs(Context context, AttributeSet attrs) {
        super.initAttrs(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.segment_layout);
        mName=a.getString(3);
        mEntries=a.getTextArray(1);
        // Unlike CheckView and SelectView, this row shows its divider by default.
        hasDivideLine = a.getBoolean(0, true);
        // setBackground is a BaseComponent field, so it keeps this value after construction.
        // isSegmentHalf is reset to true by its initializer once super returns, after initView has
        // already used it.
        setBackground = a.getBoolean(5, false);
        isSegmentHalf = a.getBoolean(2, true);
        // getDimension returns pixels and the cast truncates, for example 12.7 becomes 12.
        mSegmentPaddingLeft = (int) a.getDimension(4, 0.0F);
    }

    private int mSegmentPaddingLeft;

    @Override
    protected int getLayout() {
        return R.layout.component_segment_layout;
    }

    @Override
    protected void initView(View rootView) {
        rootLayout = rootView.findViewById(R.id.segment_layout);
        segmentView = rootView.findViewById(R.id.segment_view);
        setValueNames(mEntries);
        View divideLine = rootView.findViewById(R.id.segment_layout_divide_line);
        UIUtils.setVisibility(divideLine,hasDivideLine);

        if( setBackground ) rootLayout.setBackground(getResources().getDrawable(R.drawable.link_custom_dialog_bg));

        if( !isSegmentHalf ) {
            segmentView.setSegmentHalf(false);
        }
        // Zero, the default, leaves the SegmentView's own padding in place.
        if(mSegmentPaddingLeft > 0) segmentView.setPadding(mSegmentPaddingLeft);
    }

    public void setSegmentNum(int segmentNum) {
        segmentView.setSegmentNum(segmentNum);
    }

    public void setSegmentIndex(int segmentIndex) {
        // Negative indexes are clamped, so -1 selects the first segment; larger values pass
        // through unchanged.
        if(segmentIndex < 0) segmentIndex = 0;
        segmentView.setSegmentIndex(segmentIndex);
    }

    public void setOnSelectedListener(SegmentView.OnSelectedListener listener){
        segmentView.setOnSelectedListener(listener);
    }

    public void setValueNames(List<String> nameList){
        // Null or empty lists are ignored, and the current labels stay.
        if (nameList==null || nameList.isEmpty()){
            return;
        }
        String[] names=new String[nameList.size()];
        for (int i=0;i<nameList.size();i++){
            names[i]=nameList.get(i);
        }
        setValueNames(names);
    }

    public void setValueNames(CharSequence[] names){
        this.segmentView.setValueNames(names);
    }
}
