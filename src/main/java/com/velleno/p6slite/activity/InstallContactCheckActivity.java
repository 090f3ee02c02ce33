/*
 * Turns live sensor readings into guidance for pointing and tilting a panel, using the latitude
 * carried in the launching intent. Each sensor callback stores its value and calls update, which
 * works out the direction and tilt errors and then drives the rows, chips, illustration animation,
 * vibration and voice prompt from them. The animation and the voice each keep their own copy of
 * the shared STATE_ constants, so repeated readings with the same outcome do not restart them.
 * Readings flow only between onResume and onPause, and the next button leaves for the main screen
 * only once update has set aligned.
 */
package com.velleno.p6slite.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.InstallSensorHelper;
import com.velleno.p6slite.utils.SolarAngleUtil;

import java.util.Locale;

public class InstallContactCheckActivity extends BaseActivity implements InstallSensorHelper.OnReadingListener {

    /**
     * The order matters: animate treats values up to STATE_DIR_RIGHT as turns and the rest as
     * tilts, and speak has audio only for values 1 to 4.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_DIR_LEFT = 1;
    private static final int STATE_DIR_RIGHT = 2;
    private static final int STATE_ANGLE_UP = 3;
    private static final int STATE_ANGLE_DOWN = 4;
    private static final int STATE_DONE = 5;

    private final InstallAssistFlow.State flow = new InstallAssistFlow.State();
    private InstallSensorHelper sensor;

    private ImageView illustration;
    private TextView dirValue;
    private TextView angleValue;
    private View dirRow;
    private View angleRow;
    private View actionRow;
    private TextView actionPrefix;
    private TextView actionValue;
    private View dirChip;
    private View angleChip;
    private ImageView dirChipIcon;
    private ImageView angleChipIcon;
    private TextView dirChipText;
    private TextView angleChipText;
    private TextView nextButton;

    private float azimuth;
    /**
     * Stays NaN until the first pitch arrives, which makes update show "--°" and keeps the angle
     * check failing.
     */
    private float currentPitch = Float.NaN;
    /**
     * Set by the accuracy callback; while true the direction chip shows an error, alignment is
     * refused and the voice is silenced.
     */
    private boolean unreliable;
    private boolean aligned;
    private boolean vibrating;
    private int animState = STATE_IDLE;
    private ObjectAnimator animator;
    private MediaPlayer mediaPlayer;
    private int voiceState = STATE_IDLE;
    private final Handler voiceHandler = new Handler(Looper.getMainLooper());
    private Vibrator vibrator;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_install_contact_check;
    }

    @Override
    public void setUpView() {
        setWhiteTitle(getString(R.string.mine_install_tip1));
        applyAndroid16EdgeToEdge(R.color.color_image_bg, true);
        updateAndroid16EdgeToEdgeColors(R.color.white, R.color.color_image_bg, true);
        InstallAssistFlow.read(getIntent(), flow);

        illustration = findViewById(R.id.install_detect_illustration);
        dirRow = findViewById(R.id.install_detect_dir_row);
        dirValue = findViewById(R.id.install_detect_dir_value);
        angleRow = findViewById(R.id.install_detect_angle_row);
        angleValue = findViewById(R.id.install_detect_angle_value);
        actionRow = findViewById(R.id.install_detect_action_row);
        actionPrefix = findViewById(R.id.install_detect_action_prefix);
        actionValue = findViewById(R.id.install_detect_action_value);
        dirChip = findViewById(R.id.install_chip_dir);
        angleChip = findViewById(R.id.install_chip_angle);
        dirChipIcon = findViewById(R.id.install_chip_dir_icon);
        angleChipIcon = findViewById(R.id.install_chip_angle_icon);
        dirChipText = findViewById(R.id.install_chip_dir_text);
        angleChipText = findViewById(R.id.install_chip_angle_text);
        nextButton = findViewById(R.id.install_btn_next);

        TextView desc = findViewById(R.id.install_detect_desc);
        String descText = getString(R.string.mine_install_tip24) + getString(R.string.mine_install_tip25);
        SpannableString descSpan = new SpannableString(descText);
        // The phrase is coloured only if it occurs in the combined description text, so under
        // other string resources it may be left plain.
        String highlight = "将手机屏幕朝上贴靠在太阳能板上";
        int high = descText.indexOf(highlight);
        if (high >= 0) {
            descSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.install_state_ok)),
                    high, high + highlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        desc.setText(descSpan);

        sensor = new InstallSensorHelper(this);
        sensor.setOnReadingListener(this);
        update();
    }

    @Override
    public void setUpListeners() {
        nextButton.setOnClickListener(v -> {
            // Checked as well as the disabled state, so a click can only navigate once update has
            // found the panel aligned.
            if (!aligned) return;
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        });
    }

    /**
     * Heading-only updates are ignored; only panel readings move the direction.
     */
    @Override
    public void onHeading(float azimuth) {
    }

    @Override
    public void onPanelReading(float azimuth, float pitch) {
        this.azimuth = azimuth;
        this.currentPitch = pitch;
        update();
    }

    @Override
    public void onTilt(float pitch) {
        this.currentPitch = pitch;
        update();
    }

    @Override
    public void onAccuracyUnreliable(boolean unreliable) {
        this.unreliable = unreliable;
        update();
    }

    private void update() {
        // Normalises to 0–360, e.g. -30 % 360 is -30, which becomes 330.
        float heading = azimuth % 360f;
        if (heading < 0f) heading += 360f;
        // Panel normal azimuth: decide by the closer of north (0°) and south (180°), then how far off.
        boolean preferNorth = Math.min(heading, 360.0 - heading)
                < Math.abs(heading - 180.0);
        // E.g. heading 350: north distance min(350, 10) = 10 and south distance 170, so the target
        // is 0°.
        float target = preferNorth ? 0f : 180f;
        // Repeats the same comparison to take the smaller distance, e.g. heading 95 gives 85 from
        // south and 95 from north, so the error is 85.
        double dirError = Math.min(heading, 360.0 - heading) < Math.abs(heading - 180.0)
                ? Math.min(heading, 360.0 - heading) : Math.abs(heading - 180.0);
        // The 10° limit is inclusive, so the heading 350 example counts as aligned.
        boolean dirOk = dirError <= 10.0;

        // Null latitude yields 0 here, but angleOk then stays false regardless.
        int lat = flow.latitude != null ? (int) Math.round(Math.abs(flow.latitude)) : 0;
        // Latitudes down to -5 count as north; a null latitude counts as south.
        boolean north = flow.latitude != null && flow.latitude >= -5.0;
        // The sign follows whether the hemisphere flag matches the facing pole, e.g. latitude 30.4
        // with the panel facing south gives -30.
        double targetPitch = north == preferNorth ? lat : -lat;
        boolean hasPitch = !Float.isNaN(currentPitch) && !Float.isInfinite(currentPitch);
        // An infinite error guarantees the tilt check fails when no valid pitch has arrived.
        double pitchError = hasPitch ? Math.abs(currentPitch - targetPitch) : Double.POSITIVE_INFINITY;
        boolean angleOk = hasPitch && flow.latitude != null && pitchError <= 10.0;

        // Only the value 1 is mapped to the right-turn states, strings and image; any other result
        // is treated as left.
        int rotateDir = SolarAngleUtil.getHeadingRotateDirection(heading, target);
        boolean pitchLow = hasPitch && currentPitch < targetPitch;

        dirValue.setText(Math.round(dirError) + "°");
        angleValue.setText(hasPitch ? Math.round(pitchError) + "°" : "--°");

        int ok = getResources().getColor(R.color.install_state_ok);
        int error = getResources().getColor(R.color.install_deviation_value);
        // The branches put direction first: tilt guidance appears only when the direction is
        // within limits but the tilt is not.
        if (dirOk && angleOk) {
            dirRow.setVisibility(View.VISIBLE);
            angleRow.setVisibility(View.VISIBLE);
            actionPrefix.setVisibility(View.GONE);
            actionValue.setVisibility(View.GONE);
            dirValue.setTextColor(ok);
            angleValue.setTextColor(ok);
            actionValue.setTextColor(ok);
            illustration.setImageResource(R.drawable.install_check_success);
            animate(STATE_DONE);
        } else if (!dirOk) {
            // Fix the horizontal direction first.
            dirRow.setVisibility(View.VISIBLE);
            angleRow.setVisibility(View.GONE);
            actionPrefix.setVisibility(View.VISIBLE);
            actionValue.setVisibility(View.VISIBLE);
            dirValue.setTextColor(error);
            actionValue.setTextColor(error);
            actionValue.setText(rotateDir == 1 ? R.string.mine_install_tip30 : R.string.mine_install_tip29);
            illustration.setImageResource(rotateDir == 1
                    ? R.drawable.solar_panel_direction_error_01
                    : R.drawable.solar_panel_direction_error_02);
            animate(rotateDir == 1 ? STATE_DIR_RIGHT : STATE_DIR_LEFT);
        } else {
            dirRow.setVisibility(View.GONE);
            angleRow.setVisibility(View.VISIBLE);
            actionPrefix.setVisibility(View.VISIBLE);
            actionValue.setVisibility(View.VISIBLE);
            angleValue.setTextColor(error);
            actionValue.setTextColor(error);
            actionValue.setText(pitchLow ? R.string.mine_install_tip31 : R.string.mine_install_tip32);
            illustration.setImageResource(pitchLow
                    ? R.drawable.solar_panel_angle_error_02
                    : R.drawable.solar_panel_angle_error_01);
            animate(pitchLow ? STATE_ANGLE_UP : STATE_ANGLE_DOWN);
        }

        // Unreliable accuracy marks the direction chip as an error even when the success branch
        // above ran.
        chip(dirChip, dirChipIcon, dirChipText, dirOk && !unreliable);
        chip(angleChip, angleChipIcon, angleChipText, angleOk);

        // Drives the button, the vibration and, through the same conditions, the final voice
        // state.
        aligned = dirOk && angleOk && !unreliable;
        nextButton.setText(aligned ? R.string.mine_install_tip34 : R.string.mine_install_tip33);
        nextButton.setEnabled(aligned);
        nextButton.setAlpha(aligned ? 1f : 0.50f);

        // Vibration runs continuously while aligned; vibrate ignores repeated calls with the same
        // value.
        vibrate(aligned);
        // Mirrors the branch chosen above, except that unreliable accuracy forces STATE_IDLE,
        // which stops any prompt.
        int voice = unreliable ? STATE_IDLE
                : (!dirOk ? (rotateDir == 1 ? STATE_DIR_RIGHT : STATE_DIR_LEFT)
                : (!angleOk ? (pitchLow ? STATE_ANGLE_UP : STATE_ANGLE_DOWN) : STATE_DONE));
        speak(voice);
    }

    private void chip(View chip, ImageView icon, TextView text, boolean ok) {
        chip.setBackgroundResource(ok ? R.drawable.install_chip_bg_ok : R.drawable.install_chip_bg_error);
        icon.setImageResource(ok ? R.drawable.install_direction_aligned : R.drawable.install_error);
        text.setTextColor(getResources().getColor(ok ? R.color.install_state_ok : R.color.install_state_error));
    }

    private void animate(int state) {
        // update runs on every reading, so an unchanged state must not cancel and restart the
        // running swing.
        if (state == animState) return;
        stopAnim();
        animState = state;
        // STATE_DONE leaves the illustration reset and still.
        if (state == STATE_DONE) return;
        // Turn states swing around the vertical axis, tilt states around the horizontal axis.
        String property = state <= STATE_DIR_RIGHT ? "rotationY" : "rotationX";
        // Each cycle goes 0 → ±30 → 0 degrees over 600 ms and repeats until stopAnim cancels it.
        float start = state == STATE_DIR_RIGHT || state == STATE_ANGLE_DOWN ? 30f : -30f;
        // Camera distance for the 3D rotation.
        illustration.setCameraDistance(getResources().getDisplayMetrics().density * 8000f);
        animator = ObjectAnimator.ofFloat(illustration, property, 0f, start, 0f);
        animator.setDuration(600);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    private void stopAnim() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (illustration != null) {
            illustration.setRotationX(0f);
            illustration.setRotationY(0f);
        }
        // Resetting to idle lets the next update start an animation again after a pause.
        animState = STATE_IDLE;
    }

    private void vibrate(boolean on) {
        // Only changes start or cancel the pattern, so it is not restarted on each reading.
        if (on == vibrating) return;
        vibrating = on;
        try {
            if (vibrator == null) vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Turning off, or having no vibrator service, cancels any pattern and returns.
            if (!on || vibrator == null) {
                if (vibrator != null) vibrator.cancel();
                return;
            }
            // pattern: wait 0ms, then alternate vibrate 500ms / wait 500ms,
            // repeat forever from index 0.
            long[] pattern = {0, 500, 500};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createWaveform(pattern, 0));
            } else {
                vibrator.vibrate(pattern, 0);
            }
        } catch (Exception ignored) {
        }
    }

    /** Plays a direction voice, then repeats it 2s after each play while the state stays the same. */
    private void speak(int state) {
        // Idle clears pending repeats and stops playback so nothing resumes later.
        if (state == STATE_IDLE) {
            voiceState = STATE_IDLE;
            voiceHandler.removeCallbacksAndMessages(null);
            stopVoice();
            return;
        }
        // A state that is already playing or queued for repeat is left alone.
        if (voiceState == state) return;
        voiceState = state;
        voiceHandler.removeCallbacksAndMessages(null);
        if (state == STATE_DONE) {
            stopVoice();
            return;
        }
        // Only the four turn and tilt states have audio files.
        if (state < STATE_DIR_LEFT || state > STATE_ANGLE_DOWN) return;
        playVoice(state);
    }

    private void playVoice(int state) {
        stopVoice();
        String direction = state == STATE_DIR_LEFT ? "left"
                : state == STATE_DIR_RIGHT ? "right"
                : state == STATE_ANGLE_UP ? "up" : "down";
        // Any Chinese locale uses the zh recording; all others use en.
        boolean zh = Locale.getDefault().getLanguage().startsWith("zh");
        String lang = zh ? "zh" : "en";
        try {
            mediaPlayer = new MediaPlayer();
            // The asset name is built from the parts, e.g. turn_left_en.mp3.
            AssetFileDescriptor fd = getAssets().openFd("turn_" + direction + "_" + lang + ".mp3");
            mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            mediaPlayer.setOnCompletionListener(mp -> {
                mp.release();
                // If a newer player has replaced this one, its completion neither clears the field
                // nor schedules a repeat.
                if (mediaPlayer == mp) {
                    mediaPlayer = null;
                    voiceHandler.postDelayed(() -> {
                        // Replays only if the state is still the same 2 s later.
                        if (voiceState == state) playVoice(state);
                    }, 2000);
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            // On any failure, such as a missing asset, the player is released and no repeat is
            // scheduled.
            stopVoice();
        }
    }

    private void stopVoice() {
        if (mediaPlayer == null) return;
        try {
            // MediaPlayer.stop throws IllegalStateException in some player states, which is
            // ignored so the release below still happens.
            mediaPlayer.stop();
        } catch (IllegalStateException ignored) {
        }
        mediaPlayer.release();
        mediaPlayer = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Readings are delivered only while the screen is resumed.
        if (sensor != null) sensor.start(4);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sensor != null) sensor.stop();
        // Resetting vibration and voice state means the first reading after resuming starts them
        // afresh.
        vibrate(false);
        voiceState = STATE_IDLE;
        voiceHandler.removeCallbacksAndMessages(null);
        stopVoice();
        // Clears the animation state so the next update restarts the swing.
        stopAnim();
    }

    @Override
    protected void onDestroy() {
        if (sensor != null) {
            sensor.stop();
            // Detaches this activity from the helper before the views go away.
            sensor.setOnReadingListener(null);
        }
        vibrate(false);
        voiceState = STATE_IDLE;
        voiceHandler.removeCallbacksAndMessages(null);
        stopVoice();
        stopAnim();
        super.onDestroy();
    }
}
