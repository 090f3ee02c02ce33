/*
 * Shows SIM card configurations as selectable cards, labelling each by card type and showing its
 * ICCID. Highlighting comes only from each entry's isSelect flag, which this adapter reads but
 * never changes. A tap only reports the view and position to the registered listener, so the
 * highlight changes only when isSelect is updated elsewhere and the rows are bound again. The card
 * list is supplied once in the constructor and read by reference.
 */
package com.velleno.p6slite.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.CARD_CFG_LIST;

import java.util.ArrayList;

public class AIOTSimCardManagementAdapter extends RecyclerView.Adapter<AIOTSimCardManagementAdapter.myHolder> {

    private Context mContext;
    private ArrayList<CARD_CFG_LIST.CardCfg> mSettingItemList;
    private onItemClickListener mOnItemClickListener;

    /**
     * The raw ArrayList is stored unchecked as CardCfg entries. It must be non-null, since
     * getItemCount reads its size.
     */
    public AIOTSimCardManagementAdapter(Context context, ArrayList arrayList) {
        this.mContext = context;
        this.mSettingItemList = arrayList;
    }

    public void setmOnItemClickListener(onItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public myHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflates with the constructor's context rather than the parent's.
        View view = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_aiot_sim_card_management_layout, parent, false);
        myHolder holder = new myHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(myHolder myHolder, @SuppressLint("RecyclerView") final int position) {
        CARD_CFG_LIST.CardCfg info = mSettingItemList.get(position);
        // CardType "0" shows the built-in label and "1" the external label. An empty or other
        // value leaves whatever text the view last showed.
        if (!TextUtils.isEmpty(info.CardType)) {
            if ("0".equals(info.CardType)) {
                myHolder.tvCardType.setText(mContext.getString(R.string.built_in_card));
            } else if ("1".equals(info.CardType)) {
                myHolder.tvCardType.setText(mContext.getString(R.string.external_card));
            }
        }
        // An empty ICCID likewise leaves the text from the view's previous bind in place.
        if (!TextUtils.isEmpty(info.ICCID)) {
            myHolder.tvICCID.setText(info.ICCID);
        }

        // The position passed to the listener is the one captured at this bind.
        myHolder.mSimCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClickItemView(v, position);
                }
            }
        });
        // Both branches set every text color and background, so a recycled view never keeps the
        // other state's styling.
        if (info.isSelect) {
            myHolder.tvCardType.setTextColor(mContext.getResources().getColor(R.color.get_code));
            myHolder.tvICCID.setTextColor(mContext.getResources().getColor(R.color.get_code));
            myHolder.iv_card.setBackground(mContext.getResources().getDrawable(R.drawable.sim_card_select));
            myHolder.ll_card.setBackground(mContext.getResources().getDrawable(R.drawable.f3f6fd_8dp_bg));
        } else {
            myHolder.tvCardType.setTextColor(mContext.getResources().getColor(R.color.color_record_tips));
            myHolder.tvICCID.setTextColor(mContext.getResources().getColor(R.color.dev_setting_tv_color));
            myHolder.iv_card.setBackground(mContext.getResources().getDrawable(R.drawable.sim_card_default));
            myHolder.ll_card.setBackground(mContext.getResources().getDrawable(R.drawable.f6f6f7_8dp_bg));
        }
    }

    @Override
    public int getItemCount() {
        // Math.max with zero leaves any list size unchanged, so this is simply the number of
        // cards.
        return Math.max(mSettingItemList.size(), 0);
    }

    public interface onItemClickListener {
        public void onClickItemView(View v, int position);
    }

    class myHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mSimCardLayout;
        private TextView tvCardType;
        private TextView tvICCID;
        private ImageView iv_card;
        private LinearLayout ll_card;

        public myHolder(View itemView) {
            super(itemView);
            tvCardType = itemView.findViewById(R.id.tvCardType);
            mSimCardLayout = itemView.findViewById(R.id.rl_aiot_sim_card_item_layout);
            tvICCID = itemView.findViewById(R.id.tvICCID);
            iv_card = itemView.findViewById(R.id.iv_card);
            ll_card = itemView.findViewById(R.id.ll_card);
        }
    }
}
