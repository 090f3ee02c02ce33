/*
 * Shows a device's face records as two horizontal lists: named entries, and the rest. initData
 * registers the broadcast receiver and looks up the device in FList by the index from setPosition.
 * It then shows a blocking progress dialog with a 10-second timeout and sends a GET for the
 * image-person map. The receiver parses the reply, fills both lists and queues face-image
 * downloads that run one at a time. Each START_DOWNLOAD reply starts a transfer, and each finish
 * broadcast caches the new images and begins the next. Renames and deletes send a PUT body from
 * getFaceXML and store the target index, which the matching ResponseStatus reply uses to move or
 * remove the entry.
 */
package com.velleno.p6slite.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.MyRecycleViewAdapter;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.FAMILY;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.FamilyImageManager;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.CustomDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class FamilyMembersFragment extends BaseFragment {

    private static final String PUB_FACEGROOUP = "PUT /FaceGroup/ImagePersonMap HTTP/1.1";
    private static final String PUT_FACEGROOUP_REMOVE = "PUT /FaceGroup/RemoveImagePersonMap";
    /**
     * Request sent by initData to fetch the whole image-person map from the device.
     */
    private static final String GET_FACEGROOUP = "GET /FaceGroup/ImagePersonMap HTTP/1.1";
    /**
     * Marker searched for in a reply's query info to tell the list reply apart from a
     * ResponseStatus reply.
     */
    private static final String GET_FACEGROOUP_XML = "ImagePersonMapList";
    /**
     * Message code that runnable sends to handler when a request has not been answered in time.
     */
    private static final int TIME_OUT = 0;

    /**
     * Device taken from FList at the stored position; every command and download is addressed to
     * its did.
     */
    private DeviceInfo dev;

    /**
     * Index into notKnowList of the entry whose rename is pending, or -1 for none; the rename
     * reply and the timeout both reset it.
     */
    private int modifyIndex = -1;
    /**
     * Index into knowList of the entry whose deletion is pending, or -1; the removal reply and the
     * timeout both reset it.
     */
    private int removeKnowIndex = -1;
    /**
     * Index into notKnowList of the entry whose deletion is pending, or -1; it is reset the same
     * way as removeKnowIndex.
     */
    private int removeNotKnowIndex = -1;

    private RecyclerView knowRecyclerView;
    private MyRecycleViewAdapter knowAdapter;
    /**
     * Backing list shared with knowAdapter; it is changed in place and then the adapter is
     * notified, so the reference must not be replaced.
     */
    private List<FAMILY> knowList = new ArrayList<>();
    private RecyclerView notKnowRecycleView;
    /**
     * Backing list shared with notKnowAdapter, with the same in-place rule as knowList.
     */
    private List<FAMILY> notKnowList = new ArrayList<>();
    private MyRecycleViewAdapter notKnowAdapter;

    /**
     * Non-cancelable progress dialog shown while a request is outstanding; the timeout only acts
     * while it is still showing.
     */
    private Dialog exitDialog;

    /**
     * Index into FList, set by setPosition and read by initData.
     */
    private int position;
    /**
     * Task id of the current download, or empty when none is running; the finish handler only
     * advances when it is non-empty.
     */
    private String task_id = "";
    /**
     * Slot in downloadList of the download now in progress; it advances by one after each finished
     * or failed task.
     */
    private int downIndex = 0;
    private int downIndexMax = 0;
    /**
     * downloadList holds device-side image names and downloadNameList the matching local file
     * names, kept parallel by index.
     */
    private List<String> downloadList = new ArrayList<>();
    private List<String> downloadNameList = new ArrayList<>();

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both RecyclerViews are wired to their adapters before any data arrives, so later
        // notifyDataSetChanged calls only need to refresh them.
        View view = inflater.inflate(R.layout.fragment_family_members, container, false);
        knowRecyclerView = view.findViewById(R.id.family_recycle_know);
        notKnowRecycleView = view.findViewById(R.id.family_recycle_notKnow);
        initRecyclerView();
        initNotKnowRecyclerView();
        return view;
    }

    @Override
    protected void initData() {
        regFilter();
        // If FList has no device at this position, the host activity is closed and no request is
        // sent.
        dev = FList.getInstance().get(position);
        if (dev == null) {
            mActivity.finish();
            return;
        }

        // The dialog is built once and reused by every later request.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // Arms the 10-second timeout; runnable only reports a timeout if the dialog is still
        // showing by then.
        handler.postDelayed(runnable, 10 * 1000);
        // The answer comes back as a GET_SET_CONFIG_BY_HTTP broadcast and is handled by receiver.
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_FACEGROOUP, "");
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String result = intent.getStringExtra("result");
            switch (action) {
                // Reply to startDownload. The progress dialog closes here, so for a non-empty list
                // it stays up until the first download gets a reply.
                case "com.welteren.gcd10000.START_DOWNLOAD": {
                    if (exitDialog != null) {
                        exitDialog.dismiss();
                    }
                    task_id = intent.getStringExtra("task_id");
                    // A missing task id skips this image. For example, with downIndexMax 3 and a
                    // failure at index 0, downIndex becomes 1 and index 1 is requested; a failure
                    // at the last index ends the chain.
                    if (task_id == null || task_id.length() == 0) {
                        ToastUtil.showToast(mActivity, "下载异常");
                        DevicesManage.getInstance().stopDownload(dev.getDid(), "");
                        task_id = "";
                        downIndex++;
                        if (downIndex < downIndexMax) {
                            beginDownload(downIndex);
                        }
                    }
                    String size = intent.getStringExtra("file_size");

                    // After a failure task_id was reset to "", so only a valid task is started.
                    if (task_id.length() > 0) {
                        DevicesManage.getInstance().download(dev.getDid(), task_id, "start");
                    }
                }
                break;
                case "com.welteren.gcd10000.DOWNLOAD":

                    break;
                // checkFileList runs first so the file just written is decoded and cached before
                // the task is stopped and the next one begins.
                case "com.welteren.gcd10000.REMOTE_IMAGE_DOWNLOAD_FINISH":
                    checkFileList();
                    if (task_id.length() > 0) {
                        DevicesManage.getInstance().stopDownload(dev.getDid(), task_id);
                        downIndex++;
                        if (downIndex < downIndexMax) {
                            beginDownload(downIndex);
                        }
                    }
                    break;
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP": {
                    String http = intent.getStringExtra("http");
                    // Only replies that HttpUtils.checkInvalid accepts are parsed; a null query
                    // info ends handling of this broadcast.
                    if (HttpUtils.checkInvalid(http)) {
                        String xml = HttpUtils.getResponseXML(http);
                        String queryInfo = HttpUtils.getHttpXmlInfo(xml);
                        if (queryInfo == null)
                            break;
                        LogUtils.e("dev_", "FamilyMembersFragment:" + xml);
                        if (queryInfo.contains(GET_FACEGROOUP_XML)) {
                            List<FAMILY> list = XmlUtils.parseFamilyList(xml);
                            if (list != null && list.size() > 0) {
                                // The download queue is built from the full list before it is
                                // split, so images are fetched for both lists.
                                downloadFaceImgPrepare(list);
                                if (downIndex < downIndexMax) {
                                    beginDownload(downIndex);
                                }
                                // Sorting rule. Remark "TRUE" with PersonName "Ann" goes to
                                // knowList. Remark "true" with an empty PersonName, or any other
                                // Remark, goes to notKnowList.
                                for (int i = 0; i < list.size(); i++) {
                                    FAMILY family = list.get(i);
                                    if ("true".equalsIgnoreCase(family.Remark) && family.PersonName.length() > 0) {
                                        knowList.add(family);
                                    } else {
                                        notKnowList.add(family);
                                    }
                                }
                                knowAdapter.notifyDataSetChanged();
                                notKnowAdapter.notifyDataSetChanged();
                            } else {
                                // An empty list starts no download, so the dialog is closed here
                                // instead.
                                if (exitDialog != null)
                                    exitDialog.dismiss();
                            }

                        } else if (queryInfo.contains("ResponseStatus")) {
                            RESPONSESTATUS response = XmlUtils.parseResponse(xml);
                            // "/FaceGroup/RemoveImagePersonMap" does not contain
                            // "/FaceGroup/ImagePersonMap" as a substring, so rename and delete
                            // replies reach separate branches.
                            if (response.requestURL.contains("/FaceGroup/ImagePersonMap")) {
                                if (exitDialog != null)
                                    exitDialog.dismiss();
                                // Status "0" counts as success. The renamed entry already carries
                                // its new name from the text watcher. For example, with
                                // modifyIndex 2, notKnowList[2] is inserted at knowList[0] and
                                // then removed from notKnowList.
                                if ("0".equals(response.statusCode)) {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                                    if (modifyIndex > -1) {
                                        FAMILY currentFamily = notKnowList.get(modifyIndex);
                                        knowList.add(0, currentFamily);
                                        knowAdapter.notifyDataSetChanged();
                                        notKnowList.remove(modifyIndex);
                                        notKnowAdapter.notifyDataSetChanged();
                                    }
                                    modifyIndex = -1;
                                } else {
                                    modifyIndex = -1;
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                                }

                            } else if (response.requestURL.contains("/FaceGroup/RemoveImagePersonMap")) {
                                if (exitDialog != null)
                                    exitDialog.dismiss();
                                if ("0".equals(response.statusCode)) {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                                    // Only the index set by the delete dialog that was used is
                                    // above -1, so the entry is removed from that list alone.
                                    if (removeKnowIndex > -1) {
                                        knowList.remove(removeKnowIndex);
                                        knowAdapter.notifyDataSetChanged();
                                    }
                                    if (removeNotKnowIndex > -1) {
                                        notKnowList.remove(removeNotKnowIndex);
                                        notKnowAdapter.notifyDataSetChanged();
                                    }
                                    removeKnowIndex = -1;
                                    removeNotKnowIndex = -1;
                                } else {
                                    removeKnowIndex = -1;
                                    removeNotKnowIndex = -1;
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                                }

                            }
                        }
                    }
                }
                break;
            }
        }
    };

    private void initRecyclerView() {
        // Decodes the default avatar and stores it in the shared image cache under the key
        // DEFAULT_KEY.
        FamilyImageManager.getInstance().initCache("DEFAULT_KEY", getDefaultBitmap());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
        mLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        knowRecyclerView.setLayoutManager(mLayoutManager);
        knowAdapter = new MyRecycleViewAdapter(mActivity, knowList);
        knowRecyclerView.setAdapter(knowAdapter);

        knowAdapter.setOnItemLongClickListener(new MyRecycleViewAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                new AlertDialog.Builder(mActivity)
                        .setMessage(getResources().getString(R.string.confirm_delete))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The timer is cancelled and re-armed so a timeout left over from
                                // an earlier request cannot close this one early.
                                exitDialog.show();
                                handler.removeCallbacks(runnable);
                                handler.postDelayed(runnable, 10 * 1000);
                                // The adapter position is captured when the user confirms; the
                                // removal reply later deletes this same index from knowList.
                                removeKnowIndex = position;
                                // The command is a request line, a blank line, then the XML body
                                // from getFaceXML.
                                String cmd = "PUT /FaceGroup/RemoveImagePersonMap\r\n\r\n" +
                                        getFaceXML(knowList.get(removeKnowIndex));
                                DevicesManage.getInstance().cmd902(dev.getDid(), cmd, "");
                            }
                        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
    }

    private void initNotKnowRecyclerView() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
        mLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        notKnowRecycleView.setLayoutManager(mLayoutManager);
        notKnowAdapter = new MyRecycleViewAdapter(mActivity, notKnowList);
        notKnowRecycleView.setAdapter(notKnowAdapter);

        // A tap opens the rename dialog; a long press asks to delete the entry, as in the named
        // list.
        notKnowAdapter.setOnItemClickListener(new MyRecycleViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showEditDialog(position);
            }
        });
        notKnowAdapter.setOnItemLongClickListener(new MyRecycleViewAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                new AlertDialog.Builder(mActivity)
                        .setMessage(getResources().getString(R.string.confirm_delete))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Same request flow as the named-list delete, but the pending
                                // index is stored in removeNotKnowIndex.
                                exitDialog.show();
                                handler.removeCallbacks(runnable);
                                handler.postDelayed(runnable, 10 * 1000);
                                removeNotKnowIndex = position;
                                String cmd = "PUT /FaceGroup/RemoveImagePersonMap\r\n\r\n" +
                                        getFaceXML(notKnowList.get(removeNotKnowIndex));
                                DevicesManage.getInstance().cmd902(dev.getDid(), cmd, "");
                            }
                        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
    }

    private void testP() {
        FAMILY currentFamily = notKnowList.get(position);
        knowList.add(0, currentFamily);
        knowAdapter.notifyDataSetChanged();
        notKnowList.remove(position);
        notKnowAdapter.notifyDataSetChanged();
    }

    /**
     * Must be called before initData, which reads position to find the device.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Subscribes to the four actions that receiver switches on.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        filter.addAction("com.welteren.gcd10000.START_DOWNLOAD");
        filter.addAction("com.welteren.gcd10000.DOWNLOAD");
        filter.addAction("com.welteren.gcd10000.REMOTE_IMAGE_DOWNLOAD_FINISH");
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        // Releases the face-image cache that initRecyclerView set up.
        FamilyImageManager.getInstance().deinitCache();
    }

    /**
     * Bound to the main looper, so the dialog and toasts are touched on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    if (exitDialog.isShowing()) {
                        ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
                        exitDialog.dismiss();
                    }
                    // Clearing all pending indices means a reply arriving after the timeout only
                    // shows a toast and changes no list.
                    modifyIndex = -1;
                    removeKnowIndex = -1;
                    removeNotKnowIndex = -1;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posted 10 seconds after each request; if the reply has already dismissed the dialog, nothing
     * happens.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (exitDialog != null) {
                if (exitDialog.isShowing()) {
                    handler.sendEmptyMessage(TIME_OUT);
                }
            }
        }
    };

    /**
     * Opens a name-entry dialog for notKnowList[position]. Typing writes the name into that entry,
     * and OK sends a PUT carrying it.
     */
    private void showEditDialog(int position) {
        CustomDialog checkDialog = new CustomDialog(mActivity, R.style.CommonDialogStyle, R.layout.dialog_family_members);
        checkDialog.setCanceledOnTouchOutside(true);
        checkDialog.setCancelable(true);
        checkDialog.show();

        checkDialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.show();
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 10 * 1000);
                // The rename reply moves the entry at this index from notKnowList to the top of
                // knowList.
                modifyIndex = position;
                // Same framing as the delete command: request line, blank line, then the XML for
                // the edited entry.
                String cmd = "PUT /FaceGroup/ImagePersonMap HTTP/1.1\r\n\r\n" + getFaceXML(notKnowList.get(position));
                DevicesManage.getInstance().cmd902(dev.getDid(), cmd, "");
                checkDialog.dismiss();
            }
        });
        checkDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkDialog.dismiss();
            }
        });

        EditText et = (EditText) checkDialog.findViewById(R.id.family_et);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Input made only of whitespace trims to empty and leaves the entry unchanged; any
                // other text sets PersonName and marks Remark "true".
                String text = s.toString().trim();
                if (text != null && text.length() > 0) {
                    FAMILY family = notKnowList.get(position);
                    family.PersonName = text;
                    family.Remark = "true";
                }
            }
        });
    }


    /**
     * Builds a one-item ImagePersonMapList document from four positional placeholders. For
     * example, ItemIndex 5, ImageName "a.jpg", PersonName "Tom & Ann" and Remark "true" fill the
     * tags with 5, a.jpg, Tom &amp; Ann and true.
     */
    private String getFaceXML(FAMILY family) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +
                "<ImagePersonMapList Version=\"1.0\">\n" +
                "<ImagePersonMap Version=\"1.0\">\n" +
                "<ItemIndex>%1$s</ItemIndex>\n" +
                "<ImageName>%2$s</ImageName>\n" +
                "<PersonName>%3$s</PersonName>\n" +
                "<Remark>%4$s</Remark>\n" +
                "</ImagePersonMap>" +
                "</ImagePersonMapList>";
        // ItemIndex is turned into text with String.valueOf; the three text fields are escaped
        // before insertion.
        return String.format(xml, String.valueOf(family.ItemIndex), escapeXml(family.ImageName),
                escapeXml(family.PersonName), escapeXml(family.Remark));
    }

    // Escapes XML special characters so user text cannot alter the request document
    private static String escapeXml(String value) {
        // A null field passes through unchanged, and String.format then writes it as the text
        // "null".
        if (value == null) {
            return null;
        }
        // "&" is replaced first so the entities added by the later replacements are not escaped
        // again. For example, a<b&c becomes a&lt;b&amp;c.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    private void downloadFaceImgPrepare(List<FAMILY> list) {
        // Clears the local face-image folder so stale images are not matched against the new list.
        MediaManager.deleteLocalDir(mActivity.getExternalFilesDir(null)
                .getAbsolutePath() + "/p6slite/faceImg/");
        for (int i = 0; i < list.size(); i++) {
            FAMILY family = list.get(i);
            // Only entries with a non-empty ImageName are queued. For example, three entries where
            // one has an empty name give downIndexMax 2.
            if (family.ImageName.length() > 0) {
                downloadList.add(family.ImageName);
                downloadNameList.add(family.imgUri);
            }
        }
        downIndexMax = downloadNameList.size();
    }

    private void beginDownload(int index) {
        // The local target path is built from the entry's imgUri; any existing file there is
        // deleted before the download writes a new one.
        String path = MediaManager.getFaceImageName(mActivity, downloadNameList.get(index));
        File file = new File(path);
        if (file.exists())
            file.delete();
        DevicesManage.getInstance().startDownload(dev.getDid(), downloadList.get(index), "picture", "0", path);
    }

    /**
     * Lists the files now in the face-image folder, matches each file name against every entry's
     * imgUri, decodes the match into the shared cache and marks the entry with hasPic.
     */
    private void checkFileList() {
        File file = new File(getActivity().getExternalFilesDir(null).getAbsolutePath() + "/p6slite/faceImg/");
        List<String> fileList = new ArrayList<>();
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            for (File file1 : files) {
                fileList.add(file1.getName());
            }
        }
        // If the folder is missing or empty, nothing is decoded and neither list is refreshed.
        if (fileList.size() > 0) {
            try {
                for (int i = 0; i < fileList.size(); i++) {
                    String fileName = fileList.get(i);
                    if (knowList.size() > 0) {
                        for (int j = 0; j < knowList.size(); j++) {
                            FAMILY family = knowList.get(j);
                            if (fileName.equals(family.imgUri)) {
                                // hasPic keeps each image from being decoded again on later finish
                                // broadcasts, since every scan sees all earlier files too.
                                if (!family.hasPic) {
                                    String key = mActivity.getExternalFilesDir(null).getAbsolutePath() + "/p6slite/faceImg/" + family.imgUri;
                                    Bitmap bitmap = getLoacalBitmap(mActivity.getExternalFilesDir(null).getAbsolutePath() + "/p6slite/faceImg/" + family.imgUri);
                                    FamilyImageManager.getInstance().addToCache(key, bitmap);
                                    family.hasPic = true;
                                }
                            }
                        }
                    }
                    if (notKnowList.size() > 0) {
                        for (int j = 0; j < notKnowList.size(); j++) {
                            FAMILY family = notKnowList.get(j);
                            if (fileName.equals(family.imgUri)) {
                                if (!family.hasPic) {
                                    String key = "/p6slite/faceImg/" + family.imgUri;
                                    Bitmap bitmap = getLoacalBitmap("/p6slite/faceImg/" + family.imgUri);
                                    FamilyImageManager.getInstance().addToCache(key, bitmap);
                                    family.hasPic = true;
                                }
                            }
                        }
                    }
                }
                // One refresh after the whole scan shows every image cached in this pass.
                knowAdapter.notifyDataSetChanged();
                notKnowAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Returns null without opening the file when its length is 0, which File.length also reports
     * for a path that does not exist; otherwise it decodes the stream, and BitmapFactory returns
     * null for data it cannot decode.
     */
    public static Bitmap getLoacalBitmap(String url) {
        try {
            if (new File(url).length() == 0) {
                return null;
            }
            FileInputStream fis = new FileInputStream(url);
            return BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Default avatar decoded from app resources and used as the DEFAULT_KEY cache entry.
     */
    private Bitmap getDefaultBitmap() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.buttom_user);
    }
}
