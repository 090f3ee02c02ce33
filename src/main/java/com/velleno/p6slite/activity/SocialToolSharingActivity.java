/*
 * Lets the user share a link passed in the "data" extra, either by copying it to the clipboard or
 * by sending it to a WeChat chat through the shared MainActivity.api client. setUpView fills the
 * text field and title, setUpListeners wires the WeChat icon and the copy button, and onClick
 * routes each tap to its action.
 */
package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.ToastUtil;

public class SocialToolSharingActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_content;
    private Button bt_copy_link;
    private Dialog exitDialog;
    private ImageView iv_wx;
    private String data = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_social_tool_sharing;
    }

    @Override
    public void setUpView() {
        iv_wx = findViewById(R.id.iv_wx);
        et_content = findViewById(R.id.et_content);
        bt_copy_link = findViewById(R.id.bt_copy_link);
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is missing, and that null replaces the
        // empty-string default. Edits typed into et_content are never read back, because copying
        // and sharing both use data.
        data = intent.getStringExtra("data");
        et_content.setText(data);


        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
        }
        setCommonTitle(R.string.share_social);

    }


    @Override
    public void setUpListeners() {
        iv_wx.setOnClickListener(this);
        bt_copy_link.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_wx
        ) {
            shareWeb();
        } else if (i == R.id.bt_copy_link
        ) {
            // Only the copy action goes through the fast double-click check, so a rapid second tap
            // returns before touching the clipboard.
            if (DoubleClickAble.isFastDoubleClick()) {
                return;
            }
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // The text is written twice: first through the older setText call, then as a
            // label-less plain-text ClipData set as the primary clip.
            clipboard.setText(data);

            ClipData clip = ClipData.newPlainText((CharSequence) null, data);
            clipboard.setPrimaryClip(clip);
            ToastUtil.showToast(SocialToolSharingActivity.this, getResources().getString(R.string.replicating_success));

        }
    }

    public void shareWeb() {
        // Without WeChat installed, no request is built and the user only gets a toast.
        if (!MainActivity.api.isWXAppInstalled()) {
            ToastUtil.showToast(SocialToolSharingActivity.this, getResources().getString(R.string.wechat_not_installed));
            return;
        }
        WXWebpageObject webpageObject = new WXWebpageObject();
        // The whole data string is sent as the page URL. The title and description both use the
        // share_form string, and the launcher icon serves as the thumbnail.
        webpageObject.webpageUrl = data;

        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = getString(R.string.share_form);
        msg.description = getString(R.string.share_form);
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        msg.setThumbImage(thumb);
        //消息的事务标识
        String textId = "webpage";
        SendMessageToWX.Req req2 = new SendMessageToWX.Req();
        // The transaction tag is the fixed string "webpage", so every share request carries the
        // same identifier.
        req2.transaction = textId;
        req2.message = msg;
        //分享到微信会话
        req2.scene = SendMessageToWX.Req.WXSceneSession;

        MainActivity.api.sendReq(req2);
    }
}
