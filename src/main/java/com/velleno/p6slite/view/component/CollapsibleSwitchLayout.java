/*
 * LinearLayout whose first child is a SwitchView inflated from its own layout. Children declared
 * inside it in XML follow and are shown or hidden according to the switch's checked state. Each
 * switch change calls collapse with the new state and then the optional CheckChangeListener. Two
 * id lists refine collapse: excluded ids are never touched, and ids marked invisible are hidden
 * along with the rest but never re-shown by it.
 */
package com.velleno.p6slite.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以折叠的switch layout，实现的方案是，CollapsibleSwitchLayout第一个子组件固定为sw组件，其余组件折叠消失
 */
public class CollapsibleSwitchLayout extends LinearLayout {
    private String mSwitchName;
    private String mPrompt;
    private Context mContext;
    private List<Integer> mCollapseExcludeList;//折叠switch时，不需要折叠的组件id
    private List<Integer> mCollapseInvisiableList;//主动设置为invisible的组件，折叠时，不处理这些组件
    public SwitchView switchView;
    public interface CheckChangeListener{
        void onCheckChange(boolean status);
    }
    private CheckChangeListener mCheckChangeListener;

    public CollapsibleSwitchLayout(Context context,AttributeSet attrs){
        super(context,attrs);
        this.mContext=context;
        initAttrs(context,attrs);
        initView();
    }

    protected void initAttrs(Context context,AttributeSet attrs){
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.collapsible_switch_layout);
        mSwitchName=a.getString(1);
        mPrompt=a.getString(2);
    }

    protected void initView(){
        LayoutInflater inflater=LayoutInflater.from(mContext);
        View rootView=inflater.inflate(R.layout.component_collapsible_switch_layout,this,true);
        switchView =rootView.findViewById(R.id.collapsible_switch_layout_switch_view);
        switchView.setName(mSwitchName);
        switchView.setPrompt(mPrompt);
        setBackground(mContext.getResources().getDrawable(R.drawable.bg_rounded));
        // Apart from direct calls, collapse runs only from this callback, so children keep their
        // XML visibility until the switch first changes or collapse is called.
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                collapse(isChecked);
                if (mCheckChangeListener != null) {
                    mCheckChangeListener.onCheckChange(isChecked);
                }
            }
        });
    }
    
    public void setOnSwitchClickListener(View.OnClickListener clickListener){
        switchView.setOnSwitchClickListener(clickListener);
    }

    public void collapse(boolean needCollapse){
        switchView.showDivideLineDownNoMargin(needCollapse);
        // Starts at 1 to skip the switch at index 0. The inflated layout is added in the
        // constructor, before the children from the enclosing XML, so those children come after
        // it.
        for (int i=1;i<getChildCount();i++){
            View v=getChildAt(i);
            if (mCollapseExcludeList==null || !mCollapseExcludeList.contains(v.getId())){
                // Example: a view in the invisible list is skipped when needCollapse is true and
                // given false when it is false, so collapse can hide it but never bring it back.
                if (mCollapseInvisiableList==null || !mCollapseInvisiableList.contains(v.getId())
                     || !needCollapse){
                    UIUtils.setVisibility(v,needCollapse);
                }
            }
        }
    }

    /**
     * 折叠的时候，排除某些组件
     * @param viewId 组件id
     */
    public void collapseExcludeView(int viewId){
        if (mCollapseExcludeList==null){
            mCollapseExcludeList=new ArrayList<>();
        }
        this.mCollapseExcludeList.add(viewId);
    }

    /**
     * 设置某些组件主动设置为invisible时，这些组件在切换switch时，不去重置显示这些组件
     * @param viewId 组件id
     */
    public void collapseInvisiableView(int viewId){
        if (mCollapseInvisiableList==null){
            mCollapseInvisiableList=new ArrayList<>();
        }
        this.mCollapseInvisiableList.add(viewId);
    }

    /**
     * The parameter is an Integer, so remove(Object) drops the matching id instead of treating the
     * value as a list index.
     */
    public void collapseRemoveInvisiableView(Integer resId) {
        if(mCollapseInvisiableList != null && mCollapseInvisiableList.contains(resId)) mCollapseInvisiableList.remove(resId);
    }

    /**
     * The int is a string resource id, resolved through the context.
     */
    public void setSwitchName(int name){
        switchView.setName(mContext.getString(name));
    }

    public void setSwitchName(String name){
        switchView.setName(name);
    }

    public void setChecked(boolean checked){
        switchView.setChecked(checked);
    }

    public boolean isChecked(){
        return switchView.isChecked();
    }

    public void showDivideLine(boolean show) {
        if( switchView != null )
            switchView.showDivideLineDownNoMargin(show);
    }

    public void setCheckChangeListener(CheckChangeListener checkChangeListener){
        this.mCheckChangeListener = checkChangeListener;
    }
}
