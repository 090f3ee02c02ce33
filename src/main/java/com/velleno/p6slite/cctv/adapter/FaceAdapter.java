/*
 * Renders a sectioned list below one header row. Adapter position 0 is the header, and each later
 * position p shows list item p-1: a SonInfo as a name row or a PersonInfo as a face row. The
 * hosting CCTVControlSetNodeActivity's blackPosition and visitorPosition split the items into up
 * to three sections, and its show flags, titles and line tags style each section's title, divider
 * and bottom edge. Face rows support a per-section edit mode: the edit icon sets isEdit and
 * editTag, rows in that section then toggle PersonInfo.isSelect, and select-all or cancel rewrite
 * the flags through setSelect before a full rebind.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.activity.CCTVControlSetNodeActivity;
import com.velleno.p6slite.model.PersonInfo;
import com.velleno.p6slite.model.SonInfo;
import com.velleno.p6slite.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Context given to the constructor is cast to CCTVControlSetNodeActivity throughout binding,
 * so the adapter only works when hosted by that activity.
 */
public class FaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The view types also serve as section tags. TYPE_A (1) and TYPE_B (2) mark the first and
     * second sections, and the literal 3 marks the third. getTag, editTag and the view tags all
     * use these same values.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_A = 1;
    private static final int TYPE_B = 2;
    private OnItemClickListener mListener;
    /**
     * True while a face-row section is in multi-select mode. editTag holds that section's tag (1,
     * 2 or 3), or -1 when no section is being edited.
     */
    public boolean isEdit = false;
    public int editTag = -1;
    /**
     * Holds the caller's list itself, not a copy. Selection changes made here write isSelect into
     * the caller's PersonInfo objects.
     */
    public ArrayList<Object> list;
    private Context context;
    /**
     * Counts keyed by SonInfo.id, shown beside name rows. This may stay null.
     */
    private HashMap<String, Integer> numMap;

    /**
     * The context must be a CCTVControlSetNodeActivity, because binding reads section bounds and
     * titles from its fields.
     */
    public FaceAdapter(Context mContext) {
        context = mContext;
    }

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        mListener = mOnItemClickListener;
    }

    /**
     * No notify call is made here, so the caller must trigger a refresh after swapping the list.
     */
    public void setList(ArrayList<Object> list) {
        this.list = list;
    }

    public void setNumMap(HashMap<String, Integer> numMap) {
        this.numMap = numMap;
    }

    /**
     * Inflates a layout per view type. Any value other than the three types throws, which matches
     * the exceptions in getItemViewType.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.face_header_view, parent, false);
                return new HeaderViewHolder(view);
            case TYPE_A:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.name_item_recyclerview_layout, parent, false);
                return new TypeAViewHolder(view);
            case TYPE_B:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.face_item_recyclerview_layout, parent, false);
                return new TypeBViewHolder(view);
            default:
                throw new IllegalArgumentException("Unknown view type");
        }
    }

    /**
     * Position 0 is always the header, even when the list is empty. Other positions use the class
     * of list item position-1, and any object that is neither SonInfo nor PersonInfo throws.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        Object item = list.get(position - 1);
        if (item instanceof SonInfo) {
            return TYPE_A;
        } else if (item instanceof PersonInfo) {
            return TYPE_B;
        } else {
            throw new IllegalArgumentException("Unknown item type");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The header has no backing item, so item stays null for position 0.
        Object item = null;
        if (position != 0) {
            item = list.get(position - 1);
        }
        // The header text is the activity's mControlType, read each time the header binds.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).tvControlType.setText(((CCTVControlSetNodeActivity) context).mControlType);
        } else if (holder instanceof TypeAViewHolder) {
            SonInfo sonInfo = (SonInfo) item;
            TypeAViewHolder typeAViewHolder = (TypeAViewHolder) holder;
            if (!TextUtils.isEmpty(sonInfo.name)) {
                // Caps the name width at the screen width minus the value ScreenUtils.dip2px gives
                // for 165, leaving room for the row's other views.
                typeAViewHolder.tvName.setMaxWidth(ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, 165));
                typeAViewHolder.tvName.setText(sonInfo.name);
            }
            // Name rows pass the list index (position-1) to onClick and do not take part in edit
            // mode.
            typeAViewHolder.view.setOnClickListener(view -> {
                mListener.onClick(position - 1);
            });
            typeAViewHolder.cbSelect.setChecked(sonInfo.isSelect);
            // The count, wrapped in full-width parentheses, is written only when numMap has this
            // id. Otherwise tvNum keeps its existing text.
            if (numMap != null && numMap.containsKey(sonInfo.id)) {
                typeAViewHolder.tvNum.setText("（" + (numMap.containsKey(sonInfo.id) ? numMap.get(sonInfo.id) : 0) + "）");
            }
            // Picks the section by position and the activity's show flags. With blackPosition 3
            // and visitorPosition 5, positions 1–3 are the first section, 4–5 the second and 6
            // onward the third. A section whose flag is off falls through to the next test, and if
            // no flag matches, no section styling is applied.
            if (position < ((CCTVControlSetNodeActivity) context).blackPosition + 1 && ((CCTVControlSetNodeActivity) context).isShowWhite) {
                setTypeAView(position, 1, ((CCTVControlSetNodeActivity) context).blackPosition, typeAViewHolder, TYPE_A);
            } else if (position < ((CCTVControlSetNodeActivity) context).visitorPosition + 1 && ((CCTVControlSetNodeActivity) context).isShowBlack) {
                setTypeAView(position, ((CCTVControlSetNodeActivity) context).blackPosition + 1, ((CCTVControlSetNodeActivity) context).visitorPosition, typeAViewHolder, TYPE_B);
            } else if (((CCTVControlSetNodeActivity) context).isShowVisitor) {
                // The third section ends at list.size(), which is the last adapter position
                // because of the header offset.
                setTypeAView(position, ((CCTVControlSetNodeActivity) context).visitorPosition + 1, list.size(), typeAViewHolder, 3);
            }
        } else if (holder instanceof TypeBViewHolder) {
            PersonInfo info = (PersonInfo) item;
            TypeBViewHolder typeBViewHolder = (TypeBViewHolder) holder;
            // Cancels any Glide load still attached to this recycled ImageView before a new one
            // starts.
            Glide.with(context).clear(typeBViewHolder.ivFace);
            // Converts 64 dp to pixels with the display density. At density 2.0 this gives 128, so
            // the face is decoded at 128×128 and centre-cropped.
            int dp64 = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 64, context.getResources().getDisplayMetrics());
            int wid = dp64;
            int img = dp64;
            if (!TextUtils.isEmpty(info.pictureUrl)) {
                Glide.with(context)
                        .load(info.pictureUrl)
                        .override(wid, img)
                        .placeholder(R.mipmap.face_default_bg)
                        .error(R.mipmap.face_default_bg)
                        .centerCrop()
                        .into(typeBViewHolder.ivFace);
            }
            if (!TextUtils.isEmpty(info.userName)) {
                typeBViewHolder.tvName.setText(info.userName);
            }
            // In edit mode for this row's section, a tap flips the item's isSelect and redraws
            // everything. Otherwise the tap goes to the listener with the list index.
            typeBViewHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = getTag(position);
                    if (isEdit && tag == editTag) {
                        ((PersonInfo) list.get(position - 1)).isSelect = !((PersonInfo) list.get(position - 1)).isSelect;
                        notifyDataSetChanged();
                    } else {
                        mListener.onClick(position - 1);
                    }
                }
            });
            // The checkbox only mirrors isSelect. Changes go through the row click or setSelect,
            // not through the box itself.
            typeBViewHolder.cbSelect.setChecked(info.isSelect);
            int tag = getTag(position);
            // Rows in the edited section show the checkbox and hide the navigation arrow and send
            // button. Other rows show those controls, and the refresh icon appears only when
            // info.isRefresh is set.
            if (isEdit && tag == editTag) {
                typeBViewHolder.cbSelect.setVisibility(View.VISIBLE);
                typeBViewHolder.ivGoTo.setVisibility(View.GONE);
                typeBViewHolder.tvSend.setVisibility(View.GONE);
            } else {
                typeBViewHolder.cbSelect.setVisibility(View.GONE);
                typeBViewHolder.ivGoTo.setVisibility(View.VISIBLE);
                typeBViewHolder.tvSend.setVisibility(View.VISIBLE);
                if (info.isRefresh) {
                    typeBViewHolder.ivRefresh.setVisibility(View.VISIBLE);
                } else {
                    typeBViewHolder.ivRefresh.setVisibility(View.GONE);
                }
            }
            typeBViewHolder.llStatus.setVisibility(View.VISIBLE);
            // isDistribute switches both the action button (cancel or distribute) and the status
            // text and colour. The click below always calls onSend, and the listener decides which
            // action applies.
            if (info.isDistribute) {
                typeBViewHolder.tvSend.setText(context.getResources().getString(R.string.cancel));
                typeBViewHolder.tvSend.setBackground(context.getDrawable(R.drawable.face_not_noted_tv));
                typeBViewHolder.tvStatus.setText(context.getResources().getString(R.string.cctv_distribution_success));
                typeBViewHolder.tvStatus.setTextColor(context.getResources().getColor(R.color.get_code));
            } else {
                typeBViewHolder.tvSend.setText(context.getResources().getString(R.string.cctv_distribute));
                typeBViewHolder.tvSend.setBackground(context.getDrawable(R.drawable.e1e1e5_16dp_bg));
                typeBViewHolder.tvStatus.setText(context.getResources().getString(R.string.cctv_undistribute));
                typeBViewHolder.tvStatus.setTextColor(context.getResources().getColor(R.color.dev_setting_tv_color_new));
            }
            // send, refresh and edit callbacks all receive the list index, which is the adapter
            // position minus one.
            typeBViewHolder.tvSend.setOnClickListener(view -> {
                mListener.onSend(position - 1);
            });
            typeBViewHolder.ivRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onRefresh(position - 1);
                }
            });
            // Entering edit mode first clears all selections. It then takes the section from the
            // icon's tag, set in setTypeBView, and redraws so only that section shows checkboxes.
            typeBViewHolder.ivEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelect(-1, -1);
                    isEdit = true;
                    // A missing tag gives -1, which matches no section, so no rows become
                    // selectable.
                    editTag = (int) (typeBViewHolder.ivEdit.getTag() != null ? typeBViewHolder.ivEdit.getTag() : -1);
                    notifyDataSetChanged();
                    mListener.onEdit(true);
                }
            });
            // Selects every PersonInfo in the tapped section and clears the rest. The section
            // comes from tvAll's tag, set in setTypeBView.
            typeBViewHolder.tvAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int start = 0;
                    int end = 0;
                    // Bounds are inclusive list indices. With blackPosition 3 and visitorPosition
                    // 5, case 2 selects indices 3 and 4, and case 3 selects index 5 through the
                    // last item.
                    switch ((int) typeBViewHolder.tvAll.getTag()) {
                        case 1:
                            start = 0;
                            end = ((CCTVControlSetNodeActivity) context).blackPosition - 1;
                            break;
                        case 2:
                            start = ((CCTVControlSetNodeActivity) context).blackPosition;
                            end = ((CCTVControlSetNodeActivity) context).visitorPosition - 1;
                            break;
                        case 3:
                            start = ((CCTVControlSetNodeActivity) context).visitorPosition;
                            end = list.size() - 1;
                            break;
                    }
                    setSelect(start, end);
                    notifyDataSetChanged();
                }
            });
            // Leaves edit mode, clears all selections and tells the listener that editing has
            // ended.
            typeBViewHolder.tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelEdit();
                    mListener.onEdit(false);
                }
            });
            // Face rows use the same section choice as name rows and also pass the section's
            // edit-allowed flag from the activity.
            if (position < ((CCTVControlSetNodeActivity) context).blackPosition + 1 && ((CCTVControlSetNodeActivity) context).isShowWhite) {
                setTypeBView(position, 1, ((CCTVControlSetNodeActivity) context).blackPosition, ((CCTVControlSetNodeActivity) context).isShowWhiteEdit, typeBViewHolder, TYPE_A);
            } else if (position < ((CCTVControlSetNodeActivity) context).visitorPosition + 1 && ((CCTVControlSetNodeActivity) context).isShowBlack) {
                setTypeBView(position, ((CCTVControlSetNodeActivity) context).blackPosition + 1, ((CCTVControlSetNodeActivity) context).visitorPosition, ((CCTVControlSetNodeActivity) context).isShowBlackEdit, typeBViewHolder, TYPE_B);
            } else if (((CCTVControlSetNodeActivity) context).isShowVisitor) {
                setTypeBView(position, ((CCTVControlSetNodeActivity) context).visitorPosition + 1, list.size(), ((CCTVControlSetNodeActivity) context).isShowVisitorEdit, typeBViewHolder, 3);
            }
        }
    }

    /**
     * Maps an adapter position to its section tag from the list index alone, ignoring the show
     * flags. With blackPosition 3 and visitorPosition 5, position 3 (index 2) gives 1, position 4
     * gives 2, and position 6 gives 3.
     */
    private int getTag(int position) {
        int tag;
        if (position - 1 < ((CCTVControlSetNodeActivity) context).blackPosition) {
            tag = TYPE_A;
        } else if (position - 1 < ((CCTVControlSetNodeActivity) context).visitorPosition) {
            tag = TYPE_B;
        } else {
            tag = 3;
        }

        return tag;
    }

    /**
     * Public so the host can leave edit mode. It does not call onEdit, so the caller handles any
     * outside state.
     */
    public void cancelEdit() {
        isEdit = false;
        editTag = -1;
        setSelect(-1, -1);
        notifyDataSetChanged();
    }

    /**
     * Sets isSelect to true for PersonInfo items whose index lies in start..end inclusive and
     * false for the rest. SonInfo items are skipped. Because indices start at 0, passing (-1, -1)
     * clears every selection.
     */
    private void setSelect(int start, int end) {
        for (int i = 0; i < list.size(); i++) {
            Object item = list.get(i);
            if (item instanceof PersonInfo) {
                if (i >= start && i <= end) {
                    ((PersonInfo) item).isSelect = true;
                } else {
                    ((PersonInfo) item).isSelect = false;
                }
            }
        }
    }

    /**
     * Styles a name row by where it sits in its section. The first row shows the section title,
     * the last row gets the closing background and bottom margin, and rows at any line tag show a
     * divider.
     */
    private void setTypeAView(int position, int startPosition, int endPosition, TypeAViewHolder typeAViewHolder, int tag) {
        // Each section title uses the activity's title when it is not empty and falls back to a
        // string resource otherwise.
        if (position == startPosition) {
            String sonName = "";
            switch (tag) {
                case TYPE_A:
                    sonName = ((CCTVControlSetNodeActivity) context).whiteTitle;
                    if (TextUtils.isEmpty(sonName)) {
                        sonName = context.getResources().getString(R.string.white_name);
                    }
                    break;
                case TYPE_B:
                    sonName = ((CCTVControlSetNodeActivity) context).blackTitle;
                    if (TextUtils.isEmpty(sonName)) {
                        sonName = context.getResources().getString(R.string.black_name);
                    }
                    break;
                case 3:
                    sonName = ((CCTVControlSetNodeActivity) context).visitorTitle;
                    if (TextUtils.isEmpty(sonName)) {
                        sonName = context.getResources().getString(R.string.visitor);
                    }
                    break;
            }
            typeAViewHolder.rlWhiteTitle.setVisibility(View.VISIBLE);
            typeAViewHolder.tvWhiteTitle.setText(sonName);
            typeAViewHolder.view.setBackground(context.getDrawable(R.drawable.bg_ptz_popup_window));
        } else {
            typeAViewHolder.rlWhiteTitle.setVisibility(View.GONE);
        }
        // The divider depends only on the activity's three line tags, so it can appear on any row
        // in any section.
        if (position == ((CCTVControlSetNodeActivity) context).whiteLineTag || position == ((CCTVControlSetNodeActivity) context).blackLineTag || position == ((CCTVControlSetNodeActivity) context).visitorLineTag) {
            typeAViewHolder.viewLineBottom.setVisibility(View.VISIBLE);
        } else {
            typeAViewHolder.viewLineBottom.setVisibility(View.GONE);
        }
        // This check runs after the title check. In a one-row section, where start equals end, the
        // closing background therefore replaces the title background.
        if (position == endPosition) {
            typeAViewHolder.view.setBackground(context.getDrawable(R.drawable.link_single_btn));
            typeAViewHolder.viewMarginBottom.setVisibility(View.VISIBLE);
        } else {
            typeAViewHolder.viewMarginBottom.setVisibility(View.GONE);
        }
    }

    /**
     * Does the same section styling as setTypeAView for face rows. The first row also carries the
     * edit icon and the select-all bar, and the section tag is stored on the views that the click
     * handlers read.
     */
    private void setTypeBView(int position, int startPosition, int endPosition, boolean isShowEdit, TypeBViewHolder typeBViewHolder, int tag) {
        if (position == startPosition) {
            int position2 = getTag(position);
            // While this section is being edited, the select-all bar takes the title's place. The
            // title is set INVISIBLE rather than GONE, so its space in the row is kept.
            if (isEdit && position2 == editTag) {
                typeBViewHolder.llSelectAll.setVisibility(View.VISIBLE);
                typeBViewHolder.rlWhiteTitle.setVisibility(View.INVISIBLE);
            } else {
                typeBViewHolder.llSelectAll.setVisibility(View.GONE);
                typeBViewHolder.rlWhiteTitle.setVisibility(View.VISIBLE);
            }
            String sonName = "";
            switch (tag) {
                case TYPE_A:
                    sonName = ((CCTVControlSetNodeActivity) context).whiteTitle;
                    if (TextUtils.isEmpty(sonName)) {
                        sonName = context.getResources().getString(R.string.white_name);
                    }
                    break;
                case TYPE_B:
                    sonName = ((CCTVControlSetNodeActivity) context).blackTitle;
                    if (TextUtils.isEmpty(sonName)) {
                        sonName = context.getResources().getString(R.string.black_name);
                    }
                    break;
                case 3:
                    sonName = ((CCTVControlSetNodeActivity) context).visitorTitle;
                    if (TextUtils.isEmpty(sonName)) {
                        sonName = context.getResources().getString(R.string.visitor);
                    }
                    break;
            }
            typeBViewHolder.tvWhiteTitle.setText(sonName);
            typeBViewHolder.view.setBackground(context.getDrawable(R.drawable.bg_ptz_popup_window));
            // The edit icon appears only when the activity allows editing this section and no
            // section is being edited.
            if (isShowEdit) {
                if (isEdit) {
                    typeBViewHolder.ivEdit.setVisibility(View.GONE);
                } else {
                    typeBViewHolder.ivEdit.setVisibility(View.VISIBLE);
                }
                // These tags feed the edit and select-all handlers. They are written only when
                // editing is allowed, so a recycled holder can keep an older tag otherwise.
                typeBViewHolder.ivEdit.setTag(tag);
                typeBViewHolder.tvAll.setTag(tag);
            } else {
                typeBViewHolder.ivEdit.setVisibility(View.GONE);
            }
        } else {
            typeBViewHolder.rlWhiteTitle.setVisibility(View.GONE);
            typeBViewHolder.ivEdit.setVisibility(View.GONE);
            typeBViewHolder.llSelectAll.setVisibility(View.GONE);
        }
        // As with name rows, the end check runs last, so a single-row section ends up with the
        // closing background.
        if (position == endPosition) {
            typeBViewHolder.view.setBackground(context.getDrawable(R.drawable.link_single_btn));
            typeBViewHolder.viewMarginBottom.setVisibility(View.VISIBLE);
        } else {
            typeBViewHolder.viewMarginBottom.setVisibility(View.GONE);
        }

        // Every face row's root view is tagged with its section, whether or not it starts the
        // section.
        typeBViewHolder.view.setTag(tag);
    }

    /**
     * One extra slot for the header. A null list still shows the header alone.
     */
    @Override
    public int getItemCount() {
        return list == null ? 1 : list.size() + 1;
    }

    /**
     * Takes a list index directly, with no header offset, unlike the adapter positions used in
     * binding.
     */
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Each int callback receives the list index of the row, which is the adapter position minus
     * one. onEdit reports entering (true) or leaving (false) edit mode.
     */
    public interface OnItemClickListener {
        void onClick(int tag);

        void onSend(int tag);

        void onRefresh(int tag);

        void onEdit(boolean isEdit);
    }

    /**
     * Holds the views of a name row: the section title area, the name and count, and the bottom
     * margin and divider toggled per section.
     */
    class TypeAViewHolder extends RecyclerView.ViewHolder {
        private CheckBox cbSelect;
        private TextView tvName;
        private TextView tvNum;
        private ImageView ivGoTo;
        private View view;
        private RelativeLayout rlWhiteTitle;
        private TextView tvWhiteTitle;
        private View viewMarginBottom;
        private View viewLineBottom;

        public TypeAViewHolder(View itemView) {
            super(itemView);
            view = itemView.findViewById(R.id.view);
            //选择复选框
            cbSelect = (CheckBox) itemView.findViewById(R.id.cb_select);
            //名字
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            //下一页图标
            ivGoTo = (ImageView) itemView.findViewById(R.id.iv_go_to);
            //数量
            tvNum = (TextView) itemView.findViewById(R.id.tv_num);
            //白名单
            rlWhiteTitle = (RelativeLayout) itemView.findViewById(R.id.rl_white_title);
            //白名单名称
            tvWhiteTitle = (TextView) itemView.findViewById(R.id.tv_white_title);
            //底部空白
            viewMarginBottom = itemView.findViewById(R.id.view_margin_bottom);
            //底部分割线
            viewLineBottom = itemView.findViewById(R.id.view_line_bottom);
        }
    }

    /**
     * Holds the views of a face row: the image, name, distribution status, send and refresh
     * actions, and the edit and select-all controls shown at a section's first row.
     */
    class TypeBViewHolder extends RecyclerView.ViewHolder {
        private CheckBox cbSelect;
        private TextView tvSend;
        private TextView tvStatus;
        private ImageView ivFace;
        private TextView tvName;
        private ImageView ivGoTo;
        private ImageView ivRefresh;
        private View view;
        private RelativeLayout rlWhiteTitle;
        private TextView tvWhiteTitle;
        private ImageView ivEdit;
        private LinearLayout llStatus;
        private View viewMarginBottom;
        private RelativeLayout llSelectAll;
        private TextView tvAll;
        private TextView tvCancel;

        public TypeBViewHolder(View itemView) {
            super(itemView);
            view = itemView.findViewById(R.id.view);
            //选择复选框
            cbSelect = (CheckBox) itemView.findViewById(R.id.cb_select);
            //下发
            tvSend = (TextView) itemView.findViewById(R.id.tv_send);
            //状态
            tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
            //人脸图标
            ivFace = (ImageView) itemView.findViewById(R.id.iv_face);
            //人员名字
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            //下一页图标
            ivGoTo = (ImageView) itemView.findViewById(R.id.iv_go_to);
            //状态
            llStatus = (LinearLayout) itemView.findViewById(R.id.ll_status);
            //刷新
            ivRefresh = (ImageView) itemView.findViewById(R.id.iv_refresh);
            //白名单
            rlWhiteTitle = (RelativeLayout) itemView.findViewById(R.id.rl_white_title);
            //白名单名称
            tvWhiteTitle = (TextView) itemView.findViewById(R.id.tv_white_title);
            //编辑
            ivEdit = (ImageView) itemView.findViewById(R.id.iv_edit);
            //全选
            llSelectAll = (RelativeLayout) itemView.findViewById(R.id.ll_select_all);
            //全选
            tvAll = (TextView) itemView.findViewById(R.id.tv_all);
            //取消
            tvCancel = (TextView) itemView.findViewById(R.id.tv_cancel);
            //底部空白
            viewMarginBottom = itemView.findViewById(R.id.view_margin_bottom);
        }
    }

    /**
     * Holds the header's single text view, filled with the activity's control type.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView tvControlType;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            //控制类型
            tvControlType = (TextView) itemView.findViewById(R.id.tv_control_type);
        }
    }
}
