/*
 * Pages through a list of album entries passed in the intent, one AlbumDetailFragment per entry,
 * starting at a given index. pagerPosition follows the selected page and drives both the "n/total"
 * title and the share button. The share button sends the current entry as a video or an image
 * through AlbumDetailActivity's helpers. The current page is written to the saved state, and the
 * locale is reapplied on every resume.
 */
package com.velleno.p6slite.activity.album;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.model.Album;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.view.HackyViewPager;

import java.util.ArrayList;

public class AlbumPagerActivity extends BaseActivity {
    private static final String STATE_POSITION = "STATE_POSITION";
    /**
     * Intent extra keys: EXTRA_IMAGE_INDEX is the zero-based start page and EXTRA_IMAGE_LIST a
     * parcelable ArrayList of Album.
     */
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_LIST = "album";

    private HackyViewPager mPager;
    private int pagerPosition;
    private ArrayList<Album> mList;
    private ImagePagerAdapter mAdapter;

    private Button btnShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the page stored by onSaveInstanceState.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }
    }

    @Override
    protected boolean isSaveInstanceRestart() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.album_detail_pager;
    }

    @Override
    public void setUpView() {
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        mList = getIntent().getParcelableArrayListExtra(EXTRA_IMAGE_LIST);
        btnShare = findViewById(R.id.album_share);
        mPager = findViewById(R.id.album_pager);
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mList);
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps pagerPosition in step with swipes, so share targets the visible page.
                pagerPosition = position;
                setCommonTitle((position+1) + "/" + mList.size());
            }
        });

        mPager.setCurrentItem(pagerPosition);
        // The title is one-based: start index 0 in a list of 5 shows 1/5.
        setCommonTitle((pagerPosition+1) + "/" + mList.size());


        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mList.get(pagerPosition).getImagePath();
                if (mList.get(pagerPosition).isVideo()) {
                    AlbumDetailActivity.shareFile(mList.get(pagerPosition).getVideoUri(), AlbumPagerActivity.this);
                } else {
                    AlbumDetailActivity.shareImage(mList.get(pagerPosition).getImageUri(), AlbumPagerActivity.this);
                }
            }
        });

    }



    @Override
    public void setUpListeners() {

    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pager's own current item rather than pagerPosition.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    /**
     * FragmentStatePagerAdapter keeps only nearby fragments alive and rebuilds the others from
     * saved state. getCount treats a missing list as empty.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ArrayList<Album> fileList;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<Album> fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return AlbumDetailFragment.newInstance(fileList.get(position));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the stored locale each time the screen resumes.
        LocalManageUtil.setLocal(this);
    }
}
