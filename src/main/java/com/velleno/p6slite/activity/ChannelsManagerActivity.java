/*
 * Shows the channel slots of one device, picked by the did extra, lets the user add, open or
 * delete channel configurations, and keeps each slot's connection status current. The slot count
 * comes from the channel_count extra or, when that is missing, from a RET_DEVICEINFO broadcast;
 * placeholder entries fill the list, and requests made through DevicesManage are answered by
 * broadcasts that the receiver merges into channalList by channel index. Deletions are sent as a
 * JSON array, and flags set before sending tell the receiver how to read the SET_FRONT_DEVICE_LIST
 * reply. A timer, pull-to-refresh and a codec-config broadcast all trigger reloads and share
 * startMills, so polling waits 15000 ms after the latest request.
 */
package com.velleno.p6slite.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.ChannalInfo;
import com.velleno.p6slite.model.ChannelStatus;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.widget.XListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for pull-to-refresh, row clicks, long presses and button clicks, so
 * each callback below reads and writes the activity's fields directly.
 */
public class ChannelsManagerActivity extends AppCompatActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {
    /**
     * One entry per channel slot; the position in the list is the 0-based channel index, which the
     * broadcast handlers use directly when they replace or update entries.
     */
    public List<ChannalInfo> channalList = Collections.synchronizedList(new ArrayList<ChannalInfo>());
    private Activity mContext;
    private ChannalAdapter channalAdapter;
    private XListView mListView;
    private ImageView mLeftBtn, mRightBtn;
    private TextView mTitle;
    private ImageView btnDeleteAll;
    private Button mbtnSelectAll, mbtnInverse;
    private LinearLayout editToolBar;
    private Dialog exitDialog;
    /**
     * What-codes for the handler: SEARCH_PREPARE shows the waiting dialog, SEARCH_FINISHED ends it
     * as timed out, and UPDATE_PULL_DOWN closes the pull-to-refresh header.
     */
    private static final int SEARCH_PREPARE = 100;
    private static final int SEARCH_FINISHED = 120;
    /**
     * Request codes passed with startActivityForResult when opening the edit and add screens.
     */
    private static final int REQUEST_CODE_CHANNEL_EDIT = 1001;
    private static final int REQUEST_CODE_CAMERA_ADD = 10001;
    private static final int UPDATE_PULL_DOWN = 10006;
    /**
     * Set in regFilter so that onDestroy unregisters the receiver only if it was registered, and
     * only once.
     */
    private boolean isRegFilter = false;
    /**
     * Broadcast action that the receiver treats as a signal to reload the channel list.
     */
    private String RET_SET_CODEC_CFG_SUCCESS = "AddChannalByHandActivity_RET_SET_CODEC_CFG_SUCCESS";
    private String did;
    /**
     * This flag and isDeleteAll mark which delete request is waiting for its SET_FRONT_DEVICE_LIST
     * reply: a single channel from the long-press dialog, or the set chosen in edit mode.
     */
    private boolean isregisterDelete = false;
    private boolean isDeleteAll = false;
    /**
     * Index of the channel removed by the single delete, or -1 when none is pending.
     */
    private int deleteCh = -1;
    /**
     * Time of the last list request; the status timer skips its poll until 15000 ms have passed
     * since then.
     */
    private long startMills = 0;
    /**
     * Channel count as text, taken from the launching intent or later from the RET_DEVICEINFO
     * broadcast.
     */
    private String channel_count;
    private boolean isEditChannel = false;
    private Timer mTimer;
    /**
     * Raw status strings compared against ChannalInfo.getStatus(); the m_ fields hold the
     * localized texts shown for these three.
     */
    private final String DISABLED = "disabled";
    private final String CONNECTING = "connecting";
    private final String CONNECTED = "connected";
    private String m_disabled, m_connecting, m_connected;
    /**
     * Channel ids named in the latest status broadcast, used to mark every channel it does not
     * name as disabled.
     */
    private List<String> listStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_manager);
        // initView must run first, because it creates the adapter that initDatas attaches to the
        // list.
        initView();
        initDatas();
        // initDatas has already read channel_count from the intent, and regFilter checks it to
        // decide whether to listen for RET_DEVICEINFO; registering before getChannelSum lets that
        // reply be caught.
        regFilter();
        getChannelSum();
        // Shows the waiting dialog; it closes when the channel list arrives, or after 5000 ms with
        // a timeout toast.
        handler.sendEmptyMessage(SEARCH_PREPARE);
    }

    /**
     * Fills the list with disabled channel entries for the given channel count
     *
     * @param channel_count
     */
    private void initList(String channel_count) {
        int count = 0;
        if (channel_count != null) {
            // A non-numeric count throws NumberFormatException here.
            count = Integer.parseInt(channel_count);
        } else {
            // Without a count, the device is asked for its info and count stays 0, so nothing is
            // added below while the list is empty.
            if (this.did != null) {
                DevicesManage.getInstance().getDeviceInfo(this.did);
            }
        }
        // Callers reach this while the list is empty, so appending gives exactly count
        // placeholders; for example, "4" yields four disabled entries for indexes 0 to 3. Equal
        // sizes skip both the rebuild and the request.
        if (channalList.size() != count) {
            for (int i = 0; i < count; i++) {
                // Placeholder built from the 1-based number i + 1 and the 0-based index i, with
                // the disabled status; real data replaces it when GET_FRONT_DEVICE_LIST arrives.
                ChannalInfo channalInfo = new ChannalInfo(String.valueOf(i + 1), "", "", String.valueOf(i), "", "", "", "", DISABLED);
                channalList.add(channalInfo);
            }
            channalAdapter.notifyDataSetChanged();
            // Requests the real configuration and status now that there are slots for the replies
            // to fill.
            getChannelsList();
        } else {
            return;
        }
    }

    private void initDatas() {
        mTitle.setText(getString(R.string.channel_list));
        mLeftBtn.setBackgroundResource(R.drawable.back_icon_selector);
        mRightBtn.setBackgroundResource(R.drawable.images_edit_selector);
        // Only pull-down refresh is used; loading more is switched off, which is why onLoadMore is
        // empty.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(false);
        mListView.setAutoLoadEnable(false);
        mListView.setXListViewListener(this);
        // Stamps the refresh header with the current time in yyyy-MM-dd HH:mm:ss form.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String nowDate = sdf.format(new Date());
        mListView.setRefreshTime(nowDate);
        mListView.setAdapter(channalAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mRightBtn.setOnClickListener(this);
        mLeftBtn.setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            // did identifies the device in every DevicesManage call; when it is null,
            // getChannelsList only logs.
            did = intent.getStringExtra("did");
            channel_count = intent.getStringExtra("channel_count");
        }
        btnDeleteAll.setOnClickListener(this);
        mTimer = new Timer();
        // First run after 5000 ms, then every 15000 ms on the Timer's own background thread;
        // StatusTimerTask decides whether a request is actually sent.
        mTimer.schedule(new StatusTimerTask(), 5000, 15000);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mbtnSelectAll.setOnClickListener(this);
        mbtnInverse.setOnClickListener(this);
        // Resolved once here so getView can map raw status strings to display text.
        m_disabled = getString(R.string.channel_status_disabled);
        m_connecting = getString(R.string.channel_status_connecting);
        m_connected = getString(R.string.tips_wifi_connected);
        listStatus = new ArrayList<>();
    }

    private void initView() {
        mListView = (XListView) findViewById(R.id.lv_dev_manager);
        mLeftBtn = (ImageView) findViewById(R.id.top_iv_left);
        mRightBtn = (ImageView) findViewById(R.id.top_iv_right);
        mTitle = (TextView) findViewById(R.id.top_tv);
        // mContext is set before the adapter is built, because the adapter takes its inflater from
        // it.
        mContext = this;
        channalAdapter = new ChannalAdapter(mContext);
        // Uses the same view id as mRightBtn, so both fields point at one view, and its clicks
        // reach the top_iv_right branch of onClick.
        btnDeleteAll = (ImageView) findViewById(R.id.top_iv_right);
        mbtnSelectAll = (Button) findViewById(R.id.btn_select_all);
        mbtnInverse = (Button) findViewById(R.id.btn_inverse_all);
        editToolBar = (LinearLayout) findViewById(R.id.ll_edit_tool_bar);
    }

    @Override
    public void onRefresh() {
        // Resets the poll baseline so the timer waits a full 15000 ms after this manual request.
        startMills = System.currentTimeMillis();
        getChannelsList();
        // The header closes after 1200 ms whether or not the reply has arrived.
        handler.sendEmptyMessageDelayed(UPDATE_PULL_DOWN, 1200);
    }

    /**
     * Left empty; initDatas disables pull-load and auto-load.
     */
    @Override
    public void onLoadMore() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the pull-to-refresh header, so rows start at 1 and are shifted to list
        // indexes below.
        if (position == 0) {
            return;
        }
        position -= 1;
        if (isEditChannel) {
            // In edit mode, the row index as text toggles the entry in the adapter's selection,
            // which the adapter compares with getCh(); the two agree while each entry sits at the
            // index given by its ch, as GET_FRONT_DEVICE_LIST arranges.
            String ch = String.valueOf(position);
            if (channalAdapter.mSelectedImg.contains(ch)) {
                channalAdapter.mSelectedImg.remove(ch);
            } else {
                channalAdapter.mSelectedImg.add(ch);
            }
            channalAdapter.notifyDataSetChanged();
        } else {
            ChannalInfo channalInfo = channalList.get(position);
            // A disabled slot opens the add screen with the whole list, passed as Serializable; a
            // configured one opens the editor for that entry.
            if (channalInfo.getStatus().equals(DISABLED)) {
                Intent intent = new Intent(mContext, AddChannalActivity.class);
                intent.putExtra("ch", channalInfo.getCh());
                intent.putExtra("did", did);
                intent.putExtra("list", (Serializable) channalList);
                startActivityForResult(intent, REQUEST_CODE_CAMERA_ADD);
            } else {
                Intent intent = new Intent(mContext, ChannelEditActivity.class);
                intent.putExtra("channelInfo", channalInfo);
                intent.putExtra("did", did);
                startActivityForResult(intent, REQUEST_CODE_CHANNEL_EDIT);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The header row is not handled.
        if (position == 0) {
            return false;
        }
        // Long presses are consumed without action in edit mode and on disabled slots, which have
        // nothing to delete.
        if (isEditChannel) {
            return true;
        } else {
            if (channalList.get(position - 1).getStatus().equals(DISABLED)) {
                return true;
            }
            if (position - 1 < channalList.size()) {
                AlertDialog alertDialog = new AlertDialog.Builder(ChannelsManagerActivity.this).setMessage(getText(R.string.confirm_delete))
                        .setTitle(getText(R.string.tips_warning))
                        .setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                // Header offset again: list position 3 means channel index 2.
                                int ch = position - 1;
                                JSONObject jo = new JSONObject();
                                String sendInfo = null;
                                try {
                                    jo.put("ch", ch + "");
                                    jo.put("mode", "");
                                    jo.put("operate", "delete");
                                    jo.put("uid", "");
                                    jo.put("proto", "");
                                    jo.put("username", "");
                                    jo.put("password", "");
                                    jo.put("ipc_address", "");
                                    // Apart from ch, operate and port, every field is blank, so
                                    // deleting index 2 sends a one-element array like
                                    // [{"ch":"2","operate":"delete","port":"6060",...}].
                                    jo.put("port", "6060");
                                    jo.put("devicename", "");
                                    jo.put("mac", "");
                                    JSONArray ja = new JSONArray();
                                    ja.put(jo);
                                    sendInfo = ja.toString();//集合
                                    // The flag is raised before sending so that the
                                    // SET_FRONT_DEVICE_LIST reply is read as this single delete;
                                    // deleteCh tells that handler which slot to reset.
                                    isregisterDelete = true;
                                    delChannel(sendInfo);
                                    deleteCh = ch;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                alertDialog.show();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any branch runs.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_inverse_all: //反选所有
                selectOrInverseAll(false);
                break;
            case R.id.btn_select_all: //选择所有
                selectOrInverseAll(true);
                break;
            case R.id.iv_left_back: //关闭界面
                finish();
                break;
            case R.id.iv_right_back: //操作界面UI变化
                // Edit mode is entered or left only when at least one channel is not disabled;
                // otherwise a toast says there is nothing to delete.
                boolean isnot = false;
                for (ChannalInfo channalInfo : channalList) {
                    if (!channalInfo.getStatus().equals(DISABLED)) {
                        isnot = true;
                    }
                }
                if (isnot == false) {
                    Toast.makeText(mContext, R.string.no_channel_delete, Toast.LENGTH_LONG).show();
                    return;
                }
                // Entering edit mode hides the back button and shows the select and inverse bar
                // and the delete button; leaving restores them.
                if (isEditChannel) {
                    isEditChannel = false;
                    btnDeleteAll.setVisibility(View.GONE);
                    mRightBtn.setBackgroundResource(R.drawable.images_edit_selector);
                    mLeftBtn.setVisibility(View.VISIBLE);
                    editToolBar.setVisibility(View.GONE);
                } else {
                    isEditChannel = true;
                    btnDeleteAll.setVisibility(View.VISIBLE);
                    mRightBtn.setBackgroundResource(R.drawable.image_cancel);
                    mLeftBtn.setVisibility(View.GONE);
                    editToolBar.setVisibility(View.VISIBLE);
                }
                if (channalAdapter != null) {
                    // setEditAble also clears the selection, so every switch starts with nothing
                    // chosen.
                    channalAdapter.setEditAble(isEditChannel);
                }
                break;
            case R.id.top_iv_right://删除选中的通道
                // Holds the ch strings of the checked channels.
                final List<String> chId = channalAdapter.getmSelectedImg();
                if (chId != null && chId.size() > 0) {
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                            .setMessage(R.string.confirm_delete)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    JSONArray ja = new JSONArray();
                                    // Reads the selection when the user confirms and builds one
                                    // delete object per channel, in the same shape as the single
                                    // delete.
                                    for (String ch : channalAdapter.getmSelectedImg()) {
                                        JSONObject jo = new JSONObject();
                                        try {
                                            jo.put("ch", ch + "");
                                            jo.put("mode", "");
                                            jo.put("operate", "delete");
                                            jo.put("uid", "");
                                            jo.put("proto", "");
                                            jo.put("username", "");
                                            jo.put("password", "");
                                            jo.put("ipc_address", "");
                                            jo.put("port", "6060");
                                            jo.put("devicename", "");
                                            jo.put("mac", "");
                                            ja.put(jo);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    String sendInfo = ja.toString();//集合
                                    // Marks the reply as a bulk delete; the receiver then resets
                                    // the selected slots to placeholders.
                                    isDeleteAll = true;
                                    delChannel(sendInfo);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    // Nothing is checked, so only a hint is shown.
                    ToastUtil.showToast(mContext, getString(R.string.ple_select_channel));
                }
                break;
        }
    }

    /**
     * Caches a row's child views on the recycled row, so getView looks them up once per inflated
     * row.
     */
    private class ViewHolder {
        private TextView status;
        private TextView name;
        private TextView uid;
        private TextView ip;
        private LinearLayout liner_dev_uid, liner_dev_uid_right;
        private LinearLayout liner_dev_ip, liner_dev_ip_right;
        private ImageView mImageView, jump2edit;
        private FrameLayout eventImage;
        private FrameLayout eventLayout;
    }

    /**
     * Rows come straight from the activity's channalList; the adapter keeps only the edit flag and
     * the selected ch strings.
     */
    private class ChannalAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private boolean isEdit = false;
        /**
         * Selected channel ids as ch strings; being a plain list, it relies on callers to check
         * contains before adding, which avoids duplicates.
         */
        private List<String> mSelectedImg = new ArrayList<>();

        public ChannalAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return channalList == null ? 0 : channalList.size();
        }

        /**
         * Clears the selection on every mode change and redraws, so checkboxes appear or
         * disappear.
         */
        public void setEditAble(boolean isEdit) {
            mSelectedImg.clear();
            this.isEdit = isEdit;
            notifyDataSetChanged();
        }

        public List<String> getmSelectedImg() {
            return mSelectedImg;
        }

        @Override
        public Object getItem(int position) {
            return channalList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Clears the selection, redraws and reports whether every channel is disabled; an empty
         * list also counts as all disabled. Used after a bulk delete to leave edit mode when
         * nothing deletable remains.
         */
        public boolean setChannelData() {
            mSelectedImg.clear();
            boolean isAllDisabled = true;
            for (ChannalInfo channalInfo : channalList) {
                if (!channalInfo.getStatus().equals(DISABLED)) {
                    isAllDisabled = false;
                    break;
                }
            }
            notifyDataSetChanged();
            return isAllDisabled;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            final ChannalInfo deviceInfo = channalList.get(position);
            // A new row is inflated only when no recycled view is offered; otherwise the holder
            // comes from the view's tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_listview_chanel, null);
                viewHolder = new ViewHolder();
                viewHolder.status = (TextView) convertView.findViewById(R.id.tv_dev_status);
                viewHolder.eventLayout = (FrameLayout) convertView.findViewById(R.id.eventLayout);
                viewHolder.name = (TextView) convertView.findViewById(R.id.tv_dev_name);
                viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.id_item_select);
                viewHolder.jump2edit = (ImageView) convertView.findViewById(R.id.jump2edit);
                viewHolder.eventImage = (FrameLayout) convertView.findViewById(R.id.eventImage);
                viewHolder.uid = (TextView) convertView.findViewById(R.id.tv_dev_uid);
                viewHolder.ip = (TextView) convertView.findViewById(R.id.tv_dev_ip);
                viewHolder.liner_dev_uid = (LinearLayout) convertView.findViewById(R.id.liner_dev_uid);
                viewHolder.liner_dev_ip = (LinearLayout) convertView.findViewById(R.id.liner_dev_ip);
                viewHolder.liner_dev_uid_right = (LinearLayout) convertView.findViewById(R.id.liner_dev_uid_right);
                viewHolder.liner_dev_ip_right = (LinearLayout) convertView.findViewById(R.id.liner_dev_ip_right);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (viewHolder != null) {
                viewHolder.name.setText(deviceInfo.getDeviceName());
                // Known raw statuses map to their localized text; any other string shows the
                // generic connect-failure text.
                String connsts = deviceInfo.getStatus();
                if (connsts.equals(DISABLED)) {
                    viewHolder.status.setText(m_disabled);
                } else if (connsts.equals(CONNECTING)) {
                    viewHolder.status.setText(m_connecting);
                } else if (connsts.equals(CONNECTED)) {
                    viewHolder.status.setText(m_connected);
                } else if (connsts.equals("user name or password error")) {
                    viewHolder.status.setText(getString(R.string.connstus_wrong_password));
                } else if (connsts.equals("network exception")) {
                    viewHolder.status.setText(getString(R.string.server_data_exception));
                } else if (connsts.equals("network disconnect")) {
                    viewHolder.status.setText(getString(R.string.channel_status_disconnected));
                } else if (connsts.equals("get config failed")) {
                    viewHolder.status.setText(getString(R.string.channel_status_get_config_failed));
                } else if (connsts.equals("ip confilict")) {
                    viewHolder.status.setText(getString(R.string.ip_error));
                } else if (connsts.equals("unsupport")) {
                    viewHolder.status.setText(getString(R.string.channel_status_unsupport));
                } else {
                    viewHolder.status.setText(getString(R.string.tips_connect_fail));
                }
                // Outside edit mode, the overlay opens the add screen for a disabled slot and
                // otherwise only shows a hint.
                if (!isEdit) {
                    viewHolder.eventLayout.setClickable(true);
                    viewHolder.mImageView.setVisibility(View.GONE);
                    viewHolder.eventImage.setVisibility(View.GONE);
                    viewHolder.eventLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reads channalList at click time rather than the entry captured when
                            // the row was bound.
                            if (channalList.get(position).getStatus().equals(DISABLED)) {
                                Intent intent = new Intent(mContext, AddChannalActivity.class);
                                intent.putExtra("ch", channalList.get(position).getCh());
                                intent.putExtra("did", did);
                                intent.putExtra("list", (Serializable) channalList);
                                startActivityForResult(intent, REQUEST_CODE_CAMERA_ADD);
                            } else {
                                Toast.makeText(mContext, R.string.jump2addChannelInformation, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } else {
                    // The checkbox image follows whether this channel's ch is in the selection.
                    if (mSelectedImg.contains(deviceInfo.getCh())) {
                        viewHolder.mImageView.setBackgroundResource(R.drawable.img_checkbox);
                    } else {
                        viewHolder.mImageView.setBackgroundResource(R.drawable.img_checkbox_press);
                    }
                    // Only configured channels can be checked; disabled ones get no checkbox.
                    if (!channalList.get(position).getStatus().equals(DISABLED)) {
                        viewHolder.mImageView.setVisibility(View.VISIBLE);
                        viewHolder.eventImage.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.mImageView.setVisibility(View.GONE);
                        viewHolder.eventImage.setVisibility(View.GONE);
                    }
                    // Toggles the selection and swaps the image directly, without redrawing the
                    // whole list.
                    viewHolder.eventImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mSelectedImg.contains(deviceInfo.getCh())) {
                                mSelectedImg.remove(deviceInfo.getCh());
                                viewHolder.mImageView.setBackgroundResource(R.drawable.img_checkbox);
                            } else {
                                mSelectedImg.add(deviceInfo.getCh());
                                viewHolder.mImageView.setBackgroundResource(R.drawable.img_checkbox_press);
                            }
                        }
                    });
                    viewHolder.eventLayout.setClickable(false);
                }
                // The overlay shows only on entries with neither UID nor IP, and never in edit
                // mode.
                if (channalList.get(position).getUID().equals("") && channalList.get(position).getIp().equals("")) {
                    viewHolder.eventLayout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.eventLayout.setVisibility(View.GONE);
                }
                if (isEdit) {
                    viewHolder.eventLayout.setVisibility(View.GONE);
                }
                viewHolder.uid.setText(deviceInfo.getUID());
                viewHolder.ip.setText(deviceInfo.getIp());
                // The UID and IP rows are hidden when their text is empty.
                if (deviceInfo.getUID().equals("")) {
                    viewHolder.liner_dev_uid.setVisibility(View.GONE);
                    viewHolder.liner_dev_uid_right.setVisibility(View.GONE);
                } else {
                    viewHolder.liner_dev_uid.setVisibility(View.VISIBLE);
                    viewHolder.liner_dev_uid_right.setVisibility(View.VISIBLE);
                }
                if (deviceInfo.getIp().equals("")) {
                    viewHolder.liner_dev_ip.setVisibility(View.GONE);
                    viewHolder.liner_dev_ip_right.setVisibility(View.GONE);
                } else {
                    viewHolder.liner_dev_ip.setVisibility(View.VISIBLE);
                    viewHolder.liner_dev_ip_right.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }
    }

    /**
     * Created with the activity on the main thread, so delayed messages can update the UI.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEARCH_PREPARE:
                    if (exitDialog == null) {
                        exitDialog = new Dialog(mContext, R.style.CommonDialogStyle);
                        exitDialog.setContentView(R.layout.dialog_layout);
                        exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                        //禁止返回键关闭
                        exitDialog.setCancelable(false);
                    }
                    exitDialog.show();
                    // The 5000 ms check acts only if nothing closed the dialog first, turning a
                    // missing reply into a timeout.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (exitDialog.isShowing()) {
                                handler.sendEmptyMessage(SEARCH_FINISHED);
                            }
                        }
                    }, 5000);
                    break;
                case SEARCH_FINISHED:
                    // Checks again because a reply may have closed the dialog between posting and
                    // handling.
                    if (exitDialog.isShowing()) {
                        Toast.makeText(mContext, R.string.request_timeout, Toast.LENGTH_LONG).show();
                        exitDialog.dismiss();
                    }
                    break;
                case UPDATE_PULL_DOWN:
                    // Ends the pull-to-refresh animation and records when it ended.
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                    String nowDate = sdf.format(new Date());
                    mListView.setRefreshTime(nowDate);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * All replies to DevicesManage requests arrive here; the action string picks the branch.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.welteren.gcd10000.GET_FRONT_DEVICE_LIST")) {
                // Any channel-list reply ends the waiting dialog.
                if (exitDialog.isShowing()) {
                    exitDialog.dismiss();
                }
                // With no slots yet the count is unknown, so the data cannot be placed.
                if (channalList.size() == 0) {
                    return;
                }
                List<ChannalInfo> list = (List<ChannalInfo>) intent
                        .getSerializableExtra("list");
                int size = channalList.size();
                for (ChannalInfo channalInfo : list) {
                    // Each entry replaces the slot at its parsed ch: with 8 slots, ch "3" replaces
                    // index 3, while ch "9" is only logged.
                    int ch = Integer.parseInt(channalInfo.getCh());
                    if (ch >= 0 && ch < size) {
                        channalList.set(ch, channalInfo);
                    } else {
                        Log.e("Test_errorch", ch + "");
                    }
                }
                channalAdapter.notifyDataSetChanged();
            } else if (action.equals(RET_SET_CODEC_CFG_SUCCESS)) {
                // A codec change reloads the list and resets the poll baseline.
                startMills = System.currentTimeMillis();
                getChannelsList();
            } else if (action.equals("com.welteren.gcd10000.SET_FRONT_DEVICE_LIST")) {
                //数据改变后，重新获取一次通道信息
                if (isregisterDelete) {
                    // Clears the flag first so that later SET replies take the default branch.
                    isregisterDelete = false;
                    String returnJson = intent.getStringExtra("result");
                    if (returnJson.equals("ok")) {
                        // "ok" turns the deleted slot back into a placeholder; the known error
                        // strings each get their own toast, and any other result is ignored.
                        if (deleteCh != -1) {
                            ChannalInfo channalInfo = new ChannalInfo(String.valueOf(deleteCh + 1), "", "", String.valueOf(deleteCh), "", "", "", "", DISABLED);
                            channalList.set(deleteCh, channalInfo);
                            deleteCh = -1;
                            channalAdapter.notifyDataSetChanged();
                        }
                    } else if (returnJson.equals("auth failure")) {
                        Toast.makeText(mContext, R.string.channel_validation_errors, Toast.LENGTH_LONG).show();
                    } else if (returnJson.equals("Invalid channel")) {
                        Toast.makeText(mContext, R.string.wrong_channel_number, Toast.LENGTH_LONG).show();
                    } else if (returnJson.equals("other error")) {
                        Toast.makeText(mContext, R.string.tips_connect_fail, Toast.LENGTH_LONG).show();
                    }
                } else if (isDeleteAll) {
                    // Each selected ch is reset to a placeholder at that index; for example, "1"
                    // becomes the entry numbered 2 at index 1.
                    List<String> ch = channalAdapter.getmSelectedImg();
                    isDeleteAll = false;
                    for (String chString : ch) {
                        int chInt = Integer.parseInt(chString);
                        ChannalInfo channalInfo = new ChannalInfo(String.valueOf(chInt + 1), "", "", String.valueOf(chString), "", "", "", "", DISABLED);
                        channalList.set(chInt, channalInfo);
                    }
                    // setChannelData clears the selection; when no configured channel is left,
                    // edit mode is closed the same way onClick does it.
                    if (channalAdapter.setChannelData()) {
                        isEditChannel = false;
                        btnDeleteAll.setVisibility(View.GONE);
                        mRightBtn.setBackgroundResource(R.drawable.images_edit_selector);
                        channalAdapter.setEditAble(isEditChannel);
                        editToolBar.setVisibility(View.GONE);
                        mLeftBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A change not started here triggers a full reload.
                    startMills = System.currentTimeMillis();
                    getChannelsList();
                }
            } else if (action.equals("com.welteren.gcd10000.GET_FRONT_DEVICE_STATUS_LIST")) {
                if (channalList.size() == 0) {
                    return;
                }
                List<ChannelStatus> list = (List<ChannelStatus>) intent
                        .getSerializableExtra("list");
                // Rebuilt on every status broadcast.
                listStatus.clear();
                for (ChannelStatus chStatus : list) {
                    int ch = Integer.parseInt(chStatus.getCh());
                    // Out-of-range ids are logged and skipped.
                    if (ch < 0 || ch >= channalList.size()) {
                        Log.e("Test_errorch", ch + "");
                        continue;
                    }
                    channalList.get(ch).setStatus(chStatus.getStatus());
                    // The name is reset to the 1-based channel number.
                    channalList.get(ch).setDeviceName(String.valueOf(ch + 1));
                    listStatus.add(chStatus.getCh());
                }
                // Any channel missing from this report is set to disabled: with four slots and
                // reports for "0" and "2", slots 1 and 3 become disabled.
                for (ChannalInfo channalInfo : channalList) {
                    if (!listStatus.contains(channalInfo.getCh())) {
                        channalInfo.setStatus("disabled");
                    }
                }
                channalAdapter.notifyDataSetChanged();
            } else if (action.equals("com.welteren.gcd10000.RET_DEVICEINFO")) {
                String c = intent.getStringExtra("channel");
                // Used only while the list is still empty; the reported count then builds the
                // placeholders.
                if (channalList.size() == 0) {
                    channel_count = c;
                    getChannelSum();
                }
            }
        }
    };

    public void regFilter() {
        isRegFilter = true;
        // filter
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_FRONT_DEVICE_LIST");
        filter.addAction(RET_SET_CODEC_CFG_SUCCESS);
        filter.addAction("com.welteren.gcd10000.SET_FRONT_DEVICE_LIST");
        filter.addAction("com.welteren.gcd10000.GET_FRONT_DEVICE_STATUS_LIST");
        // RET_DEVICEINFO is listened for only when the intent brought no usable count, since that
        // reply is needed just to learn it.
        if (channel_count == null || channel_count.equals("") || channel_count.equals("0"))
            filter.addAction("com.welteren.gcd10000.RET_DEVICEINFO");
        registerReceiver(receiver, filter);
    }

    private void getChannelsList() {
        // Asks for both the configuration and the status of all channels; the answers come back as
        // GET_FRONT_DEVICE_LIST and GET_FRONT_DEVICE_STATUS_LIST broadcasts.
        if (did != null) {
            DevicesManage.getInstance().getChanelList(did, "all");
            DevicesManage.getInstance().getChanelStatusList(did, "all");
        } else {
            Log.e("Test_getChannelList", "null");
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters only if regFilter ran, and cancels the timer so that no more polls are
        // scheduled once the activity is gone.
        if (isRegFilter) {
            isRegFilter = false;
            unregisterReceiver(receiver);
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    class StatusTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread. startMills starts at 0, so the first run at 5000 ms always
            // requests; after that, a refresh at 25 s makes the run at 35 s skip (10 s gap) and
            // the run at 50 s send.
            if (System.currentTimeMillis() - startMills >= 15000) {
                getChannelsList();
                startMills = System.currentTimeMillis();
            }
        }
    }

    private void delChannel(String jo) {
        // Deletions go through setChanelList with the JSON array as payload; the reply arrives as
        // the SET_FRONT_DEVICE_LIST broadcast.
        DevicesManage.getInstance().setChanelList(did, "all", jo);
    }

    private void getChannelSum() {
        // A missing, empty or "0" count asks the device for its info, which RET_DEVICEINFO
        // answers; any other value builds the list at once.
        if (channel_count != null) {
            if (channel_count.equals("") || channel_count.equals("0")) {
                DevicesManage.getInstance().getDeviceInfo(did);
            } else {
                initList(channel_count);
            }
        } else {
            DevicesManage.getInstance().getDeviceInfo(did);
        }
    }

    /**
     * 反选与全选
     *
     * @param isSelectAll
     */
    private void selectOrInverseAll(boolean isSelectAll) {
        // Inverse flips membership for each configured channel and leaves disabled ones as they
        // are: with 0 checked, 1 unchecked and 2 disabled, the result is {1}.
        if (!isSelectAll) {
            for (ChannalInfo channalInfo : channalList) {
                if (channalAdapter.mSelectedImg.contains(channalInfo.getCh())) {
                    if (!channalInfo.getStatus().equals(DISABLED)) {
                        channalAdapter.mSelectedImg.remove(channalInfo.getCh());
                    }
                } else {
                    if (!channalInfo.getStatus().equals(DISABLED)) {
                        channalAdapter.mSelectedImg.add(channalInfo.getCh());
                    }
                }
            }
        } else {
            // Select-all adds configured channels not yet present, keeping the list free of
            // duplicates.
            for (ChannalInfo channalInfo : channalList) {
                if ((!channalAdapter.mSelectedImg.contains(channalInfo.getCh())) && (!channalInfo.getStatus().equals(DISABLED))) {
                    channalAdapter.mSelectedImg.add(channalInfo.getCh());
                }
            }
        }
        channalAdapter.notifyDataSetChanged();
    }
}
