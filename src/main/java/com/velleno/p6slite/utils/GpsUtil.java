/*
 * Reports whether location is switched on and picks the most accurate cached fix among the enabled
 * providers, without requesting a new location update.
 */
package com.velleno.p6slite.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * 定位相关
 */
public class GpsUtil {

    /**
     * 系统定位服务（GPS 或网络定位）是否打开
     */
    public static boolean isOPen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return false;
        // Either provider being on counts as open, so a device with only network location enabled
        // returns true.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * 最近一次的定位结果（取各定位源中精度最高的），没有定位权限或没有结果时返回 null
     */
    public static Location getLocation(Context context) {
        // Either fine or coarse permission is enough; with neither, null is returned before the
        // LocationManager is touched.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return null;
        Location best = null;
        try {
            // getProviders(true) lists only enabled providers, and a provider with no cached fix
            // is skipped.
            List<String> providers = lm.getProviders(true);
            for (String provider : providers) {
                Location l = lm.getLastKnownLocation(provider);
                if (l == null) continue;
                // getAccuracy is a radius in metres, so smaller wins: a GPS fix at 8 m beats a
                // network fix at 30 m.
                if (best == null || l.getAccuracy() < best.getAccuracy()) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            // A permission revoked between the check and the query surfaces as SecurityException
            // and is treated as no location.
            return null;
        }
        return best;
    }
}
