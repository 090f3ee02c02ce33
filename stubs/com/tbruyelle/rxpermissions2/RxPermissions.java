// Stand-in for RxPermissions (not served): asks Android for runtime permissions and emits the answers.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;

/**
 * Permissions already granted are answered at once; the others are asked through the activity's
 * result registry, and the answers (plus whether a rationale would be shown) are emitted when the
 * user has replied. Subscribe on the main thread.
 */
public class RxPermissions {

    private static final AtomicInteger sNextKey = new AtomicInteger();
    private final FragmentActivity mActivity;
    private final Fragment mFragment;

    public RxPermissions(FragmentActivity activity) {
        mActivity = activity;
        mFragment = null;
    }

    /** Asks through the fragment's activity (the fragment must be attached when subscribed). */
    public RxPermissions(Fragment fragment) {
        mActivity = null;
        mFragment = fragment;
    }

    private FragmentActivity activity() {
        return mActivity != null ? mActivity : mFragment.requireActivity();
    }

    /** true when all the permissions are granted. */
    public Observable<Boolean> request(String... permissions) {
        return ask(permissions).map(list -> {
            for (Permission p : list) {
                if (!p.granted) {
                    return false;
                }
            }
            return true;
        });
    }

    /** One Permission per name, in the given order. */
    public Observable<Permission> requestEach(String... permissions) {
        return ask(permissions).flatMapIterable(list -> list);
    }

    /** One Permission for all names: granted if all are, rationale if any would show one. */
    public Observable<Permission> requestEachCombined(String... permissions) {
        return ask(permissions).map(list -> {
            boolean granted = true;
            boolean rationale = false;
            List<String> names = new ArrayList<>();
            for (Permission p : list) {
                names.add(p.name);
                granted &= p.granted;
                rationale |= p.shouldShowRequestPermissionRationale;
            }
            return new Permission(TextUtils.join(", ", names), granted, rationale);
        });
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    private Observable<List<Permission>> ask(String... permissions) {
        return Observable.create(emitter -> {
            List<String> missing = new ArrayList<>();
            for (String p : permissions) {
                if (!isGranted(p)) {
                    missing.add(p);
                }
            }
            if (missing.isEmpty()) {
                emitter.onNext(answers(permissions, null));
                emitter.onComplete();
                return;
            }
            String key = "rxpermissions#" + sNextKey.incrementAndGet();
            AtomicReference<ActivityResultLauncher<String[]>> holder = new AtomicReference<>();
            holder.set(activity().getActivityResultRegistry().register(key,
                    new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                        holder.get().unregister();
                        emitter.onNext(answers(permissions, result));
                        emitter.onComplete();
                    }));
            holder.get().launch(missing.toArray(new String[0]));
        });
    }

    private List<Permission> answers(String[] permissions, Map<String, Boolean> result) {
        List<Permission> list = new ArrayList<>();
        for (String p : permissions) {
            boolean granted = isGranted(p) || (result != null && Boolean.TRUE.equals(result.get(p)));
            boolean rationale = !granted && activity().shouldShowRequestPermissionRationale(p);
            list.add(new Permission(p, granted, rationale));
        }
        return list;
    }
}
