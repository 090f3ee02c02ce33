/*
 * Static helpers that ask for Android runtime permissions through RxPermissions and report the
 * outcome through PermissionCallback.onResult. Most request methods first show a
 * TipsSuspensionDialog explaining why the permission is needed, then send the request. On a grant,
 * or on a denial the system can still ask about again, they dismiss that tip and report the
 * result. On a permanent denial they pass the tip to showPermissionTipsDialog, which offers the
 * app-settings screen and dismisses the tip once the user acts. The has* methods only read the
 * current grant state, without prompting.
 */
package com.velleno.p6slite.utils;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.velleno.p6slite.R;
import com.velleno.p6slite.dialog.TipsSuspensionDialog;
import com.velleno.p6slite.dialog.TipsSuspensionDialogNew;
import com.velleno.p6slite.view.iosstyle.IosStyleDialog;

import io.reactivex.functions.Consumer;

import java.util.LinkedHashSet;
import java.util.Set;

public class PermissionUtils {
    //定位权限
    public static void checkLocationPermission(final FragmentActivity activity, final PermissionCallback callback) {
        // The tip stays on screen while the system prompt is up; each branch below must close it,
        // either directly or through showPermissionTipsDialog.
        Dialog tipsDialog = new TipsSuspensionDialog(activity, R.string.permission_tip, R.string.permission_location_tip);
        tipsDialog.show();
        // requestEach emits one Permission per listed permission, so accept runs once for fine and
        // once for coarse location, and callback.onResult can be called twice.
        new RxPermissions(activity).requestEach(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) {
                    tipsDialog.dismiss();
                    callback.onResult(true);
                } else if (permission.shouldShowRequestPermissionRationale) {
                    tipsDialog.dismiss();
                    callback.onResult(false);
                } else {
                    // Neither granted nor rationale means a permanent denial, so only the settings
                    // screen can change it. The tip is passed along so that dialog dismisses it
                    // when the user acts.
                    showPermissionTipsDialog(activity, Manifest.permission.ACCESS_FINE_LOCATION, callback, tipsDialog);
                }
            }
        });
    }


    //通知权限
    public static void checkNotificationPermissionV33(final FragmentActivity activity, final PermissionCallback callback) {
        Dialog tipsDialog = new TipsSuspensionDialog(activity, R.string.permission_tip, R.string.permission_tip_noti);
        tipsDialog.show();
        new RxPermissions(activity).requestEach(Manifest.permission.POST_NOTIFICATIONS).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) {
                    tipsDialog.dismiss();
                    callback.onResult(true);
                } else {
                    tipsDialog.dismiss();
                    callback.onResult(false);
                }
            }
        });
    }

    //通知权限
    public static void checkNotificationPermissionByDialogV33(final FragmentActivity activity, final PermissionCallback callback) {
        Dialog tipsDialog = new TipsSuspensionDialog(activity, R.string.permission_tip, R.string.permission_tip_noti);
        tipsDialog.show();
        new RxPermissions(activity).requestEach(Manifest.permission.POST_NOTIFICATIONS).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) {
                    tipsDialog.dismiss();
                    callback.onResult(true);
                } else {
                    // The tip is dismissed here because the three-argument call below passes no
                    // tip dialog for the settings dialog to close.
                    tipsDialog.dismiss();
                    showPermissionTipsDialog(activity, Manifest.permission.POST_NOTIFICATIONS, callback);

                }
            }
        });
    }

    /**
     * Reads the grant state from PackageManager without prompting.
     */
    public static boolean hasNotificationPermission(FragmentActivity activity) {
        PackageManager pm = activity.getPackageManager();
        return pm.checkPermission(Manifest.permission.POST_NOTIFICATIONS, activity.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    //闪屏页检测定位权限
    public static void checkPermissionForSplash(final FragmentActivity activity, final PermissionCallback callback) {
        new RxPermissions(activity).requestEach(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) {
                    callback.onResult(true);
                } else if (permission.shouldShowRequestPermissionRationale) {
                    callback.onResult(false);
                } else {
                    callback.onResult(false);
                }
            }
        });
    }

    //连接相机需要的权限
    public static void checkPermissionForCamera(final FragmentActivity activity, final PermissionCallback callback) {
        new RxPermissions(activity).requestEach(Manifest.permission.CAMERA).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) {
                    callback.onResult(true);
                } else if (permission.shouldShowRequestPermissionRationale) {
                    callback.onResult(false);
                } else {
                    callback.onResult(false);
                }
            }
        });
    }

    //检测存储权限
    public static void checkStoragePermission(final FragmentActivity activity,final PermissionCallback callback) {
        // The tip stays visible through the request and is closed by the consumer's grant and
        // rationale branches, or by the settings dialog.
        Dialog tipsDialog = new TipsSuspensionDialog(activity, R.string.permission_tip, R.string.permission_tip_storage);
        tipsDialog.show();
        Consumer consumer = new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {

                // On API 34, choosing "select photos" grants only READ_MEDIA_VISUAL_USER_SELECTED.
                // The combined result is then not granted, so this separate check treats partial
                // media access as success.
                boolean hasUserSelectVisualPermissionV34 = Build.VERSION.SDK_INT >= 34
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
                    == PackageManager.PERMISSION_GRANTED;
                if (permission.granted || hasUserSelectVisualPermissionV34) {
                    tipsDialog.dismiss();
                    callback.onResult(true);
                } else if (permission.shouldShowRequestPermissionRationale) {
                    tipsDialog.dismiss();
                    callback.onResult(false);
                } else {
                    // READ_EXTERNAL_STORAGE is passed on every API level. getPermissionDetail maps
                    // all the media and storage permissions to the same text, so the message is
                    // the same.
                    showPermissionTipsDialog(activity, Manifest.permission.READ_EXTERNAL_STORAGE, callback, tipsDialog);
                }
            }
        };
        // The permission set depends on the API level: API 34 and up adds partial visual access,
        // API 33 uses the granular media permissions, and older levels use legacy read/write
        // storage.
        if (Build.VERSION.SDK_INT >= 34) {
            // requestEachCombined emits a single result: granted only if every listed permission
            // is granted, and rationale true if any one can still be asked about.
            new RxPermissions(activity).requestEachCombined(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
                .subscribe(consumer);
        } else if (Build.VERSION.SDK_INT >= 33) {
            new RxPermissions(activity).requestEachCombined(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO).subscribe(consumer);
        } else {
            new RxPermissions(activity).requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(consumer);
        }
    }

    //检测录音权限
    public static void checkAudioPermission(final FragmentActivity activity,final PermissionCallback callback) {
        Dialog tipsDialog = new TipsSuspensionDialog(activity, R.string.permission_tip, R.string.permission_tip_speak);
        tipsDialog.show();
        new RxPermissions(activity).requestEachCombined(Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) {
                    tipsDialog.dismiss();
                    callback.onResult(true);
                } else if (permission.shouldShowRequestPermissionRationale) {
                    tipsDialog.dismiss();
                    callback.onResult(false);
                } else {
                    showPermissionTipsDialog(activity, Manifest.permission.RECORD_AUDIO, callback, tipsDialog);
                }
            }
        });
    }

    public static void checkPhonePermission(Fragment fragment, final PermissionCallback callback, String... permissions) {
        // request emits one Boolean that is true only when all the given permissions are granted.
        new RxPermissions(fragment).request(permissions).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean tf) throws Exception {
                // A denial invokes nothing, so callers must not wait for a false result here. A
                // null callback is tolerated.
                if (tf && callback != null) {
                    callback.onResult(true);
                }
            }
        });
    }

    /**
     * Tip, request and settings-dialog flow for CALL_PHONE, following the same three-way branching
     * as the audio and storage checks.
     */
    public static void checkCallPhonePermission(FragmentActivity activity, final PermissionCallback callback) {
        Dialog tipsDialog = new TipsSuspensionDialog(activity, R.string.permission_tip, R.string.permission_tip_call_phone);
        tipsDialog.show();
        new RxPermissions(activity).requestEachCombined(Manifest.permission.CALL_PHONE).subscribe((permission)->{
            if (permission.granted) {
                tipsDialog.dismiss();
                callback.onResult(true);
            } else if (permission.shouldShowRequestPermissionRationale) {
                tipsDialog.dismiss();
                callback.onResult(false);
            } else {
                showPermissionTipsDialog(activity, Manifest.permission.CALL_PHONE, callback, tipsDialog);
            }
        });
    }

    //是否有存储权限
    public static boolean hasStoragePermission(FragmentActivity activity) {
        // From API 33 up, storage access is judged by the granular media permissions instead of
        // the legacy pair.
        if (Build.VERSION.SDK_INT >= 33) {
            return hasStoragePermissionV33(activity);
        }
        PackageManager pm = activity.getPackageManager();
        boolean permission1 = pm.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, activity.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        boolean permission2 = pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        // Below API 33, both read and write must be granted for this to return true.
        return permission1 && permission2;
    }

    //是否有电话权限
    public static boolean hasPhonePermission(FragmentActivity activity) {
        PackageManager pm = activity.getPackageManager();
        return pm.checkPermission(Manifest.permission.READ_PHONE_STATE, activity.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCameraPermission(FragmentActivity activity) {
        PackageManager pm = activity.getPackageManager();
        return pm.checkPermission(Manifest.permission.CAMERA, activity.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCallPhonePermission(FragmentActivity activity) {
        PackageManager pm = activity.getPackageManager();
        return pm.checkPermission(Manifest.permission.CALL_PHONE, activity.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Both images and video must be granted, or, on API 34 and up, partial user-selected access
     * alone is enough.
     */
    private static boolean hasStoragePermissionV33(FragmentActivity activity) {
        PackageManager pm = activity.getPackageManager();
        boolean permission1 = pm.checkPermission(Manifest.permission.READ_MEDIA_IMAGES, activity.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        boolean permission2 = pm.checkPermission(Manifest.permission.READ_MEDIA_VIDEO, activity.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        boolean permission3 = Build.VERSION.SDK_INT >= 34
            && pm.checkPermission(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, activity.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        // This matches the success test in checkStoragePermission, so a user who picked only some
        // photos counts as having storage access.
        return (permission1 && permission2) || permission3;
    }

    //是否有定位权限
    public static boolean hasLocationPermission(FragmentActivity activity) {
        PackageManager pm = activity.getPackageManager();
        boolean permission1 = pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, activity.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        boolean permission2 = pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, activity.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        // Either fine or coarse location is enough. An approximate-only grant still returns true.
        return permission1 || permission2;
    }

    //是否有录音权限
    public static boolean hasAudioPermission(FragmentActivity activity) {
        PackageManager pm = activity.getPackageManager();
        return pm.checkPermission(Manifest.permission.RECORD_AUDIO, activity.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Single-method result listener. Some paths call it more than once or not at all, as noted at
     * each caller.
     */
    public interface PermissionCallback {
        void onResult(boolean isGranted);
    }

    /**
     * Fragment-based variant with no tip dialog to close and no dismiss listener. Only the two
     * buttons report false, so dismissing the dialog any other way produces no callback.
     */
    private static void showPermissionTipsDialog(Fragment context,String permission,final PermissionCallback callback) {
        Dialog dialog = new IosStyleDialog.Builder(context.getActivity()).setTitle(context.getString(R.string.permission_title)).setMessage(buildPermissionTipsMessage(context.getActivity(), permission,null)).setNegativeButton(context.getString(R.string.cancel),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(callback!=null){
                    callback.onResult(false);
                }
            }
        }).setPositiveButton(context.getString(R.string.push_setting),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens this app's details page in system settings, where the user can change the
                // grant by hand.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getActivity().getPackageName()));
                context.startActivity(intent);
                if(callback!=null){
                    // The result is still false because the grant happens outside the app. The
                    // caller has to check again later.
                    callback.onResult(false);
                }
            }
        }).create();
        disableDialogDim(dialog);
        dialog.show();
    }

    /**
     * Convenience overload with no custom text, so the message lists the details derived from the
     * permission string.
     */
    public static void showPermissionTipsDialog(FragmentActivity context, String permission, PermissionCallback callback, Dialog... tipsDialog) {
        showPermissionTipsDialog(context, permission, null, callback, tipsDialog);
    }

    /**
     * Shows the dialog for a permanent denial. show, when non-empty, replaces the derived detail
     * list. tipsDialog is optional, and only its first element is dismissed.
     */
    public static void showPermissionTipsDialog(FragmentActivity context, String permission, String show, PermissionCallback callback, Dialog... tipsDialog) {
        // A one-element array lets the listeners below share a mutable flag, since captured locals
        // must be effectively final.
        final boolean[] handled = new boolean[]{false};
        Dialog dialog = new IosStyleDialog.Builder(context)
            .setTitle(context.getString(R.string.permission_title))
            .setMessage(buildPermissionTipsMessage(context, permission, show))
            .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The flag is set first, so a later dismissal of this dialog does not report a
                    // second refusal through the dismiss listener.
                    handled[0] = true;
                    if (tipsDialog != null && tipsDialog.length > 0) {
                        tipsDialog[0].dismiss();
                    }
                    if (callback != null) {
                        // Cancel reports false and leaves the permission state unchanged.
                        callback.onResult(false);
                    }
                }
            })
            .setPositiveButton(context.getString(R.string.push_setting), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handled[0] = true;
                    if (tipsDialog != null && tipsDialog.length > 0) {
                        tipsDialog[0].dismiss();
                    }
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    context.startActivity(intent);
                    if (callback != null) {
                        // Reports false even though settings were opened; the real state is only
                        // known after the user returns and a has* method is called.
                        callback.onResult(false);
                    }
                }
            })
            .create();
        // Dismissing without a button press counts as a refusal
        dialog.setOnDismissListener((dialogInterface)->{
            // Runs only when neither button was pressed, for example on a back press or a touch
            // outside. It closes the tip and reports false so the caller still gets a result.
            if(!handled[0]){
                if (tipsDialog != null && tipsDialog.length > 0) {
                    tipsDialog[0].dismiss();
                }
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
        // Removes the dim behind the dialog, so the screen underneath, including any tip dialog
        // still showing, is not darkened.
        disableDialogDim(dialog);
        dialog.show();
    }

    private static void disableDialogDim(Dialog dialog) {
        // Null dialogs and dialogs without a window are ignored silently.
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // Setting dimAmount to 0 and clearing FLAG_DIM_BEHIND together make sure no dim layer is
        // drawn.
        params.dimAmount = 0f;
        window.setAttributes(params);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private static String buildPermissionTipsMessage(android.content.Context context, String permission, String show) {
        // Example: show = "scan codes" gives "1.scan codes". If show is empty, the numbered list
        // comes from the permission string instead.
        String details = TextUtils.isEmpty(show) ? buildPermissionDetailList(context, permission) : ("1." + show);
        if (TextUtils.isEmpty(details)) {
            // When no known permission produced a detail, only the general header text is shown.
            return context.getString(R.string.permission_content);
        }
        // The header and the numbered details are joined by a newline, for example
        // "<permission_content>\n1.<camera detail>".
        return context.getString(R.string.permission_content) + "\n" + details;
    }

    private static String buildPermissionDetailList(android.content.Context context, String permission) {
        // A null or empty permission string gives an empty list, so the caller falls back to the
        // header alone.
        if (TextUtils.isEmpty(permission)) {
            return "";
        }
        // Splits a comma list with optional spaces, which covers the name of a combined
        // RxPermissions result.
        String[] permissions = permission.split("\\s*,\\s*");
        // LinkedHashSet drops repeated texts but keeps first-seen order. Fine and coarse location,
        // for example, both map to one detail and appear only once.
        Set<String> details = new LinkedHashSet<>();
        for (String item : permissions) {
            String detail = getPermissionDetail(context, item);
            // Unknown permissions give "" and are skipped, so they don't use up a number.
            if (!TextUtils.isEmpty(detail)) {
                details.add(detail);
            }
        }
        StringBuilder builder = new StringBuilder();
        int index = 1;
        for (String detail : details) {
            if (builder.length() > 0) {
                builder.append("\n");
            }
            // Numbers start at 1. For the bluetooth request (scan, connect, fine location) the
            // output is "1.<bluetooth tips>\n2.<location detail>".
            builder.append(index++).append(".").append(detail);
        }
        return builder.toString();
    }

    private static String getPermissionDetail(android.content.Context context, String permission) {
        // A string switch matches exact permission names. Grouped cases share one text, and
        // anything not listed returns "".
        switch (permission) {
            case Manifest.permission.CAMERA:
                return context.getString(R.string.permission_detail1);
            case Manifest.permission.RECORD_AUDIO:
                return context.getString(R.string.permission_detail2);
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return context.getString(R.string.permission_detail3);
            case Manifest.permission.POST_NOTIFICATIONS:
                return context.getString(R.string.permission_detail_notification);
            case Manifest.permission.BLUETOOTH_SCAN:
            case Manifest.permission.BLUETOOTH_CONNECT:
                return context.getString(R.string.permission_bluetooth_tips);
            case Manifest.permission.READ_MEDIA_IMAGES:
            case Manifest.permission.READ_MEDIA_VIDEO:
            case Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return context.getString(R.string.permission_detail4);
            case Manifest.permission.CALL_PHONE:
                return context.getString(R.string.permission_call_phone);
            case Manifest.permission.READ_PHONE_STATE:
                return context.getString(R.string.get_phone_state_content);
            default:
                return "";
        }
    }

    /**
     * Fine location is always requested. From API 31 up, bluetooth scan and connect are requested
     * with it, all combined into one result.
     */
    public static void requestBluetoothPermission(FragmentActivity context, PermissionCallback callback) {
        Dialog tipsDialog = new TipsSuspensionDialog(context, R.string.permission_tip, R.string.permission_tip_ble);
        tipsDialog.show();
        String permission[] = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        if (Build.VERSION.SDK_INT >= 31) {
            permission = new String[]{android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION};
        }
        new RxPermissions(context).requestEachCombined(permission).subscribe((permission1)-> {
            if (permission1.granted) {
                tipsDialog.dismiss();
                callback.onResult(true);
            } else if (permission1.shouldShowRequestPermissionRationale) {
                tipsDialog.dismiss();
                callback.onResult(false);
            } else {
                // permission1.name can hold several comma-separated names;
                // buildPermissionDetailList splits them to build one numbered line per distinct
                // detail.
                showPermissionTipsDialog(context, permission1.name, callback, tipsDialog);
            }
        });
    }

    /**
     * Check 是否需要权限
     *
     * @param cxt        activity
     */
    public static boolean checkPermission(FragmentActivity cxt, String permission) {
        // The return value is inverted against the name: true means the permission is not granted
        // and still needs requesting, false means it is already granted.
        if (PermissionChecker.checkSelfPermission(cxt, permission)
            != PermissionChecker.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 申请所需权限
     *
     * @param cxt        activity
     * @param permission 系统权限
     * @param axion      自定义提示内容
     */
    public static void requestPermission(final FragmentActivity cxt, String permission, String axion, final PermissionCallback callback) {
        // No tip dialog here. A permanent denial opens the settings dialog with axion as its
        // custom message in place of the derived detail list.
        new RxPermissions(cxt).requestEachCombined(permission).subscribe((permission1)-> {
            if (permission1.granted) {
                callback.onResult(true);
            } else if (permission1.shouldShowRequestPermissionRationale) {
                callback.onResult(false);
            } else {
                showPermissionTipsDialog(cxt, permission1.name, axion, callback);
            }
        });
    }

    /**
     * Overlay permission is not a runtime permission, so it is only queried through Settings and
     * never requested here.
     */
    public static boolean hasOverlayPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * Uses TipsSuspensionDialogNew. Every denial just closes the tip and reports false, with no
     * settings dialog.
     */
    public static void checkAudioPermission2(final FragmentActivity activity, final PermissionCallback callback) {
        Dialog tipsDialog = new TipsSuspensionDialogNew(activity, R.string.permission_tip, R.string.permission_tip_speak);
        tipsDialog.show();
        new RxPermissions(activity).requestEachCombined(Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) {
                    tipsDialog.dismiss();
                    callback.onResult(true);
                } else if (permission.shouldShowRequestPermissionRationale) {
                    tipsDialog.dismiss();
                    callback.onResult(false);
                } else {
                    tipsDialog.dismiss();
                    callback.onResult(false);
                }
            }
        });
    }

    /**
     * Same pattern as checkAudioPermission2, for CAMERA. requestEach with a single permission
     * emits exactly one result.
     */
    public static void checkCameraPermission2(final FragmentActivity activity, final PermissionCallback callback) {
        Dialog tipsDialog = new TipsSuspensionDialogNew(activity, R.string.permission_tip, R.string.link_permission_camera_content);
        tipsDialog.show();
        new RxPermissions(activity).requestEach(Manifest.permission.CAMERA).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) {
                    tipsDialog.dismiss();
                    callback.onResult(true);
                } else if (permission.shouldShowRequestPermissionRationale) {
                    tipsDialog.dismiss();
                    callback.onResult(false);
                } else {
                    tipsDialog.dismiss();
                    callback.onResult(false);
                }
            }
        });
    }

}
