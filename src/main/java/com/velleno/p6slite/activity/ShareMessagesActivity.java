/*
 * Hosts two tabs of sharing messages, a share list and an assignment list, each shown as a
 * fragment in one content frame. The share fragment is placed at setup. Tab taps go through
 * onClick, which recolours the tab titles and calls switchItem to hide the current fragment and
 * show or add the chosen one. mLastPosition and mLastFragment track the visible tab. The incoming
 * ShareInfo list is kept in a public field and returned as the result when leaving by the title
 * back control or the back key.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velleno.p6slite.R;
import com.velleno.p6slite.fragment.AssignmentMessagesFragment;
import com.velleno.p6slite.fragment.ShareMessagesFragment;
import com.velleno.p6slite.model.ShareInfo;

import java.util.ArrayList;

public class ShareMessagesActivity extends BaseActivity implements View.OnClickListener {

    private SharedPreferences session;
    public ArrayList<ShareInfo> shareList;
    private ShareMessagesFragment shareMessagesFragment;
    private AssignmentMessagesFragment assignmentMessagesFragment;
    /**
     * Tag for each tab index, used to find an already added fragment: index 0 is share, index 1 is
     * assignment.
     */
    private static final String[] TAGS = {"SHAREMESSAGES", "PLAYBACK"};  //fragmentTag
    private Fragment mLastFragment;
    private TextView tv_share, tv_assignment;
    private View share_line, assignment_line;
    private ImageView iv_assignment;
    public static final String EXTRA_SHARE_LIST = "shareList";
    public static final String EXTRA_DEFAULT_TAB = "defaultTab";
    public static final int TAB_SHARE = 0;
    public static final int TAB_ASSIGNMENT = 1;

    /**
     * Index of the visible tab. It starts at 0 because setUpView shows the share fragment.
     */
    private int mLastPosition;

    /**
     * Only the share fragment is refreshed.
     */
    public void refresh() {
        shareMessagesFragment.refresh();
    }


    @Override
    public void setUpView() {
        tv_share = findViewById(R.id.tv_share);
        tv_assignment = findViewById(R.id.tv_assignment);
        share_line = findViewById(R.id.share_line);
        assignment_line = findViewById(R.id.assignment_line);
        iv_assignment = findViewById(R.id.iv_assignment);
        setCommonTitle(R.string.information_to_be_shared);
        session = PreferenceManager.getDefaultSharedPreferences(this);
        shareList = getIntent().getParcelableArrayListExtra(EXTRA_SHARE_LIST);
        // A missing extra becomes an empty list, so the loop below and the result sent back never
        // see null.
        if (shareList == null) {
            shareList = new ArrayList<>();
        }

        // The assignment badge shows if any entry has dtype "2". It is hidden again once the
        // assignment tab is opened.
        for (ShareInfo shareInfo : shareList) {
            if ("2".equals(shareInfo.getDtype())) {
                iv_assignment.setVisibility(View.VISIBLE);
            }
        }


        shareMessagesFragment = new ShareMessagesFragment();
        assignmentMessagesFragment = new AssignmentMessagesFragment();
        mLastFragment = shareMessagesFragment;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();

        // Tagging with TAGS[0] lets switchItem find this fragment later. commitAllowingStateLoss
        // avoids an exception if state was already saved, at the risk of losing the transaction.
        fragmentTransaction.replace(R.id.content_frame_layout, mLastFragment, TAGS[0]);
        fragmentTransaction.commitAllowingStateLoss();
        switchToDefaultTab();
    }

    private void switchToDefaultTab() {
        int defaultTab = getIntent().getIntExtra(EXTRA_DEFAULT_TAB, TAB_SHARE);

        if (defaultTab != TAB_ASSIGNMENT) {
            return;
        }

        // Posting defers the simulated tap until after setUpView returns. It is skipped if the
        // activity is finishing or tab 1 is already shown. performClick runs the same onClick path
        // as a real tap.
        tv_assignment.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                if (mLastPosition == 1) {
                    return;
                }
                tv_assignment.performClick();
            }
        });
    }

    @Override
    public void setUpListeners() {
        tv_share.setOnClickListener(this);
        tv_assignment.setOnClickListener(this);
    }

    @Override
    protected void clickLeft() {
        Intent it = new Intent();
        // Hands the list back under "shareList", the same key as EXTRA_SHARE_LIST; onKeyDown
        // repeats this for the back key.
        it.putParcelableArrayListExtra("shareList", shareList);
        setResult(RESULT_OK, it);
        finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share:
                // A tap on the tab that is already visible does nothing.
                if (mLastPosition != 0) {
                    switchItem(0);
                    LiveChangeRed();
                    playBackChangeGray();
                }
                break;
            case R.id.tv_assignment:
                if (mLastPosition != 1) {
                    iv_assignment.setVisibility(View.GONE);
                    switchItem(1);
                    LiveChangeGray();
                    plakbackChangeRed();
                }
                break;

        }

    }

    private void LiveChangeRed() {
        int red = ContextCompat.getColor(this, R.color.toolbar_view_landscape_bg);
        tv_share.setTextColor(red);
        share_line.setVisibility(View.VISIBLE);
    }


    private void LiveChangeGray() {
        int gray = ContextCompat.getColor(this, R.color.custom);
        tv_share.setTextColor(gray);
        share_line.setVisibility(View.INVISIBLE);
    }

    private void plakbackChangeRed() {
        int red = ContextCompat.getColor(this, R.color.toolbar_view_landscape_bg);
        tv_assignment.setTextColor(red);
        assignment_line.setVisibility(View.VISIBLE);
    }

    private void playBackChangeGray() {
        int gray = ContextCompat.getColor(this, R.color.custom);
        tv_assignment.setTextColor(gray);
        assignment_line.setVisibility(View.INVISIBLE);
    }

    /**
     * If the tag is not yet in the manager, the held instance is added and the last fragment
     * hidden; if it is found, the last fragment is hidden and the found one shown. Example: a
     * first tap on tab 1 finds no "PLAYBACK" tag, so it adds the assignment fragment and hides the
     * share one. A later tap on tab 0 finds "SHAREMESSAGES" from setUpView and just swaps
     * visibility.
     */
    private void switchItem(int position) {
        mLastPosition = position;
        Fragment tempFragment;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        tempFragment = manager.findFragmentByTag(TAGS[position]);

        if (tempFragment == null) {
            switch (position) {
                case 0:
                    tempFragment = shareMessagesFragment;
                    break;
                case 1:
                    tempFragment = assignmentMessagesFragment;
                    break;
            }
            if (!tempFragment.isAdded()) {
                fragmentTransaction.hide(mLastFragment)
                        .add(R.id.content_frame_layout, tempFragment, TAGS[position])
                        .commitAllowingStateLoss();
            }
        } else {
            if (tempFragment.isAdded()) {
                fragmentTransaction.hide(mLastFragment).show(tempFragment).commitAllowingStateLoss();
            }
        }

        // Updated even when no transaction was committed.
        mLastFragment = tempFragment;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns the list just as clickLeft does and consumes the event; other keys
        // get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent it = new Intent();
            it.putParcelableArrayListExtra("shareList", shareList);
            setResult(RESULT_OK, it);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }


    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_messages;
    }
}
