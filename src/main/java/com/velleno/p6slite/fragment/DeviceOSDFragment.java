/*
 * Lets the user edit and drag on-screen display overlays (a name, the clock and an air line) over
 * a live video preview, then writes them back to the device. initData starts the preview and calls
 * sendCmd, which fetches device capabilities and then loads either the multi-line OSD
 * (getMultiOSDV2, handleMultiOSD) or the single OSD (getOSD, handleOSD). Each MoveTextView keeps
 * its on-screen box in its l/t/r/b fields. The scale helpers convert those pixels to and from
 * device coordinates 0..X_MAX and 0..Y_MAX, using mLayoutWidth and mLayoutHeight, which are set
 * once the preview is measured. Apply checks for overlap, copies switch states and any moved
 * positions into mOsd or mMultiLineOSD, and sends the XML; picture OSD first renders the text to a
 * bitmap on an IO thread. A one-second timer refreshes the clock preview until onDestroy cancels
 * it.
 */
package com.velleno.p6slite.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.google.gson.reflect.TypeToken;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cctv.osd.StringToLatticeConverter;
import com.velleno.p6slite.cmd.CmdDeviceTime;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.pictures.CmdOSD;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.interfaces.IAVListenerWrapper;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.MultiLineOSD;
import com.velleno.p6slite.model.xmlconfig.OSD;
import com.velleno.p6slite.model.xmlconfig.OSDBean;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.Base64Util;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.FilterEmojiTextWatcher;
import com.velleno.p6slite.view.MoveTextView;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CollapsibleSwitchLayout;
import com.velleno.p6slite.view.component.SelectArrowView;
import com.velleno.p6slite.view.component.SwitchView;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class DeviceOSDFragment extends BaseFragment implements DeviceConfigActivity.OnSaveIVClickListener2 {
    private static final String GET_OSD = "GET /Pictures/1/OSD";
    private static final String PUT_OSD = "PUT /Pictures/1/OSD";
    private static final String GET_OSD_XML = "OSD";
    private static final String PUT_OSD_XML = "/OSD";

    private static final int SET_INFO_PREPARE = 0x001;
    /**
     * Largest device-side coordinates. Every screen position is scaled against these and the
     * preview size, so both ends of a conversion use the same range.
     */
    private static final int X_MAX = 703;
    private static final int Y_MAX = 575;
    /**
     * When a dragged overlay ends less than this many pixels from the right or bottom edge, the
     * save methods store X_MAX or Y_MAX instead of the scaled value.
     */
    private static final int MIN_OFFSET = 2;

    private Button btnApply;
    private RelativeLayout layoutContent;
    private Monitor mMonitor;
    private SwitchView sbName, sbTime, sbAir;
    private View llOsdName;
    private EditText etName;
    private LinearLayout llEdit;
    private MoveTextView tvOsdName, tvOsdTime, tvOsdAir;
    /**
     * Aspect ratio of the stream reported by updateMonitorSize. It starts at 0, so the first
     * non-zero report always counts as a change and resizes the preview.
     */
    private float liveXYRatio = 0;
    /**
     * Preview size in pixels. Both stay 0 until the global layout listener in initData runs. The
     * getXValueOnMonitor and getYValueOnMonitor helpers divide by them, so those helpers must only
     * run after layout.
     */
    private int mLayoutWidth, mLayoutHeight;
    private SharedPreferences session;
    private DeviceInfo dev;
    private OSD mOsd;
    /**
     * Set by each overlay's move callback. The save methods overwrite a stored position only when
     * its flag is true, so an overlay that was never dragged keeps the device's exact coordinate
     * and is not round-tripped through integer scaling.
     */
    private boolean isOSDNamePositionChanged, isOSDTimePositionChanged, isOSDAirPositionChanged;
    /**
     * True while any overlay is being touched, as reported by the shared touch callback. While it
     * is set, the refresh timer leaves the clock text alone.
     */
    private boolean isTextTouch;
    /**
     * Index into FList. setPosition must supply it before initData looks up the device.
     */
    private int position;
    private Timer freshTimer;
    private CollapsibleSwitchLayout slPictureOsd;
    private ArrowView avFont;
    /**
     * Whether the multi-line OSD is in picture mode. When true, Apply always goes through
     * saveMultiOSD, and buildMatrixOSD renders the name text into a bitmap.
     */
    private boolean isPictureOsd = false;
    /**
     * Holds the background pipeline of putMultiOSDV2. onDestroy clears it so no save result is
     * handled after the fragment is gone.
     */
    private final CompositeDisposable disposable = new CompositeDisposable();
    private DEV_CAP mDeviceCap;
    private MultiLineOSD mMultiLineOSD;
    /**
     * Five font sizes filled in initData. Option label i+1 in showFontDialog maps to index i, and
     * buildMatrixOSD maps back with value minus one. For example, label "3" gives index 2 and size
     * 8.
     */
    private List<Integer> listKey = new ArrayList<>();

    /**
     * Integer scaling truncates. With a 1000 px wide preview, device x 100 gives 100*1000/703 =
     * 142.
     */
    private int getXValueOnScreen(int x) {
        return x * mLayoutWidth / X_MAX;
    }

    private int getYValueOnScreen(int y) {
        return y * mLayoutHeight / Y_MAX;
    }

    /**
     * Inverse of getXValueOnScreen, also truncating. Screen x 142 on a 1000 px preview gives
     * 142*703/1000 = 99, not the original 100, which is why positions are only rewritten when the
     * move flags are set.
     */
    private int getXValueOnMonitor(int x) {
        return x * X_MAX / mLayoutWidth;
    }

    private int getYValueOnMonitor(int y) {
        return y * Y_MAX / mLayoutHeight;
    }

    /**
     * Places a view at a device coordinate and pulls it back inside the preview if it would
     * overflow. With width 1000, measured width 200 and device x 650: l = 924, r = 1124 > 1000, so
     * r becomes 1000 and l becomes 800. It relies on the view's last measured size.
     */
    private void initOSDLocation(MoveTextView view, int x, int y) {
        view.l = getXValueOnScreen(x);
        view.r = view.l + view.getMeasuredWidth();
        if (view.r > mLayoutWidth) {
            view.r = mLayoutWidth;
            view.l = mLayoutWidth - view.getMeasuredWidth();
        }
        view.t = getYValueOnScreen(y);
        view.b = view.t + view.getMeasuredHeight();
        if (view.b > mLayoutHeight) {
            view.b = mLayoutHeight;
            view.t = mLayoutHeight - view.getMeasuredHeight();
        }
    }

    /**
     * Measures the name label first with unspecified specs, so its width and height reflect the
     * current, possibly multi-line, text. Unlike the other placers it does not clamp to the
     * preview; updateLocation clamps the margins later instead.
     */
    private void initOSDNameLocation(int nameX, int nameY) {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        tvOsdName.measure(w, h);
        tvOsdName.l = getXValueOnScreen(nameX);
        tvOsdName.r = tvOsdName.l + tvOsdName.getMeasuredWidth();
        tvOsdName.t = getYValueOnScreen(nameY);
        tvOsdName.b = tvOsdName.t + tvOsdName.getMeasuredHeight();
    }

    /**
     * Same clamping as initOSDLocation, but without measuring first, so it uses the clock label's
     * last measured size.
     */
    private void initOSDTimeLocation(int timeX, int timeY) {
        tvOsdTime.l = getXValueOnScreen(timeX);
        tvOsdTime.r = tvOsdTime.l + tvOsdTime.getMeasuredWidth();
        if (tvOsdTime.r > mLayoutWidth) {
            tvOsdTime.r = mLayoutWidth;
            tvOsdTime.l = mLayoutWidth - tvOsdTime.getMeasuredWidth();
        }
        tvOsdTime.t = getYValueOnScreen(timeY);
        tvOsdTime.b = tvOsdTime.t + tvOsdTime.getMeasuredHeight();
        if (tvOsdTime.b > mLayoutHeight) {
            tvOsdTime.b = mLayoutHeight;
            tvOsdTime.t = mLayoutHeight - tvOsdTime.getMeasuredHeight();
        }
    }

    /**
     * Only logs stream open and close broadcasts; it changes no state.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.RET_OPENSTREAM":
                    LogUtils.e("OSD", "open stream");
                    break;
                case "com.welteren.gcd10000.RET_CLOSESTREAM":
                    LogUtils.e("OSD", "close stream");
                    break;
            }
        }
    };

    /**
     * Receives the stream's frame size from DevicesManage and reshapes the preview to that aspect
     * ratio.
     */
    private IAVListenerWrapper listener = new IAVListenerWrapper() {

        @Override
        public void updateMonitorSize(int monitorWidth, int monitorHeight) {
            // Unregisters itself on each call, so one size report is handled per
            // regAVListenerForMonitor registration.
            DevicesManage.getInstance().unregAVListener(dev.getDid(), 10000, listener);
            float tmp = (float) monitorWidth / (float) monitorHeight;
            if (liveXYRatio != tmp) {
                liveXYRatio = tmp;

                // View changes are posted to the UI thread because this callback does not itself
                // touch views from a known thread.
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layoutContent.getLayoutParams();
                        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
                        // Keeps the current width and derives the height from the stream ratio.
                        // For example, width 1080 with ratio 16/9 gives 607 px. mLayoutWidth is
                        // left unchanged.
                        lp.height = (int) (layoutContent.getWidth() / liveXYRatio);
                        layoutContent.setLayoutParams(lp);
                        mLayoutHeight = lp.height;
                        tvOsdName.bottomLimit = mLayoutHeight;
                        tvOsdTime.bottomLimit = mLayoutHeight;
                        tvOsdAir.bottomLimit = mLayoutHeight;
                        // Screen positions depend on mLayoutHeight, so the overlays are placed
                        // again from the stored device coordinates after the height changes.
                        if (mOsd != null) {
                            if (mOsd.displayName != null) {
                                initOSDNameLocation(mOsd.displayName.posX, mOsd.displayName.posY);
                                initOSDTimeLocation(mOsd.displayTime.posX, mOsd.displayTime.posY);
                            }
                            initAir(mOsd);
                        }else if (mMultiLineOSD != null){
                            if (!mMultiLineOSD.OSDList.isEmpty()) {
                                initOSDNameLocation(mMultiLineOSD.OSDList.get(0).x, mMultiLineOSD.OSDList.get(0).y);
                            }
                            initOSDTimeLocation(mMultiLineOSD.DisplayTime.PosX, mMultiLineOSD.DisplayTime.PosY);
                        }
                        updateOSD();
                    }
                });
            }
        }
    };

    /**
     * Rebuilds the edit area with one EditText per line the device allows. Each line's watcher
     * enforces the per-line character limit, then refreshes the name preview and its margins.
     */
    private void initEditLines(int lines) {
        llEdit.removeAllViews();
        for (int i = 0; i < lines; i++) {
            EditText line = (EditText) LayoutInflater.from(mActivity).inflate(R.layout.item_osd, llEdit, false);
            line.addTextChangedListener(new TextWatcher() {
                String strAfter, strBefore;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    LogUtils.e("rzk", "beforeTextChanged strBefore: " + s.toString());
                    strBefore = s.toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    LogUtils.e("rzk", "onTextChanged s: " + s.toString());
                    strAfter = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {
                    LogUtils.e("rzk", "afterTextChanged s: " + s.toString());
                    int mosdCharCountEveryLine = mDeviceCap.mosdCharCountEveryLine;
                    // A capability value of 0 is treated as a limit of 30 characters per line.
                    if (mosdCharCountEveryLine == 0) {
                        mosdCharCountEveryLine = 30;
                    }
                    if (CommonUtils.getStrLength(strAfter) > mosdCharCountEveryLine) {
                        // Removes everything past the pre-edit length, as counted by
                        // CommonUtils.getStrLength against the limit. The delete edits the
                        // Editable, which runs this watcher again with the shortened text.
                        s.delete(strBefore.length(), strAfter.length());
                        showToast(R.string.OSD_name_too_long);
                        return;
                    }
                    setDisplayOSDName();
                    updateLocation(tvOsdName);
                }
            });
            llEdit.addView(line);
        }
    }

    /**
     * The device stores the lines joined with "^". For example, "Gate^North" fills two lines, and
     * parts beyond the number of edit lines are dropped. Null or empty content returns without
     * touching the fields or the preview.
     */
    private void initEditContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }

        // split takes a regex, so the caret is escaped to match a literal "^".
        String[] array = content.split("\\^");
        int length = Math.min(array.length, llEdit.getChildCount());
        for (int i = 0; i < length; i++) {
            ((EditText) llEdit.getChildAt(i)).setText(array[i]);
        }
        setDisplayOSDName();
    }

    /**
     * Builds the preview text from the trimmed, non-empty lines joined by newlines. Lines "A", ""
     * and "B" show as "A\nB".
     */
    private void setDisplayOSDName() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < llEdit.getChildCount(); i++) {
            String text = ((EditText) llEdit.getChildAt(i)).getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                list.add(text);
            }
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i));
            if (i < list.size() - 1) {
                sb.append("\n");
            }
        }

        tvOsdName.setText(sb.toString());
    }

    /**
     * convertXml fills the scalar fields. The OSD and OSDBmp entries are then read again through
     * JSON, because each may arrive as a single object or as an array.
     */
    private MultiLineOSD getMultiLineOSD(String xml) {
        MultiLineOSD multiLineOSD = null;
        multiLineOSD = ModelConverter.convertXml(xml, MultiLineOSD.class);
        try {
            JSONObject jsonObject = new JSONObject(ModelConverter.xmlToJson(xml));
            String osdListSrt = jsonObject.optString("OSD");
            // A lone object is wrapped in brackets so Gson can always read a list. A missing key
            // gives optString's empty string, which becomes "[]" and an empty list.
            if (!osdListSrt.startsWith("[") || !osdListSrt.endsWith("]")) {
                osdListSrt = "[" + osdListSrt + "]";
            }
            multiLineOSD.OSDList = GsonUtils.fromJson(osdListSrt, new TypeToken<List<OSDBean>>() {
            }.getType());
            String osdBmpListStr = jsonObject.optString("OSDBmp");
            if (!osdBmpListStr.startsWith("[") || !osdBmpListStr.endsWith("]")) {
                osdBmpListStr = "[" + osdBmpListStr + "]";
            }
            multiLineOSD.osdBmpList = GsonUtils.fromJson(osdBmpListStr, new TypeToken<List<MultiLineOSD.OSDBmpBean>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();

        }
        return multiLineOSD;
    }

    /**
     * Binds the views and sets up the overlays with red text, seeding the clock label with local
     * time until the device time arrives.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_osd, container, false);
        btnApply = view.findViewById(R.id.frag_dev_osd_apply);
        sbName = view.findViewById(R.id.frag_dev_osd_name_enable);
        sbTime = view.findViewById(R.id.frag_dev_osd_time_enable);
        sbAir = view.findViewById(R.id.frag_dev_osd_air_enable);
        llOsdName = view.findViewById(R.id.layout_osd_name);
        llEdit = view.findViewById(R.id.osd_edit_layout);
        // Takes the first edit line as inflated from the layout. The single-OSD path uses it,
        // while initEditLines removes all children in the multi-line path.
        etName = (EditText) llEdit.getChildAt(0);
        slPictureOsd = view.findViewById(R.id.cctv_osd_picture);
        avFont = view.findViewById(R.id.cctv_osd_picture_font);
        tvOsdName = view.findViewById(R.id.osd_name_text);
        tvOsdTime = view.findViewById(R.id.osd_time_text);
        tvOsdAir = view.findViewById(R.id.osd_air_text);
        tvOsdName.setTextColor(Color.RED);
        tvOsdTime.setTextColor(Color.RED);
        tvOsdAir.setTextColor(Color.RED);
        tvOsdTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        tvOsdTime.isTime();
        layoutContent = view.findViewById(R.id.osd_content);
        mMonitor = view.findViewById(R.id.osd_monitor);
        etName.addTextChangedListener(new FilterEmojiTextWatcher(getActivity()));
        return view;
    }

    /**
     * Call order matters here: position must already be set for the FList lookup. listKey is
     * filled before sendCmd so showFontDialog can later read its five entries. The preview starts
     * before the stream-size listener is registered.
     */
    @Override
    protected void initData() {
        initListener();
        session = PreferenceManager.getDefaultSharedPreferences(mActivity);
        session.edit().putBoolean("set_reconn", true).commit();
        regFilter();

        dev = FList.getInstance().get(position);
        listKey.add(6);
        listKey.add(7);
        listKey.add(8);
        listKey.add(10);
        listKey.add(12);
        sendCmd();

        // Runs once and removes itself. It sizes the preview to the device aspect of 575/703; for
        // example, width 1406 gives height 1150. It also stores the drag limits for all three
        // overlays. The stream-size listener may later replace this height.
        layoutContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                layoutContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layoutContent.getLayoutParams();
                lp.height = layoutContent.getWidth() * 575 / 703;
                layoutContent.setLayoutParams(lp);
                mLayoutWidth = layoutContent.getWidth();
                mLayoutHeight = lp.height;
                tvOsdName.bottomLimit = mLayoutHeight;
                tvOsdName.rightLimit = mLayoutWidth;
                tvOsdTime.bottomLimit = mLayoutHeight;
                tvOsdTime.rightLimit = mLayoutWidth;
                tvOsdAir.bottomLimit = mLayoutHeight;
                tvOsdAir.rightLimit = mLayoutWidth;
            }
        });
        mMonitor.setDID(dev.getDid());
        DeviceUtils.startPlay(mMonitor, curChannel);
        regAVListenerForMonitor();
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    /**
     * Wires the Apply button, the switches and the overlay drag callbacks.
     */
    private void initListener() {
        btnApply.setOnClickListener(v -> {
            // Overlap is checked first. Picture mode then forces the multi-line save, and
            // otherwise the capability check chooses between the multi-line and single saves.
            if (isAreaOverlap()) {
                showToast(R.string.area_overlap);
            } else {
                if(isPictureOsd){
                    saveMultiOSD();
                    return;
                }
                if (isSupportMultiOSD()) {
                    saveMultiOSD();
                } else {
                    saveOSD();
                }
            }
        });
        // The picture switch toggles its own checked state and writes OSDKind into mMultiLineOSD,
        // so that object must already be loaded when this switch is clicked.
        slPictureOsd.setOnSwitchClickListener(v -> {
            slPictureOsd.setChecked(!slPictureOsd.isChecked());
            isPictureOsd = slPictureOsd.isChecked();
            mMultiLineOSD.OSDKind = isPictureOsd ? "PictureOSD" : "TextOSD";
        });
        sbName.setOnCheckedChangeListener((buttonView, isChecked) -> {
            UIUtils.setVisible(tvOsdName, isChecked);
        });
        sbTime.setOnCheckedChangeListener((buttonView, isChecked) -> UIUtils.setVisible(tvOsdTime, isChecked));
        sbAir.setOnCheckedChangeListener((buttonView, isChecked) -> UIUtils.setVisible(tvOsdAir, isChecked));

        // One callback is shared by all three overlays, so isTextTouch reflects whichever overlay
        // is being touched.
        MoveTextView.OnTouchCallback touchEvent = isTextTouch -> DeviceOSDFragment.this.isTextTouch = isTextTouch;
        tvOsdName.setOnTouchCallback(touchEvent);
        tvOsdTime.setOnTouchCallback(touchEvent);
        tvOsdAir.setOnTouchCallback(touchEvent);
        tvOsdName.setOnMoveCallback(isPositionChanged ->
        {
            isOSDNamePositionChanged = isPositionChanged;
        });
        tvOsdTime.setOnMoveCallback(isPositionChanged -> isOSDTimePositionChanged = isPositionChanged);
        tvOsdAir.setOnMoveCallback(isPositionChanged -> isOSDAirPositionChanged = isPositionChanged);
    }

    /**
     * Offers five choices. The first SelectBean argument is 1..5 and the second is the matching
     * listKey entry. The current choice is seeded from the device's first bitmap fontSize, and a
     * new choice is parsed as an int and copied into every OSDBmp entry.
     */
    private void showFontDialog(int fontSize) {
        List<SelectBean> listValue = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            SelectBean bean = new SelectBean(i + 1 + "", listKey.get(i) + "");
            listValue.add(bean);
        }
        SelectArrowView chItemView = new SelectArrowView(avFont);
        chItemView.setSelectBeanList(listValue);
        chItemView.init(fontSize + "", value -> {
            if (mMultiLineOSD != null && mMultiLineOSD.osdBmpList != null && !mMultiLineOSD.osdBmpList.isEmpty()) {
                for (MultiLineOSD.OSDBmpBean bean : mMultiLineOSD.osdBmpList) {
                    bean.fontSize = Integer.parseInt(value);
                }
            }
        });
    }

    /**
     * Registers with the same arguments that unregAVListener later uses, so the listener can be
     * removed.
     */
    private void regAVListenerForMonitor() {
        DevicesManage.getInstance().regAVListener(dev.getDid(), 10000, listener);
    }

    /**
     * Checks all three pairs only while the air label is visible; otherwise it checks name against
     * time. The visibility of the name and clock labels is not considered.
     */
    private boolean isAreaOverlap() {
        if (tvOsdAir.getVisibility() == View.VISIBLE) {
            return CommonUtils.isOverlap(tvOsdAir, tvOsdName) || CommonUtils.isOverlap(tvOsdName, tvOsdTime) || CommonUtils.isOverlap(tvOsdTime, tvOsdAir);
        } else {
            return CommonUtils.isOverlap(tvOsdName, tvOsdTime);
        }
    }

    private void testTextSize() {
        Paint paint = new Paint();
        paint.setTextSize(tvOsdName.getTextSize());
        LogUtils.e("rzk", "tvOsdName.getTextSize(): " + tvOsdName.getTextSize());
        float size = paint.measureText(tvOsdName.getText().toString().trim());
        LogUtils.e("rzk", "size: " + size);
    }

    /**
     * Shows the progress dialog, then fetches capabilities: directly for IPC devices, or through
     * the channel transfer path otherwise. The callback hides name controls when names are
     * unsupported, shows the picture switch only with matrix support, and then loads the matching
     * OSD format.
     */
    private void sendCmd() {
        showDialog();
        DeviceCapCallback callback = new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP bean) {
                mDeviceCap = bean;
                if (!isSupportOSDName()) {
                    UIUtils.setVisibility(llOsdName, false);
                    UIUtils.setVisibility(sbName, false);
                    UIUtils.setVisibility(tvOsdName, false);
                }
                if(isSupportMatrixOSD()){
                    UIUtils.setVisibility(slPictureOsd, true);
                }else{
                    UIUtils.setVisibility(slPictureOsd, false);
                }
                if (isSupportMultiOSD()) {
                    getMultiOSDV2();
                } else {
                    // The air switch is shown only on the single-OSD path and only when the
                    // capability reports GasDetection.
                    if (mDeviceCap != null) {
                        UIUtils.setVisibility(sbAir, mDeviceCap.GasDetection);
                    }
                    getOSD();
                }
            }
        };
        if (DeviceUtils.isIPC(dev)) {
            DeviceCapManager.INSTANCE.getDeviceCap(dev.getDid(), mCmdManager, mCmdHandler, callback);
        } else {
            DeviceCapManager.INSTANCE.getDeviceCapByTransfer(dev.getDid(), curChannel, mCmdManager, mCmdHandler, callback);
        }
    }

    /**
     * Walks the nested capability path and checks only the first channel entry. Any null along the
     * way, or an empty channel list, yields false.
     */
    private boolean isSupportMatrixOSD() {
        return (mDeviceCap != null&&
                mDeviceCap.DEV_CAP_AboutChannel != null
                        && mDeviceCap.DEV_CAP_AboutChannel.functionListAboutChannel != null
                        && mDeviceCap.DEV_CAP_AboutChannel.functionListAboutChannel.channelList != null
                        && mDeviceCap.DEV_CAP_AboutChannel.functionListAboutChannel.channelList.chList != null
                        && !mDeviceCap.DEV_CAP_AboutChannel.functionListAboutChannel.channelList.chList.isEmpty()
                        && mDeviceCap.DEV_CAP_AboutChannel.functionListAboutChannel.channelList.chList.get(0).matrixOSD != null
                        && mDeviceCap.DEV_CAP_AboutChannel.functionListAboutChannel.channelList.chList.get(0).matrixOSD.Support
        );
    }

    /**
     * Panel devices never use the multi-line format, whatever their capabilities say.
     */
    private boolean isSupportMultiOSD() {
        if (dev.isPanel) {
            return false;
        }
        return mDeviceCap != null && mDeviceCap.multiOsd;
    }

    /**
     * Unknown capabilities count as supporting names; known ones need a non-zero mosdCnt.
     */
    private boolean isSupportOSDName() {
        if (mDeviceCap == null) {
            return true;
        }
        return mDeviceCap.mosdCnt != 0;
    }

    private void getMultiOSDV2() {
        // Cleared before the request, so a timeout or error status leaves it null and saveMultiOSD
        // returns early. Each of the three outcomes dismisses the dialog opened in sendCmd.
        mMultiLineOSD = null;
        CmdOSD cmdOSD = new CmdOSD(mCmdManager);
        cmdOSD.getMultiOSDV2(dev.getDid(), curChannel, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String cmdResult, Intent intent) {
                dismissDialog();
                handleMultiOSD(cmdResult);
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissDialog();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
                dismissDialog();
                return true;
            }
        });
    }

    /**
     * Requests the device time asynchronously, then parses the reply and fills the controls. Edit
     * lines are created before their content is filled, and the name is measured after its text is
     * set. updateOSD applies the margins and visibility, and the clock timer starts last.
     */
    private void handleMultiOSD(String cmdResult) {
        getDeviceSysTime();
        mMultiLineOSD = getMultiLineOSD(cmdResult);
        if (mMultiLineOSD == null) {
            return;
        }
        // Any OSDKind other than "PictureOSD", ignoring case, is treated as text mode.
        isPictureOsd = "PictureOSD".equalsIgnoreCase(mMultiLineOSD.OSDKind);
        slPictureOsd.setChecked(isPictureOsd);
        if (mMultiLineOSD.osdBmpList != null&&!mMultiLineOSD.osdBmpList.isEmpty()) {
            showFontDialog(mMultiLineOSD.osdBmpList.get(0).fontSize);
        }
        if (isSupportOSDName()) {
            if(mDeviceCap!=null){
                // Lines must exist before initEditContent, which fills only as many parts as there
                // are edit lines. Without capabilities, no lines are rebuilt.
                initEditLines(mDeviceCap.mosdLineEveryOsd);
            }
            if (mMultiLineOSD.OSDList != null && !mMultiLineOSD.OSDList.isEmpty()) {
                OSDBean osdBean = mMultiLineOSD.OSDList.get(0);
                initEditContent(osdBean.Text);
                sbName.setChecked(osdBean.Enable);
                initOSDNameLocation(osdBean.x, osdBean.y);
            }
        } else {
            UIUtils.setVisibility(llOsdName, false);
            UIUtils.setVisibility(sbName, false);
            UIUtils.setVisibility(tvOsdName, false);
        }
        sbTime.setChecked(mMultiLineOSD.DisplayTime.Enable);
        initOSDTimeLocation(mMultiLineOSD.DisplayTime.PosX, mMultiLineOSD.DisplayTime.PosY);
        updateOSD();
        initUpdateTimeTimer();
    }

    private void getOSD() {
        // Cleared first, so a failed request leaves saveOSD with nothing to send.
        mOsd = null;
        CmdOSD cmdOSD = new CmdOSD(mCmdManager);
        cmdOSD.getOSD(dev.getDid(), curChannel, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String cmdResult, Intent intent) {
                dismissDialog();
                handleOSD(cmdResult);
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissDialog();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
                dismissDialog();
                return true;
            }
        });
    }

    /**
     * Parses the single-OSD reply. When the name or time section is missing, it returns after
     * storing mOsd, leaving the controls unfilled.
     */
    private void handleOSD(String cmdResult) {
        getDeviceSysTime();
        mOsd = XmlUtils.parseOSD(cmdResult);
        if (mOsd == null || mOsd.displayName == null || mOsd.displayTime == null) {
            return;
        }
        OSD.DisplayName displayName = mOsd.displayName;
        etName.setText(displayName.name + "");
        tvOsdName.setText(displayName.name + "");
        // Mirrors the single name field into the preview. After each change, adjustOSDTextPosition
        // pulls a grown label back inside the right edge, and updateOSD re-applies all margins.
        etName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvOsdName.setText(s.toString());
                adjustOSDTextPosition(tvOsdName);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateOSD();
            }
        });
        sbName.setChecked(displayName.enable);
        sbTime.setChecked(mOsd.displayTime.enable);
        initOSDNameLocation(displayName.posX, displayName.posY);
        initOSDTimeLocation(mOsd.displayTime.posX, mOsd.displayTime.posY);

        initAir(mOsd);

        updateOSD();
        initUpdateTimeTimer();
    }

    /**
     * Shows the air switch state and the air label only when the air switch is visible.
     */
    private void initAir(OSD osd) {
        //气溶胶设备，显示气溶胶开关和气溶胶文字
        if (sbAir.getVisibility() != View.VISIBLE) {
            UIUtils.setVisibility(tvOsdAir, false);
            return;
        }
        if (osd == null || osd.displayAir == null) {
            return;
        }
        // The device's enable flag drives both the switch and the label's visibility, then the
        // label is placed with clamping.
        sbAir.setChecked(mOsd.displayAir.enable);
        UIUtils.setVisibility(tvOsdAir, mOsd.displayAir.enable);
        initOSDLocation(tvOsdAir, mOsd.displayAir.posX, mOsd.displayAir.posY);
    }

    /**
     * Shows the device's clock in the preview when the intent's "result" extra is "ok". The
     * refresh timer replaces it each second with TimeUtils.getCurrentTimeStr().
     */
    private void getDeviceSysTime() {
        CmdDeviceTime cmdDeviceTime = new CmdDeviceTime(mCmdManager);
        cmdDeviceTime.getDeviceTime(dev.getDid(), new CmdCallback() {
            @Override
            public boolean onSuccess(String cmdResult, Intent intent) {
                GregorianCalendar cal = (GregorianCalendar) intent.getSerializableExtra("time");
                String result = intent.getStringExtra("result");
                if ("ok".equals(result)) {
                    tvOsdTime.setText(TimeUtils.long2String(cal.getTimeInMillis()));
                }
                return true;
            }
        });
    }

    /**
     * Runs on the Timer's own thread, first after one second and then every second. It posts the
     * text change to the UI thread and only while the activity exists and is not destroyed.
     */
    private void initUpdateTimeTimer() {
        freshTimer = new Timer();
        freshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isDestroyed()) {
                    getActivity().runOnUiThread(() -> {
                        if (!isTextTouch) {
                            tvOsdTime.setText(TimeUtils.getCurrentTimeStr());
                        }
                    });
                }
            }
        }, 1000, 1000);
    }

    /**
     * Subscribes the log-only receiver to the stream open and close actions.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.RET_OPENSTREAM");
        filter.addAction("com.welteren.gcd10000.RET_CLOSESTREAM");
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, filter);
    }

    @Override
    protected void requestTimeOut() {
        showToast(R.string.OSD_request_timeout);
    }

    /**
     * Validates the name (not empty, then the 20 limit of CommonUtils.isOSDLengthMax) before
     * anything else. It writes only sections that exist in mOsd, and converts a position only when
     * its overlay was dragged.
     */
    private void saveOSD() {
        String name = etName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(mActivity, getString(R.string.osd_not_empty));
            return;
        }

        if (CommonUtils.isOSDLengthMax(name, 20)) {
            ToastUtil.showToast(mActivity, getString(R.string.OSD_name_too_long));
            return;
        }

        if (mOsd == null) {
            return;
        }
        if (mOsd.displayName != null) {
            mOsd.displayName.name = name;
            mOsd.displayName.enable = sbName.isChecked();
            if (isOSDNamePositionChanged) {
                mOsd.displayName.posX = getXValueOnMonitor(tvOsdName.l);
                mOsd.displayName.posY = getYValueOnMonitor(tvOsdName.t);
                // Uses the view's laid-out right edge. With a 1000 px preview and a right edge at
                // 999, the gap of 1 is below MIN_OFFSET, so posX becomes X_MAX.
                if (mLayoutWidth - tvOsdName.getRight() < MIN_OFFSET) {
                    mOsd.displayName.posX = X_MAX;
                }
                if (mLayoutHeight - tvOsdName.getBottom() < MIN_OFFSET) {
                    mOsd.displayName.posY = Y_MAX;
                }
            }
        }
        if (mOsd.displayTime != null) {
            mOsd.displayTime.enable = sbTime.isChecked();
            if (isOSDTimePositionChanged) {
                mOsd.displayTime.posX = getXValueOnMonitor(tvOsdTime.l);
                mOsd.displayTime.posY = getYValueOnMonitor(tvOsdTime.t);
                if (mLayoutWidth - tvOsdTime.getRight() < MIN_OFFSET) {
                    mOsd.displayTime.posX = X_MAX;
                }
                if (mLayoutHeight - tvOsdTime.getBottom() < MIN_OFFSET) {
                    mOsd.displayTime.posY = Y_MAX;
                }
            }
        }
        if (mOsd.displayAir != null) {
            // The air enable flag is overwritten only when its switch is shown; otherwise the
            // device value is sent back unchanged.
            if (sbAir.getVisibility() == View.VISIBLE) {
                mOsd.displayAir.enable = sbAir.isChecked();
            }
            if (isOSDAirPositionChanged) {
                mOsd.displayAir.posX = getXValueOnMonitor(tvOsdAir.l);
                mOsd.displayAir.posY = getYValueOnMonitor(tvOsdAir.t);
                if (mLayoutWidth - tvOsdAir.getRight() < MIN_OFFSET) {
                    mOsd.displayAir.posX = X_MAX;
                }
                if (mLayoutHeight - tvOsdAir.getBottom() < MIN_OFFSET) {
                    mOsd.displayAir.posY = Y_MAX;
                }
            }
        }
        putOSD(PutXMLString.getOsdXml(mOsd));
    }

    /**
     * Joins the non-empty trimmed lines with "^", the separator the device uses and
     * initEditContent splits on. Lines "A", "" and "B" give "A^B": a separator follows "A" because
     * it is not the last child, and the blank line is skipped.
     */
    private void saveMultiOSD() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < llEdit.getChildCount(); i++) {
            String text = ((EditText) llEdit.getChildAt(i)).getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                sb.append(text);
                if (i < llEdit.getChildCount() - 1) {
                    sb.append("^");
                }
            }
        }
        String name = sb.toString();
        // An empty name is rejected only when the device supports names.
        if (isSupportOSDName() && TextUtils.isEmpty(name)) {
            showToast(R.string.osd_not_empty);
            return;
        }

        if (mMultiLineOSD == null) {
            return;
        }
        if (mMultiLineOSD.DisplayTime != null) {
            mMultiLineOSD.DisplayTime.Enable = sbTime.isChecked();
            if (isOSDTimePositionChanged) {
                mMultiLineOSD.DisplayTime.PosX = getXValueOnMonitor(tvOsdTime.l);
                mMultiLineOSD.DisplayTime.PosY = getYValueOnMonitor(tvOsdTime.t);
                if (mLayoutWidth - tvOsdTime.getRight() < MIN_OFFSET) {
                    mMultiLineOSD.DisplayTime.PosX = X_MAX;
                }
                if (mLayoutHeight - tvOsdTime.getBottom() < MIN_OFFSET) {
                    mMultiLineOSD.DisplayTime.PosY = Y_MAX;
                }
            }
        }
        // Only the first OSD entry receives the text, the enable state and a dragged position.
        if (mMultiLineOSD.OSDList != null && mMultiLineOSD.OSDList.size() > 0) {
            OSDBean osdBean = mMultiLineOSD.OSDList.get(0);
            osdBean.Enable = sbName.isChecked();
            osdBean.Text = name;
            if (isOSDNamePositionChanged) {
                osdBean.x = getXValueOnMonitor(tvOsdName.l);
                osdBean.y = getYValueOnMonitor(tvOsdName.t);
                if (mLayoutWidth - tvOsdName.getRight() < MIN_OFFSET) {
                    osdBean.x = X_MAX;
                }
                if (mLayoutHeight - tvOsdName.getBottom() < MIN_OFFSET) {
                    osdBean.y = Y_MAX;
                }
            }
        }
        putMultiOSDV2();
    }

    /**
     * Runs on an IO thread from putMultiOSDV2. In text mode it empties the first bitmap entry's
     * data. In picture mode it renders OSDList[0].Text at the matrix size of the first channel and
     * replaces the first bitmap entry with the result.
     */
    private void buildMatrixOSD() {
        if (!isPictureOsd) {
            if(mMultiLineOSD.osdBmpList!=null&&!mMultiLineOSD.osdBmpList.isEmpty()){
                MultiLineOSD.OSDBmpBean bean = mMultiLineOSD.osdBmpList.get(0);
                bean.osdBmpBase64 = "";
                bean.osdBmpBase64Len = 0;
            }
            return;
        }
        StringToLatticeConverter converter = new StringToLatticeConverter(mActivity);
        int displayWidth = mDeviceCap.DEV_CAP_AboutChannel.functionListAboutChannel.channelList.chList.get(0).matrixOSD.align.width;
        int displayHeight = mDeviceCap.DEV_CAP_AboutChannel.functionListAboutChannel.channelList.chList.get(0).matrixOSD.align.height;
        // The font option value is 1-based. Value "2" gives index 1 and size 7; the renderer gets
        // 14.0f, while the entry records 7.
        int fontIndex = Integer.parseInt(avFont.getValue()) - 1;
        int fontSize = listKey.get(fontIndex);
        converter.setFontSize(fontSize * 2.0f);

        StringToLatticeConverter.LatticeResult result = converter.convertStringToLattice(mMultiLineOSD.OSDList.get(0).Text, displayWidth, displayHeight);
        MultiLineOSD.OSDBmpBean bmpBean = new MultiLineOSD.OSDBmpBean();
        bmpBean.id = 1;
        bmpBean.fontSize = fontSize;
        bmpBean.bmpH = result.height;
        bmpBean.bmpW = result.width;
        bmpBean.osdBmpBase64 = Base64Util.encode(result.data);
        bmpBean.osdBmpBase64Len = bmpBean.osdBmpBase64.length();
        if (mMultiLineOSD.osdBmpList == null) {
            mMultiLineOSD.osdBmpList = new ArrayList<>();
        }
        if (!mMultiLineOSD.osdBmpList.isEmpty()) {
            // The old first entry is removed before the new one is inserted at index 0, so the
            // list size stays the same when it already had entries.
            mMultiLineOSD.osdBmpList.remove(0);
        }
        mMultiLineOSD.osdBmpList.add(0, bmpBean);
    }

    /**
     * Rendering and XML building happen on Schedulers.io. The command is sent from the main
     * thread, and a status code of "0" counts as success.
     */
    private void putMultiOSDV2() {
        showDialog(false);
        //子线程，生产矩阵字库base64有延时
        disposable.add(Single.create((SingleOnSubscribe<String>) emitter -> {
            buildMatrixOSD();
            String xml = PutXMLString.getMultiOSD(mMultiLineOSD);
            LogUtils.e("rzk", "PutXMLString.getMultiOSD(mMultiLineOSD): " + xml);
            emitter.onSuccess(xml);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(xml -> {
            CmdOSD cmdOSD = new CmdOSD(mCmdManager);
            cmdOSD.putMultiOSDV2(dev.getDid(), curChannel, xml, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                    dismissDialog();
                    if ("0".equals(status.statusCode)) {
                        showToast(R.string.modify_suc);
                    } else {
                        showToast(R.string.modify_fail);
                    }
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                    dismissDialog();
                    showToast(R.string.modify_fail);
                }
            });
        }));

    }

    /**
     * The channel argument is zero-based and curChannel is one-based: channel 0 means curChannel
     * 1. On a real change it closes the video, clears the capabilities so they are fetched again,
     * reloads the OSD and restarts the preview.
     */
    @Override
    public void callback(int channel) {
        if (curChannel != channel + 1) {
            DeviceUtils.closeSingleVideo(mMonitor, dev.getChannelSize(), dev.isOpenMask());
            curChannel = channel + 1;
            mDeviceCap = null;
            sendCmd();
            DeviceUtils.startPlay(mMonitor, curChannel);
        }
    }

    /**
     * Posted to the UI thread because it is also reached from command callbacks. It sets name and
     * clock visibility from their switches and applies margins to all three overlays.
     */
    private void updateOSD() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIUtils.setVisible(tvOsdName, sbName.isChecked());
                UIUtils.setVisible(tvOsdTime, sbTime.isChecked());
                updateLocation(tvOsdName);
                updateLocation(tvOsdTime);
                updateLocation(tvOsdAir);
            }
        });
    }

    /**
     * Turns l/t into layout margins, clamped so the box stays inside the preview. With width 1000,
     * l = 900 and measured width 200, leftMargin becomes 800. The l and t fields themselves are
     * left unchanged.
     */
    private void updateLocation(MoveTextView tvOsd) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvOsd.getLayoutParams();
        lp.leftMargin = tvOsd.l;
        lp.topMargin = tvOsd.t;
        if (tvOsd.l + tvOsd.getMeasuredWidth() > mLayoutWidth) {
            lp.leftMargin = mLayoutWidth - tvOsd.getMeasuredWidth();
        }
        if (tvOsd.t + tvOsd.getMeasuredHeight() > mLayoutHeight) {
            lp.topMargin = mLayoutHeight - tvOsd.getMeasuredHeight();
        }
        LogUtils.e("rzk", "osdText.getMeasuredWidth(): " + tvOsd.getMeasuredWidth());
        LogUtils.e("rzk", "lp.leftMargin: " + lp.leftMargin);
        tvOsd.setLayoutParams(lp);
    }

    /**
     * Must be called before initData, which uses this index to look up the device.
     */
    public void setPosition(int position) {
        this.position = position;
    }


    /**
     * Sends the single-OSD XML; a status code of "0" counts as success, and any other code or a
     * failure shows the failure toast.
     */
    private void putOSD(String sb) {
        showDialog(false);
        LogUtils.e("rzk", "params：" + sb);
        CmdOSD cmdOSD = new CmdOSD(mCmdManager);
        cmdOSD.putOSD(dev.getDid(), curChannel, sb, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                dismissDialog();
                if ("0".equals(status.statusCode)) {
                    showToast(R.string.modify_suc);
                } else {
                    showToast(R.string.modify_fail);
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                dismissDialog();
                showToast(R.string.modify_fail);
            }
        });
    }


    /**
     * Posted so it runs after the text change has been applied, then re-measures. It only shifts
     * the label left when it now overflows the right edge, with a floor of 0. For example, width
     * 1000, margin 900 and new width 250 give a margin of 750. It updates l and r so later saves
     * and clamping use the new box.
     */
    private void adjustOSDTextPosition(MoveTextView tvOsd) {
        tvOsd.post(() -> {
            tvOsd.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvOsd.getLayoutParams();

            if (lp.leftMargin + tvOsd.getMeasuredWidth() > mLayoutWidth) {
                lp.leftMargin = mLayoutWidth - tvOsd.getMeasuredWidth();
                if (lp.leftMargin < 0) {
                    lp.leftMargin = 0;
                }
                tvOsd.setLayoutParams(lp);
                tvOsd.l = lp.leftMargin;
                tvOsd.r = lp.leftMargin + tvOsd.getMeasuredWidth();
            }
        });
    }

    /**
     * Releases everything the fragment started: the save pipeline, the stream-size listener, the
     * video, the broadcast receiver and the clock timer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        disposable.clear();
        DevicesManage.getInstance().unregAVListener(dev.getDid(), 10000, listener);
        DeviceUtils.closeSingleVideo(mMonitor, dev.getChannelSize(), dev.isOpenMask());
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        if (freshTimer != null) {
            freshTimer.cancel();
            freshTimer = null;
        }
    }
}
