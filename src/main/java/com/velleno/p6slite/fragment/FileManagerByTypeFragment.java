/*
 * Hosts a two-page ViewPager (page 0 images, page 1 videos) under two tab buttons, and keeps the
 * tab highlight and app-wide broadcasts in step with the visible page. Views are bound in
 * onCreateView, then onActivityCreated wires the tab clicks, builds the adapter and locks the
 * activity to portrait. Tab clicks only move the pager; the icon swap and broadcasts run from
 * onPageSelected, so swipes and clicks take the same path. Each page change broadcasts
 * SET_TYPE_CHANGED and then either the image or the video action through the application object.
 */
package com.velleno.p6slite.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.MainFragmentAdapter;
import com.velleno.p6slite.utils.DoubleClickAble;

import java.util.ArrayList;
import java.util.List;

public class FileManagerByTypeFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Same action string that FragmentFileManager registers as SET_FILE_EDIT_CHANGE, so sending it
     * makes that fragment leave edit mode and reset its right button.
     */
    public static final String SET_TYPE_CHANGED = "FileManagerByTypeFragment_SET_TYPE_CHANGE_SUCCESS";
    public static final String SET_TYPE_CHANGED_TO_IMAGE = "FileManagerByTypeFragment_SET_TYPE_CHANGED_TO_IMAGE";
    public static final String SET_TYPE_CHANGED_TO_VIDEO = "FileManagerByTypeFragment_SET_TYPE_CHANGED_TO_VIDEO";
    protected Activity mActivity;
    private ViewPager viewPager;
    private LinearLayout ll_image, ll_video;

    private ImageView iv_image, iv_video;
    private View v_image_line, v_video_line;

    /**
     * Kept so onHiddenChanged can pass the hidden state to both pages; they are assigned in
     * initViewPager, which runs from onActivityCreated.
     */
    private FileImageFragment imageFragment;
    private FileVideoFragment videoFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        return initView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_file_manager_by_type, container, false);
        viewPager = rootView.findViewById(R.id.viewPager);
        ll_image = rootView.findViewById(R.id.ll_image);
        ll_video = rootView.findViewById(R.id.ll_video);
        iv_image = rootView.findViewById(R.id.iv_imageManager);
        iv_video = rootView.findViewById(R.id.iv_videoManager);
        v_image_line = rootView.findViewById(R.id.v_image_line);
        v_video_line = rootView.findViewById(R.id.v_video_line);
        return rootView;
    }

    protected void initData() {
        ll_image.setOnClickListener(this);
        ll_video.setOnClickListener(this);
        initViewPager();
        // Forces portrait every time the view data is initialised.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    @Override
    public void onClick(View view) {
        // Debounces rapid taps; a rejected click changes nothing.
        if (DoubleClickAble.isFastDoubleClick())
            return;
        // Only moves the pager; the highlight and broadcasts follow through onPageSelected.
        switch (view.getId()) {
            case R.id.ll_image:
                viewPager.setCurrentItem(0);
                break;
            case R.id.ll_video:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    private void initViewPager() {
        // List order fixes the page indices used by onClick, showBtn and onHiddenChanged: 0 is
        // images, 1 is videos.
        List<Fragment> list = new ArrayList<>(2);
        imageFragment = new FileImageFragment();
        videoFragment = new FileVideoFragment();
        list.add(imageFragment);
        list.add(videoFragment);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        MainFragmentAdapter mainAdapter = new MainFragmentAdapter(fm, list);
        viewPager.setAdapter(mainAdapter);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * 顶部图标切换
     */
    private void showBtn(int i) {
        // Any index other than 0 or 1 leaves the tabs unchanged.
        switch (i) {
            case 0:
                showImage();
                break;
            case 1:
                showVideo();
                break;
        }
    }

    private void showImage() {
        imageChangeRed();
        videoChangeGray();
        // The edit-mode reset is sent before the type-specific notice.
        setEditFalse();
        setImageSize();
    }

    private void showVideo() {
        imageChangeGray();
        videoChangeRed();
        setEditFalse();
        setVideoSize();
    }

    /**
     * The selected look is the "2" icon with a colorPrimary underline; the Gray methods restore
     * the plain icon and a white underline.
     */
    void imageChangeRed() {
        iv_image.setBackgroundResource(R.drawable.file_picture2);
        v_image_line.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
    }

    void imageChangeGray() {
        iv_image.setBackgroundResource(R.drawable.file_picture);
        v_image_line.setBackgroundColor(Color.WHITE);
    }

    void videoChangeRed() {
        iv_video.setBackgroundResource(R.drawable.file_playback2);
        v_video_line.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
    }

    void videoChangeGray() {
        iv_video.setBackgroundResource(R.drawable.file_playback);
        v_video_line.setBackgroundColor(Color.WHITE);
    }

    /**
     * Static and sent through the application object, so it can be sent without a live view of
     * this fragment.
     */
    public static void setEditFalse() {      //通知将isEditPhoto设成false
        Intent intent = new Intent();
        intent.setAction(SET_TYPE_CHANGED);
        MyApplication.app.sendBroadcast(intent);
    }

    private static void setImageSize() {
        Intent intent = new Intent();
        intent.setAction(SET_TYPE_CHANGED_TO_IMAGE);
        MyApplication.app.sendBroadcast(intent);
    }

    private static void setVideoSize() {
        Intent intent = new Intent();
        intent.setAction(SET_TYPE_CHANGED_TO_VIDEO);
        MyApplication.app.sendBroadcast(intent);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        showBtn(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // On being shown again the pager returns to images. Moving to page 0 lets onPageSelected
        // send the image broadcasts; when page 0 is already current there is no page change, so
        // only the image-type notice is sent directly, without the edit-mode reset.
        if (!hidden) {
            if (viewPager.getCurrentItem() != 0) {
                viewPager.setCurrentItem(0);
            } else {
                setImageSize();
            }
        }
        // Runs on both hide and show; the two pages expose the flag under different names (isHide
        // on video, isHidden on image).
        videoFragment.isHide = hidden;
        imageFragment.isHidden = hidden;
        super.onHiddenChanged(hidden);
    }
}
