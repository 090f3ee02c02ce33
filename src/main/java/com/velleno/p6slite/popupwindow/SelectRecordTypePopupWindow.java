/*
 * Shows a popup of record-type rows, reveals only those rows that match the type strings of a
 * supplied record list, and lets the user toggle one bit of an int mask per row. The mask from the
 * constructor is kept in type, and onClick changes it one flag at a time. updateUi both reveals
 * rows from the list and repaints every icon from the mask, so it runs once from initData and
 * again after every toggle. On confirm the popup closes and the mask goes to the callback, if one
 * is set; cancel just closes.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.view.timelineview.TimeValue;

import java.util.List;

public class SelectRecordTypePopupWindow extends BasePopupWindow implements View.OnClickListener {

    /**
     * Selection bit mask of the TYPE_RECORD_* flags; it starts as the constructor value.
     */
    private int type;
    /**
     * 4095 has the low twelve bits set; updateUi marks the all icon only on an exact match.
     */
    public static final int TYPE_RECORD_ALL = 4095;
    public static final int TYPE_RECORD_PLAN = 1;
    public static final int TYPE_RECORD_MOVE = 2;
    public static final int TYPE_RECORD_ALARM = 4;
    public static final int TYPE_RECORD_AI_PIR = 8;
    public static final int TYPE_RECORD_AI_PEOPLE = 16;
    public static final int TYPE_RECORD_AI_FACE = 32;
    public static final int TYPE_RECORD_AI_FACE_KNOW = 64;
    public static final int TYPE_RECORD_PET = 128;
    public static final int TYPE_RECORD_FALL = 256;
    /**
     * 8192 lies outside 4095, so choosing all never sets this bit.
     */
    public static final int TYPE_RECORD_AOV_AI = 8192;
    public static final int TYPE_RECORD_STRANGER = 1024;
    public static final int TYPE_RECORD_Fire = 2048;

    private ImageView imgAll;
    private ImageView imgPlan;
    private ImageView imgMove;
    private ImageView imgAlarm;
    private ImageView imgAiPIR;
    private ImageView imgAiPeople;
    private ImageView imgAiFace;
    private ImageView imgAiFaceKnow;
    private ImageView imgPet;
    private ImageView imgFall;
    private ImageView imgStranger;
    private ImageView imgFire;
    /**
     * Records whose type strings decide which rows updateUi reveals; it stays null when the
     * constructor gets null, and then no row is revealed by code.
     */
    private List<TimeValue> timeValueList = null;

    private OnSelectRecordTypeCallback callback;

    /**
     * A null list leaves the field null instead of failing. Rows then keep whatever visibility the
     * layout gives them.
     */
    public SelectRecordTypePopupWindow(Context context, View anchor, int type, List<TimeValue> timeList) {
        super(context, anchor);
        this.type = type;
        if (null != timeList) {
            timeValueList = timeList;
        }
    }

    public void setCallback(OnSelectRecordTypeCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void initData() {
        showBaseTitle(View.GONE);

        imgAll = findViewById(R.id.img_all);
        imgPlan = findViewById(R.id.img_plan);
        imgMove = findViewById(R.id.img_move);
        imgAlarm = findViewById(R.id.img_alarm);
        imgAiPIR = findViewById(R.id.img_pir);
        imgAiPeople = findViewById(R.id.img_people);
        imgAiFace = findViewById(R.id.img_face);
        imgAiFaceKnow = findViewById(R.id.img_face_know);
        imgPet = findViewById(R.id.img_pet);
        imgFall = findViewById(R.id.img_fall);
        imgStranger = findViewById(R.id.img_stranger);
        imgFire = findViewById(R.id.img_fire);

        // Runs after the icon lookups because it dereferences every image field.
        updateUi();

        findViewById(R.id.rl_all).setOnClickListener(this);
        findViewById(R.id.rl_plan).setOnClickListener(this);
        findViewById(R.id.rl_move).setOnClickListener(this);
        findViewById(R.id.rl_alarm).setOnClickListener(this);
        findViewById(R.id.rl_pir).setOnClickListener(this);
        findViewById(R.id.rl_people).setOnClickListener(this);
        findViewById(R.id.rl_face).setOnClickListener(this);
        findViewById(R.id.rl_face_know).setOnClickListener(this);
        findViewById(R.id.rl_pet).setOnClickListener(this);
        findViewById(R.id.rl_fall).setOnClickListener(this);
        findViewById(R.id.rl_stranger).setOnClickListener(this);
        findViewById(R.id.rl_fire).setOnClickListener(this);

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);

    }


    /**
     * Works in two phases: first reveal rows for the record types present, then set each icon's
     * selected state from the mask bits.
     */
    private void updateUi() {
        // A null or empty list skips the reveal phase entirely, so only the icons are repainted.
        if (timeValueList != null && timeValueList.size() > 0) {
            for (TimeValue timeValue : timeValueList) {
                // Rows are only made visible, never hidden, so a row shown once stays shown. Each
                // entry is tested against every string, so duplicate types are harmless.
                if ("2".equals(timeValue.getType())) {
                    findViewById(R.id.rl_plan).setVisibility(View.VISIBLE);
                }
                if ("4".equals(timeValue.getType())) {
                    findViewById(R.id.rl_move).setVisibility(View.VISIBLE);
                }
                if ("3".equals(timeValue.getType())) {//3:报警
                    findViewById(R.id.rl_alarm).setVisibility(View.VISIBLE);
                }
                if ("5".equals(timeValue.getType())) { //人体检测
                    findViewById(R.id.rl_pir).setVisibility(View.VISIBLE);
                }
                if ("6".equals(timeValue.getType())) { //人形检测
                    findViewById(R.id.rl_people).setVisibility(View.VISIBLE);
                }

                if ("7".equals(timeValue.getType())) { //人脸检测
                    findViewById(R.id.rl_face).setVisibility(View.VISIBLE);
                }
                if ("8".equals(timeValue.getType())) { //已知人脸
                    findViewById(R.id.rl_face_know).setVisibility(View.VISIBLE);
                }
                if ("10102".equals(timeValue.getType())) { //宠物
                    findViewById(R.id.rl_pet).setVisibility(View.VISIBLE);
                }
                if ("10101".equals(timeValue.getType())) { //跌倒
                    findViewById(R.id.rl_fall).setVisibility(View.VISIBLE);
                }
                if ("10110".equals(timeValue.getType())) { //陌生人
                    findViewById(R.id.rl_stranger).setVisibility(View.VISIBLE);
                }
                if ("10117".equals(timeValue.getType())) { //火焰
                    findViewById(R.id.rl_fire).setVisibility(View.VISIBLE);
                }
            }
        }

        // For example, type 6 (2|4) selects the move and alarm icons. The all icon stays
        // unselected because 6 is not 4095.
        imgAll.setSelected(type == TYPE_RECORD_ALL);
        imgPlan.setSelected((type & TYPE_RECORD_PLAN) == TYPE_RECORD_PLAN);
        imgMove.setSelected((type & TYPE_RECORD_MOVE) == TYPE_RECORD_MOVE);
        imgAlarm.setSelected((type & TYPE_RECORD_ALARM) == TYPE_RECORD_ALARM);
        imgAiPIR.setSelected((type & TYPE_RECORD_AI_PIR) == TYPE_RECORD_AI_PIR);
        imgAiPeople.setSelected((type & TYPE_RECORD_AI_PEOPLE) == TYPE_RECORD_AI_PEOPLE);
        imgAiFace.setSelected((type & TYPE_RECORD_AI_FACE) == TYPE_RECORD_AI_FACE);
        imgAiFaceKnow.setSelected((type & TYPE_RECORD_AI_FACE_KNOW) == TYPE_RECORD_AI_FACE_KNOW);
        imgPet.setSelected((type & TYPE_RECORD_PET) == TYPE_RECORD_PET);
        imgFall.setSelected((type & TYPE_RECORD_FALL) == TYPE_RECORD_FALL);
        imgStranger.setSelected((type & TYPE_RECORD_STRANGER) == TYPE_RECORD_STRANGER);
        imgFire.setSelected((type & TYPE_RECORD_Fire) == TYPE_RECORD_Fire);
    }

    @Override
    public void onClick(View v) {
        // Taps that come too fast after the previous one are ignored, so a double tap cannot undo
        // its own toggle.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.rl_all:
                // Toggles between 4095 and 0. Any partial mask, such as 1, jumps to 4095 rather
                // than clearing.
                if (type == TYPE_RECORD_ALL) {
                    type = 0;
                } else {
                    type = TYPE_RECORD_ALL;
                }
                updateUi();
                break;
            case R.id.rl_plan:
                // XOR flips only this flag. From 4095 a plan tap yields 4094, which also turns the
                // all icon off.
                type ^= TYPE_RECORD_PLAN;
                updateUi();
                break;
            case R.id.rl_move:
                type ^= TYPE_RECORD_MOVE;
                updateUi();
                break;
            case R.id.rl_alarm:
                type ^= TYPE_RECORD_ALARM;
                updateUi();
                break;
            case R.id.rl_pir:
                // Each detection row toggles only its own bit here, so 8 and 16 can be chosen
                // independently.
                type ^= TYPE_RECORD_AI_PIR;
                updateUi();
                break;
            case R.id.rl_people:
                type ^= TYPE_RECORD_AI_PEOPLE;
                updateUi();
                break;
            case R.id.rl_face:
                type ^= TYPE_RECORD_AI_FACE;
                updateUi();
                break;
            case R.id.rl_face_know:
                type ^= TYPE_RECORD_AI_FACE_KNOW;
                updateUi();
                break;
            case R.id.rl_pet:
                type ^= TYPE_RECORD_PET;
                updateUi();
                break;
            case R.id.rl_fall:
                type ^= TYPE_RECORD_FALL;
                updateUi();
                break;
            case R.id.rl_stranger:
                type ^= TYPE_RECORD_STRANGER;
                updateUi();
                break;
            case R.id.rl_fire:
                type ^= TYPE_RECORD_Fire;
                updateUi();
                break;
            case R.id.btn_cancel:
                dismissPopupWindow();
                break;
            case R.id.btn_confirm:
                // Dismisses first, then reports the mask; with no callback set the selection is
                // simply discarded.
                dismissPopupWindow();
                if (callback != null) {
                    callback.onSelect(type);
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_select_record_type;
    }

    public interface OnSelectRecordTypeCallback {
        void onSelect(int type);
    }
}
