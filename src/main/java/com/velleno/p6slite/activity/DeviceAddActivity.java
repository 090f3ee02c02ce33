/*
 * Shows a title-less prompt that either opens AddDeviceActivity for a result or closes itself.
 * Once the add screen returns, it reports RESULT_OK to its own caller and finishes.
 */
package com.velleno.p6slite.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.DisplayUtil;
import com.velleno.p6slite.utils.DoubleClickAble;

public class DeviceAddActivity extends Activity implements View.OnClickListener {

    private TextView dev_add_btn, tv_cancel;
    /**
     * Request code that links the startActivityForResult call in onClick with the case handled in
     * onActivityResult.
     */
    public static final int REQUEST_ADD_DEVICE = 112;

    @Override
    public void onCreate(Bundle savedInstanceState) {
       // Window features must be requested before content is set, so this runs ahead of
       // setContentView.
       requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        DisplayUtil.setDefaultDisplay(this);
        this.setContentView(R.layout.activity_add_dev);
        dev_add_btn = (TextView) findViewById(R.id.dev_add_btn);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //保持屏幕常亮
        dev_add_btn.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Taps that arrive too soon after the previous one are dropped, so a double tap cannot
        // launch two add screens.
        if (DoubleClickAble.isFastDoubleClick()){
            return;
        }
        switch (view.getId()){
            case R.id.dev_add_btn:
                //跳转到设备添加页面
                Intent intent = new Intent(DeviceAddActivity.this, AddDeviceActivity.class);
                startActivityForResult(intent, REQUEST_ADD_DEVICE);
                break;
            case R.id.tv_cancel:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are not inspected, so returning from the add screen in any way
        // yields RESULT_OK here.
        switch (requestCode){
            case REQUEST_ADD_DEVICE:
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            default:
                break;
        }
    }
}
