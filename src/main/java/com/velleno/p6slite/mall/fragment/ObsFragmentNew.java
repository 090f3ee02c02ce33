/*
 * Hosts up to three switchable tabs (cloud storage, cloud messages and AI) inside one frame,
 * choosing which tabs exist from server settings and the device list, and swapping the matching
 * child fragment in on tap. updateAiByDevice rebuilds the parallel tab lists and position tags and
 * picks a selection, then calls setView, which highlights that tab and adds or replaces the child
 * fragment. The select field holds the tab kind (0 storage, 1 messages, 2 AI) and is shared by
 * clicks, lifecycle callbacks and page tracking, which starts and ends analytics page events for
 * the storage and message tabs only. Per-tab fetch flags make each child load its list once, until
 * the fragment pauses or animates out.
 */
package com.velleno.p6slite.mall.fragment;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ObsOfflineWebviewActivity;
import com.velleno.p6slite.fragment.BaseFragment;
import com.velleno.p6slite.fragment.ObsFragment;
import com.velleno.p6slite.fragment.PushFragment;
import com.velleno.p6slite.linkwill.Obs.LinkObsOfflineWebViewActivity;
import com.velleno.p6slite.umeng.qtconfig.QtInitConfig;
import com.velleno.p6slite.umeng.qtconfig.QtPageUtil;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.ObsServerApi;

import java.util.ArrayList;

/**
 * Acts as its own click listener for the three tab rows and the help icon; onClick dispatches on
 * the view id.
 */
public class ObsFragmentNew extends BaseFragment implements View.OnClickListener {
    private AiFragment aiFragment;
    /**
     * aiTag, obsTag and pushTag hold each tab's position in the parallel lists, assigned in the
     * order storage, messages, AI as tabs are enabled; a tab that gets disabled keeps its last
     * position.
     */
    private int aiTag;
    private FragmentManager fragManager;
    private FrameLayout frameLayout;
    private ObsFragment obsFragment;
    private int obsTag;
    private PushFragment pushFragment;
    private int pushTag;
    private ImageView tv_help;

    private View view_ai;
    private View view_obs;
    private View view_push;
    /**
     * Each flag is set once the matching child has been asked to fetch its list, so repeat taps
     * only switch tabs; all three are cleared in onPause and on the exit animation.
     */
    private boolean isGetObsData = false;
    private boolean isGetPushData = false;
    private boolean isGetAiData = false;
    private LinearLayout ll_ai;//标签
    private LinearLayout ll_obs;
    private LinearLayout ll_push;
    private TextView tv_ai;//标签
    private TextView tv_obs;
    private TextView tv_push;
    /**
     * Kind of the selected tab: 0 storage, 1 messages, 2 AI, -1 none. Unlike the tags, this does
     * not depend on which other tabs are visible.
     */
    private int select = -1;
    /**
     * Next free tab position while updateAiByDevice assigns tags; afterwards it equals the number
     * of visible tabs.
     */
    private int index = 0;

    /**
     * tvList, viewList, llList and fragmentList are parallel: entry i of each belongs to the tab
     * at position i.
     */
    private ArrayList<TextView> tvList = new ArrayList<>();
    private ArrayList<View> viewList = new ArrayList<>();
    private ArrayList<BaseFragmentNew> fragmentList = new ArrayList<>();
    private ArrayList<LinearLayout> llList = new ArrayList<>(); // 用于管理LinearLayout
    /**
     * Stays false until the first child fragment is committed, so setView uses add once and
     * replace on every later call.
     */
    private boolean isAdd = false;
    private FragmentTransaction fragTransaction;
    /**
     * Records whether page tracking is currently running, so onResume does not start it twice and
     * onPause ends only what was started.
     */
    private boolean isVisibleToUser = false;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_obs_new, container, false);
        frameLayout = view.findViewById(R.id.frameLayout);
        // Each tab has a row (ll_), a label (tv_) and an underline view (view_); setView recolors
        // the label and shows the underline of the selected one.
        ll_ai = view.findViewById(R.id.ll_ai_algorithm);
        ll_obs = view.findViewById(R.id.ll_obs);
        ll_push = view.findViewById(R.id.ll_obs_push);
        tv_obs = view.findViewById(R.id.tv_obs);
        tv_ai = view.findViewById(R.id.tv_ai_algorithm);
        tv_push = view.findViewById(R.id.tv_obs_push);
        view_obs = view.findViewById(R.id.view_obs);
        view_ai = view.findViewById(R.id.view_ai_algorithm);
        view_push = view.findViewById(R.id.view_obs_push);
        tv_help = view.findViewById(R.id.tv_help);
        return view;
    }

    @Override
    protected void initData() {
        // Creates the tab fragments through updateAiByDevice before the listeners are attached, so
        // a click always finds fragManager set.
        initAdapter();
        initListenner();
    }

    /**
     * 启动对应云服务 Tab 页面跟踪
     * @param select 0=云存储, 1=云消息
     */
    private void startCloudServicePageTracking(int select) {
        // Any other value, such as 2 for the AI tab, starts no tracking.
        switch (select) {
            case 0: // 云存储
                QtInitConfig.getInstance().onPageStart("cloud_service_cloud_storage_pg");
                break;
            case 1: // 云消息
                QtInitConfig.getInstance().onPageStart("cloud_service_cloud_message_pg");
                break;
        }
    }

    /**
     * 结束对应云服务 Tab 页面跟踪
     * @param select 0=云存储, 1=云消息
     */
    private void endCloudServicePageTracking(int select) {
        // Mirrors startCloudServicePageTracking; each page name ended here should match one
        // started earlier.
        switch (select) {
            case 0: // 云存储
                QtInitConfig.getInstance().onPageEnd("cloud_service_cloud_storage_pg");
                break;
            case 1: // 云消息
                QtInitConfig.getInstance().onPageEnd("cloud_service_cloud_message_pg");
                break;
        }
    }

    private void initAdapter() {
        // The activity's support fragment manager commits the tab fragments into frameLayout.
        fragManager = mActivity.getSupportFragmentManager();
        updateAiByDevice();
    }

    private void initListenner() {
        ll_ai.setOnClickListener(this);
        ll_obs.setOnClickListener(this);
        ll_push.setOnClickListener(this);
        tv_help.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_ai_algorithm:
                // The AI row is visible only when updateAiByDevice has created aiFragment, so it
                // is non-null here. The AI tab gets no page tracking.
                fragTransaction = fragManager.beginTransaction();
                fragTransaction.replace(R.id.frameLayout, aiFragment);
                fragTransaction.commitAllowingStateLoss();
                select = 2;
                setView(aiTag);
                // The first tap after the fragment becomes visible triggers the child's list
                // fetch; later taps only switch tabs.
                if (!isGetAiData) {
                    isGetAiData = true;
                    aiFragment.initGetObsList();
                }
                break;
            case R.id.ll_obs:
                // 结束上一个Tab的页面跟踪
                if (select == 1) {
                    endCloudServicePageTracking(1); // 结束云消息
                }

                fragTransaction = fragManager.beginTransaction();
                fragTransaction.replace(R.id.frameLayout, obsFragment);
                fragTransaction.commitAllowingStateLoss();
                // select must change before setView, which reads it for tracking and for the help
                // icon.
                select = 0;
                setView(obsTag);

                // 开启当前Tab的页面跟踪
                startCloudServicePageTracking(0); // 开启云存储

                if (!isGetObsData) {
                    isGetObsData = true;
                    obsFragment.initGetObsList();
                }
                break;
            case R.id.ll_obs_push:
                // 结束上一个Tab的页面跟踪
                if (select == 0) {
                    endCloudServicePageTracking(0); // 结束云存储
                }

                fragTransaction = fragManager.beginTransaction();
                fragTransaction.replace(R.id.frameLayout, pushFragment);
                fragTransaction.commitAllowingStateLoss();
                select = 1;
                setView(pushTag);

                // 开启当前Tab的页面跟踪
                startCloudServicePageTracking(1); // 开启云消息

                if (!isGetPushData) {
                    isGetPushData = true;
                    pushFragment.initGetObsList();
                }
                break;
            case R.id.tv_help:
                Intent intent = new Intent(mActivity, ObsOfflineWebviewActivity.class);
                // The AI tab opens the AI store guide; otherwise the server region picks the base
                // address.
                if (select == 2) {
                    intent.putExtra("url", ObsServerApi.aiStoreH5Url + "/#/useGuide?language=" + LanguageTypeUtils.getObsLanguage(mActivity));
                } else if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
                    String url = ObsServerApi.OBS_SERVER_IP;
                    String[] arr = ObsServerApi.OBS_SERVER_IP.split(":");
                    if (arr.length == 3) {
                        intent.putExtra("url", arr[0] + ":" + arr[1] + ":2377/#/useGuide?language=" + LinkObsOfflineWebViewActivity.getObsLanguage(getActivity()));
                    }
                } else {
                    intent.putExtra("url", ObsServerApi.storeH5Url + "/#/useGuide?language=" + LanguageTypeUtils.getObsLanguage(mActivity));
                }

                // 传递来源页面
                QtPageUtil.collectRefPageName(intent, "cloud_service_cloud_storage_pg");

                startActivityForResult(intent, 999);
                break;
        }
    }

    /**
     * Serves as a hook for this fragment entering or leaving through a transaction. Entering
     * fetches the selected child's list if it has not been fetched yet and restarts banners;
     * leaving clears the fetch flags and stops banners. The animator itself comes from the
     * superclass.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        if (enter) {
            // The null checks skip tabs that updateAiByDevice has disabled.
            if (this.select == this.obsTag && !this.isGetObsData && this.obsFragment != null) {
                this.isGetObsData = true;
                this.obsFragment.initGetObsList();
            }


            if (this.select == this.pushTag && !this.isGetPushData && this.pushFragment != null) {
                this.isGetPushData = true;
                this.pushFragment.initGetObsList();
            }

            if (this.select == this.aiTag && !this.isGetAiData && this.aiFragment != null) {
                this.isGetAiData = true;
                this.aiFragment.initGetObsList();
            }
            startBanner();
        } else {
            // Clearing the flags makes the next entry or tab tap fetch a fresh list.
            this.isGetObsData = false;
            this.isGetPushData = false;
            this.isGetAiData = false;
            stopBanner();
        }

        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    /**
     * Banners are stopped or started on every child that exists, not only the selected one.
     */
    private void stopBanner() {
        if (obsFragment != null) obsFragment.stopBanner();
        if (aiFragment != null) aiFragment.stopBanner();
        if (pushFragment != null) pushFragment.stopBanner();
    }

    private void startBanner() {
        if (obsFragment != null) obsFragment.startBanner();
        if (aiFragment != null) aiFragment.startBanner();
        if (pushFragment != null) pushFragment.startBanner();
    }

    @Override
    public void onPause() {
        super.onPause();

        // 结束当前Tab的页面跟踪（如果对用户可见）
        if (isVisibleToUser) {
            switch (select) {
                case 0: // 云存储
                case 1: // 云消息
                    endCloudServicePageTracking(select);
                    break;
                case 2: // AI存储页面不单独跟踪
                default:
                    break;
            }
        }

        // Resetting the fetch flags means that after a return, the next tap or entry fetches the
        // selected tab's list again.
        isVisibleToUser = false;
        isGetObsData = false;
        isGetPushData = false;
        isGetAiData = false;
        stopBanner();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fragment重现用户视线时开始页面跟踪
        if (isVisible() && !isVisibleToUser) {
            isVisibleToUser = true;

            switch (select) {
                case 0: // 云存储
                case 1: // 云消息
                    startCloudServicePageTracking(select);
                    break;
                case 2: // AI存储页面不单独跟踪
                default:
                    break;
            }
        }

        // Banners restart on every resume, whether or not this fragment is visible.
        startBanner();
    }

    /**
     * 根据设备情况更新AI算法显示
     */
    public void updateAiByDevice() {
        // Each tab needs both its server-side feature and a matching device in FList.
        boolean isObs = ObsServerApi.isObs && FList.getInstance().hasObsDevice();
        boolean isAi = !TextUtils.isEmpty(ObsServerApi.aiStoreUrl) && FList.getInstance().hasAiDevice();
        boolean isObsMessage = DeviceUtils.isObsMessage() && FList.getInstance().hasMessageDevice();

        // The lists are rebuilt from scratch on every call, so positions shift when a tab appears
        // or disappears.
        index = 0;
        tvList.clear();
        viewList.clear();
        llList.clear();
        fragmentList.clear();

        if (isObs) {
            // Example: with storage disabled and messages and AI enabled, pushTag becomes 0 and
            // aiTag 1.
            obsTag = index++;
            tvList.add(tv_obs);
            viewList.add(view_obs);
            llList.add(ll_obs);// 记录需要管理的LinearLayout
            ll_obs.setVisibility(View.VISIBLE);
            if (obsFragment == null) {
                obsFragment = new ObsFragment();
            }
            fragmentList.add(obsFragment);
        } else {
            ll_obs.setVisibility(View.GONE);
            // Dropping a disabled tab's fragment, and clearing select if it was that tab, lets the
            // fallback below choose another tab.
            obsFragment = null;
            if (select == 0) select = -1;
        }

        if (isObsMessage) {
            pushTag = index++;
            tvList.add(tv_push);
            viewList.add(view_push);
            llList.add(ll_push);// 记录需要管理的LinearLayout
            ll_push.setVisibility(View.VISIBLE);
            if (pushFragment == null) {
                pushFragment = new PushFragment();
            }
            fragmentList.add(pushFragment);
        } else {
            ll_push.setVisibility(View.GONE);
            pushFragment = null;
            if (select == 1) select = -1;
        }

        if (isAi) {
            aiTag = index++;
            tvList.add(tv_ai);
            viewList.add(view_ai);
            llList.add(ll_ai);// 记录需要管理的LinearLayout
            ll_ai.setVisibility(View.VISIBLE);
            if (aiFragment == null) {
                aiFragment = new AiFragment();
            }
            fragmentList.add(aiFragment);
        } else {
            ll_ai.setVisibility(View.GONE);
            aiFragment = null;
            if (select == 2) select = -1;
        }

        // A surviving selection is shown again at its possibly new position.
        if (select != -1) {
            switch (select) {
                case 0:
                    setView(obsTag);
                    break;
                case 1:
                    setView(pushTag);
                    break;
                case 2:
                    setView(aiTag);
                    break;
                default:
                    // 不会走到这里
            }
        } else {
            // The fallback picks the first enabled kind in the order storage, messages, AI, which
            // always sits at position 0. With no tabs, select stays -1 and setView(0) finds empty
            // lists, so it only shows the help icon.
            if (isObs) {
                select = 0;
            } else if (isObsMessage) {
                select = 1;
            } else if (isAi) {
                select = 2;
            }
            setView(0);
        }

        // With three tabs, the first row's content hugs its right edge, the middle row is centered
        // and the last hugs its left edge, with margins zeroed on the last two.
        if (llList.size() == 3) {
            llList.get(0).setGravity(Gravity.RIGHT);
            llList.get(1).setGravity(Gravity.CENTER);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) llList.get(1).getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            llList.get(1).setLayoutParams(params);
            llList.get(2).setGravity(Gravity.START);
            ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) llList.get(2).getLayoutParams();
            params2.setMargins(0, 0, 0, 0);
            llList.get(2).setLayoutParams(params2);

        } else if (llList.size() == 2) {
            llList.get(0).setGravity(Gravity.RIGHT);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) llList.get(0).getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            llList.get(0).setLayoutParams(params);
            llList.get(1).setGravity(Gravity.START);
            ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) llList.get(1).getLayoutParams();
            int margin = (int) BannerUtils.dp2px(22);
            params2.setMargins(margin, 0, 0, 0);
            llList.get(1).setLayoutParams(params2);

        } else if (llList.size() == 1) {
            // A single tab is centered, with its margins cleared.
            llList.get(0).setGravity(Gravity.CENTER);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) llList.get(0).getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            llList.get(0).setLayoutParams(params);
        }
    }

    /**
     * Highlights the tab at position tag, shows its underline, commits its fragment and dims all
     * others. A tag outside the list range highlights and commits nothing.
     */
    private void setView(int tag) {
        for (int i = 0; i < tvList.size(); i++) {
            if (i == tag) {
                tvList.get(i).setTextColor(mActivity.getResources().getColor(R.color.get_code));
                viewList.get(i).setVisibility(View.VISIBLE);
                // The first commit adds the child and later commits replace whatever is in
                // frameLayout, so only one tab fragment is attached there at a time.
                if (!isAdd) {
                    isAdd = true;
                    fragTransaction = fragManager.beginTransaction();
                    fragTransaction.add(R.id.frameLayout, fragmentList.get(i));
                    fragTransaction.commitAllowingStateLoss();
                } else {
                    fragTransaction = fragManager.beginTransaction();
                    fragTransaction.replace(R.id.frameLayout, fragmentList.get(i));
                    fragTransaction.commitAllowingStateLoss();
                }

                // 只有对用户可见时才开始页面跟踪
                if (isVisibleToUser) {
                    switch (select) {
                        case 0: // 云存储
                        case 1: // 云消息
                            startCloudServicePageTracking(select);
                            break;
                        case 2: // AI存储页面不单独跟踪
                        default:
                            break;
                    }
                }
            } else {
                tvList.get(i).setTextColor(mActivity.getResources().getColor(R.color.add_device_color));
                viewList.get(i).setVisibility(View.INVISIBLE);
            }
        }

        // The help icon is hidden on the message tab only; it stays for storage, for AI and when
        // no tab is selected.
        if (select == 1) {
            tv_help.setVisibility(View.GONE);
        } else {
            tv_help.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Rebuilding tabs before super applies any device added or removed while hidden. Tracking
        // and isVisibleToUser are then synced with the new hidden state.
        if (!hidden) {
            // 当Fragment从隐藏变为显示时，“刷新”数据
            updateAiByDevice();
        }
        super.onHiddenChanged(hidden);

        // Fragment完全隐藏/显示时，结束/开始页面跟踪
        // 同时更新可见性状态，确保isVisibleToUser准确反映当前真实可见性
        if (hidden) {
            // Fragment被隐藏，结束页面跟踪
            isVisibleToUser = false;
            // Ends the page for the current tab kind; select 2 or -1 ends nothing.
            switch (select) {
                case 0: // 云存储
                case 1: // 云消息
                    endCloudServicePageTracking(select);
                    break;
                case 2: // AI存储页面不单独跟踪
                default:
                    break;
            }
        } else {
            // Fragment被显示，开始页面跟踪
            isVisibleToUser = true;
            // Starts the page for the selection that updateAiByDevice has just settled.
            switch (select) {
                case 0: // 云存储
                case 1: // 云消息
                    startCloudServicePageTracking(select);
                    break;
                case 2: // AI存储页面不单独跟踪
                default:
                    break;
            }
        }
    }
}
