/*
 * Backs an expandable weekly PIR schedule list in which each group is one entry of the
 * schedule-info list, with a week name and an mBitmap list of ints, and each child row shows six
 * checkboxes for bits 0 to 5 of one of those ints. Rows are drawn from the schedule-info list, but
 * edits are written as bits into the per-day detect-time values of the shared ECPIRInfoParam,
 * where group positions 0 to 6 map to the Sun through Sat accessors. Each edit is then reported
 * through AdapterUpDateDataListener.onUpdate. A group header also has a select-all row, which
 * toggles its checkbox and hands the action to PirAdapterOnClickListener, and a copy-to row, which
 * opens a bottom dialog that copies one day's value onto the days the user picks. The adapter
 * never writes the schedule-info list, so the bits on screen change only when that list is changed
 * outside the adapter.
 */
package com.velleno.p6slite.linkwill.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.linkwill.model.ECPIRInfoParam;
import com.velleno.p6slite.linkwill.model.PIRScheduleInfo;
import com.velleno.p6slite.linkwill.model.TimeDataBean;
import com.velleno.p6slite.linkwill.widget.LinkBottomDialogView;

import java.util.ArrayList;
import java.util.List;

public class PIRScheduleAdapter extends BaseExpandableListAdapter {

    private static final String TAG = "IndicatorExpandableList";

    /**
     * Indicator image for each group position. It is recorded on every getGroupView call so that
     * setIndicatorState can reach it, and an entry is replaced when a recycled header is bound to
     * that position.
     */
    private SparseArray<ImageView> mIndicators;

    /**
     * Value passed as the tag argument of onClickCbSelectAll when a select-all row is tapped.
     */
    public static final int TAG_SELECTALL = 0;
    public static final int TAG_COPYTO = 1;

    /**
     * Shared per-day detection values. Bit checkbox clicks and the copy-to dialog change this
     * object in place, and the same object is handed to onUpdate after each change.
     */
    private ECPIRInfoParam mPIRInfoParam;
    private Context mContext;
    /**
     * One entry per group. Each entry's mBitmap gives the child count and the bits shown in that
     * group's child rows.
     */
    private List<PIRScheduleInfo> mPIRScheduleInfo;
    private PirAdapterOnClickListener SelectListener;
    /**
     * Checkbox captions indexed by child position, six captions per entry. An empty list leaves
     * the captions as they were inflated.
     */
    private ArrayList<TimeDataBean> mDateString;
    private AdapterUpDateDataListener mAdapterUpDateDataListener;

    /**
     * Receives taps on a group's select-all row after the checkbox has been toggled. v is the
     * tapped row, view is the checkbox (its tag is the group position) and tag is TAG_SELECTALL.
     */
    public interface PirAdapterOnClickListener {
        void onClickCbSelectAll(View v, View view, int tag);
    }

    /**
     * With no listener set, a tap on the select-all row does nothing, and the checkbox is not
     * toggled either.
     */
    public void setPirAdapterOnClick(PirAdapterOnClickListener mSelectListener) {
        this.SelectListener = mSelectListener;
    }

    /**
     * Called with the shared ECPIRInfoParam after each bit toggle and after the copy-to dialog is
     * confirmed.
     */
    public interface AdapterUpDateDataListener {
        void onUpdate(ECPIRInfoParam mECPIRInfoParam);
    }

    public void setAdapterUpDateDataListener(AdapterUpDateDataListener AdapterUpDateDataListener) {
        mAdapterUpDateDataListener = AdapterUpDateDataListener;
    }

    /**
     * Keeps references to the caller's lists and parameter object, so changes the caller makes to
     * them show on the next redraw. No views are created here.
     */
    public PIRScheduleAdapter(Context context,
                              List<PIRScheduleInfo> scheduleInfo,
                              ArrayList<TimeDataBean> DateString,
                              ECPIRInfoParam PIRInfoParam) {
        mContext = context;
        mPIRScheduleInfo = scheduleInfo;
        mIndicators = new SparseArray<>();
        mDateString = DateString;
        mPIRInfoParam = PIRInfoParam;
    }

    /**
     * Precondition: getGroupView must already have run for groupPosition. Otherwise mIndicators
     * has no entry for it, and get returns null before setImageResource is called.
     */
    public void setIndicatorState(int groupPosition, boolean isExpanded) {
        if (isExpanded) {
            mIndicators.get(groupPosition).setImageResource(R.drawable.ic_pir_schedule_expanded);
        } else {
            mIndicators.get(groupPosition).setImageResource(R.drawable.ic_pir_schedule_collapsed);
        }
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getGroupCount() {
        return mPIRScheduleInfo.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null bitmap means a group with no child rows, not an error.
        if (mPIRScheduleInfo.get(groupPosition).mBitmap == null) {
            return 0;
        } else {
            return mPIRScheduleInfo.get(groupPosition).mBitmap.size();
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mPIRScheduleInfo.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // There is no null check here. The list only asks for child positions below
        // getChildrenCount, and that count is 0 when the bitmap is null.
        return mPIRScheduleInfo.get(groupPosition).mBitmap.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups. BaseExpandableListAdapter combines each one with the
        // group id to form a list-wide id.
        return childPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The holder is final so that the click listeners below reach the same checkbox that this
        // binding sets up.
        final GroupViewHolder groupViewHolder;
        // Child views are inflated and cached once per header view. A recycled header takes its
        // holder back from the view tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pir_schedule_parent_view, parent, false);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.tvWeekName = (TextView) convertView.findViewById(R.id.tv_pir_schedule_parent_view_week_name);
            groupViewHolder.ivIndicator = (ImageView) convertView.findViewById(R.id.iv_indicator);
            groupViewHolder.layoutSelectAll = (LinearLayout) convertView.findViewById(R.id.layout_pir_schedule_parent_view_select_all);
            groupViewHolder.cbSelectAll = (CheckBox) convertView.findViewById(R.id.cb_pir_schedule_parent_view_select_all);
            groupViewHolder.tvCopyTo = (LinearLayout) convertView.findViewById(R.id.tv_pir_schedule_parent_view_copy_to);
            groupViewHolder.divider1 = convertView.findViewById(R.id.layout_pir_schedule_parent_view_divider1);
            groupViewHolder.divider2 = convertView.findViewById(R.id.layout_pir_schedule_parent_view_divider2);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        // Tags are reset on every bind because a recycled header may now stand for a different
        // group. The copy-to handler reads its position back from this tag.
        groupViewHolder.cbSelectAll.setTag(groupPosition);
        groupViewHolder.layoutSelectAll.setTag(groupPosition);
        groupViewHolder.tvCopyTo.setTag(groupPosition);

        groupViewHolder.tvWeekName.setText(mPIRScheduleInfo.get(groupPosition).mWeekNameStringId);

        // The indicator must be registered here first, because setIndicatorState looks it up by
        // position.
        mIndicators.put(groupPosition, groupViewHolder.ivIndicator);
        setIndicatorState(groupPosition, isExpanded);

        // 0x3F has the low six bits set, one for each checkbox in a child row. The header shows as
        // all selected only when every one of the first four bitmap entries has all six boxes on;
        // for example 0x3F, 0x3F, 0x3F, 0x1F leaves it unchecked. This needs mBitmap to be
        // non-null with at least four entries.
        if (((mPIRScheduleInfo.get(groupPosition).mBitmap.get(0) & 0x3F) == 0x3F)
                && ((mPIRScheduleInfo.get(groupPosition).mBitmap.get(1) & 0x3F) == 0x3F)
                && ((mPIRScheduleInfo.get(groupPosition).mBitmap.get(2) & 0x3F) == 0x3F)
                && ((mPIRScheduleInfo.get(groupPosition).mBitmap.get(3) & 0x3F) == 0x3F)) {
            groupViewHolder.cbSelectAll.setChecked(true);

        } else {
            groupViewHolder.cbSelectAll.setChecked(false);
        }
        // A new listener is made on each bind and captures this holder. The checkbox is toggled
        // before the callback so the callback sees the new state. Nothing in this adapter changes
        // the bits for select-all.
        groupViewHolder.layoutSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SelectListener != null) {
                    if (groupViewHolder.cbSelectAll.isChecked()) {
                        groupViewHolder.cbSelectAll.setChecked(false);
                    } else {
                        groupViewHolder.cbSelectAll.setChecked(true);
                    }
                    SelectListener.onClickCbSelectAll(v, groupViewHolder.cbSelectAll, TAG_SELECTALL);
                }
            }
        });

        groupViewHolder.tvCopyTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The source day, read from the tag set during binding. Its value is the one that
                // gets copied.
                final int layoutGroupPos = (int) v.getTag();
                final LinkBottomDialogView layout;
                // A fresh dialog is built on each tap. Its views belong only to this dialog, and
                // the listeners below capture them.
                layout = new LinkBottomDialogView(mContext, R.layout.pir_schedule_copy_to_dlg, false);
                layout.show();

                TextView tvCancel = (TextView) layout.findViewById(R.id.tx_link_pir_time_cancel);
                TextView tvOk = (TextView) layout.findViewById(R.id.tx_link_pir_time_ok);

                final CheckBox cbCopyToAll = (CheckBox) layout.findViewById(R.id.cb_pir_schedule_copyto_all);
                final CheckBox cbCopyToSun = (CheckBox) layout.findViewById(R.id.cb_pir_schedule_copyto_sun);
                final CheckBox cbCopyToMon = (CheckBox) layout.findViewById(R.id.cb_pir_schedule_copyto_mon);
                final CheckBox cbCopyToTue = (CheckBox) layout.findViewById(R.id.cb_pir_schedule_copyto_tue);
                final CheckBox cbCopyToWed = (CheckBox) layout.findViewById(R.id.cb_pir_schedule_copyto_wed);
                final CheckBox cbCopyToThu = (CheckBox) layout.findViewById(R.id.cb_pir_schedule_copyto_thu);
                final CheckBox cbCopyToFri = (CheckBox) layout.findViewById(R.id.cb_pir_schedule_copyto_fri);
                final CheckBox cbCopyToSat = (CheckBox) layout.findViewById(R.id.cb_pir_schedule_copyto_sat);

                TextView tvCopyToSun = (TextView) layout.findViewById(R.id.tv_pir_schedule_copyto_sun);
                TextView tvCopyToMon = (TextView) layout.findViewById(R.id.tv_pir_schedule_copyto_mon);
                TextView tvCopyToTue = (TextView) layout.findViewById(R.id.tv_pir_schedule_copyto_tue);
                TextView tvCopyToWed = (TextView) layout.findViewById(R.id.tv_pir_schedule_copyto_wed);
                TextView tvCopyToThu = (TextView) layout.findViewById(R.id.tv_pir_schedule_copyto_thu);
                TextView tvCopyToFri = (TextView) layout.findViewById(R.id.tv_pir_schedule_copyto_fri);
                TextView tvCopyToSat = (TextView) layout.findViewById(R.id.tv_pir_schedule_copyto_sat);

                // Cancel closes the dialog without touching mPIRInfoParam.
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        layout.dismiss();
                    }
                });

                // One listener is shared by all eight dialog rows. Each row's tag says which
                // checkbox the row controls and which day is the source.
                final View.OnClickListener copyToItemClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox mCheckBox = ((PIRScheduleCopyToItemClickInfo) v.getTag()).mCheckBox;
                        int mGroupPos = ((PIRScheduleCopyToItemClickInfo) v.getTag()).mGroupPos;

                        // The source day is re-checked first so that it stays selected through any
                        // toggle below.
                        if (mGroupPos == 0) {
                            cbCopyToSun.setChecked(true);
                        } else if (mGroupPos == 1) {
                            cbCopyToMon.setChecked(true);
                        } else if (mGroupPos == 2) {
                            cbCopyToTue.setChecked(true);
                        } else if (mGroupPos == 3) {
                            cbCopyToWed.setChecked(true);
                        } else if (mGroupPos == 4) {
                            cbCopyToThu.setChecked(true);
                        } else if (mGroupPos == 5) {
                            cbCopyToFri.setChecked(true);
                        } else if (mGroupPos == 6) {
                            cbCopyToSat.setChecked(true);
                        }

                        // Tapping the all row sets every day except the source to the opposite of
                        // the all box's current state, and the source stays checked. For example,
                        // with Tue as source and all unchecked, one tap checks all seven days and
                        // the all box; a second tap leaves only Tue checked.
                        if (mCheckBox == cbCopyToAll) {
                            if (mCheckBox.isChecked()) {
                                cbCopyToAll.setChecked(false);
                                if (mGroupPos != 0) {
                                    cbCopyToSun.setChecked(false);
                                }
                                if (mGroupPos != 1) {
                                    cbCopyToMon.setChecked(false);
                                }
                                if (mGroupPos != 2) {
                                    cbCopyToTue.setChecked(false);
                                }
                                if (mGroupPos != 3) {
                                    cbCopyToWed.setChecked(false);
                                }
                                if (mGroupPos != 4) {
                                    cbCopyToThu.setChecked(false);
                                }
                                if (mGroupPos != 5) {
                                    cbCopyToFri.setChecked(false);
                                }
                                if (mGroupPos != 6) {
                                    cbCopyToSat.setChecked(false);
                                }

                            } else {
                                cbCopyToAll.setChecked(true);
                                if (mGroupPos != 0) {
                                    cbCopyToSun.setChecked(true);
                                }
                                if (mGroupPos != 1) {
                                    cbCopyToMon.setChecked(true);
                                }
                                if (mGroupPos != 2) {
                                    cbCopyToTue.setChecked(true);
                                }
                                if (mGroupPos != 3) {
                                    cbCopyToWed.setChecked(true);
                                }
                                if (mGroupPos != 4) {
                                    cbCopyToThu.setChecked(true);
                                }
                                if (mGroupPos != 5) {
                                    cbCopyToFri.setChecked(true);
                                }
                                if (mGroupPos != 6) {
                                    cbCopyToSat.setChecked(true);
                                }
                            }
                        } else {
                            // Tapping a single day just toggles it. The source row never reaches
                            // this branch because its row is disabled below.
                            if (mCheckBox.isChecked()) {
                                mCheckBox.setChecked(false);
                            } else {
                                mCheckBox.setChecked(true);
                            }
                        }
                        // The all box is recomputed from the seven days. Checking the last missing
                        // day by hand therefore also checks all, and unchecking any day clears it.
                        if (cbCopyToSun.isChecked()
                                && cbCopyToMon.isChecked()
                                && cbCopyToTue.isChecked()
                                && cbCopyToWed.isChecked()
                                && cbCopyToThu.isChecked()
                                && cbCopyToFri.isChecked()
                                && cbCopyToSat.isChecked()) {
                            cbCopyToAll.setChecked(true);
                        } else {
                            cbCopyToAll.setChecked(false);
                        }
                    }
                };

                RelativeLayout layoutCopyToAll = (RelativeLayout) layout.findViewById(R.id.layout_pir_schedule_copyto_all);
                RelativeLayout layoutCopyToSun = (RelativeLayout) layout.findViewById(R.id.layout_pir_schedule_copyto_sun);
                RelativeLayout layoutCopyToMon = (RelativeLayout) layout.findViewById(R.id.layout_pir_schedule_copyto_mon);
                RelativeLayout layoutCopyToTue = (RelativeLayout) layout.findViewById(R.id.layout_pir_schedule_copyto_tue);
                RelativeLayout layoutCopyToWed = (RelativeLayout) layout.findViewById(R.id.layout_pir_schedule_copyto_wed);
                RelativeLayout layoutCopyToThu = (RelativeLayout) layout.findViewById(R.id.layout_pir_schedule_copyto_thu);
                RelativeLayout layoutCopyToFri = (RelativeLayout) layout.findViewById(R.id.layout_pir_schedule_copyto_fri);
                RelativeLayout layoutCopyToSat = (RelativeLayout) layout.findViewById(R.id.layout_pir_schedule_copyto_sat);

                // Each row carries its own checkbox and the source position, which the shared
                // listener reads back from the tag.
                layoutCopyToAll.setTag(new PIRScheduleCopyToItemClickInfo(cbCopyToAll, groupPosition));
                layoutCopyToSun.setTag(new PIRScheduleCopyToItemClickInfo(cbCopyToSun, groupPosition));
                layoutCopyToMon.setTag(new PIRScheduleCopyToItemClickInfo(cbCopyToMon, groupPosition));
                layoutCopyToTue.setTag(new PIRScheduleCopyToItemClickInfo(cbCopyToTue, groupPosition));
                layoutCopyToWed.setTag(new PIRScheduleCopyToItemClickInfo(cbCopyToWed, groupPosition));
                layoutCopyToThu.setTag(new PIRScheduleCopyToItemClickInfo(cbCopyToThu, groupPosition));
                layoutCopyToFri.setTag(new PIRScheduleCopyToItemClickInfo(cbCopyToFri, groupPosition));
                layoutCopyToSat.setTag(new PIRScheduleCopyToItemClickInfo(cbCopyToSat, groupPosition));

                layoutCopyToAll.setOnClickListener(copyToItemClickListener);
                layoutCopyToSun.setOnClickListener(copyToItemClickListener);
                layoutCopyToMon.setOnClickListener(copyToItemClickListener);
                layoutCopyToTue.setOnClickListener(copyToItemClickListener);
                layoutCopyToWed.setOnClickListener(copyToItemClickListener);
                layoutCopyToThu.setOnClickListener(copyToItemClickListener);
                layoutCopyToFri.setOnClickListener(copyToItemClickListener);
                layoutCopyToSat.setOnClickListener(copyToItemClickListener);

                // The source day is locked: its row no longer takes taps, its box starts checked,
                // and it gets the selected background.
                if (layoutGroupPos == 0) {
                    layoutCopyToSun.setEnabled(false);
                    cbCopyToSun.setChecked(true);
                    cbCopyToSun.setBackgroundResource(R.drawable.time_select);
                } else if (layoutGroupPos == 1) {
                    layoutCopyToMon.setEnabled(false);
                    cbCopyToMon.setChecked(true);
                    cbCopyToMon.setBackgroundResource(R.drawable.time_select);
                } else if (layoutGroupPos == 2) {
                    layoutCopyToTue.setEnabled(false);
                    cbCopyToTue.setChecked(true);
                    cbCopyToTue.setBackgroundResource(R.drawable.time_select);
                } else if (layoutGroupPos == 3) {
                    layoutCopyToWed.setEnabled(false);
                    cbCopyToWed.setChecked(true);
                    cbCopyToWed.setBackgroundResource(R.drawable.time_select);
                } else if (layoutGroupPos == 4) {
                    layoutCopyToThu.setEnabled(false);
                    cbCopyToThu.setChecked(true);
                    cbCopyToThu.setBackgroundResource(R.drawable.time_select);
                } else if (layoutGroupPos == 5) {
                    layoutCopyToFri.setEnabled(false);
                    cbCopyToFri.setChecked(true);
                    cbCopyToFri.setBackgroundResource(R.drawable.time_select);
                } else if (layoutGroupPos == 6) {
                    layoutCopyToSat.setEnabled(false);
                    cbCopyToSat.setChecked(true);
                    cbCopyToSat.setBackgroundResource(R.drawable.time_select);
                }
                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The source day's value is read before any setter runs, so writing to
                        // other days cannot change what is copied. A position outside 0 to 6 falls
                        // back to 0.
                        final int tmp;
                        if (layoutGroupPos == 0) {
                            tmp = mPIRInfoParam.getDetectTimeSun();
                        } else if (layoutGroupPos == 1) {
                            tmp = mPIRInfoParam.getDetectTimeMon();
                        } else if (layoutGroupPos == 2) {
                            tmp = mPIRInfoParam.getDetectTimeTue();
                        } else if (layoutGroupPos == 3) {
                            tmp = mPIRInfoParam.getDetectTimeWed();
                        } else if (layoutGroupPos == 4) {
                            tmp = mPIRInfoParam.getDetectTimeThu();
                        } else if (layoutGroupPos == 5) {
                            tmp = mPIRInfoParam.getDetectTimeFri();
                        } else if (layoutGroupPos == 6) {
                            tmp = mPIRInfoParam.getDetectTimeSat();
                        } else {
                            tmp = 0;
                        }

                        // Every checked day receives the value, including the source, which is
                        // rewritten with the same value.
                        if (cbCopyToSun.isChecked()) {
                            mPIRInfoParam.setDetectTimeSun(tmp);
                        }
                        if (cbCopyToMon.isChecked()) {
                            mPIRInfoParam.setDetectTimeMon(tmp);
                        }
                        if (cbCopyToTue.isChecked()) {
                            mPIRInfoParam.setDetectTimeTue(tmp);
                        }
                        if (cbCopyToWed.isChecked()) {
                            mPIRInfoParam.setDetectTimeWed(tmp);
                        }
                        if (cbCopyToThu.isChecked()) {
                            mPIRInfoParam.setDetectTimeThu(tmp);
                        }
                        if (cbCopyToFri.isChecked()) {
                            mPIRInfoParam.setDetectTimeFri(tmp);
                        }
                        if (cbCopyToSat.isChecked()) {
                            mPIRInfoParam.setDetectTimeSat(tmp);
                        }

                        // The change is reported once, after all days have been written, and then
                        // the dialog closes.
                        if (mAdapterUpDateDataListener != null) {
                            mAdapterUpDateDataListener.onUpdate(mPIRInfoParam);
                        }
                        layout.dismiss();
                    }
                });
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildViewHolder childViewHolder;
        // The time label and the six checkboxes are inflated and cached once per child view, and
        // reused when the view is recycled.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pir_schedule_child_view, parent, false);
            childViewHolder = new ChildViewHolder();
            childViewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_pir_schedule_child_view_time);

            childViewHolder.cbBmp[0] = (CheckBox) convertView.findViewById(R.id.cb_pir_schedule_child_view_1);
            childViewHolder.cbBmp[1] = (CheckBox) convertView.findViewById(R.id.cb_pir_schedule_child_view_2);
            childViewHolder.cbBmp[2] = (CheckBox) convertView.findViewById(R.id.cb_pir_schedule_child_view_3);
            childViewHolder.cbBmp[3] = (CheckBox) convertView.findViewById(R.id.cb_pir_schedule_child_view_4);
            childViewHolder.cbBmp[4] = (CheckBox) convertView.findViewById(R.id.cb_pir_schedule_child_view_5);
            childViewHolder.cbBmp[5] = (CheckBox) convertView.findViewById(R.id.cb_pir_schedule_child_view_6);

            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        // Child rows 0 to 3 cover the day in four six-hour blocks. Higher positions get no label
        // here.
        if (childPosition == 0) {
            childViewHolder.tvTime.setText("00:00~05:59");
        } else if (childPosition == 1) {
            childViewHolder.tvTime.setText("06:00~11:59");
        } else if (childPosition == 2) {
            childViewHolder.tvTime.setText("12:00~17:59");
        } else if (childPosition == 3) {
            childViewHolder.tvTime.setText("18:00~23:59");
        }

        // Captions come from mDateString at the same child index. When that list is not empty, it
        // needs at least childPosition + 1 entries.
        if (childPosition <= 3) {
            if (mDateString.size() > 0) {
                childViewHolder.cbBmp[0].setText(mDateString.get(childPosition).getmTimeOne());
                childViewHolder.cbBmp[1].setText(mDateString.get(childPosition).getmTimeTwo());
                childViewHolder.cbBmp[2].setText(mDateString.get(childPosition).getmTimeThree());
                childViewHolder.cbBmp[3].setText(mDateString.get(childPosition).getmTimeFour());
                childViewHolder.cbBmp[4].setText(mDateString.get(childPosition).getmTimeFive());
                childViewHolder.cbBmp[5].setText(mDateString.get(childPosition).getmTimeSix());
            }
        }

        // Each checkbox records its group, child and box index so that the shared click listener
        // can find the bit to change. The tags are rebuilt on each bind because rows are recycled.
        childViewHolder.cbBmp[0].setTag(new CbBmpPosInfo(groupPosition, childPosition, 0));
        childViewHolder.cbBmp[1].setTag(new CbBmpPosInfo(groupPosition, childPosition, 1));
        childViewHolder.cbBmp[2].setTag(new CbBmpPosInfo(groupPosition, childPosition, 2));
        childViewHolder.cbBmp[3].setTag(new CbBmpPosInfo(groupPosition, childPosition, 3));
        childViewHolder.cbBmp[4].setTag(new CbBmpPosInfo(groupPosition, childPosition, 4));
        childViewHolder.cbBmp[5].setTag(new CbBmpPosInfo(groupPosition, childPosition, 5));

        // Bit i of this child's bitmap value sets the state of box i. For example, 0x05 checks
        // boxes 0 and 2 and clears the other four.
        int tmp = mPIRScheduleInfo.get(groupPosition).mBitmap.get(childPosition);
        for (int i = 0; i < 6; i++) {
            childViewHolder.cbBmp[i].setChecked(((1 << i) & tmp) != 0);
            childViewHolder.cbBmp[i].setOnClickListener(mOnCbBmpClickedListener);
        }
        return convertView;
    }

    /**
     * One listener serves every bit checkbox. A CheckBox toggles before onClick runs, so isChecked
     * already holds the new state.
     */
    private View.OnClickListener mOnCbBmpClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isCbChecked = ((CheckBox) v).isChecked();
            int groupPos = ((CbBmpPosInfo) v.getTag()).mGroupPos;
            // Each child row owns six consecutive bits of the day's value, so the bit index is
            // childPos * 6 + bmpPos. For example, child 2, box 4 gives index 16 and mask 0x10000,
            // and the four labelled rows span bits 0 to 23.
            int cbBmpPos = 1 << (((CbBmpPosInfo) v.getTag()).mChildPos * 6 + ((CbBmpPosInfo) v.getTag()).mBmpPos);
            // Groups 0 to 6 select the Sun to Sat value. Checking ORs the mask in, and unchecking
            // clears it with AND NOT, so the other bits keep their values.
            if (groupPos == 0) {
                if (isCbChecked) {
                    mPIRInfoParam.setDetectTimeSun(mPIRInfoParam.getDetectTimeSun() | cbBmpPos);
                } else {
                    mPIRInfoParam.setDetectTimeSun(mPIRInfoParam.getDetectTimeSun() & (~cbBmpPos));
                }
            } else if (groupPos == 1) {
                if (isCbChecked) {
                    mPIRInfoParam.setDetectTimeMon(mPIRInfoParam.getDetectTimeMon() | cbBmpPos);
                } else {
                    mPIRInfoParam.setDetectTimeMon(mPIRInfoParam.getDetectTimeMon() & (~cbBmpPos));
                }
            } else if (groupPos == 2) {
                if (isCbChecked) {
                    mPIRInfoParam.setDetectTimeTue(mPIRInfoParam.getDetectTimeTue() | cbBmpPos);
                } else {
                    mPIRInfoParam.setDetectTimeTue(mPIRInfoParam.getDetectTimeTue() & (~cbBmpPos));
                }
            } else if (groupPos == 3) {
                if (isCbChecked) {
                    mPIRInfoParam.setDetectTimeWed(mPIRInfoParam.getDetectTimeWed() | cbBmpPos);
                } else {
                    mPIRInfoParam.setDetectTimeWed(mPIRInfoParam.getDetectTimeWed() & (~cbBmpPos));
                }
            } else if (groupPos == 4) {
                if (isCbChecked) {
                    mPIRInfoParam.setDetectTimeThu(mPIRInfoParam.getDetectTimeThu() | cbBmpPos);
                } else {
                    mPIRInfoParam.setDetectTimeThu(mPIRInfoParam.getDetectTimeThu() & (~cbBmpPos));
                }
            } else if (groupPos == 5) {
                if (isCbChecked) {
                    mPIRInfoParam.setDetectTimeFri(mPIRInfoParam.getDetectTimeFri() | cbBmpPos);
                } else {
                    mPIRInfoParam.setDetectTimeFri(mPIRInfoParam.getDetectTimeFri() & (~cbBmpPos));
                }
            } else if (groupPos == 6) {
                if (isCbChecked) {
                    mPIRInfoParam.setDetectTimeSat(mPIRInfoParam.getDetectTimeSat() | cbBmpPos);
                } else {
                    mPIRInfoParam.setDetectTimeSat(mPIRInfoParam.getDetectTimeSat() & (~cbBmpPos));
                }
            }
            // The change is reported after each single bit. mPIRScheduleInfo is not touched here,
            // so the rows show new bits only when the caller updates that list.
            if (mAdapterUpDateDataListener != null) {
                mAdapterUpDateDataListener.onUpdate(mPIRInfoParam);
            }
        }
    };

    /**
     * Caches a header's views and is stored as the header view's tag.
     */
    private class GroupViewHolder {
        TextView tvWeekName;
        ImageView ivIndicator;
        LinearLayout layoutSelectAll;
        CheckBox cbSelectAll;
        LinearLayout tvCopyTo;
        View divider1;
        View divider2;
    }

    /**
     * Holds six checkboxes, where the array index matches the bit position within the child's
     * value.
     */
    private class ChildViewHolder {
        TextView tvTime;
        CheckBox[] cbBmp = new CheckBox[6];
    }

    /**
     * Position of one bit checkbox: the group (day), the child row and the box index from 0 to 5.
     */
    private class CbBmpPosInfo {
        int mGroupPos;
        int mChildPos;
        int mBmpPos;

        CbBmpPosInfo(int groupPos, int childPos, int bmpPos) {
            mGroupPos = groupPos;
            mChildPos = childPos;
            mBmpPos = bmpPos;
        }
    }

    /**
     * Tag of a copy-to dialog row, holding the checkbox that the row toggles and the source day's
     * position.
     */
    private class PIRScheduleCopyToItemClickInfo {
        CheckBox mCheckBox;
        RelativeLayout mLayout;
        int mGroupPos;

        PIRScheduleCopyToItemClickInfo(CheckBox checkBox, int groupPos) {
            mCheckBox = checkBox;
            mGroupPos = groupPos;
        }
    }
}
