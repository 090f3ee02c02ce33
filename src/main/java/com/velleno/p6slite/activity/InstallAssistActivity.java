/*
 * Helps point a solar panel toward a target compass direction. Once location permission is
 * granted, it takes the latitude, hemisphere, target azimuth and best tilt from the launching
 * intent or works them out from the GPS position. It then shows a compass page. Each heading
 * reading from InstallSensorHelper rotates the pointer by its deviation from the target. When the
 * heading is aligned and sensor accuracy is reliable, the screen enables Next, shows the align
 * icon and vibrates. Next and Skip both pass the flow state on to InstallBestAngleActivity. The
 * sensor is started and stopped with onResume and onPause.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.guide.NoviceVideoGuideActivity;
import com.velleno.p6slite.utils.DimensionConvert;
import com.velleno.p6slite.utils.GpsUtil;
import com.velleno.p6slite.utils.InstallSensorHelper;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.SolarAngleUtil;
import com.velleno.p6slite.utils.ToastUtil;

public class InstallAssistActivity extends BaseActivity implements View.OnClickListener, InstallSensorHelper.OnReadingListener {
    private static final String TAG = "InstallAssistActivity";
    private View mGuideCard;

    private View mBtnRequestLocation, mBtnNext, mBtnSkip;

    private ViewFlipper pages;
    private ImageView dial, pointer, align;
    private TextView hint, sub;

    private InstallSensorHelper sensor;
    private Vibrator vibrator;

    /**
     * Latest heading, kept so accuracy changes and the first render can redraw without a new
     * reading; it is 0 until the first reading arrives.
     */
    private float last;
    /**
     * compassState is set once the compass page is shown. vibrating mirrors the requested
     * vibration so repeat calls do nothing. unreliable comes from the sensor's accuracy callback.
     * flowProvided stops startCompass from recomputing values that already exist. sensorStarted
     * prevents starting the sensor twice.
     */
    private boolean compassState, vibrating, unreliable, flowProvided, sensorStarted;

    /**
     * Filled from the intent or from GPS in startCompass, and passed unchanged to the next screen.
     */
    private final InstallAssistFlow.State flow = new InstallAssistFlow.State();

    @Override
    public void setUpView() {
        setWhiteTitle(getString(R.string.mine_install_tip1));
        applyAndroid16EdgeToEdge(R.color.color_image_bg, true);
        updateAndroid16EdgeToEdgeColors(R.color.white, R.color.color_image_bg, true);

        commonTitle.setTitleMargin(DimensionConvert.dip2px(this, 60f));

        InstallAssistFlow.read(getIntent(), flow);
        // InstallAssistFlow.put always writes this flag, so any intent built by put counts as
        // provided, even when its latitude is null.
        flowProvided = getIntent().hasExtra(InstallAssistFlow.EXTRA_LATITUDE_VALID);

        mGuideCard = findViewById(R.id.install_guide_card);
        mBtnRequestLocation = findViewById(R.id.install_btn_request_location);
        mBtnNext = findViewById(R.id.install_btn_next);
        mBtnSkip = findViewById(R.id.install_btn_skip);

        pages = (ViewFlipper) findViewById(R.id.install_assist_pages);
        dial = (ImageView) findViewById(R.id.install_compass_dial);
        pointer = (ImageView) findViewById(R.id.install_compass_pointer);
        align = (ImageView) findViewById(R.id.install_align_icon);
        hint = (TextView) findViewById(R.id.install_heading_hint);
        sub = (TextView) findViewById(R.id.install_heading_sub);

        // Without permission the permission page is shown, and the compass starts later from the
        // request button's callback once permission is granted.
        if (PermissionUtils.hasLocationPermission(this)) startCompass();
        else showPermission();

    }

    @Override
    public void setUpListeners() {
        mGuideCard.setOnClickListener(this);
        mBtnRequestLocation.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
        mBtnSkip.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.install_guide_card) {
            LogUtils.e(TAG, "install_guide_card");
            startActivity(NoviceVideoGuideActivity.newInstallGuideIntent(this));
            overridePendingTransition(0, 0);
            return;
        } else if (v.getId() == R.id.install_btn_request_location) {
            PermissionUtils.checkLocationPermission(this, granted -> {
                if (granted) startCompass();
                else ToastUtil.showToast(getString(R.string.mine_install_tip12));
            });
            return;
        } else if ((v.getId() == R.id.install_btn_next || v.getId() == R.id.install_btn_skip) && (v.getId() != R.id.install_btn_next || compassState)) {
            Intent intent = new Intent(this, InstallBestAngleActivity.class);
            InstallAssistFlow.put(intent, flow.latitude, flow.hemisphere, flow.targetAzimuth, flow.bestTilt, flow.manualHemisphere);
            startActivity(intent);
        }

    }


    private void showPermission() {
        compassState = false;
        pages.setDisplayedChild(0);
        mBtnRequestLocation.setVisibility(View.VISIBLE);
        mBtnNext.setVisibility(View.GONE);
        mBtnSkip.setVisibility(View.GONE);
    }

    private void startCompass() {
        if (!flowProvided) {
            // If no location is available, the defaults remain: azimuth 180, tilt 30, hemisphere
            // 0, and a null latitude that is passed on as invalid.
            Location l = GpsUtil.getLocation(this);
            Double latitude = null;
            float azimuth = 180f;
            int tilt = 30, hem = 0;
            if (l != null) {
                latitude = l.getLatitude();
                tilt = SolarAngleUtil.getBestTilt(latitude);
                hem = SolarAngleUtil.getHemisphere(latitude);
                azimuth = SolarAngleUtil.getTargetAzimuth(hem);
            }
            flow.latitude = latitude;
            flow.bestTilt = tilt;
            flow.hemisphere = hem;
            flow.targetAzimuth = azimuth;
            flow.manualHemisphere = false;
            flowProvided = true;
        }
        // One-time setup, so a second permission grant does not create another sensor helper or
        // layout listener.
        if (!compassState) {
            compassState = true;
            pages.setDisplayedChild(1);
            mBtnRequestLocation.setVisibility(View.GONE);
            mBtnNext.setVisibility(View.VISIBLE);
            // Next starts disabled at half opacity until update finds an aligned, reliable
            // heading.
            mBtnNext.setEnabled(false);
            mBtnNext.setAlpha(0.5f);
            mBtnSkip.setVisibility(View.VISIBLE);
            sensor = new InstallSensorHelper(this);
            sensor.setOnReadingListener(this);
            // The pivot needs the pointer's measured size, so it is set again whenever the layout
            // changes; pivot skips the call while the width is still 0.
            pointer.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or1, ob) -> pivot());
            pivot();
            // Draws the dial once before any reading arrives, using last, which is 0 at that
            // point.
            update(last);
        }
        // Called on every entry; startHeadingSensor ignores repeat calls itself.
        startHeadingSensor();
    }

    private void startHeadingSensor() {
        // Skips when already running, when startCompass has not yet created the helper, or when
        // the device has no heading sensor.
        if (sensorStarted || sensor == null || !sensor.hasHeadingSensor()) return;
        sensor.start(1);
        sensorStarted = true;
    }

    private void pivot() {
        if (pointer.getWidth() > 0) {
            pointer.setPivotX(pointer.getWidth() / 2f);
            // Rotation centre is the horizontal middle and 80/95 of the height, so a pointer 190
            // px tall rotates about y = 160.
            pointer.setPivotY(pointer.getHeight() * 80f / 95f);
        }
    }

    private void update(float az) {
        float d = SolarAngleUtil.getDeviation(az, flow.targetAzimuth);
        float aa = SolarAngleUtil.getHeadingAxisDeviation(az);
        boolean ok = SolarAngleUtil.isHeadingAligned(aa, az, flow.targetAzimuth) && !unreliable;
        // The pointer turns by the negative of the deviation between the current heading and the
        // target azimuth.
        pointer.setRotation(-d);
        // Hemisphere 1 selects the north dial images; any other value selects the south ones.
        boolean north = flow.hemisphere == 1;
        dial.setImageResource(north ? (ok ? R.drawable.install_compass_north_correct : R.drawable.install_compass_north_deviation) : (ok ? R.drawable.install_compass_south_correct : R.drawable.install_compass_south_deviation));
        // Without a heading sensor the dial is still drawn, but Next is never enabled here, so the
        // user can only leave with Skip.
        if (sensor != null && !sensor.hasHeadingSensor()) {
            setVibrate(false);
            align.setVisibility(View.GONE);
            sub.setVisibility(View.GONE);
            return;
        }
        // Unreliable accuracy already makes ok false; this branch also hides the alignment hints
        // and disables Next whatever the heading is.
        if (unreliable) {
            setVibrate(false);
            mBtnNext.setEnabled(false);
            mBtnNext.setAlpha(0.5f);
            align.setVisibility(View.GONE);
            sub.setVisibility(View.GONE);
            return;
        }
        setVibrate(ok);
        align.setVisibility(ok ? View.VISIBLE : View.GONE);
        mBtnNext.setEnabled(ok);
        mBtnNext.setAlpha(ok ? 1f : 0.5f);
        if (ok)
            hint.setText(R.string.mine_install_tip6);
        else
            hint.setText(getString(d > 0f ? R.string.mine_install_tip30 : R.string.mine_install_tip29) + Math.round(Math.abs(d)) + "°");
        hint.setTextColor(ContextCompat.getColor(this, ok ? R.color.toolbar_view_landscape_bg : R.color.red));
        sub.setVisibility(ok ? View.VISIBLE : View.GONE);
        if (ok)

            sub.setText(getString(north ? R.string.mine_install_tip8 : R.string.mine_install_tip7) + Math.round(Math.abs(d)) + "°");
    }

    private void setVibrate(boolean on) {
        // Repeat calls with the same state return early, so a stream of aligned readings does not
        // restart the vibration pattern each time.
        if (on == vibrating) return;
        vibrating = on;
        try {
            if (vibrator == null) vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (on && vibrator != null) {
                // With repeat index 0 the pattern repeats until cancel: no delay, vibrate 500 ms,
                // pause 500 ms.
                long[] p = {0, 500, 500};
                if (Build.VERSION.SDK_INT >= 26)
                    vibrator.vibrate(VibrationEffect.createWaveform(p, 0));
                else
                    vibrator.vibrate(p, 0);
            } else if (vibrator != null) vibrator.cancel();
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onHeading(float az) {
        last = az;
        update(az);
    }

    @Override
    public void onAccuracyUnreliable(boolean u) {
        // Redraws with the last heading so the screen reacts even when no new heading arrives.
        unreliable = u;
        update(last);
    }

    @Override
    public void onTilt(float t) {
    }

    @Override
    public void onPanelReading(float a, float t) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts listening only if the compass page was set up; before that, permission has not
        // been granted.
        if (compassState) startHeadingSensor();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sensor != null) sensor.stop();
        // Cleared so the next onResume can start the sensor again.
        sensorStarted = false;
        setVibrate(false);
    }

    @Override
    protected void onDestroy() {
        if (sensor != null) {
            sensor.stop();
            // Detaches the listener so any late reading cannot update views after the activity is
            // destroyed.
            sensor.setOnReadingListener(null);
        }
        setVibrate(false);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_install_assist;
    }
}
