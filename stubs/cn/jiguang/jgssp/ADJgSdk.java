// Stand-in for the JiGuang JGSSP ad SDK (not served): keeps the init config; no ad network is contacted.
package cn.jiguang.jgssp;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import cn.jiguang.jgssp.config.ADJgInitConfig;
import cn.jiguang.jgssp.listener.ADJgInitListener;

public class ADJgSdk {
    /** Loads an image into a view; none is set in this stand-in. */
    public interface ImageLoader {
        void loadImage(Context context, String url, ImageView imageView);
    }

    private static final ADJgSdk INSTANCE = new ADJgSdk();
    private static boolean personalizedAdEnabled = true;
    private Context context;
    private ADJgInitConfig config;

    public static ADJgSdk getInstance() {
        return INSTANCE;
    }

    /** Takes the config; the stand-in is ready at once, so the listener hears success. */
    public void init(Context context, ADJgInitConfig config, final ADJgInitListener listener) {
        this.context = context == null ? null : context.getApplicationContext();
        this.config = config;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onSuccess);
        }
    }

    public static void setPersonalizedAdEnabled(boolean enabled) {
        personalizedAdEnabled = enabled;
    }

    public Context getContext() {
        return context;
    }

    public ImageLoader getImageLoader() {
        return null;
    }

    /** The stand-in reads no device identifiers. */
    public String getAndroidId() {
        return "";
    }

    public String getImei() {
        return "";
    }

    public String getOAID() {
        if (config != null && config.getCustomDeviceInfoController() != null) {
            return config.getCustomDeviceInfoController().getOaid();
        }
        return "";
    }

    public Location getLocation() {
        return null;
    }

    public float getInitiallyDensity() {
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        return res.getDisplayMetrics().density;
    }
}
