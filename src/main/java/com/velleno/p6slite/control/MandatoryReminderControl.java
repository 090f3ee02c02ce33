/*
 * Decides whether to remind the user of a firmware upgrade for one device, and reports true or
 * false through OnUpgradeNotifyListener. The constructor starts the whole check. The device's info
 * JSON gives a board type. The server is asked for that board's firmware list, and the highest
 * version in it is compared with the device's own version. A newer version leads to a reminder row
 * in the local database, keyed by account and device id. That row keeps the version, the interval
 * in minutes, the allowed count, the shown count and the last reminder time. A reminder is due
 * only when the interval has passed and the count allows it. When the server request fails, only
 * the stored row is consulted, with no version comparison.
 */
package com.velleno.p6slite.control;

import android.content.Context;
import android.util.Log;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.dao.FwUpgradeDao;
import com.velleno.p6slite.database.P6sLiteDatabase;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.upgrade.FwUpgradeDbBean;
import com.velleno.p6slite.model.upgrade.FwupgradeBean;
import com.velleno.p6slite.model.upgrade.UpgradeNotifyInfo;
import com.velleno.p6slite.utils.ErpServerApi;
import com.velleno.p6slite.utils.UserUtil;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the device id and the board type and version read in init; the listener is the only way
 * results leave this class.
 */
public class MandatoryReminderControl {

    private Context mContext;
    private String did;
    /**
     * Comes from the BoardType key of the device info JSON; stays 0 when init returns early or the
     * key is missing.
     */
    private int boardType;
    /**
     * Raw firmware version of the device; only the part before the first '-' takes part in
     * comparison.
     */
    private String version;
    private OnUpgradeNotifyListener onUpgradeNotifyListener;

    public int getBoardType() {
        return boardType;
    }

    /**
     * The check runs inside the constructor, so the listener can be called before the constructor
     * returns, for example with false when FList has no info for the device.
     */
    public MandatoryReminderControl(Context mContext, String did, OnUpgradeNotifyListener onUpgradeNotifyListener) {
        this.mContext = mContext;
        this.did = did;
        this.onUpgradeNotifyListener = onUpgradeNotifyListener;
        init();
    }

    private void init() {
        DeviceInfo info = FList.getInstance().getDeviceInfoById(did);
        // Without the device info or its CGI JSON there is nothing to compare, so the answer is no
        // reminder.
        if (info == null || info.deviceInfoCGI == null) {
            onUpgradeNotifyListener.onUpgradeNotify(false);
            return;
        }
        Log.e("ReminderControl", "info.deviceInfoCGI : " + info.deviceInfoCGI);
        Log.e("ReminderControl", "info.version : " + info.version);
        try {
            version = info.version;
            JSONObject jsonObject = new JSONObject(info.deviceInfoCGI);
            // optInt gives 0 when BoardType is absent or not numeric, so only a positive board
            // type leads to a server request.
            boardType = jsonObject.optInt("BoardType");
            if (boardType > 0) {
                requestUpgradeNotify();
            } else {
                onUpgradeNotifyListener.onUpgradeNotify(false);
            }
        } catch (JSONException e) {
            onUpgradeNotifyListener.onUpgradeNotify(false);
        }
    }

    /**
     * Asks the server for upgrade data of this board type, sent as a string. On success it keeps
     * the highest firmware entry and goes on to contrastDatabase only if that entry is newer than
     * the device; on failure it falls back to queryDbData.
     */
    private void requestUpgradeNotify() {
        ErpServerApi.getUpgradeNotify(mContext, "" + boardType, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("ReminderControl", "result : " + result);
                UpgradeNotifyInfo upgradeNotifyInfo = GsonUtils.fromJson(result, UpgradeNotifyInfo.class);
                // A reply that does not parse, or whose code is not 200, counts as no reminder.
                if (upgradeNotifyInfo == null || upgradeNotifyInfo.getCode() != 200) {
                    onUpgradeNotifyListener.onUpgradeNotify(false);
                    return;
                }
                List<FwupgradeBean> fwupgrade = upgradeNotifyInfo.getData().getFwupgrade();
                if (fwupgrade.isEmpty()) {
                    onUpgradeNotifyListener.onUpgradeNotify(false);
                    return;
                }
                // Keeps the highest version seen: v2 holds its dotted parts and fwupgradeBean the
                // entry, and the first entry seeds both. Only the text before the first '-'
                // counts, so '2.1.5-beta' compares as 2.1.5. With entries 2.1.5, 2.3.0 and 2.2.9
                // the kept entry becomes 2.3.0 at the second step, and stays at the third because
                // 2 < 3 in the middle part.
                String[] v2 = null;
                FwupgradeBean fwupgradeBean = null;
                for (int i = 0; i < fwupgrade.size(); i++) {
                    FwupgradeBean temp = fwupgrade.get(i);
                    String[] v = temp.getVersion().split("-")[0].split("\\.");

                    if (v2 == null) {
                        fwupgradeBean = temp;
                        v2 = v;
                        continue;
                    }

                    // True only when v is strictly newer than the kept version, so of two equal
                    // versions the earlier entry is kept.
                    if (comparison(v2, v)) {
                        v2 = v;
                        fwupgradeBean = temp;
                    }
                }

                // The device version is cut the same way. For example, device 2.2.9 against server
                // 2.3.0 gives true and goes on to the database, while 2.3.0 against 2.3.0 gives
                // false.
                String[] v1 = version.split("-")[0].split("\\.");
                Log.e("ReminderControl", "v1 : " + v1[0] + " " + v1[1] + " " + v1[2]);
                Log.e("ReminderControl", "v2 : " + v2[0] + " " + v2[1] + " " + v2[2]);
                Log.e("ReminderControl", "comparison(v1,v2)" + comparison(v1, v2));
                if (comparison(v1, v2)) {
                    contrastDatabase(fwupgradeBean);
                } else {
                    onUpgradeNotifyListener.onUpgradeNotify(false);
                }
            }

            @Override
            public boolean onFail(int errorCode, String msg) {
                // The stored row decides instead; the base class result is still returned.
                queryDbData();
                return super.onFail(errorCode, msg);
            }
        });
    }

    /**
     * Decides from the saved row alone. The lookup runs on the IO scheduler and the answer is
     * delivered on the main thread.
     */
    private void queryDbData() {
        String username = UserUtil.getAccount(mContext);
        // Rows are keyed by account, so no logged-in account means no reminder.
        if (username == null) {
            onUpgradeNotifyListener.onUpgradeNotify(false);
            return;
        }
        P6sLiteDatabase
                .getDatabaseInstance(mContext)
                .getFwUpgradeDao()
                .getFwUpgradeByAccountDid(did, username)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<FwUpgradeDbBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(FwUpgradeDbBean fwUpgradeDbBean) {
                        if (fwUpgradeDbBean != null) {
                            // Due only while the shown count is below the allowed count and
                            // interval minutes have passed since the last reminder; with interval
                            // 60 the next one may come 60 * 60000 = 3,600,000 ms after lastTime.
                            if (fwUpgradeDbBean.getRemainingCount() < fwUpgradeDbBean.getCount()) {
                                // 60000L makes the product long arithmetic, so a large interval in
                                // minutes cannot overflow int.
                                if (fwUpgradeDbBean.getLastTime() + fwUpgradeDbBean.getInterval() * 60000L <= System.currentTimeMillis()) {
                                    fwUpgradeDbBean.setLastTime(System.currentTimeMillis());
                                    fwUpgradeDbBean.setRemainingCount(fwUpgradeDbBean.getRemainingCount() + 1);
                                    onUpgradeNotifyListener.onUpgradeNotify(true);
                                    return;
                                }
                            }
                        }
                        // Reached when there is no row, the count is used up or the interval has
                        // not yet passed.
                        onUpgradeNotifyListener.onUpgradeNotify(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed lookup counts as no reminder.
                        onUpgradeNotifyListener.onUpgradeNotify(false);
                    }
                });
    }

    /**
     * @param v1 当前的version
     * @param v2 待比较的version
     * @return v2 是否比 v1 新
     */
    private boolean comparison(String[] v1, String[] v2) {
        if (v1.length != 3 && v2.length != 3) {
            return false;
        }
        // Parts are compared as integers from left to right, and the first part that differs
        // decides. For example, v1 = 1.9.9 and v2 = 1.10.0 give true because 10 > 9, where
        // comparing the strings would say otherwise. Integer.parseInt throws NumberFormatException
        // on a part that is not a plain number.
        for (int i = 0; i < v1.length; i++) {
            if (Integer.parseInt(v2[i]) > Integer.parseInt(v1[i])) {
                return true;
            }
            if (Integer.parseInt(v2[i]) < Integer.parseInt(v1[i])) {
                return false;
            }
        }
        // All parts equal means v2 is not newer.
        return false;
    }

    /**
     * Brings the stored row in line with the newer server entry and decides whether to remind now.
     * It returns false at once without an account or an entry.
     */
    private void contrastDatabase(FwupgradeBean fwupgradeBean) {
        String username = UserUtil.getAccount(mContext);
        if (username == null) {
            onUpgradeNotifyListener.onUpgradeNotify(false);
            return;
        }
        if (fwupgradeBean == null) {
            onUpgradeNotifyListener.onUpgradeNotify(false);
            return;
        }
        P6sLiteDatabase
                .getDatabaseInstance(mContext)
                .getFwUpgradeDao()
                .getFwUpgradeByAccountDid(did, username)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<FwUpgradeDbBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log.e("ReminderControl", "contrastDatabase onSubscribe");
                    }

                    @Override
                    public void onSuccess(FwUpgradeDbBean fwUpgradeDbBean) {
                        Log.e("ReminderControl", "contrastDatabase onSuccess");
                        // No stored row yet: a new one is written, and that counts as the first
                        // reminder.
                        if (fwUpgradeDbBean == null) {
                            addDbBean();
                        } else {
                            Log.e("ReminderControl", fwUpgradeDbBean.toString());
                            // The same version, interval and count as stored means the row is
                            // still current, so only the timing and count rules decide.
                            if (fwUpgradeDbBean.getVersion().equalsIgnoreCase(fwupgradeBean.getVersion())
                                    && fwUpgradeDbBean.getInterval() == fwupgradeBean.getTips().getInterval()
                                    && fwUpgradeDbBean.getCount() == fwupgradeBean.getTips().getCount()) {

                                // With a count of -1 only the interval is checked, and the shown
                                // count is left as it is.
                                if (fwUpgradeDbBean.getCount() == -1 &&
                                        fwUpgradeDbBean.getLastTime() + fwUpgradeDbBean.getInterval() * 60000L <= System.currentTimeMillis()) {
                                    fwUpgradeDbBean.setLastTime(System.currentTimeMillis());
                                    saveFwUpgrade(fwUpgradeDbBean);
                                } else if (fwUpgradeDbBean.getRemainingCount() < fwUpgradeDbBean.getCount() &&
                                        fwUpgradeDbBean.getLastTime() + fwUpgradeDbBean.getInterval() * 60000L <= System.currentTimeMillis()) {
                                    // Otherwise the shown count must still be below the allowed
                                    // count. With count 3, reminders come while the shown count is
                                    // 1 or 2, which makes three in total, since the row was
                                    // created with 1.
                                    fwUpgradeDbBean.setLastTime(System.currentTimeMillis());
                                    fwUpgradeDbBean.setRemainingCount(fwUpgradeDbBean.getRemainingCount() + 1);
                                    saveFwUpgrade(fwUpgradeDbBean);
                                } else {
                                    // The interval is not over or the count is used up, so no
                                    // reminder, and the row is not written.
                                    onUpgradeNotifyListener.onUpgradeNotify(false);
                                }
                            } else {
                                //保存到数据库
                                fwUpgradeDbBean.setVersion(fwupgradeBean.getVersion());
                                // A new version or changed tips restart the cycle: the row is
                                // overwritten, the shown count goes back to 1 and this counts as a
                                // reminder.
                                fwUpgradeDbBean.setInterval(fwupgradeBean.getTips().getInterval());
                                fwUpgradeDbBean.setCount(fwupgradeBean.getTips().getCount());
                                fwUpgradeDbBean.setRemainingCount(1);
                                fwUpgradeDbBean.setLastTime(System.currentTimeMillis());
                                saveFwUpgrade(fwUpgradeDbBean);
                            }
                        }
                    }

                    // Builds a row for this account and device from the server entry, with shown
                    // count 1 and the current time.
                    private void addDbBean() {
                        String username = UserUtil.getAccount(mContext);
                        FwUpgradeDbBean fwUpgradeDbBean = new FwUpgradeDbBean();
                        fwUpgradeDbBean.setDid(did);
                        fwUpgradeDbBean.setUsername(username);
                        fwUpgradeDbBean.setVersion(fwupgradeBean.getVersion());
                        fwUpgradeDbBean.setInterval(fwupgradeBean.getTips().getInterval());
                        fwUpgradeDbBean.setCount(fwupgradeBean.getTips().getCount());
                        fwUpgradeDbBean.setRemainingCount(1);
                        fwUpgradeDbBean.setLastTime(System.currentTimeMillis());
                        saveFwUpgrade(fwUpgradeDbBean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed lookup is handled like a missing row, so a new row is written
                        // and the reminder is shown.
                        addDbBean();
                        Log.e("ReminderControl", "contrastDatabase onError");
                    }
                });
    }

    /**
     * Reports true before anything is written. It then looks the row up again and updates it if
     * one exists, or inserts it if none does. Both subscribe and observe run on IO, so the DAO
     * write in the callback stays off the main thread.
     */
    protected void saveFwUpgrade(FwUpgradeDbBean fwUpgradeDbBean) {
        String username = UserUtil.getAccount(mContext);
        onUpgradeNotifyListener.onUpgradeNotify(true);
        FwUpgradeDao fwUpgradeDao = P6sLiteDatabase
                .getDatabaseInstance(mContext)
                .getFwUpgradeDao();
        fwUpgradeDao.getFwUpgradeByAccountDid(did, username)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new SingleObserver<FwUpgradeDbBean>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(FwUpgradeDbBean bean) {
                        if (bean == null) {
                            fwUpgradeDao.insertFwUpgrade(fwUpgradeDbBean);
                        } else {
                            fwUpgradeDao.updateFwUpgrade(fwUpgradeDbBean);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed lookup falls back to an insert.
                        fwUpgradeDao.insertFwUpgrade(fwUpgradeDbBean);
                    }
                });
    }

    /**
     * Deletes the stored reminder row of this account and device on a new thread. It does nothing
     * without a logged-in account, and any exception from the delete is ignored.
     */
    public static void deleteReminder(Context context, String did) {
        String username = UserUtil.getAccount(context);
        if (username == null) {
            return;
        }
        Log.e("ReminderControl", "deleteReminder");
        FwUpgradeDao fwUpgradeDao = P6sLiteDatabase
                .getDatabaseInstance(context)
                .getFwUpgradeDao();
        new Thread(() -> {
            try {
                fwUpgradeDao.deleteFwUpgradeByUserDid(username, did);
            } catch (Exception e) {

            }
        }).start();
    }

    public interface OnUpgradeNotifyListener {
        void onUpgradeNotify(boolean isUpgradeNotify);
    }
}
