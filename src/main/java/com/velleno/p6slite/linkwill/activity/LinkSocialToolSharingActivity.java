/*
 * Shows the text passed in the intent extra "data" in an edit field and copies that same text to
 * the system clipboard when the copy button is tapped, then confirms with a toast. The clipboard
 * always receives the original extra, not whatever is currently typed in the field.
 */
package com.velleno.p6slite.linkwill.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.linkwill.widget.LinkLoadingDialog;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.ToastUtil;

public class LinkSocialToolSharingActivity extends BaseActivity {

    private ImageView iv_wx;
    private EditText et_content;
    private Button bt_copy_link;
    private LinkLoadingDialog mLoadingDialog;
    private String data;

    @Override
    public void setUpView() {
        iv_wx = (ImageView) findViewById(R.id.iv_wx);
        et_content=(EditText)findViewById(R.id.et_content);
        bt_copy_link=(Button)findViewById(R.id.bt_copy_link);
        // Kept in a field because the click handler copies this value, not the edit field's
        // contents.
        data=getIntent().getStringExtra("data");
        et_content.setText(data);
        mLoadingDialog = new LinkLoadingDialog.Builder(this).setCancelable(false).create();
        setCommonTitle(R.string.share_social);
    }

    @Override
    public void setUpListeners() {
        bt_copy_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rapid repeat tap returns here, so it neither copies again nor shows a second
                // toast.
                if(DoubleClickAble.isFastDoubleClick())
                    return;
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cmb.setText(data);
                // Sets the same text again as an unlabeled plain-text clip, replacing what setText
                // put on the clipboard.
                cmb.setPrimaryClip(ClipData.newPlainText(null, data));
                ToastUtil.showToast(LinkSocialToolSharingActivity.this, getResources().getString(R.string.replicating_success));
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_link_social_tool_sharing;
    }

}
