/*
 * Base screen for account-migration results: setUpView binds the icon, texts and buttons and hides
 * the title's left button. Subclasses fill these views in setUpListeners, which is empty here.
 */
package com.velleno.p6slite.activity.migration;

import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;

public class MigrationResultActivity extends BaseActivity {
    protected ImageView ivResult;
    protected TextView tvResult;
    protected TextView tvPrompt;
    protected TextView btnResult;
    protected TextView btnBack;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_migration_result;
    }

    @Override
    public void setUpView() {
        ivResult = findViewById(R.id.migration_result_icon);
        tvResult = findViewById(R.id.migration_result_content);
        tvPrompt = findViewById(R.id.migration_result_prompt);
        btnResult = findViewById(R.id.migration_result_btn);
        btnBack = findViewById(R.id.migration_failed_back_btn);
        showLeft(false);
    }

    @Override
    public void setUpListeners() {

    }

    /**
     * Left empty, so the system back key does nothing and the user must leave through a button on
     * the screen.
     */
    @Override
    public void onBackPressed() {
    }
}
