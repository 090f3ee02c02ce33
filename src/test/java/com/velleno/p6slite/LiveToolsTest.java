/*
 * Checks two live-view controls against a StandInCamera opened through LiveViewTest.openLive. The
 * capture button's JPEG is written into an output stream registered on the shadow ContentResolver,
 * and the recorded insert row is inspected for its name and path. A tap on the PTZ rocker is
 * checked by reading the command the camera recorded in its settings. Both tests wait for
 * asynchronous results with Wait.until, and StandInCamera.clear runs after each test.
 */
package com.velleno.p6slite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velleno.p6slite.live.view.EasyMonitorView;
import com.welteren.gcd10000.core.device.custom.Monitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;

import standin.camera.StandInCamera;

/**
 * Jobs 33/34 in the live view opened as in {@link LiveViewTest}: the snapshot button saves the frame on the screen
 * to the album, and a tap on the PTZ panel's rocker sends that move to the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveToolsTest {
    /**
     * This must equal the DID that openLive registers, because the camera is looked up by it with
     * StandInCamera.get and the saved file name must start with it.
     */
    private static final String DID = "TEST-000004-PQRST"; // the camera LiveViewTest.openLive opens

    @Before
    public void cloud() {
        TestCloud.start();
    }

    @After
    public void camera() {
        StandInCamera.clear();
    }

    @Test
    public void snapshotSavesTheFrameToTheAlbum() throws Exception {
        Activity live = LiveViewTest.openLive();
        Monitor monitor = ((EasyMonitorView) live.findViewById(R.id.live_monitor_view)).getMonitor();
        // The test waits until the monitor holds decoded YUV data, so the capture tap below
        // happens while a frame is on the screen.
        assertTrue("no frame on the screen", Wait.until(() -> monitor.m_yuvDatas != null, 10000));
        shadowOf(live.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage
        ContentResolver resolver = live.getContentResolver();
        ByteArrayOutputStream album = new ByteArrayOutputStream();
        // The shadow resolver routes writes to the image row with id 1 into this buffer. That
        // holds only while the capture is the first image inserted; any other id leaves the buffer
        // empty and the wait below times out.
        shadowOf(resolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), album);

        Wait.tap(live.findViewById(R.id.btn_live_capture));
        assertTrue("no picture in the album", Wait.until(() -> album.size() > 0, 5000));
        // The first recorded insert carries the display name and relative path the app chose for
        // the picture.
        ContentValues row = shadowOf(resolver).getInsertStatements().get(0).getContentValues();
        String name = row.getAsString(MediaStore.Images.ImageColumns.DISPLAY_NAME);
        assertTrue(name, name.startsWith(DID + "_") && name.endsWith(".jpg"));
        assertEquals("Pictures/P6SLite/screenshot", row.getAsString(MediaStore.Images.ImageColumns.RELATIVE_PATH));
        byte[] jpeg = album.toByteArray();
        // A JPEG starts with the bytes FF D8, so these are checked before decoding.
        assertTrue("not a JPEG", (jpeg[0] & 0xff) == 0xFF && (jpeg[1] & 0xff) == 0xD8);
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertNotNull("not a picture", saved);
        // the camera's sub stream is 160x90
        assertEquals(160, saved.getWidth());
        assertEquals(90, saved.getHeight());
    }

    @Test
    public void rockerTapTurnsTheCamera() throws Exception {
        Activity live = LiveViewTest.openLive();
        // the PTZ button of the function grid opens the panel
        assertTrue("no PTZ button", Wait.until(() -> tapText(live.getWindow().getDecorView(), live.getString(R.string.PTZ)), 10000));
        assertEquals("PTZ panel closed", View.VISIBLE, live.findViewById(R.id.layout_cctv_live_ptz).getVisibility());
        View rocker = live.findViewById(R.id.live_af_ptz_rocker);
        assertTrue("no rocker on the panel", rocker.isShown() && rocker.getHeight() > 0);
        // a short tap on the left arrow of the round pad
        float y = rocker.getHeight() / 2f, x = rocker.getWidth() / 2f - Math.min(rocker.getWidth(), rocker.getHeight()) * 0.4f;
        long t = SystemClock.uptimeMillis();
        // DOWN and UP are sent at the same point 100 ms apart, which makes a short tap with no
        // drag.
        rocker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rocker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        StandInCamera cam = StandInCamera.get(DID);
        // The camera keeps the last normal PTZ command under last_ptz_normal, so "left" there
        // shows the tap reached it as a left move.
        assertTrue("camera got no PTZ move", Wait.until(() -> "left".equals(cam.getSetting("last_ptz_normal", 0).optString("cmd")), 5000));
    }

    /** Taps the clickable view around the (first) text shown as text. */
    private static boolean tapText(View v, String text) {
        // The text must match exactly; the method then walks up from the TextView through View
        // parents to the first one with a click listener. If no parent has a listener, nothing is
        // tapped and the search goes on into children.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p.hasOnClickListeners()) {
                    Wait.tap(p);
                    return true;
                }
            }
        }
        // The search is depth first over the children in order, so the first match in layout order
        // is tapped and the search stops there. Views that are not groups end the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (tapText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        // Returns false when neither this view nor any child led to a tap.
        return false;
    }
}
