/*
 * Shows a popup of record-type rows whose check icons mirror the bits of an int mask, lets the
 * user toggle those bits, and hands the final mask to a callback on confirm. The mask comes from
 * the constructor and lives in the type field. initData binds the icons, forces four rows visible,
 * paints the icons through updateUi and then wires the listeners. Each handled click changes the
 * mask and repaints. Cancel and confirm both dismiss, but only confirm reports the mask, and only
 * when a callback has been set.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.DoubleClickAble;

public class SelectRecordTypeNewPopupWindow extends BasePopupWindow implements View.OnClickListener {

    /**
     * Current selection as a bit mask of the TYPE_RECORD_* flags; it starts as the constructor
     * value and only onClick changes it.
     */
    private int type;
    /**
     * 4095 has the low twelve bits set, so it covers every single-bit flag below; updateUi treats
     * only an exact match as "all".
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

    private OnSelectRecordTypeCallback callback;

    /**
     * The mask is stored but not painted here; the icons are updated only when initData runs.
     */
    public SelectRecordTypeNewPopupWindow(Context context, View anchor, int type) {
        super(context, anchor);
        this.type = type;
    }

    /**
     * Optional; without it, confirm just closes the popup.
     */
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

        //全部全部展示
        findViewById(R.id.rl_plan).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_move).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_alarm).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_pir).setVisibility(View.VISIBLE);


        // Must run after the icon lookups above, because updateUi dereferences every image field.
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
     * Each icon is selected when its flag bit is in the mask. For example, type 5 (1|4) selects
     * plan and alarm only, and the all icon is selected only when type equals 4095 exactly.
     */
    private void updateUi() {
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
        // Rapid repeat taps are dropped before any toggle, so a double tap cannot flip a bit
        // twice.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.rl_all:
                // The all row toggles between 4095 and 0; from any partial mask such as 3 it jumps
                // to 4095 rather than clearing.
                if (type == TYPE_RECORD_ALL) {
                    type = 0;
                } else {
                    type = TYPE_RECORD_ALL;
                }
                updateUi();
                break;
            case R.id.rl_plan:
                // XOR flips one bit. From 4095 a plan tap gives 4094, and the all icon turns off
                // because the match is no longer exact.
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
                // Flips four bits together, 8|16|32|64 = 120. From 0 this gives 120 and a second
                // tap returns 0, but from a mask holding only 16 it gives 104 (8+32+64).
                type ^= (TYPE_RECORD_AI_PIR | TYPE_RECORD_AI_PEOPLE | TYPE_RECORD_AI_FACE | TYPE_RECORD_AI_FACE_KNOW);
                updateUi();
                break;


            case R.id.btn_cancel:
                dismissPopupWindow();
                break;
            case R.id.btn_confirm:
                // The popup is dismissed before the callback runs, so the receiver sees it already
                // closing.
                dismissPopupWindow();
                if (callback != null) {
                    callback.onSelect(type);
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_select_record_type_new;
    }

    /**
     * Receives the confirmed mask as it stood when confirm was tapped.
     */
    public interface OnSelectRecordTypeCallback {
        void onSelect(int type);
    }
}
