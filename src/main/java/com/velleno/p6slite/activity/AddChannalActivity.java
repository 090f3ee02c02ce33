/*
 * Shows a four-row menu of ways to add a device and sends each tap to another screen: manual
 * entry, QR camera scan, local network search, or reading a QR code from a picked image. setUpView
 * runs initList, initView and initDatas in that order, because the adapter built in initDatas
 * reads the searchList filled by initList and the list view found by initView. Results from the
 * scan, search and image routes come back through onActivityResult, and a usable device ID is
 * passed to the manual add screen through goAddEquipment. A broadcast receiver is registered on
 * menu taps, unregistered in onDestroy, and closes this screen when the codec-config success
 * action arrives.
 */
package com.velleno.p6slite.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.interfaces.DecodeImageCallback;
import com.velleno.p6slite.model.ChannalInfo;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.QrCodeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.widget.XListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@Deprecated
public class AddChannalActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, XListView.IXListViewListener, View.OnClickListener {

    // 添加设备的相关标识
    private static final int REQUEST_CODE_MANUALLY_ADD_DEV = 1000;//======================================== 手动添加设备
    private static final int REQUEST_CODE_QUCODE_ADD_DEV = 1002;//========================================= 二维码添加设备
    private static final int REQUEST_CODE_LAN_SEARCH_DEV = 1003;//========================================= 局域网搜索设备
    /**
     * Request code for the image picker. onActivityResult checks it together with non-null data
     * only, without looking at the result code.
     */
    private static final int CHOOSE_PIC = 0;//============================================================ 相册识别二维码
    /**
     * Request code for the manual-add row; a result code of 10007 coming back on it finishes this
     * screen.
     */
    private static final int REQUEST_CODE_CAMERA_ADD_BY_HAND = 10002;// 手工添加设备

    /**
     * Both come from the launching intent. Whether ch is non-null decides if any extras are passed
     * on to the add screen.
     */
    private String ch;
    private String did;
    public List<ChannalInfo> selectList;

    /**
     * Indexed by adapter position, so entry i must pair with searchList entry i. getView reads
     * imageId[position], so the menu can hold at most four rows.
     */
    private int[] imageId = new int[]{
            R.drawable.add_manual_icon_sel,
            R.drawable.add_scan_icon_sel,
            R.drawable.add_network_icon_sel,
            R.drawable.add_qrcode_icon_sel
    };// 搜索附加图标

    private Activity mActivity;
    private Context mContext;
    private XListView mListView;
    private SearchAdapter searchAdapter;
    /**
     * Menu labels read by SearchAdapter; the synchronized wrapper guards single calls but not
     * iteration.
     */
    public List<String> searchList = Collections.synchronizedList(new ArrayList<String>());//=============搜索设备数组
    /**
     * Set by regFilter so that onDestroy unregisters the receiver only when it was registered.
     */
    private boolean isRegFilter = false;
    private String RET_SET_CODEC_CFG_SUCCESS = "AddChannalByHandActivity_RET_SET_CODEC_CFG_SUCCESS";

    private String imgPath = null;

    /**
     * 广播接收者
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with the success action closes this screen.
            if (intent.getAction().equals(RET_SET_CODEC_CFG_SUCCESS)) {
                finish();
            }
        }
    };

    @Override
    public void setUpView() {
        // Order matters: the adapter created in initDatas needs searchList filled and mListView
        // found first.
        initList();
        initView();
        initDatas();
    }

    private  void initList() {
        /**
         * 搜索类型
         * */
        String searchArr[] = {
                getString(R.string.add_device_manual),//========================添加设备
                getString(R.string.scan),//=========================================扫一扫“二维码扫码的小图标”
                getString(R.string.add_new_Lan),//=======================新加局域网
                getString(R.string.btnSearchByImage)//==========================扫相册图片
        };
        // Appends the four labels in the same order as imageId, which keeps each label paired with
        // its icon.
        Collections.addAll(searchList, searchArr);
    }

    private void initView() {
        mListView = (XListView) findViewById(R.id.lv_cha_manager);
        mContext = this;
    }

    private void initDatas() {
        setCommonTitle(R.string.add_new_device);
        setRightImage(R.drawable.device_add_selector); //==================替换右上角手动添加图片
        mListView.setPullRefreshEnable(false);//==========================禁止下拉刷新
        mListView.setPullLoadEnable(false);//=============================禁止更多
        mListView.setAutoLoadEnable(false);//=============================禁止自动加载
        mListView.setXListViewListener(this);
        // Stamps the list's refresh label with the current time in year-month-day
        // hour:minute:second form.
        mListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));

        searchAdapter = new SearchAdapter(mContext);
        mListView.setAdapter(searchAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            ch = intent.getStringExtra("ch");
            did = intent.getStringExtra("did");
            // Unchecked cast. It is null when the extra is absent, and it is later handed
            // unchanged to the network search screen.
            selectList = (List<ChannalInfo>) intent.getSerializableExtra("list"); //===============通道实时数组
        }
        mActivity = this;

        // 锁定竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void onLoadMore() {
    }//========================================将此方法禁用

    public void onRefresh() {
    }//========================================将此方法禁用

    public void setUpListeners() {
    }//========================================将此方法禁用

    /**
     * 添加设备列表点击事件
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is ignored and the rest are shifted down by one. For example, tapping
        // position 3 gives which = 2, the network search row.
        if(position == 0) return ;
        int which = position - 1;
        if (which == 0) {// 手工添加设备
            Intent addIntent = new Intent(mContext, AddChannalByHandActivity.class);
            if (ch != null) {
                Bundle bundle = new Bundle();
                bundle.putString("ch", ch);
                bundle.putString("mydid", did);
                addIntent.putExtras(bundle);
            }
            // When ch is null the manual screen starts with no extras at all, not even mydid.
            startActivityForResult(addIntent, REQUEST_CODE_CAMERA_ADD_BY_HAND);
        } else if (which == 1) {// 调用二维码扫码
            Intent qrIntent = new Intent(mActivity, ScanActivity.class);
            // The scan screen is expected to answer with result code 200 and the decoded text in
            // the "content" extra.
            qrIntent.putExtra("SCAN_MODE", "QR_CODE_MODE");
            startActivityForResult(qrIntent, REQUEST_CODE_QUCODE_ADD_DEV);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (which == 2) {// 局域网搜索
            Intent gotoLANIntent = new Intent(mContext, DeviceLanSearchActivity.class);
            // Passes the list received from the caller through as is, which may be null.
            gotoLANIntent.putExtra("list", (Serializable) selectList); //===============通道实时数组
            startActivityForResult(gotoLANIntent, REQUEST_CODE_LAN_SEARCH_DEV);
        } else if (which == 3) {// 调用相册照片
            Intent choosePic = new Intent();
            choosePic.setAction(Intent.ACTION_PICK);
            choosePic.setType("image/*");
            // Wraps the pick intent in a chooser titled from resources; the picked image comes
            // back under CHOOSE_PIC.
            startActivityForResult(Intent.createChooser(choosePic, getString(R.string.choose_album))
                    , CHOOSE_PIC);
            mActivity.overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
        }
        // Runs after every tap past position 0, including a which value above 3 that matches no
        // row.
        regFilter();
    }

    /**
     * 长按事件
     */
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {

        return false;
    }

    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
    }

    /**
     * 返回上个界面处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The checks below are separate ifs rather than else-ifs, so each request code is tested
        // on its own.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_CAMERA_ADD_BY_HAND && resultCode == 10007) {//// 直接添加成功
            finish();
        }

        // An empty or missing content string shows the add-failed toast. A null data intent is
        // skipped with no toast.
        if (requestCode == REQUEST_CODE_QUCODE_ADD_DEV && resultCode == 200) {//==================二维码扫码的结果
            if (data != null) {
                String content = data.getStringExtra("content");
                if (!TextUtils.isEmpty(content)) {
                    goAddEquipment(content);
                } else {
                    ToastUtil.showToast(mActivity, getString(R.string.add_fial));
                }
            }
        }

        // The network search screen returns the chosen device ID under the "DID" extra, with
        // RESULT_OK.
        if(requestCode == REQUEST_CODE_LAN_SEARCH_DEV && resultCode == RESULT_OK){//=====内网搜索到的设备
            if(data != null){
                String content = data.getStringExtra("DID");
                if (!TextUtils.isEmpty(content)) {
                    goAddEquipment(content);
                } else {
                    ToastUtil.showToast(mActivity, getString(R.string.add_fial));
                }
            }
        }

        // A cancelled pick normally returns no data, so this branch is skipped. The decode result
        // arrives through the callback.
        if(requestCode == CHOOSE_PIC && data != null){//========相册图片
            QrCodeUtils.decodeImage(mContext, data, new DecodeImageCallback() {
                @Override
                public void onSuccess(String result) {
                    if(TextUtils.isEmpty(result)){
                        showToast(R.string.qr_failed);
                        return;
                    }
                    // Keeps only the text before the first comma, so "ABC,123" becomes "ABC".
                    if(result.contains(","))
                        result = result.split(",")[0];
                    //通过长度进一步判断
                    if (result.length() != 17 && result.length() != 19 && result.length() != 20) {
                        // Reached only when the length is not 17, 19 or 20. For example "ABC" has
                        // length 3 and no "QRCode", so it gets did_error, while any text
                        // containing "QRCode" is forwarded whole.
                        if(result.contains("QRCode")){
                            //新FAC版本,动态二维码，手机不处理判断
                        }else {
                            showToast(R.string.did_error);
                            return;
                        }
                    }
                    goAddEquipment(result);//=====================跳转去手动填写DID页面
                }

                @Override
                public void onFailed() {
                    showToast(R.string.qr_failed);
                }
            });
        }
    }

    /**
     * 跳转至添加设备页面
     *
     * @param address 设备ID
     */
    private void goAddEquipment(String ... address) {
        // Calling it with no arguments adds no did extra. If ch is null, nothing is added, so the
        // scanned address is dropped as well.
        Intent gotAddIntent = new Intent(mActivity, AddChannalByHandActivity.class);
        if (ch != null) {
            Bundle bundle = new Bundle();
            bundle.putString("ch", ch);
            if(address != null && address.length!=0)// 设备DID
                bundle.putString("did", address[0]);
            bundle.putString("mydid", did);
            gotAddIntent.putExtras(bundle);
        }
        startActivityForResult(gotAddIntent, REQUEST_CODE_MANUALLY_ADD_DEV);
        mActivity.overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    /**
     * 广播
     */
    public void regFilter() {
        // Marks the receiver for unregistration in onDestroy before the registration is made.
        isRegFilter = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(RET_SET_CODEC_CFG_SUCCESS);
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag first means a second onDestroy pass would not unregister again.
        if (isRegFilter) {
            isRegFilter = false;
            unregisterReceiver(receiver);
        }
    }

    /**
     * 使用默认配置，禁止缩放字体
     */
    @Override
    public Resources getResources() {
        // Rebuilds the configuration from defaults while keeping the current locales. Font scale
        // and other user settings are reset, so text ignores the system font size on every
        // resource lookup.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        config.setLocales(res.getConfiguration().getLocales());
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_channal;
    }

    private class SearchAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public SearchAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Counts from searchList, which must not grow past imageId's four entries, or getView
            // would index beyond the array.
            if (searchList == null) {
                return 0;
            }
            return searchList.size();
        }

        @Override
        public Object getItem(int position) {
            return searchList.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {

            ViewHolder holders = null;
            String search = searchList.get(position);
            if (convertView == null) {
                // Inflated with a null parent, so the row's root layout parameters from XML are
                // not applied.
                convertView = mInflater.inflate(R.layout.search_item, null);
                holders = new ViewHolder();
                holders.search = (TextView) convertView.findViewById(R.id.tv_ser_title);
                holders.mImageView = (ImageView) convertView.findViewById(R.id.iv_dev_icon);
                convertView.setTag(holders);
            } else {
                holders = (ViewHolder) convertView.getTag();
            }
            // The holder is set in both branches, so this check only guards a recycled view whose
            // tag is missing.
            if (holders != null) {
                holders.search.setText(search);
                holders.mImageView.setImageResource(imageId[position]);
            }
            return convertView;
        }
    }

    /**
     * Caches the two child views per row so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView search;
        ImageView mImageView;
    }
}
