/*
 * A RecyclerView adapter that draws a list of SelectBean rows either as a box row with a check
 * image or as a text row with an optional parameter line, and handles clicks on them. The popup
 * window hands it a list through setList together with the isName and isTarget flags, which it
 * passes back unchanged in every OnSelectCallback.onSelect call. Row text is the bean value,
 * except that alarm and fence values get a shared label and target values are turned into readable
 * text by getTargetValue. A click marks only that row as selected (the face-follow row excepted),
 * redraws the list and reports the position.
 */
package com.velleno.p6slite.playback.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择消息类型列表适配器
 */
public class SelectObsMsgDialogAdapter extends RecyclerView.Adapter<SelectObsMsgDialogAdapter.ViewHolder> {
    /**
     * Replaced by reference in setList, not copied, so the isShow changes made by the click
     * handler land on the caller's own beans.
     */
    public List<SelectBean> list = new ArrayList<>();
    public Context mContext;
    // 是否显示选择框
    private boolean isShowSelectBox = false;
    //显示人名列表
    private boolean isName = false;
    //显示目标列表
    private boolean isTarget = false;
    //当前选中的用户名
    private String mUserName;
    //当前选中的目标
    private String mTarget;
    //文字选中状态模式
    protected boolean isTextSelMode;
    //列表项点击回调
    protected SelectObsMsgPopupWindow.OnSelectCallback callback;
    protected LayoutInflater inflater;

    public SelectObsMsgDialogAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Stored only; the face-follow row shows it under the value when that row is selected, and it
     * appears on the next bind because this setter triggers no refresh.
     */
    public void setUserName(String userName){
        this.mUserName = userName;
    }

    /**
     * Stored only; it is run through getTargetValue and shown under the fence row when that row is
     * selected, from the next bind on.
     */
    public void setTarget(String target){
        this.mTarget = target;
    }
    // 设置数据集并刷新
    public void setList(boolean showBox, List<SelectBean> list2,boolean isName,boolean isTarget) {
        this.isShowSelectBox = showBox;
        list = list2;
        this.isName = isName;
        this.isTarget = isTarget;
        notifyDataSetChanged();
    }

    // 设置文字选中状态模式
    public void setTextSelMode(boolean textSelMode) {
        isTextSelMode = textSelMode;
    }

    // 设置点击回调接口
    public void setCallback(SelectObsMsgPopupWindow.OnSelectCallback callback) {
        this.callback = callback;
    }

    // 创建ViewHolder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_select_obs_msg_box, parent, false));
    }

    // 绑定数据到ViewHolder
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SelectBean bean = list.get(position);
        if (isShowSelectBox) {
            holder.rlBox.setVisibility(View.VISIBLE);
            holder.lineText.setVisibility(View.GONE);
            // In target mode the raw value is a code such as "person-enter", so it is translated
            // before display.
            if (isTarget){
                String target = getTargetValue(bean.value);
                holder.tvBoxValue.setText(target);
            }else{
                // The localized area-detection alarm and the 电子围栏V2 value both show the
                // push_field_invade label; every other value is shown as is.
                if (mContext.getString(R.string.ai_area_detection_alarm).equalsIgnoreCase(bean.value) || "电子围栏V2".equals(bean.value)) {
                    holder.tvBoxValue.setText(mContext.getString(R.string.push_field_invade));
                } else {
                    holder.tvBoxValue.setText(bean.value);
                }
            }
            // The selected state is touched only in text-select mode; otherwise a recycled view
            // keeps whatever state it had.
            if (isTextSelMode) {
                holder.tvBoxValue.setSelected(bean.isShow);
            }
            // INVISIBLE rather than GONE keeps the check image's space, so row text does not shift
            // when the selection moves.
            holder.imgBox.setVisibility(bean.isShow ? View.VISIBLE : View.INVISIBLE);
        } else {
            holder.rlBox.setVisibility(View.GONE);
            holder.lineText.setVisibility(View.VISIBLE);
            if (mContext.getString(R.string.ai_area_detection_alarm).equalsIgnoreCase(bean.value) || "电子围栏V2".equals(bean.value)) {
                holder.tvValue.setText(mContext.getString(R.string.push_field_invade));
            } else {
                holder.tvValue.setText(bean.value);
            }
            // The parameter line appears only when param is non-empty, which also hides it again
            // on recycled holders.
            if (!TextUtils.isEmpty(bean.param)) {// 显示参数
                holder.tvParam.setVisibility(View.VISIBLE);
                holder.tvParam.setText(bean.param);
            } else {
                holder.tvParam.setVisibility(View.GONE);
            }
            if (isTextSelMode) {
                holder.tvValue.setSelected(bean.isShow);
            }
        }

        // The face-follow row forces imgBox visible with the manage icon in both layouts,
        // overriding the check visibility set above, and shows the user name when selected.
        if (mContext.getString(R.string.al_face_follow).equalsIgnoreCase(bean.value)) { // 如果是人脸跟踪项
            holder.imgBox.setVisibility(View.VISIBLE);
            holder.imgBox.setImageResource(R.mipmap.go_to_face_manage);
            if (bean.isShow){
                holder.tvName.setText(mUserName);
                holder.tvName.setVisibility(View.VISIBLE);
            }
        }else if ("电子围栏V2".equalsIgnoreCase(bean.value)) { //如果是电子围栏
            holder.imgBox.setVisibility(View.VISIBLE);
            holder.imgBox.setImageResource(R.mipmap.go_to_face_manage);
            if (bean.isShow){
                holder.tvName.setText(getTargetValue(mTarget));
                holder.tvName.setVisibility(View.VISIBLE);
            }
        }else{
            holder.tvName.setVisibility(View.GONE);
            holder.imgBox.setImageResource(R.drawable.link_red_led_select_icon);
        }

        // The last row has no divider below it.
        if (position == list.size() - 1) {
            holder.divideLine.setVisibility(View.GONE);
        }
        // Example: with three rows, clicking position 1 sets isShow to false, true, false.
        // Clicking the face-follow row leaves every flag unchanged and only refreshes and reports
        // the click.
        holder.lineItem.setOnClickListener(v -> {// 处理点击事件
            if (!mContext.getString(R.string.al_face_follow).equalsIgnoreCase(list.get(position).value)){//如果不是人脸跟踪项，只选中当前项
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).isShow = position == i;
                }
            }
            // A full refresh is needed because the previously selected row, not just this one,
            // must be redrawn.
            notifyDataSetChanged();
            if (callback != null) {
                callback.onSelect(position,isName,isTarget);
            }
        });

    }

    /**
     * Example: "NonMotorVehicle-leave" gives the non_motorVehicle_leave string. The record_all
     * text comes back unchanged, and any other value without a known type and tag pair, such as
     * "car-enter", falls back to push_field_invade.
     */
    private String getTargetValue(String value) { // 获取目标描述
        String[] arr = value.split("-");
        String target = value;
        if (!mContext.getResources().getString(R.string.record_all).equals(value)){
            target = mContext.getString(R.string.push_field_invade);
        }
        // Only the first two dash-separated parts are read, so "person-enter-2" still matches
        // person and enter.
        if (arr.length > 1){
            String type = arr[0];
            String tag = arr[1];
            if ("person".equals(type)){ // 人员
                if ("enter".equals(tag)){//检测到人员进入
                    target = mContext.getString(R.string.person_enter);
                }else if ("leave".equals(tag)){//检测到人员离开
                    target = mContext.getString(R.string.person_leave);
                }else if ("retention".equals(tag)){//检测到人员滞留
                    target = mContext.getString(R.string.person_retention);
                }
            }else if ("MotorVehicle".equals(type)){ // 机动车
                if ("enter".equals(tag)){//检测到机动车进入
                    target = mContext.getString(R.string.motorVehicle_enter);
                }else if ("leave".equals(tag)){//检测到机动车离开
                    target = mContext.getString(R.string.motorVehicle_leave);
                }else if ("retention".equals(tag)){//检测到机动车滞留
                    target = mContext.getString(R.string.motorVehicle_retention);
                }
            }else if ("NonMotorVehicle".equals(type)){ // 非机动车
                if ("enter".equals(tag)){//检测到非机动车进入
                    target = mContext.getString(R.string.non_motorVehicle_enter);
                }else if ("leave".equals(tag)){//检测到非机动车离开
                    target = mContext.getString(R.string.non_motorVehicle_leave);
                }else if ("retention".equals(tag)){//检测到非机动车滞留
                    target = mContext.getString(R.string.non_motorVehicle_retention);
                }
            }
        }

        return target;
    }


    // 获取项目数量
    @Override
    public int getItemCount() {
        return list.size();
    }


    // ViewHolder类
    public class ViewHolder extends RecyclerView.ViewHolder {
        // 定义视图控件

        public TextView tvValue;
        public TextView tvParam;
        public TextView tvName;
        public TextView tvBoxValue;
        public View lineItem;
        public ImageView imgBox;
        public View rlBox;
        public View lineText;
        public View divideLine;

        /**
         * The views are looked up once per holder and then reused for every bind; the divider has
         * the id R.id.view.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            lineItem = itemView.findViewById(R.id.line_item);
            rlBox = itemView.findViewById(R.id.rl_box);
            tvBoxValue = (TextView) itemView.findViewById(R.id.tv_box_value);
            imgBox = (ImageView) itemView.findViewById(R.id.img_box);
            lineText = itemView.findViewById(R.id.line_text);
            tvValue = (TextView) itemView.findViewById(R.id.tv_value);
            tvParam = (TextView) itemView.findViewById(R.id.tv_param);
            divideLine = itemView.findViewById(R.id.view);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

}
