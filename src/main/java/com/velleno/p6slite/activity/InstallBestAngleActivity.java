/*
 * Shows the installer the panel direction and best tilt carried in the launching intent, then
 * passes the same values on to the contact-check screen. setUpView reads the intent into the flow
 * state before update runs, because update builds all its text and picks its image from
 * flow.hemisphere and flow.bestTilt. The next button forwards the five flow values unchanged.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velleno.p6slite.R;

/**
 * Shows the panel direction and the best tilt handed over from the previous
 * screen; nothing is recalculated here.
 */
public class InstallBestAngleActivity extends BaseActivity {

    private final InstallAssistFlow.State flow = new InstallAssistFlow.State();

    private TextView help;
    private TextView value;
    private ImageView image;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_install_best_angle;
    }

    @Override
    public void setUpView() {
        setWhiteTitle(getString(R.string.mine_install_tip1));
        applyAndroid16EdgeToEdge(R.color.color_image_bg, true);
        updateAndroid16EdgeToEdgeColors(R.color.white, R.color.color_image_bg, true);
        InstallAssistFlow.read(getIntent(), flow);
        help = findViewById(R.id.install_angle_help2);
        value = findViewById(R.id.install_best_angle_value);
        image = findViewById(R.id.install_angle_illustration);
        update();
    }

    @Override
    public void setUpListeners() {
        findViewById(R.id.install_btn_next).setOnClickListener(v -> {
            Intent intent = new Intent(this, InstallContactCheckActivity.class);
            InstallAssistFlow.put(intent, flow.latitude, flow.hemisphere,
                    flow.targetAzimuth, flow.bestTilt, flow.manualHemisphere);
            startActivity(intent);
        });
    }

    private void update() {
        // A hemisphere value of 1 selects the north wording and image; any other value is treated
        // as south.
        boolean north = flow.hemisphere == 1;
        int green = ContextCompat.getColor(this, R.color.toolbar_view_landscape_bg);

        String direction = getString(north ? R.string.mine_install_tip20 : R.string.mine_install_tip16);
        SpannableStringBuilder help = new SpannableStringBuilder(getString(R.string.mine_install_tip15));
        // The length is recorded before appending so the green span covers only the appended
        // direction text and not the leading sentence.
        int start = help.length();
        help.append(direction);
        help.setSpan(new ForegroundColorSpan(green), start, help.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        help.append(getString(R.string.mine_install_tip21));
        // The start is taken again after the plain connector text, so only the second phrase is
        // coloured.
        start = help.length();
        help.append(getString(R.string.mine_install_tip17));
        help.setSpan(new ForegroundColorSpan(green), start, help.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        help.append(getString(R.string.mine_install_tip22));
        this.help.setText(help);
        image.setImageResource(north ? R.drawable.install_check_dir_north : R.drawable.install_check_dir_south);

        String angle = getString(R.string.mine_install_tip18) + flow.bestTilt + "°";
        SpannableString spannable = new SpannableString(angle);
        // The tilt text is searched for in the full string, e.g. bestTilt 35 finds "35°" right
        // after the prefix; the check below skips colouring if it is not found.
        int tiltStart = angle.indexOf(flow.bestTilt + "°");
        if (tiltStart >= 0) {
            spannable.setSpan(new ForegroundColorSpan(green), tiltStart,
                    tiltStart + (flow.bestTilt + "°").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        value.setText(spannable);
    }
}
