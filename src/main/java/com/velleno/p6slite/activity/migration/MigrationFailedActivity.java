/*
 * Shows the account-migration failure result by filling the shared result layout with failure
 * text, icon and buttons. The main button restarts the migration at the area selection screen, and
 * the back button, made visible here, calls clickLeft.
 */
package com.velleno.p6slite.activity.migration;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;

public class MigrationFailedActivity extends MigrationResultActivity{
    @Override
    public void setUpListeners() {
        setCommonTitle(R.string.account_migrate_failed);
        ivResult.setImageResource(R.mipmap.ic_migration_failure);
        tvResult.setText(R.string.account_migrate_failed_sorry);
        tvPrompt.setText(R.string.account_migrate_failed_prompt);
        btnResult.setText(R.string.account_migrate_again);
        btnBack.setVisibility(View.VISIBLE);
        btnResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reMigrate();
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLeft();
            }
        });
    }

    /**
     * 重新迁移
     */
    private void reMigrate() {
        Intent intent = new Intent(mContext, MigrationSelectAreaActivity.class);
        // With CLEAR_TOP, if area selection is already in the task, the activities above it (this
        // one included) are finished rather than a second copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
