/*
 * Builds a device settings popup at runtime as a three-column grid of icon-and-label cells. It
 * chooses which actions to offer from the DeviceInfo flags, the stored "cloud_local" login mode
 * and whether the device is shared. onCreate walks the candidate actions in a fixed order and
 * hands each one to addLineView or addView. Those two methods share the current row ll_view and
 * the position counter views, and onCreate then pads the last row with empty cells. Tapping a cell
 * passes its label text to myOnClick, which dismisses the dialog and calls the listener registered
 * through the matching setter.
 */
package com.velleno.p6slite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.core.utils.PublicFunction;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.DeviceInfo;

/**
 * Keeps one listener per action; each listener is stored by its setter and read only when the
 * matching cell is tapped.
 */
public class DevSetDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private Button bt_ok;
    private Button bt_cancel;
    private IOnShareListener iOnShareListener;
    private IOn4GListener iOn4GListener;
    private IOnSubListener iOnSubListener;
    private IOnWiFiListener iOnWiFiListener;
    private IOnDeleteListener iOnDeleteListener;
    private IOnPicListener iOnPicListener;
    private IOnCloudStorageListener iOnCloudStorageListener;
    private IOn4GRepairListener iOn4GRepairListener;
    private IOnAiAlgorithmListener iOnAiAlgorithmListener;
    /**
     * Flag supplied by the caller; myOnClick flips it before passing it to the subscription
     * listener.
     */
    private boolean isSub;
    private DeviceInfo device;
    private SharedPreferences session;
    /**
     * Read from default preferences under "cloud_local"; when the key is absent it is the empty
     * string, which every check here treats as not "local".
     */
    private String loginMode;
    private boolean isAPDirect;
    /**
     * Vertical container from custom_dialog2 that receives each row and the single horizontal
     * divider.
     */
    private LinearLayout ll_content;

    public DevSetDialog(Context context,DeviceInfo device,boolean isSub, boolean isAPDirect) {
        super(context, R.style.CommonDialogStyleWithDim);
        this.context = context;
        this.device = device;
        this.isSub = isSub;
        this.isAPDirect = isAPDirect;
    }

    /**
     * Row currently being filled. addLineView replaces it with a fresh row, while addView and the
     * padding code in onCreate append to whichever row it holds. It stays null until the first
     * item is added.
     */
    LinearLayout ll_view;
    /**
     * One-based position of the next cell in the grid: views % 3 == 1 means the next cell starts a
     * new row, 2 the middle column and 0 the last column. For example, after three items views is
     * 4, so the fourth item opens row two.
     */
    int views = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog2);
        ll_content = findViewById(R.id.ll_content);
        session = PreferenceManager.getDefaultSharedPreferences(context);
        loginMode = session.getString("cloud_local","");
        // Reset so that each run of onCreate lays the grid out from the first cell again.
        views = 1;
        // Wi-Fi settings are offered only for AP devices that are not low power and only outside
        // local login mode. A shared device qualifies only when its attr3 is "0".
        if(device.isAPDevice && !"local".equals(loginMode) && !device.isLowPower && ((device.isDeviceShared==false) || (device.isDeviceShared && !TextUtils.isEmpty(device.getAttr3()) && "0".equals(device.getAttr3())))) {  //是否有WiFi设置
            // Every candidate follows the same rule: the first cell of a row goes through
            // addLineView, which creates the row, and any other cell goes through addView, which
            // appends to the current row.
            if (views%3 == 1){
                addLineView(context.getResources().getString(R.string.dev_wifi_set),context.getResources().getDrawable(R.drawable.dev_dialog_wifis),22, 16);
            }else {
                addView(context.getResources().getString(R.string.dev_wifi_set),context.getResources().getDrawable(R.drawable.dev_dialog_wifis), 22, 16);
            }
        }
        // The album needs an SD card and a device that is not low power, with the same
        // shared-device rule as Wi-Fi.
        if(device.isSDCard && !device.isLowPower && ((device.isDeviceShared==false) || (device.isDeviceShared && !TextUtils.isEmpty(device.getAttr3()) && "0".equals(device.getAttr3())))) {  //是否有本地相册
            if (views%3 == 1){
                addLineView(context.getResources().getString(R.string.equipment_album),context.getResources().getDrawable(R.drawable.dev_dialog_pictures),22, 18);
            }else {
                addView(context.getResources().getString(R.string.equipment_album),context.getResources().getDrawable(R.drawable.dev_dialog_pictures),22, 18);
            }
        }
        // Delete depends only on the login mode, so it is offered for low-power and shared devices
        // too.
        if (!"local".equals(loginMode)) {
            if (views % 3 == 1) {
                addLineView(context.getResources().getString(R.string.delete_device), context.getResources().getDrawable(R.drawable.dev_dialog_deletes), 18, 18);
            } else {    //删除设备
                addView(context.getResources().getString(R.string.delete_device), context.getResources().getDrawable(R.drawable.dev_dialog_deletes), 18, 18);
            }
        }
        //是否有ai算法仓功能
        if ("true".equals(device.algorithmWarehouse) && ((device.isDeviceShared==false) || (device.isDeviceShared && !TextUtils.isEmpty(device.getAttr3()) && "0".equals(device.getAttr3())))){
            // The AI algorithm cell requires algorithmWarehouse to be the string "true" plus the
            // shared-device rule. It is the last candidate, so at most four items are ever placed.
            if (views%3 == 1){
                addLineView(context.getResources().getString(R.string.device_intelligent_algorithm),context.getResources().getDrawable(R.mipmap.ai_algorithm),22, 20);
            }else {
                addView(context.getResources().getString(R.string.device_intelligent_algorithm),context.getResources().getDrawable(R.mipmap.ai_algorithm), 22, 20);
            }
        }
        // Pads the last row to three cells. With remainder 1 the row is already full, or no item
        // was added and ll_view is still null, so nothing is done.
        if (views%3 == 1 ){
        }else if (views%3 == 2){
            // Remainder 2 means one item sits in the row, already followed by its divider. Two
            // empty cells with a divider between them fill columns two and three.
            for (int i = 0;i<=1;i++){
                RelativeLayout r1 = new RelativeLayout(context);
                LinearLayout.LayoutParams l3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                l3.weight = 1;
                r1.setLayoutParams(l3);
                r1.setGravity(Gravity.CENTER);
                ll_view.addView(r1);
                if (i==0){
                    View view1 = new View(context);
                    LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(PublicFunction.dip2px(context, 1), LinearLayout.LayoutParams.MATCH_PARENT);
                    view1.setLayoutParams(l);
                    view1.setBackgroundColor(context.getResources().getColor(R.color.window_bg));
                    ll_view.addView(view1);
                }
            }
        }else {
            // Remainder 0 means two items are in the row and the second already has its divider,
            // so one empty cell completes it.
            RelativeLayout r1 = new RelativeLayout(context);
            LinearLayout.LayoutParams l3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            l3.weight = 1;
            r1.setLayoutParams(l3);
            r1.setGravity(Gravity.CENTER);
            ll_view.addView(r1);
        }

        // views below 5 means at most three items were placed, all in the first row, so an extra
        // row of three empty cells is appended and the grid still shows two rows. With four items
        // views is 5 and the second row was already padded above. With no items this blank row is
        // the only one.
        if (views<5){
            ll_view = new LinearLayout(context);
            LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PublicFunction.dip2px(context, 100));
            ll_view.setWeightSum(3);
            ll_view.setLayoutParams(ll2);
            ll_view.setOrientation(LinearLayout.HORIZONTAL);
            RelativeLayout r1 = new RelativeLayout(context);
            LinearLayout.LayoutParams l3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            l3.weight = 1;
            r1.setLayoutParams(l3);
            r1.setGravity(Gravity.CENTER);
            ll_view.addView(r1);
            ll_content.addView(ll_view);
            View view1 = new View(context);
            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(PublicFunction.dip2px(context, 1), LinearLayout.LayoutParams.MATCH_PARENT);
            view1.setLayoutParams(l);
            view1.setBackgroundColor(context.getResources().getColor(R.color.window_bg));
            ll_view.addView(view1);

            // setView adds the remaining two empty cells and the divider between them, giving
            // empty | divider | empty | divider | empty.
            setView();
        }
    }

    /**
     * Appends two equally weighted empty cells to ll_view with a one-dp divider after the first;
     * used only for the trailing blank row.
     */
    private void setView(){
        for (int i = 0;i<=1;i++){
            RelativeLayout r1 = new RelativeLayout(context);
            LinearLayout.LayoutParams l3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            l3.weight = 1;
            r1.setLayoutParams(l3);
            r1.setGravity(Gravity.CENTER);
            ll_view.addView(r1);
            if (i==0){
                View view = new View(context);
                LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(PublicFunction.dip2px(context, 1), LinearLayout.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(l);
                view.setBackgroundColor(context.getResources().getColor(R.color.window_bg));
                ll_view.addView(view);
            }
        }
    }

    /**
     * Appends one action cell, icon above label, to the current row ll_view, so a row must already
     * exist from addLineView. The icon is sized in dp from draw_w and draw_h. The click handler
     * captures the label text, which myOnClick uses to identify the action.
     */
    private void addView(final String s, Drawable drawable, int draw_w, int draw_h){
        RelativeLayout r1 = new RelativeLayout(context);
        LinearLayout.LayoutParams l3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        l3.weight = 1;
        r1.setLayoutParams(l3);
        r1.setGravity(Gravity.CENTER);

        LinearLayout l4 = new LinearLayout(context);
        LinearLayout.LayoutParams l5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        l4.setLayoutParams(l5);
        l4.setOrientation(l4.VERTICAL);

        ImageView iv = new ImageView(context);
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(PublicFunction.dip2px(context, draw_w), PublicFunction.dip2px(context, draw_h));
        l.gravity=Gravity.CENTER_HORIZONTAL;
        iv.setLayoutParams(l);
        iv.setBackground(drawable);
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        l2.gravity=Gravity.CENTER_HORIZONTAL;
        l2.topMargin = PublicFunction.dip2px(context,11);
        tv.setIncludeFontPadding(false);
        tv.setLayoutParams(l2);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setText(s);
        tv.setTextSize(14);
        tv.setTextColor(context.getResources().getColor(R.color.dev_ctl_tv_color));
        l4.addView(iv);
        l4.addView(tv);
        r1.addView(l4);
        ll_view.addView(r1);
        r1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myOnClick(s);
            }
        });

        // A vertical divider follows every cell except the third in a row; for example at views 2
        // the divider is added, at views 3 it is not.
        if (views%3 != 0){
            View view = new View(context);
            LinearLayout.LayoutParams l7 = new LinearLayout.LayoutParams(PublicFunction.dip2px(context, 1), LinearLayout.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(l7);
            view.setBackgroundColor(context.getResources().getColor(R.color.window_bg));
            ll_view.addView(view);
        }

        // Advance to the next grid position; the row choice in onCreate depends on this count.
        views++;
    }

    /**
     * Starts a new row of fixed 100dp height with weightSum 3, so each of the three weight-1 cells
     * takes a third of the width. It adds this action as the row's first cell and attaches the row
     * to ll_content immediately. Unlike addView, the label uses date_text_color.
     */
    private void addLineView(final String s, Drawable drawable, int draw_w,int draw_h){
        ll_view = new LinearLayout(context);
        LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PublicFunction.dip2px(context, 100));
        ll_view.setWeightSum(3);
        ll_view.setLayoutParams(ll2);
        ll_view.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout r1 = new RelativeLayout(context);
        LinearLayout.LayoutParams l3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        l3.weight = 1;
        r1.setLayoutParams(l3);
        r1.setGravity(Gravity.CENTER);

        LinearLayout l4 = new LinearLayout(context);
        LinearLayout.LayoutParams l5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        l4.setLayoutParams(l5);
        l4.setOrientation(l4.VERTICAL);

        ImageView iv = new ImageView(context);
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(PublicFunction.dip2px(context, draw_w), PublicFunction.dip2px(context, draw_h));
        l.gravity=Gravity.CENTER_HORIZONTAL;
        iv.setLayoutParams(l);
        iv.setBackground(drawable);
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        l2.topMargin = PublicFunction.dip2px(context,11);
        l2.gravity=Gravity.CENTER_HORIZONTAL;
        tv.setIncludeFontPadding(false);
        tv.setLayoutParams(l2);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setText(s);
        tv.setTextSize(14);
        tv.setTextColor(context.getResources().getColor(R.color.date_text_color));
        r1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myOnClick(s);
            }
        });

        l4.addView(iv);
        l4.addView(tv);
        r1.addView(l4);
        ll_view.addView(r1);
        ll_content.addView(ll_view);
        // Only the very first row gets a horizontal divider, added to ll_content right after it,
        // so the divider ends up between row one and any row added later.
        if (views == 1){
            View view = new View(context);
            LinearLayout.LayoutParams l7 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PublicFunction.dip2px(context, 1));
            view.setLayoutParams(l7);
            view.setBackgroundColor(context.getResources().getColor(R.color.window_bg));
            ll_content.addView(view);
        }

        // onCreate calls this method only when views % 3 == 1, so the divider after the first cell
        // is always added.
        if (views%3 != 0){
            View view = new View(context);
            LinearLayout.LayoutParams l7 = new LinearLayout.LayoutParams(PublicFunction.dip2px(context, 1), LinearLayout.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(l7);
            view.setBackgroundColor(context.getResources().getColor(R.color.window_bg));
            ll_view.addView(view);
        }

        views++;
    }

    /**
     * Identifies the tapped action by comparing the cell's label with localized strings, so each
     * label string must be distinct. Every matching branch dismisses first and then calls its
     * listener without a null check, so the setter for each shown action must be called before the
     * user taps. A label with no match does nothing.
     */
    public void myOnClick(String s){
        if (context.getResources().getString(R.string.share_management).equals(s)){
            dismiss();
            iOnShareListener.onShare(DevSetDialog.this,device);
        }else if(context.getResources().getString(R.string.traffic_4g).equals(s)){
            // 4G 流量项不做处理
        }else if(context.getResources().getString(R.string.equipment_album).equals(s)){
            dismiss();
            iOnPicListener.onPic(DevSetDialog.this,device);
        }else if(context.getResources().getString(R.string.delete_device).equals(s)){
            dismiss();
            iOnDeleteListener.onDelete(DevSetDialog.this,device);
        }else if(context.getResources().getString(R.string.dev_wifi_set).equals(s)){
            dismiss();
            iOnWiFiListener.onWiFi(DevSetDialog.this,device);
        }else if(context.getResources().getString(R.string.obs).equals(s)){
            dismiss();
            iOnCloudStorageListener.onCloudShare(DevSetDialog.this,device);
        }else if(context.getResources().getString(R.string.device_report).equals(s)){
            dismiss();
            iOn4GRepairListener.on4GRepair(DevSetDialog.this,device);
        }else if(context.getResources().getString(R.string.mobile_phone_receiving_notification).equals(s)){
            dismiss();
            // The toggled value is kept in the field, so the listener receives the new state and a
            // later tap toggles from it.
            isSub = !isSub;
            iOnSubListener.onSub(DevSetDialog.this,isSub);
        }else if (context.getResources().getString(R.string.device_intelligent_algorithm).equals(s)){
            dismiss();
            iOnAiAlgorithmListener.onAiAlgorithm(DevSetDialog.this,device);
        }
    }
    @Override
    public void onClick(View v) {
         switch (v.getId()) {

         }
    }

    /**
     * Setters only store the listener; they can be called before or after show(), as long as this
     * happens before the matching cell is tapped.
     */
    public void setShare(IOnShareListener iOnShareListener) {
        this.iOnShareListener = iOnShareListener;
    }
    public void set4G(IOn4GListener iOn4GListener) {
        this.iOn4GListener = iOn4GListener;
    }
    @Deprecated
    public void setSub(IOnSubListener iOnSubListener){
        this.iOnSubListener = iOnSubListener;
    }

    public void setDelete(IOnDeleteListener iOnDeleteListener){
        this.iOnDeleteListener = iOnDeleteListener;
    }
    public void setWiFi(IOnWiFiListener iOnWiFiListener){
        this.iOnWiFiListener = iOnWiFiListener;
    }
    public void setPic(IOnPicListener iOnPicListener){
        this.iOnPicListener = iOnPicListener;
    }

    public void setCloudStorage(IOnCloudStorageListener iOnCloudStorageListener) {
        this.iOnCloudStorageListener = iOnCloudStorageListener;
    }
    public void setiOn4GRepairListener(IOn4GRepairListener iOn4GRepairListener){
        this.iOn4GRepairListener = iOn4GRepairListener;
    }
    public void setiOnAiAlgorithmListener(IOnAiAlgorithmListener iOnAiAlgorithmListener){
        this.iOnAiAlgorithmListener = iOnAiAlgorithmListener;
    }

    public interface IOnShareListener {
        public void onShare(DevSetDialog dialog, DeviceInfo device);
    }
    public interface IOn4GListener {
        public void on4G(DevSetDialog dialog, DeviceInfo device);
    }
    @Deprecated
    public interface IOnSubListener {
        @Deprecated
        public void onSub(DevSetDialog dialog, boolean isSub);
    }

    public interface IOnDeleteListener {
        public void onDelete(DevSetDialog dialog, DeviceInfo device);
    }
    public interface IOnWiFiListener {
        public void onWiFi(DevSetDialog dialog,DeviceInfo device);
    }

    public interface IOnPicListener {
        public void onPic(DevSetDialog dialog,DeviceInfo device);
    }
    public interface IOnCloudStorageListener {
        public void onCloudShare(DevSetDialog dialog, DeviceInfo device);
    }
    public interface IOn4GRepairListener{
        void on4GRepair(DevSetDialog dialog, DeviceInfo device);
    }
    public interface IOnAiAlgorithmListener{
        void onAiAlgorithm(DevSetDialog dialog, DeviceInfo device);
    }

}
