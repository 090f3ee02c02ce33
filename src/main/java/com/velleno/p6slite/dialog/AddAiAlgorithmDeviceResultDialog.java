/*
 * Shows a dialog after a device is added that offers AI algorithm types to buy or upgrade, built
 * from an AlgoMallInfo response and the DeviceInfo found by device id. onCreate picks the message
 * from data.isUpgrade, keeps the types not yet renewed in list and binds them to a vertical
 * BuyingAlgorithmAdapter. Clicks go to AddDeviceResultOnClickListener, which gets the chosen type
 * by looking up the adapter's selectPosition in list. A device with preSaleStatus 1 turns the buy
 * button into the only confirm button.
 */
package com.velleno.p6slite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.mall.adapter.BuyingAlgorithmAdapter;
import com.velleno.p6slite.mall.model.AlgoMallInfo;
import com.velleno.p6slite.model.DeviceInfo;

import java.util.ArrayList;

public class AddAiAlgorithmDeviceResultDialog extends Dialog implements View.OnClickListener {
    private AddDeviceResultOnClickListener listener;
    private RecyclerView recyclerView;
    private TextView tvContent;
    private TextView tvIntroduce;//简介
    private TextView tvBuy;//购买
    private TextView tvConfirm;
    /**
     * Holds only types whose isRenewal is not 1, and selectPosition indexes into this filtered
     * list, not into mAlgoMallInfo.data.algoType.
     */
    private ArrayList<AlgoMallInfo.AlgoTypeBean> list = new ArrayList<>();
    private BuyingAlgorithmAdapter buyingAlgorithmAdapter;
    private Context mContext;

    private AlgoMallInfo mAlgoMallInfo;
    /**
     * Looked up once in the constructor and may be null, so each use checks for null first.
     */
    private DeviceInfo info;

    public AddAiAlgorithmDeviceResultDialog(Context context, AlgoMallInfo AlgoMallInfo, String did) {
        super(context);
        mContext = context;
        mAlgoMallInfo = AlgoMallInfo;
        info = FList.getInstance().getDevice(did);
    }

    public void setListener(AddDeviceResultOnClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_add_ai_algorithm_device);
        recyclerView = findViewById(R.id.recyclerView);
        tvContent = findViewById(R.id.tv_content);
        tvIntroduce = findViewById(R.id.tv_introduce);
        tvBuy = findViewById(R.id.tv_buy);
        tvConfirm = findViewById(R.id.tv_confirm);


        // An isUpgrade of 1 selects the upgrade text; any other value, including 0, uses the
        // can-use text.
        if (1 == mAlgoMallInfo.data.isUpgrade) {
            tvContent.setText(mContext.getResources().getString(R.string.al_device_update_before));
        } else {
            tvContent.setText(mContext.getResources().getString(R.string.device_can_use_al));
        }


        // With a null or empty algoType no adapter is created, so for non-presale devices the buy
        // and introduce clicks then do nothing.
        if (mAlgoMallInfo.data.algoType != null && mAlgoMallInfo.data.algoType.size() > 0) {
            //去掉已经续费过的算法类型

            for (AlgoMallInfo.AlgoTypeBean bean : mAlgoMallInfo.data.algoType) {
                // For example, types with isRenewal 1, 0 and 2 leave two entries: the second and
                // the third.
                if (bean.isRenewal != 1) {
                    list.add(bean);
                }
            }


            buyingAlgorithmAdapter = new BuyingAlgorithmAdapter(mContext, list);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(buyingAlgorithmAdapter);
        }

        // This is the same presale test that onClick uses, so the label and the click behaviour of
        // tv_buy stay in step.
        if (info != null && info.preSaleStatus == 1) {
            tvConfirm.setVisibility(View.GONE);
            tvBuy.setText(mContext.getString(R.string.face_tailoring_complete));
        }
        initListener();
    }

    private void initListener() {
        tvIntroduce.setOnClickListener(this);
        tvBuy.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // tv_buy has two roles: for presale devices it confirms and closes, and otherwise it
        // reports the selected type and isUpgrade but leaves the dialog open.
        if (id == R.id.tv_buy) {
            if (info != null && info.preSaleStatus == 1) {
                if (listener != null) {
                    listener.onConfirm();
                }

                dismiss();
            } else {
                if (buyingAlgorithmAdapter != null) {
                    if (listener != null) {
                        listener.onBuy(list.get(buyingAlgorithmAdapter.selectPosition), mAlgoMallInfo.data.isUpgrade);
                    }

                }
            }


        } else if (id == R.id.tv_confirm) {
            if (listener != null) {
                listener.onConfirm();
            }

            dismiss();
        } else if (id == R.id.tv_introduce) {
            // Needs the adapter to resolve the selected position, and the dialog stays open
            // afterwards.
            if (listener != null && buyingAlgorithmAdapter != null) {
                listener.onIntroduce(list.get(buyingAlgorithmAdapter.selectPosition));
            }

        }
    }

    /**
     * The dialog dismisses itself only on the confirm paths, never after onBuy or onIntroduce.
     */
    public interface AddDeviceResultOnClickListener {

        /**
         * 选择购买
         *
         * @param typeBean
         * @param isUpgrade 是否为升级
         */
        void onBuy(AlgoMallInfo.AlgoTypeBean typeBean, int isUpgrade);

        /**
         * 简介
         *
         * @param algoTypeBean
         */
        void onIntroduce(AlgoMallInfo.AlgoTypeBean algoTypeBean);

        void onConfirm();
    }
}
