/*
 * Checks the device info screen for one camera. CloudStandIn gets the account and a bound device,
 * and StandInCamera registers the device with one channel. The test walks from the home card's
 * settings through DeviceEditActivity and DeviceConfigActivity to AIOTDeviceInfoActivity. The
 * model and firmware texts are polled until both match what the camera reports, and the DID text
 * is checked once. The QR button then starts QRActivity, whose image is decoded with ZXing and
 * must read back as the DID.
 */
package com.velleno.p6slite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.activity.DeviceEditActivity;
import com.velleno.p6slite.activity.LoginActivity;
import com.velleno.p6slite.activity.QRActivity;
import com.velleno.p6slite.activity.aiot.AIOTDeviceInfoActivity;
import com.velleno.standin.cloud.CloudStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.camera.StandInCamera;

/**
 * Job 41: the device info screen (settings hub → info) shows the model and firmware version the camera reports, and
 * its QR button shows a code that reads back as the device's DID.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private static final String ACCOUNT = "owner@example.com";

    @After
    public void camera() {
        StandInCamera.clear();
    }

    @Test
    public void infoScreenShowsModelVersionAndDidQr() throws Exception {
        // The cloud is started inside the test because this class has no @Before; StandInCamera is
        // still cleared by the @After.
        TestCloud.start();
        CloudStandIn.addAccount(ACCOUNT, "Pass1234", "CN");
        String did = "TEST-000041-INFOQ";
        StandInCamera.register(did, "", 1); // one channel: the stand-in reports model "IPC", firmware "V1.0.0.0"
        CloudStandIn.addDevice(ACCOUNT, did, "Hall");
        MainActivity main = login();

        RecyclerView list = main.findViewById(R.id.home_recycler);
        Wait.until(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 1600);
            return list.getChildCount() > 0;
        }, 15000);
        // Lays out the home list, then opens the device card's settings.
        tap(list.getChildAt(0).findViewById(R.id.item_home_setting));
        DeviceEditActivity hub = start(DeviceEditActivity.class, 10000);
        tap(hub.findViewById(R.id.dev_info_layout));
        start(DeviceConfigActivity.class, 5000);
        AIOTDeviceInfoActivity info = start(AIOTDeviceInfoActivity.class, 5000);

        TextView model = info.findViewById(R.id.tv_model);
        TextView version = info.findViewById(R.id.frag_dev_info_version);
        // Model and version reach the screen from the camera after it opens, so both are polled
        // together for up to 15 s.
        assertTrue("model " + model.getText() + ", version " + version.getText(), Wait.until(() ->
                "IPC".equals(model.getText().toString()) && "V1.0.0.0".equals(version.getText().toString()), 15000));
        // The DID text is read once, after the wait above.
        assertEquals(did, ((TextView) info.findViewById(R.id.tv_did)).getText().toString());

        tap(info.findViewById(R.id.dev_wifi_iv));
        QRActivity qr = start(QRActivity.class, 5000);
        // The QR image must be a BitmapDrawable, whose Bitmap is the source for decoding.
        Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.acti_qr_iv)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        // getPixels copies the image as ARGB ints, one per pixel in row order, with the stride
        // equal to the width.
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // RGBLuminanceSource turns those ARGB values into grey levels, HybridBinarizer splits them
        // into black and white, and QRCodeReader decodes them. A missing or unreadable code
        // throws, and the method's throws clause passes that on as a test failure.
        RGBLuminanceSource src = new RGBLuminanceSource(b.getWidth(), b.getHeight(), px);
        assertEquals(did, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(src))).getText());
    }

    private static MainActivity login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user)).setText(ACCOUNT);
        ((EditText) login.findViewById(R.id.login_pwd)).setText("Pass1234");
        ((CheckBox) login.findViewById(R.id.read_privacy_check_box)).setChecked(true);
        Wait.tap(login.findViewById(R.id.login_login));
        Intent next = Wait.nextActivity(RuntimeEnvironment.getApplication(), 15000);
        assertNotNull("login went nowhere", next);
        // The intent that the login tap started is built as MainActivity without its class being
        // checked.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private static <T extends Activity> T start(Class<T> expected, long timeoutMs) {
        Intent it = Wait.nextActivity(RuntimeEnvironment.getApplication(), timeoutMs);
        assertNotNull("nothing started", it);
        // The component's class name must equal expected exactly; a subclass or any other screen
        // fails here.
        assertEquals(expected.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(expected, it).setup().get();
    }

    private static void tap(View v) {
        // Idles for a second first, so consecutive taps are spaced the way a user's would be.
        Wait.idleFor(Duration.ofSeconds(1));
        Wait.tap(v);
    }
}
