/*
 * Shows the signed-in account page: display name, current server, saved region, and entries for
 * password change, migration, account deletion, third-party unbind and sign-out. initView only
 * binds views; initData then reads the default SharedPreferences into session and wires visibility
 * and clicks, so it needs initView to have run first. initServer asks the backend which servers
 * the account is registered on; if another server has a registration, the server row opens a popup
 * that restarts the app on that server. Sign-out, server switch and unbind clear login state and
 * drop device links through FList, while local AP mode exits the process.
 */
package com.velleno.p6slite.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.entity.ObsOkhttpManager;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.activity.LoginActivity;
import com.velleno.p6slite.activity.SplashActivity;
import com.velleno.p6slite.activity.logoff.LogoffActivity;
import com.velleno.p6slite.activity.migration.MigrationSelectAreaActivity;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.OnFastClickListener;
import com.velleno.p6slite.helper.ad.HomeAdUtils;
import com.velleno.p6slite.helper.sim.SimManager;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.http.manager.ObsApi;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.model.RegisterStatusInfo;
import com.velleno.p6slite.network.bean.BaseBean;
import com.velleno.p6slite.network.bean.CountryBean;
import com.velleno.p6slite.popupwindow.RegisterServersPopupWindow;
import com.velleno.p6slite.umeng.qtconfig.QtInitConfig;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.CountryUtils;
import com.velleno.p6slite.utils.ErpServerApi;
import com.velleno.p6slite.utils.NetworkUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.SecureCredentialUtil;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.UserUtil;
import com.velleno.p6slite.view.component.ArrowView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户信息
 */
public class FragmentUser extends BaseFragment {

    private RelativeLayout layoutModifyPwd;
    private LinearLayout layoutUser;
    /**
     * Default SharedPreferences, loaded in initData; later handlers read and edit login flags
     * through it.
     */
    private SharedPreferences session;
    private TextView tvUsername;
    private TextView btnLogout;
    /**
     * Copied once from session in initData; only the unbind row visibility uses this copy, while
     * other checks re-read the preference.
     */
    private boolean thirdLogin = false;
    private LinearLayout llAccountLogoff;
    private ArrowView layout_unbind;
    private LinearLayout llUser;
    /**
     * Non-cancelable wait dialog shown just before the process is killed in local mode; the
     * delayed task dismisses it only when it is non-null.
     */
    private Dialog exitDialog;
    private LinearLayout avAccountMigration;
    /**
     * Last register-status response, kept so the server popup is built from the same entries that
     * triggered the red dot.
     */
    private BaseBean<RegisterStatusInfo> mRegisterStatusInfo;
    private ArrowView avServer;
    private TextView countryTxt;
    private View lineModifypwd;
    private View lineUnbind;
    private View lineServer;
    private String country;


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the container are not applied to the
        // root.
        View view = inflater.inflate(R.layout.frag_buttom_user, null);
        tvUsername = view.findViewById(R.id.user_username);
        btnLogout = view.findViewById(R.id.user_logout);
        layoutModifyPwd = view.findViewById(R.id.user_modifypwd);
        lineUnbind = view.findViewById(R.id.line_unbind);
        layoutUser = view.findViewById(R.id.user_username_layout);
        avServer = view.findViewById(R.id.server);
        countryTxt = view.findViewById(R.id.tv_region);
        avAccountMigration = view.findViewById(R.id.account_migration_layout);
        llAccountLogoff = view.findViewById(R.id.ll_account_logoff);
        layout_unbind = view.findViewById(R.id.layout_unbind);
        llUser = view.findViewById(R.id.ll_user);
        lineModifypwd = view.findViewById(R.id.line_modifypwd);
        lineServer = view.findViewById(R.id.line_server);
        return view;
    }

    @Override
    protected void initData() {
        session = PreferenceManager.getDefaultSharedPreferences(mActivity);
        thirdLogin = session.getBoolean("thirdLogin", false);
        // The name is written up to three times in order (username, then thirdName for third-party
        // login, then " AP" for local mode), so the last matching case wins.
        tvUsername.setText(" " + session.getString("username", ""));
        // Third-party accounts have no app password, so the change-password row and its divider
        // are hidden.
        if (session.getBoolean("thirdLogin", false)) {
            layoutModifyPwd.setVisibility(View.GONE);
            lineModifypwd.setVisibility(View.GONE);
            tvUsername.setText(" " + session.getString("thirdName", ""));
        }
        layoutModifyPwd.setOnClickListener(new OnFastClickListener() {
            @Override
            public void onFastClick(View v) {
                Intent intent2 = new Intent(mActivity, DeviceConfigActivity.class);
                intent2.putExtra("tag", "tag_pwd");
                startActivity(intent2);

            }
        });
        // Migration is offered only when all three hold: the Singapore server, a Europe or America
        // area, and not connected to the device's own AP Wi-Fi.
        if (ErpCustom.isServerSgp() && CountryUtils.isAreaEuroOrAmerica(mActivity) && !NetworkUtils.isApWifi(mActivity)) {
            showAccountMigration();
        }

        // In local mode there is no cloud account, so password change and server rows are hidden
        // and the name shows " AP".
        if ("local".equals(session.getString("cloud_local", ""))) {
            layoutModifyPwd.setVisibility(View.GONE);
            lineModifypwd.setVisibility(View.GONE);
            avServer.setVisibility(View.GONE);
            lineServer.setVisibility(View.GONE);
            tvUsername.setText(" AP");
        }
        initServer();
        initArea();

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        // AP login has no cloud account to delete, so the account deletion row is hidden.
        if (UserUtil.isApLogin(mActivity)) {
            llAccountLogoff.setVisibility(View.GONE);
        }
        llAccountLogoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, LogoffActivity.class));
            }
        });


        layout_unbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored account is shown as the dialog message so the user sees which binding
                // will be removed before confirming.
                String account = session.getString("account", "");
                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.login_third_unbind)).setMessage(account).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        accountUnbindNew();
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
        // Unbind applies only to third-party logins; for other logins the row and its divider stay
        // hidden.
        if (thirdLogin) {
            layout_unbind.setVisibility(View.VISIBLE);
            lineUnbind.setVisibility(View.VISIBLE);
        } else {
            layout_unbind.setVisibility(View.GONE);
            lineUnbind.setVisibility(View.GONE);
        }

    }

    private void showAccountMigration() {
        UIUtils.setVisibility(avAccountMigration, true);
        avAccountMigration.setOnClickListener(new OnFastClickListener() {
            @Override
            public void onFastClick(View v) {
                startActivity(new Intent(mActivity, MigrationSelectAreaActivity.class));
            }
        });
    }


    /**
     * Shows the current server name with no arrow; only a later successful register-status reply
     * can add the arrow, red dot and click handler through showMultiServerRegistered.
     */
    private void initServer() {
        String name = getServerName();
        avServer.setValue(name);
        avServer.showRightArrowIcon(false);
        // Third-party logins skip the register-status request, so their server row stays plain.
        if (UserUtil.isThirdLogin(mActivity)) {
            return;
        }
        String url = HttpConst.getUrl(HttpConst.Account.USER_REGISTER_STATUS + "/YOUR_APP_KEY");
        EasyHttp.getInstance().get(mActivity, url, null, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                mRegisterStatusInfo = EasyGson.fromJsonObject(result, RegisterStatusInfo.class);
                if (mRegisterStatusInfo != null && mRegisterStatusInfo.getData() != null) {
                    if (mRegisterStatusInfo.getData().entries != null && mRegisterStatusInfo.getData().entries.size() > 0) {
                        for (RegisterStatusInfo.Entry entry : mRegisterStatusInfo.getData().entries) {
                            // The first entry with registerStatus above 0 on a server other than
                            // the current one is enough; the loop then stops. For example, on
                            // Singapore with entries {type 3, status 1} and {type 4, status 1},
                            // type 3 triggers the red dot.
                            if (entry.registerStatus > 0 && !isCurrentServer(entry.serverType)) { //有至少一个服务器注册过时
                                showMultiServerRegistered(mRegisterStatusInfo.getData().entries);
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the label of the first matching server flag in the order China, Singapore, Europe
     * only, America, YL, or an empty string when none matches.
     */
    private String getServerName() {
        if (ErpCustom.isServerChina()) {
            return getString(R.string.server_china);
        } else if (ErpCustom.isServerSgp()) {
            return getString(R.string.server_international);
        } else if (ErpCustom.isServerEuropeOnly()) {
            return getString(R.string.server_europe);
        } else if (ErpCustom.isServerAmerica()) {
            return getString(R.string.server_america);
        } else if (ErpCustom.isServerYL()) {
            return getString(R.string.server_YL);
        }

        return "";
    }

    /**
     * Marks the server row with a red dot and arrow and makes it open the popup; the entries list
     * is captured and filtered again when clicked.
     */
    private void showMultiServerRegistered(List<RegisterStatusInfo.Entry> entries) {
        avServer.showRedDot(true);
        avServer.showRightArrowIcon(true);
        avServer.setOnClickListener(new OnFastClickListener() {
            @Override
            public void onFastClick(View v) {
                showServersWindow(entries);
            }
        });
    }

    private void showServersWindow(List<RegisterStatusInfo.Entry> entries) {
        // Keeps the same entries that set the red dot: registered and not the current server. With
        // the earlier example only the type 3 entry reaches the popup.
        List<RegisterStatusInfo.Entry> newEntries = new ArrayList<>();
        for (RegisterStatusInfo.Entry entry : entries) {
            if (entry.registerStatus > 0 && !isCurrentServer(entry.serverType)) {
                newEntries.add(entry);
            }
        }
        RegisterServersPopupWindow popupWindow = new RegisterServersPopupWindow(mActivity, avServer, newEntries);
        popupWindow.setOnClickLoginNewServerListener(new RegisterServersPopupWindow.OnClickLoginNewServerListener() {
            @Override
            public void onClickLogin(int server) {
                // A server value of 0 means no choice was made; a tip is shown and the popup stays
                // open.
                if (server == 0) {
                    showToast(R.string.select_server_tips);
                    return;
                }
                popupWindow.dismissPopupWindow();
                loginNewServer(server);
            }
        });
        popupWindow.show();
    }

    /**
     * Logs out of the current server, then sets autoLogin and a serviceArea code and restarts from
     * SplashActivity in a fresh task with change_server set. Server types map to serviceArea as
     * 3→1, 4→2, 5→5, 1→3, 2→4; any other value leaves serviceArea unchanged.
     */
    private void loginNewServer(int server) {
        userLogout();
        FList.getInstance().clearAndDisconnect();  //清除数据, 切换服务器也需要修改此地方
        SharedPreferenceUtil.putBoolean(mActivity, "autoLogin", true);
        if (server == 3) {
            SharedPreferenceUtil.putInt(mActivity, "serviceArea", 1);
        } else if (server == 4) {
            SharedPreferenceUtil.putInt(mActivity, "serviceArea", 2);
        } else if(server == 5){
            SharedPreferenceUtil.putInt(mActivity, "serviceArea", 5);
        }else if(server == 1){
            SharedPreferenceUtil.putInt(mActivity, "serviceArea", 3);
        }else if (server == 2) {
            SharedPreferenceUtil.putInt(mActivity, "serviceArea", 4);
        }

        Intent intent = new Intent(mActivity, SplashActivity.class);
        // NEW_TASK with CLEAR_TASK drops every existing activity, so nothing from the old server
        // session stays on the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("change_server", true);
        startActivity(intent);
    }

    /**
     * Logout used before a server switch: it resets OBS state and then the server session, with no
     * confirmation and no change to stored preferences.
     */
    private void userLogout() {
        // OBS fields are cleared only when OBS mode was active; messageSaleUrl is cleared in every
        // case.
        if (ObsServerApi.isObs) {
            obsLogout();
            ObsOkhttpManager.userName = "";
            ObsOkhttpManager.account = "";
            ObsOkhttpManager.fomalSaleDomainUrl = "";
            ObsOkhttpManager.fomalStoreDomainUrl = "";
            ObsServerApi.isObs = false;
            MyApplication.isLoadActi = false;
            ObsServerApi.storeH5Url = "";
            ObsServerApi.maintenanceUrl2 = "";
            ObsServerApi.messageUrl2 = "";
            ObsServerApi.aiStoreUrl = "";
            ObsServerApi.AEcctv4gPlayList = null;
            ObsServerApi.OBS_SERVER_IP = "";
            ObsServerApi.OBS_SERVER_IP_STORE = "";
        }
        ObsServerApi.messageSaleUrl = "";
        // Europe, YL and America servers log out through ErpServerApi (no Handler passed here);
        // other servers only drop the in-memory token.
        if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
            ErpServerApi.userLogout(mActivity, null);
        } else {
            EasyHttp.getInstance().setToken(""); // 清token
        }
    }

    /**
     * Inverse of the loginNewServer mapping: type 3 China, 4 Singapore, 1 Europe only, 2 America,
     * 5 YL; unknown types are never current.
     */
    private boolean isCurrentServer(int serverType) {
        if (serverType == 3 && ErpCustom.isServerChina()) {
            return true;
        }
        if (serverType == 4 && ErpCustom.isServerSgp()) {
            return true;
        }
        if (serverType == 1 && ErpCustom.isServerEuropeOnly()) {
            return true;
        }
        if (serverType == 2 && ErpCustom.isServerAmerica()) {
            return true;
        }
        if (serverType == 5 && ErpCustom.isServerYL()) {
            return true;
        }
        return false;
    }


    /**
     * Region comes from the preference keyed by the account plus "_country"; if that code resolves
     * to no country, the saved current country is used, and if that is also null the text is left
     * as laid out.
     */
    private void initArea() {
        String account = SharedPreferenceUtil.getAccount(mActivity);
        String region = SharedPreferenceUtil.getString(mActivity, account + "_country");
        CountryBean cb = CountryUtils.getCountryByCountryCode(mActivity, region);
        if (cb != null) {
            countryTxt.setText(cb.getCountryName());
        } else {
            CountryBean curCountry = SharedPreferenceUtil.getCurCountry(getActivity());
            if (curCountry!=null){
                countryTxt.setText(curCountry.getCountryName());
            }
        }
    }


    private void logout() {

        // Local AP mode has no account to sign out of, so the button becomes a full app exit.
        if ("local".equals(session.getString("cloud_local", ""))) {
            showExitDialog();
            return;
        }
        CustomDialog dialog = new CustomDialog(mActivity);
        dialog.setShowContent(false);
        dialog.setTitle(getString(R.string.confirm_logout));
        dialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onConfirm(CustomDialog dialog) {
                dialog.dismiss();
                if (ObsServerApi.isObs) {
                    obsLogout();
                    ObsOkhttpManager.fomalSaleDomainUrl = "";
                    ObsOkhttpManager.fomalStoreDomainUrl = "";
                    ObsServerApi.isObs = false;
                    MyApplication.isLoadActi = false;
                    ObsServerApi.storeH5Url = "";
                    ObsServerApi.maintenanceUrl2 = "";
                    ObsServerApi.messageUrl2 = "";
                    ObsServerApi.aiStoreUrl = "";
                    ObsServerApi.AEcctv4gPlayList = null;
                    ObsServerApi.OBS_SERVER_IP = "";
                    ObsServerApi.OBS_SERVER_IP_STORE = "";
                }

                ObsServerApi.messageSaleUrl = "";
                if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
                    // Here ErpServerApi.userLogout gets a new Handler, unlike the server-switch
                    // path, which passes null.
                    ErpServerApi.userLogout(mActivity, new Handler());
                } else {
                    EasyHttp.getInstance().setToken(""); // 清token
                }
                QtInitConfig.getInstance().qtSignOut();
                UserUtil.saveOneClickRegister(mActivity, false);
                final SharedPreferences.Editor editor = session.edit();
                // autoLogin is cleared and stored credentials erased so the login screen does not
                // sign the user straight back in.
                editor.putBoolean("autoLogin", false);
                SecureCredentialUtil.getInstance(mActivity).clearCredentials();
                // For third-party logins the stored account and the cached user icon file are also
                // removed.
                if (session.getBoolean("thirdLogin", false)) {
                    editor.putString("account", "");
                    String userIconPath = mActivity.getExternalFilesDir(null).getAbsolutePath() + "/p6slite/img/user_icon.jpg";
                    File file = new File(userIconPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                editor.putBoolean("thirdLogin", false);
                // Preference edits are applied before the login screen starts, so it reads the
                // cleared flags from the in-memory state.
                editor.apply();
                FList.getInstance().clearAndDisconnect();
                HomeAdUtils.clearCache();
                Intent intent2 = new Intent(getActivity(), LoginActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent2);
                SimManager.getInstance().cacheClear();
            }

            @Override
            public void onCancel(CustomDialog dialog) {
                dialog.dismiss();

            }

        });

        dialog.show();

    }

    /**
     * Skips the OBS logout call when the OBS root is empty or the server is America, Europe or YL;
     * otherwise calls ObsApi.logout.
     */
    private void obsLogout() {
        if (ObsHttp.isObsRootEmpty())
            return;
        if (ErpCustom.isServerAmerica() || ErpCustom.isServerEuropeOrYL()) {
            return;
        }
        ObsApi.logout();
    }

    private void showExitDialog() {
        String title = getString(R.string.app_name);
        String message = getString(R.string.confirm_exit);
        new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setIcon(android.R.drawable.ic_lock_power_off)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The wait dialog is shown first, then after 500 ms the device links are
                        // dropped, all activities finished and the process killed.
                        exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
                        exitDialog.setContentView(R.layout.dialog_layout);
                        exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                        exitDialog.setCancelable(false);
                        exitDialog.show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (exitDialog != null) {
                                    exitDialog.dismiss();
                                    FList.getInstance().clearAndDisconnect();
                                    ActivityCollector.finishAll(); // 关闭所有Activity
                                    QtInitConfig.getInstance().killQTProcess(MyApplication.app);
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                    System.exit(0);
                                }
                            }
                        }, 500);

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Sends the stored username as attr2 to the third-party unbind endpoint; nothing happens on
     * failure because only onSuccess is handled.
     */
    private void accountUnbindNew() {
        Map map = new HashMap();
        map.put("attr2", session.getString("username", ""));
        EasyHttp.getInstance().get(mActivity, HttpConst.getUrl("/safe/user-third-unbind") + "/YOUR_APP_KEY", map, new EasyCallBack() {
            @Override
            public void onSuccess(String baseBean) {
                final SharedPreferences.Editor editor = session.edit();
                editor.putBoolean("autoLogin", false);
                if (session.getBoolean("thirdLogin", false)) {
                    SecureCredentialUtil.getInstance(mActivity).clearCredentials();
                }
                editor.putBoolean("thirdLogin", false);
                // commit writes synchronously, so the cleared flags are on disk before all
                // activities finish and the login screen starts.
                editor.commit();
                FList.getInstance().clearAndDisconnect();
                // Every activity is finished before LoginActivity starts, which takes the place of
                // the clear-task flags used on sign-out.
                ActivityCollector.finishAll(); // 关闭所有Activity
                Intent intent2 = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent2);

            }
        });
    }
}
