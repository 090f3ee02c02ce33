/*
 * A test screen that drives a VideoCaptureController from buttons: switch camera, show or hide the
 * preview, start capture and stop capture. The controller receives the activity, the TextureView
 * for preview and a callback that writes status text and shows toasts, then gets the device id
 * read from the "did" extra. Activity lifecycle events are forwarded to the controller so it can
 * follow resume, pause and destroy.
 */
package com.velleno.p6slite.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.VideoCaptureController;

public class TestActivity extends Activity {

    private Monitor liveMonitor;
    private TextureView mPreviewView;
    private TextView mStatusView;
    private Button mSwitchCameraButton;
    private Button mTogglePreviewButton;
    private Button mStartButton;
    private Button mStopButton;

    private VideoCaptureController mVideoCaptureController;

    private String did;
    private final int channel = 0;

    /**
     * Starts true to match the visible preview and the first button label set in initUiState.
     */
    private boolean mPreviewVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // Order matters: views must be found before the controller is given mPreviewView and
        // before listeners are set, and the controller must exist before setDeviceId is called.
        initViews();
        initUiState();
        initCaptureController();
        bindViewActions();

        // A missing extra gives null, which is passed to the controller as is.
        did = getIntent().getStringExtra("did");
        mVideoCaptureController.setDeviceId(did);
    }

    private void initViews() {
        liveMonitor = findViewById(R.id.test_monitor);
        mPreviewView = findViewById(R.id.test_texture);
        mStatusView = findViewById(R.id.test_status);
        mSwitchCameraButton = findViewById(R.id.test_switch_camera);
        mTogglePreviewButton = findViewById(R.id.test_toggle_preview);
        mStartButton = findViewById(R.id.test_start_capture);
        mStopButton = findViewById(R.id.test_stop_capture);
    }

    private void initUiState() {
        mTogglePreviewButton.setText("隐藏预览");
        mStatusView.setText("等待开始采集");
    }

    private void initCaptureController() {
        // Both callback methods touch views or show toasts, so the controller is expected to call
        // them on the UI thread.
        mVideoCaptureController = new VideoCaptureController(this, mPreviewView, new VideoCaptureController.Callback() {
            @Override
            public void onStatusChanged(String status) {
                mStatusView.setText(status);
            }

            @Override
            public void onToast(String message) {
                Toast.makeText(TestActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void bindViewActions() {
        mSwitchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVideoCaptureController.switchCamera();
            }
        });

        mTogglePreviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPreviewVisible = !mPreviewVisible;
                // INVISIBLE hides the preview but keeps its space in the layout, so the other
                // widgets do not shift.
                mPreviewView.setVisibility(mPreviewVisible ? View.VISIBLE : View.INVISIBLE);
                mTogglePreviewButton.setText(mPreviewVisible ? "隐藏预览" : "显示预览");
            }
        });

        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVideoCaptureController.startCapture();
            }
        });

        mStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVideoCaptureController.stopCapture();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The controller resumes after the activity and, in onPause and onDestroy, is paused or
        // released before the activity's own teardown.
        mVideoCaptureController.onResume();
    }

    @Override
    protected void onPause() {
        mVideoCaptureController.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mVideoCaptureController.onDestroy();
        super.onDestroy();
    }
}
