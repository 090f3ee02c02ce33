/*
 * File-browsing header that swaps three child views (by time, by type, by device) inside one
 * container, chosen from a drop-down title. The popup's position becomes the index switchItem uses
 * both for TAGS and for choosing the fragment. The right button toggles an edit mode that is
 * announced by broadcast and cleared on a view switch, a deletion, or a page change in the type
 * view. A receiver registered in initData and removed in onDestroy tracks the item count and
 * whether the left back button shows, and both gate the right button.
 */
package com.velleno.p6slite.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.view.SpinerPopWindowByFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentFileManager extends BaseFragment implements View.OnClickListener {
    private Fragment mLastFragment;
    /**
     * Indexed by position: 0 time, 1 type, 2 device; the same order as the strings in initSpiner,
     * so a popup position maps straight to a tag.
     */
    public static final String[] TAGS = {"FILETIME", "FILETYPE", "DEVICEFRAGMENT"};

    private View mLeftBtn;
    private TextView mRightBtn;
    private TextView mTitle;
    private boolean isEditPhoto = false;        //是否处于编辑状态
    private boolean isRegFilter = false;

    /**
     * Starts at 0 to match the time view added in initData.
     */
    public int mLastPosition = 0;
    private int mPhotosSize = 0;    //当前的'按日期'模式下，图片/设备数量

    private boolean isShow = false; //设备或文件夹列表下返回按钮是否显示

    private RelativeLayout relativeLayout_title;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_buttom_file, container, false);
        mLeftBtn = v.findViewById(R.id.iv_left_back);
        mRightBtn = v.findViewById(R.id.tv_right_back);
        mTitle = v.findViewById(R.id.tv_top_title);
        relativeLayout_title = v.findViewById(R.id.relativeLayout_title);
        return v;
    }

    @Override
    protected void initData() {
        // The left button stays hidden until a device-list broadcast asks for it.
        mLeftBtn.setVisibility(View.GONE);
        mTitle.setText(getString(R.string.order_by_time));       //默认显示时间
        setTextImage_edts(R.drawable.unfold);       //设置显示的图标
        setUpListener();
        // Added under TAGS[0], so a later switchItem(0) finds it by tag and shows it instead of
        // creating another.
        mLastFragment = new FileManagerByTimesFragment();
        FragmentTransaction transaction = ((MainActivity) mActivity).getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame_layout_file, mLastFragment, TAGS[0]);
        transaction.commit();
        regFilter();
        // Popup width comes from a dimension resource and is applied each time the popup opens.
        width = (int) getResources().getDimension(R.dimen.default_120_dip);
        // initSpiner replaces the title listener set in setUpListener with clickListener, so title
        // taps open the popup and never reach onClick.
        initSpiner();
    }

    private void setUpListener() {
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        mTitle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_left_back:
                // Back acts only while the button is shown: it hides the button, sends the
                // title-menu broadcast and clears isShow.
                if (isShow) {
                    mLeftBtn.setVisibility(View.GONE);
                    setTitleMenu();
                    isShow = false;
                }
                break;
            case R.id.tv_right_back:
                // Edit toggling is ignored with no items, and in the device view (position 2)
                // unless the back button is showing.
                if (mPhotosSize == 0) {
                    return;
                }

                if (!isShow && mLastPosition == 2) {
                    return;
                }

                if (isEditPhoto) {
                    isEditPhoto = false;
                    mRightBtn.setText(R.string.edit);
                } else {
                    isEditPhoto = true;
                    mRightBtn.setText(R.string.cancel);
                }
                // The extra carries the new state; receivers must filter on this exact action
                // string.
                Intent intent = new Intent();
                intent.setAction("FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS");
                intent.putExtra("isEditPhoto", isEditPhoto);
                MyApplication.app.sendBroadcast(intent);
                break;
        }
    }

    private static String ONE_PHOTO_DELTED = "FileManagerByTimesFragment_SET_IMAFE_DELETED_SUCCESS";
    private static String GET_IMAGE_TOTAL_SUCCESS = "FileManagerByTimesFragment_GET_IMAFE_TOTAL_SUCCESS";
    private static final String SET_TITLE_BACK_SUCCESS = "FileManagerByDeviceFragment_SET_TITLE_BACK_SUCCESS";
    private static String SET_FILE_EDIT_CHANGE = "FileManagerByTypeFragment_SET_TYPE_CHANGE_SUCCESS";

    public void regFilter() {
        // Set here so onDestroy unregisters only after a registration.
        isRegFilter = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ONE_PHOTO_DELTED);
        filter.addAction(GET_IMAGE_TOTAL_SUCCESS);
        filter.addAction(SET_TITLE_BACK_SUCCESS);
        filter.addAction(SET_FILE_EDIT_CHANGE);
        getActivity().registerReceiver(receiver, filter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A deletion ends edit mode and replaces the count; a missing extra gives 0, which
            // then blocks the edit button.
            if (action.equals(ONE_PHOTO_DELTED)) {
                isEditPhoto = false;
                mRightBtn.setText(R.string.edit);
                mPhotosSize = intent.getIntExtra("mPhotosSize", 0);
            } else if (action.equals(GET_IMAGE_TOTAL_SUCCESS)) {
                mPhotosSize = intent.getIntExtra("mPhotosSize", 0);
            } else if (action.equals(SET_TITLE_BACK_SUCCESS)) {   //设备列表下显示返回按钮
                // A missing extra counts as false and hides the button.
                isShow = intent.getBooleanExtra("isShow", false);
                if (isShow) {
                    mLeftBtn.setVisibility(View.VISIBLE);
                } else {
                    mLeftBtn.setVisibility(View.GONE);
                }
            } else if (action.equals(SET_FILE_EDIT_CHANGE)) {
                isEditPhoto = false;
                mRightBtn.setText(R.string.edit);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag prevents a second unregisterReceiver call, which would throw
        // IllegalArgumentException.
        if (isRegFilter) {
            isRegFilter = false;
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * position indexes TAGS directly, so it must be 0 to 2. Example: the first move from time (0)
     * to type (1) finds no "FILETYPE" fragment, creates one, hides the time view and adds the new
     * one; a later choice of 1 finds it by tag and only shows it.
     */
    public void switchItem(int position) {
        mLastPosition = position;
        Fragment fragment;
        FragmentManager fm = ((MainActivity) mActivity).getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment fragmentByTag = fm.findFragmentByTag(TAGS[position]);
        if (fragmentByTag == null) {
            switch (position) {
                default:
                case 0:
                    fragment = new FileManagerByTimesFragment();
                    break;
                case 1:
                    fragment = new FileManagerByTypeFragment();
                    break;
                case 2:
                    fragment = new FileManagerByDeviceFragment();
                    break;
            }
            if (!fragment.isAdded()) {
                transaction.hide(mLastFragment).add(R.id.content_frame_layout_file, fragment, TAGS[position]).commit();
            }
        } else {
            fragment = fragmentByTag;
            if (fragment.isAdded()) {
                // An existing fragment is shown with commitAllowingStateLoss, while a new one is
                // added with commit.
                transaction.hide(mLastFragment).show(fragment).commitAllowingStateLoss();
            }
        }
        mLastFragment = fragment;
        // Switching views ends edit mode locally, without a broadcast.
        if (isEditPhoto) {
            isEditPhoto = false;
            mRightBtn.setText(R.string.edit);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time this fragment is shown again it resets to the time view; edts_list was filled
        // by initSpiner during initData.
        if (!hidden) {
            switchItem(0);
            mTitle.setText(edts_list.get(0));
        }
    }

    private SpinerPopWindowByFile<String> mSpinerPopWindow_edts;
    private List<String> edts_list;
    private int width;

    private void initSpiner() {
        String[] s = {getString(R.string.order_by_time), getString(R.string.order_by_type), getString(R.string.order_by_device)};
        edts_list = new ArrayList<>(3);
        Collections.addAll(edts_list, s);
        mTitle.setOnClickListener(clickListener);
        mSpinerPopWindow_edts = new SpinerPopWindowByFile<String>(getActivity(), edts_list, itemClickListener_edts);
        mSpinerPopWindow_edts.setOnDismissListener(dismissListener_edts);
    }

    /**
     * Draws the arrow icon at 1.5 times its minimum size, e.g. 16x16 becomes 24x24 (16 + 16/2).
     * Bounds are set first because setCompoundDrawables draws with the bounds as given.
     */
    private void setTextImage_edts(int resId) {
        Drawable drawable = ContextCompat.getDrawable(getActivity(), resId);
        int w = drawable.getMinimumWidth();
        int h = drawable.getMinimumHeight();
        drawable.setBounds(0, 0, w + w / 2, h + h / 2);
        mTitle.setCompoundDrawables(null, null, drawable, null);
    }

    private AdapterView.OnItemClickListener itemClickListener_edts = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mSpinerPopWindow_edts.dismiss();
            // Choosing the current entry only closes the popup.
            if (position == mLastPosition) {
                return;
            }
            mTitle.setText(edts_list.get(position));
            switchItem(position);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.tv_top_title) {
                mSpinerPopWindow_edts.setWidth(width);
                // The y offset is half the gap between the title bar and the title text plus 5 px,
                // e.g. bar 120 and title 60 give 35. The fold icon shows while the popup is open,
                // and dismissListener_edts restores the unfold icon.
                mSpinerPopWindow_edts.showAsDropDown(mTitle, 0, (relativeLayout_title.getHeight() - mTitle.getHeight()) / 2 + 5);
                setTextImage_edts(R.drawable.fold);
            }
        }
    };

    private PopupWindow.OnDismissListener dismissListener_edts = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            setTextImage_edts(R.drawable.unfold);
        }
    };

    /**
     * Static and sent through the application object; only the back button handler calls it.
     */
    private static void setTitleMenu() {
        Intent intent = new Intent();
        intent.setAction("FileManagerByDeviceFragment_SET_TITLE_MENU_SUCCESS");
        MyApplication.app.sendBroadcast(intent);
    }
}
