/*
 * Shows a mixed list in which SonInfo elements become name rows and PersonInfo elements become
 * face rows with a thumbnail. The owner supplies the list and an optional count map through the
 * setters. getItemViewType then picks each row's layout from the element's runtime class, and
 * onBindViewHolder fills that row. The public isEdit flag is shared by all rows: while it is true
 * a tap toggles the element's isSelect, and otherwise the tap forwards the position to the
 * OnItemClickListener. setSelect and cancelEdit set or reset selection across the whole list. The
 * context must be a CCTVFaceDatabaseNodeActivity, because binding a name row casts it to read
 * lineTag.
 */
package com.velleno.p6slite.cctv.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.activity.CCTVFaceDatabaseNodeActivity;
import com.velleno.p6slite.model.PersonInfo;
import com.velleno.p6slite.model.SonInfo;
import com.velleno.p6slite.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class FaceDatabaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * When true, rows show checkboxes instead of the go-to arrow, and taps toggle selection.
     * Callers that flip it directly must call notifyDataSetChanged before rows redraw.
     */
    public boolean isEdit = false;
    private OnItemClickListener mListener;
    /**
     * Elements must be SonInfo or PersonInfo, because getItemViewType throws for any other type
     * and for null.
     */
    public ArrayList<Object> list;
    /**
     * Maps a SonInfo id to the count shown in parentheses beside that name row. While it is null,
     * no counts are written.
     */
    private HashMap<String, Integer> numMap;

    public FaceDatabaseAdapter(Context mContext) {
        this.context = mContext;
    }

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        mListener = mOnItemClickListener;
    }

    public void setList(ArrayList<Object> list) {
        this.list = list;
    }

    public void setNumMap(HashMap<String, Integer> numMap) {
        this.numMap = numMap;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case TYPE_SON:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.name_item_recyclerview_layout, parent, false);
                viewHolder = new TypeAViewHolder(view);
                break;
            case TYPE_PERSON:
                View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.face_item_recyclerview_layout, parent, false);
                viewHolder = new TypeBViewHolder(view2);
                break;
            default:
                throw new IllegalArgumentException("Unknown view type");
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType;
        if (position == 0) {
            position = 0;
        }
        Object object = list.get(position);
        if (object instanceof SonInfo) {
            itemViewType = TYPE_SON;
        } else if (object instanceof PersonInfo) {
            itemViewType = TYPE_PERSON;
        } else {
            throw new IllegalArgumentException("Unknown item type");
        }
        return itemViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Object object = list.get(position);
        if (object == null) {
            return;
        }
        if (holder instanceof TypeAViewHolder) {
            SonInfo nameInfo = (SonInfo) object;
            TypeAViewHolder typeAViewHolder = (TypeAViewHolder) holder;

            if (!TextUtils.isEmpty(nameInfo.name)) {
                // The name is capped at the screen width minus 165dp. For example, on a
                // 1080px-wide screen where dip2px turns 165dp into 495px, the cap is 585px.
                typeAViewHolder.tvName.setMaxWidth(ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, 165));
                typeAViewHolder.tvName.setText(nameInfo.name);
            }

            typeAViewHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In edit mode the tap flips this element's isSelect and redraws every row.
                    // Outside edit mode the position goes to mListener, which must be set before
                    // the first tap.
                    if (isEdit) {
                        SonInfo item = (SonInfo) list.get(position);
                        item.isSelect = !item.isSelect;
                        notifyDataSetChanged();
                    } else {
                        mListener.onClick(position);
                    }
                }
            });
            typeAViewHolder.cbSelect.setChecked(nameInfo.isSelect);

            // The count text is written only when the map holds this row's id.
            if (numMap != null && numMap.containsKey(nameInfo.id)) {
                int num = 0;
                if (numMap.containsKey(nameInfo.id)) {
                    num = numMap.get(nameInfo.id);
                }
                typeAViewHolder.tvNum.setText("（" + num + "）");
            }

            if (isEdit) {
                typeAViewHolder.cbSelect.setVisibility(View.VISIBLE);
                typeAViewHolder.ivGoTo.setVisibility(View.GONE);
            } else {
                typeAViewHolder.cbSelect.setVisibility(View.GONE);
                typeAViewHolder.ivGoTo.setVisibility(View.VISIBLE);
            }

            // Only the row at index lineTag - 1 shows the bottom divider. For example, lineTag 3
            // puts it under the third row (index 2).
            if (position == ((CCTVFaceDatabaseNodeActivity)context).lineTag - 1) {
                typeAViewHolder.viewLineBottom.setVisibility(View.VISIBLE);
            } else {
                typeAViewHolder.viewLineBottom.setVisibility(View.GONE);
            }
        } else if (holder instanceof TypeBViewHolder) {
            PersonInfo personInfo = (PersonInfo) object;
            TypeBViewHolder typeBViewHolder = (TypeBViewHolder) holder;
            // Clearing first cancels any request still pending for this reused ImageView, so an
            // earlier row's face cannot appear here. When pictureUrl is empty, the view stays
            // cleared.
            Glide.with(context).clear(typeBViewHolder.ivFace);
            // 64dp converted to pixels, e.g. 192px at density 3.0. Glide then decodes at 192x192
            // and centre-crops into the view.
            int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, context.getResources().getDisplayMetrics());
            int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, context.getResources().getDisplayMetrics());
            if (!TextUtils.isEmpty(personInfo.pictureUrl)) {
                Glide.with(context)
                        .load(personInfo.pictureUrl)
                        .override(width, height)
                        .placeholder(R.mipmap.face_default_bg)
                        .error(R.mipmap.face_default_bg)
                        .centerCrop()
                        .into(typeBViewHolder.ivFace);
            }
            if (!TextUtils.isEmpty(personInfo.userName)) {
                typeBViewHolder.tvName.setText(personInfo.userName);
            }

            typeBViewHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isEdit) {
                        PersonInfo item = (PersonInfo) list.get(position);
                        item.isSelect = !item.isSelect;
                        notifyDataSetChanged();
                    } else {
                        mListener.onClick(position);
                    }
                }
            });
            typeBViewHolder.cbSelect.setChecked(personInfo.isSelect);

            if (isEdit) {
                typeBViewHolder.cbSelect.setVisibility(View.VISIBLE);
                typeBViewHolder.ivGoTo.setVisibility(View.GONE);
            } else {
                typeBViewHolder.cbSelect.setVisibility(View.GONE);
                typeBViewHolder.ivGoTo.setVisibility(View.VISIBLE);
            }

            // Marks every name and face element as selected, then redraws all rows so the
            // checkboxes reflect it.
            typeBViewHolder.tvAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelect(true);
                    notifyDataSetChanged();
                }
            });

            // Leaves edit mode with all selections cleared, then reports onEdit(false) so the
            // owner can update its own controls.
            typeBViewHolder.tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelEdit();
                    mListener.onEdit(false);

                }
            });

        }
    }

    /**
     * Resets the edit flag and every isSelect, then redraws. Unlike the tvCancel handler, it does
     * not notify the listener.
     */
    public void cancelEdit() {
        isEdit = false;
        setSelect(false);
        notifyDataSetChanged();
    }

    /**
     * Sets isSelect to tag on each SonInfo and PersonInfo element. The list must be non-null.
     */
    private void setSelect(boolean tag) {
        for (int i = 0; i < list.size(); i++) {
            Object object = list.get(i);
            if (object instanceof PersonInfo) {
                if (tag) {
                    ((PersonInfo) object).isSelect = true;
                } else {
                    ((PersonInfo) object).isSelect = false;
                }
            } else if (object instanceof SonInfo) {
                if (tag) {
                    ((SonInfo) object).isSelect = true;
                } else {
                    ((SonInfo) object).isSelect = false;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A list that has not been set yet counts as empty, so nothing binds before setList.
        return list == null ? 0 : list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Holds the view references of one name row, looked up once when the row is inflated.
     */
    class TypeAViewHolder extends RecyclerView.ViewHolder {

        private View view;
        private CheckBox cbSelect;
        private TextView tvName;
        private ImageView ivGoTo;
        private TextView tvNum;
        private RelativeLayout rlWhiteTitle;
        private TextView tvWhiteTitle;
        private View viewMarginBottom;
        private View viewLineBottom;

        public TypeAViewHolder(View itemView) {
            super(itemView);
            view = itemView.findViewById(R.id.view);
            cbSelect = itemView.findViewById(R.id.cb_select);
            tvName = itemView.findViewById(R.id.tv_name);
            ivGoTo = itemView.findViewById(R.id.iv_go_to);
            tvNum = itemView.findViewById(R.id.tv_num);
            rlWhiteTitle = itemView.findViewById(R.id.rl_white_title);
            tvWhiteTitle = itemView.findViewById(R.id.tv_white_title);
            viewMarginBottom = itemView.findViewById(R.id.view_margin_bottom);
            viewLineBottom = itemView.findViewById(R.id.view_line_bottom);
        }
    }

    /**
     * Holds the view references of one face row, including the select-all and cancel controls
     * whose listeners are attached on each bind.
     */
    class TypeBViewHolder extends RecyclerView.ViewHolder {

        private View view;
        private CheckBox cbSelect;
        private TextView tvSend;
        private TextView tvStatus;
        private ImageView ivFace;
        private TextView tvName;
        private ImageView ivGoTo;
        private LinearLayout llStatus;
        private RelativeLayout llSelectAll;
        private ImageView ivRefresh;
        private TextView tvAll;
        private TextView tvCancel;

        public TypeBViewHolder(View itemView) {
            super(itemView);
            view = itemView.findViewById(R.id.view);
            cbSelect = itemView.findViewById(R.id.cb_select);
            tvSend = itemView.findViewById(R.id.tv_send);
            tvStatus = itemView.findViewById(R.id.tv_status);
            ivFace = itemView.findViewById(R.id.iv_face);
            tvName = itemView.findViewById(R.id.tv_name);
            ivGoTo = itemView.findViewById(R.id.iv_go_to);
            llStatus = itemView.findViewById(R.id.ll_status);
            ivRefresh = itemView.findViewById(R.id.iv_refresh);
            llSelectAll = itemView.findViewById(R.id.ll_select_all);
            tvAll = itemView.findViewById(R.id.tv_all);
            tvCancel = itemView.findViewById(R.id.tv_cancel);
        }
    }

    /**
     * View-type codes shared by getItemViewType and onCreateViewHolder. They only need to be
     * distinct.
     */
    private static final int TYPE_SON = 1;
    private static final int TYPE_PERSON = 2;

    /**
     * onClick receives the tapped position outside edit mode. onEdit(false) follows a cancel from
     * a face row.
     */
    public interface OnItemClickListener {
        void onClick(int position);

        void onEdit(boolean isEdit);
    }
}
