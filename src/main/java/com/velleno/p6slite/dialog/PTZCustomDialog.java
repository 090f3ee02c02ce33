/*
 * An editor for the PTZ action tied to each channel of a MOVE object. The caller must call setMove
 * and setChannelSize before the dialog is shown, because onCreate reads mMove.ptzList right away.
 * A channel spinner selects curChannel, and the dialog shows that channel's action. Four check
 * boxes then pick the action kind, and three number spinners pick its index; every listener writes
 * directly into mMove.ptzList.get(curChannel). OK passes that same MOVE to the confirm listener,
 * Cancel notifies the cancel listener, and both then dismiss.
 */
package com.velleno.p6slite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.xmlconfig.MOVE;

import java.util.ArrayList;

public class PTZCustomDialog extends Dialog implements View.OnClickListener {
    public ArrayList<RadioButton> rbList = new ArrayList<RadioButton>();

    private Context context;
    private Spinner sp_pass, sp_preset, sp_cruise, sp_locus;
    private Button bt_cancel, bt_ok;
    private CheckBox cb_preset, cb_cruise, cb_locus, cb_attonity;
    /**
     * Held by reference and edited in place, so changes made before Cancel remain in the caller's
     * object.
     */
    private MOVE mMove;
    private int channelSize;
    private ArrayList<String> spAdapterList;
    private ArrayAdapter<String> spAdapter;
    /**
     * Index into mMove.ptzList for the channel being edited; every listener below reads it, so it
     * must be a valid index for that list.
     */
    private int curChannel;

    public PTZCustomDialog(Context context) {
        super(context);
        this.context = context;
    }

    private IOnConfirmListener confirmListener;
    private IOnCancelListener cancelListener;

    private int size = 0;
    private ArrayList<String> presetAdapterList;
    private String recordMask = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ptzcustom_dialog);
        sp_pass = (Spinner) findViewById(R.id.sp_pass);
        sp_preset = (Spinner) findViewById(R.id.sp_preset);
        sp_cruise = (Spinner) findViewById(R.id.sp_cruise);
        sp_locus = (Spinner) findViewById(R.id.sp_locus);
        bt_cancel = (Button) findViewById(R.id.bt_cancel);
        bt_ok = (Button) findViewById(R.id.bt_ok);
        cb_preset = (CheckBox) findViewById(R.id.cb_preset);
        cb_cruise = (CheckBox) findViewById(R.id.cb_cruise);
        cb_locus = (CheckBox) findViewById(R.id.cb_locus);
        cb_attonity = (CheckBox) findViewById(R.id.cb_attonity);
        bt_cancel.setOnClickListener(this);
        bt_ok.setOnClickListener(this);

        // Checking this box marks the current channel's action as "none"; unchecking it leaves the
        // action unchanged.
        cb_attonity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MOVE.PTZAction ptzaction = mMove.ptzList.get(curChannel);
                if (isChecked) {
                    ptzaction.ActionName = "none";
                }
            }
        });
        spAdapterList = new ArrayList<String>();
        // Labels are 1-based for display, e.g. with channelSize 2 the list is label+"1" and
        // label+"2", and position 0 maps to ptzList index 0.
        for (int i = 1; i <= channelSize; i++) {
            spAdapterList.add(context.getResources().getString(R.string.dev_ircut_channel_show) + i);
        }
        spAdapter = new ArrayAdapter<String>(context, R.layout.simple_spinner_item2, spAdapterList);
        sp_pass.setAdapter(spAdapter);
        sp_pass.setSelection(0);
        curChannel = 0;
        // Loads channel 0's stored action so the check boxes and spinners start from saved state.
        MOVE.PTZAction ptzaction = mMove.ptzList.get(curChannel);
        String ActionNum = ptzaction.ActionNum;
        String ActionName = ptzaction.ActionName;
        // ActionName picks which box to check, and ActionNum is used as a zero-based spinner
        // position; any other name leaves every box unchecked.
        if ("none".equals(ActionName)) {
            cb_attonity.setChecked(true);
        } else if ("preset".equals(ActionName)) {
            cb_preset.setChecked(true);
            sp_preset.setSelection(Integer.parseInt(ActionNum));
        } else if ("pattern".equals(ActionName)) {
            cb_cruise.setChecked(true);
            sp_cruise.setSelection(Integer.parseInt(ActionNum));
        } else if ("patrol".equals(ActionName)) {
            cb_locus.setChecked(true);
            sp_locus.setSelection(Integer.parseInt(ActionNum));
        }

        // Changing the channel reloads that channel's action into the controls with the same
        // mapping as the first load.
        sp_pass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                curChannel = position;
                MOVE.PTZAction ptzaction = mMove.ptzList.get(curChannel);
                String ActionNum = ptzaction.ActionNum;
                String ActionName = ptzaction.ActionName;

                if ("none".equals(ActionName)) {
                    cb_attonity.setChecked(true);
                } else if ("preset".equals(ActionName)) {
                    cb_preset.setChecked(true);
                    sp_preset.setSelection(Integer.parseInt(ActionNum));
                } else if ("pattern".equals(ActionName)) {
                    cb_cruise.setChecked(true);
                    sp_cruise.setSelection(Integer.parseInt(ActionNum));
                } else if ("patrol".equals(ActionName)) {
                    cb_locus.setChecked(true);
                    sp_locus.setSelection(Integer.parseInt(ActionNum));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The preset list shows "1" to "256", but the listeners store the zero-based position,
        // e.g. picking "5" stores ActionNum "4".
        presetAdapterList = new ArrayList<String>();
        for (int i = 1; i <= 256; i++) {
            presetAdapterList.add("" + i);
        }
        // spAdapter is reassigned here to the 1..256 list, and the cruise and locus spinners below
        // reuse this same adapter.
        spAdapter = new ArrayAdapter<String>(context, R.layout.simple_spinner_item2, presetAdapterList);
        sp_preset.setAdapter(spAdapter);
        sp_preset.setSelection(0);
        sp_preset.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                MOVE.PTZAction ptzaction = mMove.ptzList.get(curChannel);
                ptzaction.ActionNum = "" + position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        // The number spinners start disabled and are enabled only while their check box is
        // checked.
        sp_preset.setEnabled(false);

        cb_preset.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sp_preset.setEnabled(true);
                    MOVE.PTZAction ptzaction = mMove.ptzList.get(curChannel);
                    ptzaction.ActionName = "preset";
                    // Checking one box unchecks the others, and each of those calls runs that
                    // box's own listener against the same channel's action.
                    cb_attonity.setChecked(false);
                    cb_cruise.setChecked(false);
                    cb_locus.setChecked(false);

                } else {
                    sp_preset.setEnabled(false);
                    MOVE.PTZAction ptzaction = mMove.ptzList.get(curChannel);
                    ptzaction.ActionName = "none";
                }
            }
        });

        // Cruise and locus share the preset adapter, so they offer the same 1..256 choices and
        // store zero-based positions.
        sp_cruise.setAdapter(spAdapter);
        sp_cruise.setSelection(0);
        sp_cruise.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                MOVE.PTZAction ptzaction = mMove.ptzList.get(curChannel);
                ptzaction.ActionNum = "" + position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        sp_cruise.setEnabled(false);

        cb_cruise.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MOVE.PTZAction ptzaction = mMove.ptzList.get(curChannel);
                if (isChecked) {
                    sp_cruise.setEnabled(true);
                    ptzaction.ActionName = "pattern";
                    cb_preset.setChecked(false);
                    cb_attonity.setChecked(false);
                    cb_locus.setChecked(false);

                } else {

                    sp_cruise.setEnabled(false);

                }
            }
        });

        sp_locus.setAdapter(spAdapter);
        sp_locus.setSelection(0);
        sp_locus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                MOVE.PTZAction ptzaction = mMove.ptzList.get(curChannel);
                ptzaction.ActionNum = "" + position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        sp_locus.setEnabled(false);

        cb_locus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MOVE.PTZAction ptzaction = mMove.ptzList.get(curChannel);
                if (isChecked) {
                    sp_locus.setEnabled(true);
                    ptzaction.ActionName = "patrol";
                    cb_preset.setChecked(false);
                    cb_attonity.setChecked(false);
                    cb_cruise.setChecked(false);
                } else {
                    sp_locus.setEnabled(false);
                }

            }
        });
    }

    public void setCancel(IOnCancelListener l) {
        this.cancelListener = l;
    }

    public void setConfirm(IOnConfirmListener l) {
        this.confirmListener = l;
    }

    /**
     * Both buttons notify their listener before dismissing; if no listener is set, the button only
     * dismisses.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_cancel) {
            if (cancelListener != null) {
                cancelListener.onCancel(this);
            }
            dismiss();
        } else if (id == R.id.bt_ok) {
            if (confirmListener != null) {
                // The MOVE passed out is the same instance given to setMove, carrying every edit
                // made in the dialog.
                confirmListener.onConfirm(this, mMove);
            }
            dismiss();
        }
    }

    public interface IOnCancelListener {
        void onCancel(PTZCustomDialog dialog);
    }

    public interface IOnConfirmListener {
        void onConfirm(PTZCustomDialog dialog, MOVE mMove);
    }

    /**
     * Sets how many entries the channel spinner lists; read only in onCreate, so it must be set
     * before the dialog is shown.
     */
    public void setChannelSize(int channelSize) {
        this.channelSize = channelSize;
    }

    public void setMove(MOVE mMove) {
        this.mMove = mMove;
    }
}
