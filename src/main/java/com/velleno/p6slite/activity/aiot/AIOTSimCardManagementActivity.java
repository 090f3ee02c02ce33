/*
 * Shows a device's SIM card list and lets the user pick the active card and toggle automatic card
 * switching. Startup shows the dialog, requests the card list and calls initData. initData
 * rebuilds mCardList, creates the adapter on first use and picks a layout by entry count; with two
 * entries it fetches the selection config, whose result initData2 applies. A tap on another card
 * updates the isSelect flags, cardSelect and mCard.CardSelect, then sends mCard through
 * put4GCardSelectCfg.
 */
package com.velleno.p6slite.activity.aiot;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.adapter.AIOTSimCardManagementAdapter;
import com.velleno.p6slite.cmd.Cmd4GCardSelectCfg;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.CARD_CFG_LIST;
import com.velleno.p6slite.model.CARD_SELECT_CFG;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.component.SwitchView;

public class AIOTSimCardManagementActivity extends BaseActivity {
    private SwitchView transfer_switch;
    private TextView tv;
    private RecyclerView recyclerView;
    private AIOTSimCardManagementAdapter aiotSimCardManagementAdapter;
    private String mDid;
    private CARD_CFG_LIST mCardList;
    private CARD_SELECT_CFG mCard;

    /**
     * Adapter position of the selected card, 0 or 1; it stays -1 until one is known, so the first
     * tap on any card counts as a change.
     */
    private int cardSelect = -1;

    @Override
    protected String[] getActions() {
        return new String[] {
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP",
        };
    }

    @Override
    public void setUpView() {
        transfer_switch = findViewById(R.id.transfer_switch);
        tv = findViewById(R.id.tv);
        recyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    public void setUpListeners() {
        setCommonTitle(R.string.power_management);
        mDid = getIntent().getStringExtra("did");

        showCommonDialog();
        get4GCardCfgList();
        // initData runs at once without waiting for the list request; that request's result calls
        // it again.
        initData();
    }

    private void get4GCardSelectCfg() {
        new Cmd4GCardSelectCfg(mCmdManager).get4GCardSelectCfg(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String responseXml, Intent data) {
                // A null parse result makes initData2 return after dismissing the dialog, leaving
                // the selection flags and the switch unset.
                mCard = XmlUtils.parse4GCardSelectCfg(responseXml);
                initData2();
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent data) {
                showDefault();
                dismissCommonDialog();
                return true;
            }
            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                showDefault();
                dismissCommonDialog();
            }
        });
    }


    private void get4GCardCfgList() {
        new Cmd4GCardSelectCfg(mCmdManager).get4GCardCfgList(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String responseXml, Intent data) {
                mCardList = XmlUtils.parse4GCardCfgList(responseXml);
                initData();
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent data) {
                showDefault();
                dismissCommonDialog();
                return true;
            }
            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                showDefault();
                dismissCommonDialog();
            }
        });
    }

    private void initData() {
        mCardList = new CARD_CFG_LIST();
        mCardList.cardCfgList.add(new CARD_CFG_LIST.CardCfg());
        // The adapter, layout manager and click listener are built once; later calls reuse them
        // and only redo the size-based branch below.
        if (aiotSimCardManagementAdapter == null) {
            aiotSimCardManagementAdapter = new AIOTSimCardManagementAdapter(this, mCardList.cardCfgList);
            LinearLayoutManager recyclerReportLayoutManager = new LinearLayoutManager(this);
            recyclerReportLayoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(recyclerReportLayoutManager);
            recyclerView.setAdapter(aiotSimCardManagementAdapter);


            aiotSimCardManagementAdapter.setmOnItemClickListener(new AIOTSimCardManagementAdapter.onItemClickListener() {
                @Override
                public void onClickItemView(View v, int position) {
                    // Tapping the already selected card does nothing, and a selection changes only
                    // when exactly two entries exist; for example, tapping position 1 with
                    // cardSelect 0 marks entry 1, clears entry 0 and sends CardSelect "2".
                    if (cardSelect != position) {
                        if (mCardList.cardCfgList.size() == 2) {
                            for (int i = 0; i < mCardList.cardCfgList.size(); i++) {
                                if (i == position) {
                                    mCardList.cardCfgList.get(i).isSelect = true;
                                } else {
                                    mCardList.cardCfgList.get(i).isSelect = false;
                                }
                            }
                            cardSelect = position;
                            // CardSelect counts cards from 1, positions from 0
                            if (mCard != null) {
                                mCard.CardSelect = String.valueOf(position + 1);
                            }
                            aiotSimCardManagementAdapter.notifyDataSetChanged();
                            put4GCardSelectCfg();
                        }
                    }
                }
            });
        }

        // Two entries show the auto-switch toggle and fetch the selection config, returning early
        // so the dialog stays up until that fetch ends. One entry is marked selected, and any
        // other count hides the label and the list.
        if (mCardList.cardCfgList.size() == 2) {
            transfer_switch.setVisibility(View.VISIBLE);
            tv.setText(getResources().getString(R.string.select_sim_card));
            get4GCardSelectCfg();
            return;
        } else if (mCardList.cardCfgList.size() == 1) {
            tv.setText(getResources().getString(R.string.current_sim_card));
            mCardList.cardCfgList.get(0).isSelect = true;
            aiotSimCardManagementAdapter.notifyDataSetChanged();
        } else {
            tv.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }

        dismissCommonDialog();
    }

    private void put4GCardSelectCfg() {
        // Sends the whole mCard, so the auto-switch value set by the toggle goes out together with
        // the card choice. Status code "0" counts as saved, and any other code or a timeout as
        // failed.
        String content = PutXMLString.get4GCardSelectCfg(mCard);
        new Cmd4GCardSelectCfg(mCmdManager).put4GCardSelectCfg(mDid, content, new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS result, Intent data) {
                dismissCommonDialog();
                if (TextUtils.equals(result.statusCode, "0")) {
                    showToast(R.string.save_ok);
                } else {
                    showToast(R.string.save_failed);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.save_failed);
            }

        });
    }

    private void initData2() {
        dismissCommonDialog();
        if (mCard == null) {
            return;
        }

        // CardSelect "1" or "2" needs at least two entries in mCardList, because indices 0 and 1
        // are both written; any other value leaves the flags and cardSelect unchanged.
        if ("1".equals(mCard.CardSelect)) {
            mCardList.cardCfgList.get(0).isSelect = true;
            mCardList.cardCfgList.get(1).isSelect = false;
            cardSelect = 0;
        } else if ("2".equals(mCard.CardSelect)) {
            mCardList.cardCfgList.get(0).isSelect = false;
            mCardList.cardCfgList.get(1).isSelect = true;
            cardSelect = 1;
        }

        aiotSimCardManagementAdapter.notifyDataSetChanged();

        // Only "1" turns the toggle on; any other value, including null, turns it off.
        if ("1".equals(mCard.AutoSwitchCard)) {
            transfer_switch.setChecked(true);
        } else {
            transfer_switch.setChecked(false);
        }
        // The listener is attached after setChecked, so the initial state is not written back.
        // Toggling changes only mCard.AutoSwitchCard and sends nothing until the next card
        // selection.
        transfer_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mCard.AutoSwitchCard = "1";
                } else {
                    mCard.AutoSwitchCard = "0";
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sim_card_management;
    }
}
