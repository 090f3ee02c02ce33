/*
 * Robolectric test of adding a camera from a QR code. It logs in, opens the QR entry of the "+"
 * popup, presses the scan screen's album button and answers the picker with a PNG of the DID's QR
 * code. It then expects the add form prefilled with that DID, and checks that saving with the
 * camera's password puts the device in the cloud account. Native graphics mode lets the PNG decode
 * to real pixels. tap() idles a second before each tap, and start() checks which activity was
 * started before building it.
 */
package com.velleno.p6slite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velleno.p6slite.activity.DeviceAddNormalActivity;
import com.velleno.p6slite.activity.LoginActivity;
import com.velleno.p6slite.activity.ScanActivity;
import com.velleno.standin.cloud.CloudStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import javax.imageio.ImageIO;
import standin.camera.StandInCamera;

/**
 * Job 17: a camera's QR code picked from the album on the scan screen is decoded; the camera refuses the default login,
 * so the app goes on to the add form with that DID, and saved with the camera's password the device is in the cloud.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddDeviceByQrTest {
    private static final String ACCOUNT = "owner@example.com";

    @After
    public void camera() {
        StandInCamera.clear();
    }

    @Test
    public void deviceScannedFromAnAlbumPictureIsAdded() throws Exception {
        // The cloud is started inside the test because the class has no @Before.
        TestCloud.start();
        CloudStandIn.addAccount(ACCOUNT, "Pass1234", "CN");
        String did = "SZWAAA-000007-QRSCN";
        // The camera's password is Cam12345, and the form is given the same password before
        // saving.
        StandInCamera.register(did, "Cam12345", 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = login();

        // "+" on the device list, then "scan QR code" in its menu
        tap(main.findViewById(R.id.home_iv_add));
        // The "+" button shows a popup window, and the QR entry is found in the application's
        // latest popup.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dialog_add_qr));
        ScanActivity scan = start(ScanActivity.class, 5000);

        // the album button; the picker answers with a picture of the camera's QR code
        tap(scan.findViewById(R.id.gallery));
        Intent pick = Wait.nextActivity(RuntimeEnvironment.getApplication(), 5000);
        // The album button must ask for content with ACTION_GET_CONTENT; the result is then
        // delivered straight to the scan screen.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(qrPicture(did)));

        // The 30 s wait covers decoding the picture and the refused default login before the form
        // opens.
        DeviceAddNormalActivity form = start(DeviceAddNormalActivity.class, 30000);
        assertEquals(did, ((EditText) form.findViewById(R.id.add_normal_uid)).getText().toString());

        ((EditText) form.findViewById(R.id.add_normal_password)).setText("Cam12345");
        tap(form.findViewById(R.id.device_add_normal_save_btn));
        // On failure, the message lists what the cloud holds for the account.
        assertTrue("stand-in holds " + CloudStandIn.devicesOf(ACCOUNT),
                Wait.until(() -> CloudStandIn.devicesOf(ACCOUNT).contains(did), 30000));
    }

    /** A PNG of the QR code of text in the app's cache, as a file Uri. */
    private static Uri qrPicture(String text) throws Exception {
        // Encodes the text as a 400×400 matrix and copies it pixel by pixel. i runs over 160000
        // cells with x = i % 400 and y = i / 400, so i = 401 is (1, 1); set modules become black
        // and all others white.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        BufferedImage img = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 400 * 400; i++) {
            img.setRGB(i % 400, i / 400, m.get(i % 400, i / 400) ? 0x000000 : 0xFFFFFF);
        }
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        // ImageIO runs on the plain JVM that Robolectric uses; the file is written to the app's
        // cache dir as qr.png.
        ImageIO.write(img, "png", f);
        return Uri.fromFile(f);
    }

    private static MainActivity login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user)).setText(ACCOUNT);
        ((EditText) login.findViewById(R.id.login_pwd)).setText("Pass1234");
        ((CheckBox) login.findViewById(R.id.read_privacy_check_box)).setChecked(true);
        Wait.tap(login.findViewById(R.id.login_login));
        Intent next = Wait.nextActivity(RuntimeEnvironment.getApplication(), 15000);
        assertNotNull("login went nowhere", next);
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /**
     * Asserts that the started Intent names the expected class, then builds and sets up that
     * activity from it.
     */
    private static <T extends Activity> T start(Class<T> expected, long timeoutMs) {
        Intent it = Wait.nextActivity(RuntimeEnvironment.getApplication(), timeoutMs);
        assertNotNull("nothing started", it);
        assertEquals(expected.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(expected, it).setup().get();
    }

    private static void tap(View v) {
        Wait.idleFor(Duration.ofSeconds(1));
        Wait.tap(v);
    }
}
