package com.velleno.p6slite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.velleno.p6slite.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The program's start, as Android would do it: boots MyApplication, launches the launcher SplashActivity,
 * follows each activity that is started, prints each screen's class and visible texts and writes a PNG of
 * each screen under target/screens/. A dialog that asks for consent is answered with its OK button.
 * Run it with: mvn -B test -Dtest=StartRunner
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    @Test
    public void start() throws Exception {
        TestCloud.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity current = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        for (int step = 0; step < 12 && current != null; step++) {
            show(current, step);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  dialog " + dialog.getClass().getName() + " " + Screens.texts(dialog));
                Screens.png(dialog.getWindow().getDecorView(), step + "-dialog");
                int ok = current.getResources().getIdentifier("dialog_ok", "id", current.getPackageName());
                View okView = ok == 0 ? null : dialog.findViewById(ok);
                if (okView != null) {
                    okView.performClick();
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
            Intent next = shadowOf(current.getApplication()).getNextStartedActivity();
            if (next == null) {
                break;
            }
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(cls, next).setup().get();
        }
    }

    private static void show(Activity a, int step) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen " + step + ": " + a.getClass().getName());
        System.out.println("  texts " + Screens.texts(a));
        System.out.println("  png " + Screens.png(a.getWindow().getDecorView(), step + "-" + a.getClass().getSimpleName()));
    }
}
