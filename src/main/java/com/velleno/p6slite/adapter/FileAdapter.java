/*
 * Backs a list in which each row is one ImageBean group: a title taken from imageTimes, an
 * optional device name cut from the first item's path, and a nested MyGridView filled by its own
 * ImageGridAdapter. Outside edit mode, a tap in a nested grid opens the item: an image path opens
 * ImagePagerActivity over the non-video items of every group, and a video path tries a stored
 * video URI, then local files, then a video picker. Edit-mode selections come up from
 * ImageGridAdapter and go out through this adapter's listener with the row position added. Video
 * URIs reach the player through myHandler.
 */
package com.velleno.p6slite.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ImagePagerActivity;
import com.velleno.p6slite.activity.ProtocolPlayActivity;
import com.velleno.p6slite.model.ImageBean;
import com.velleno.p6slite.model.ImageStateBean;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.view.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileAdapter extends BaseAdapter {

    /**
     * Separator inside item paths; the text before its first occurrence is the device name, and
     * ImageGridAdapter cuts its label relative to it.
     */
    public static final String LINK = "_";
    public static final String SPRIT = "/";

    public static final String SCREEN_SHOT = "screenshot";
    /**
     * Message what-code for myHandler messages whose obj is a video URI string to open with
     * ACTION_VIEW.
     */
    private static final int JUMP_PLAY = 100;
    private Dialog exitDialog;
    /**
     * Length of the "p6s---" prefix, 6, stripped from device names in getView.
     */
    private static final int protocalLength = "p6s---".length();

    /**
     * Created with no looper argument, so it runs on the looper of the thread that builds the
     * adapter; it dismisses exitDialog if that dialog is showing and then starts an external video
     * viewer for the URI string.
     */
    private Handler myHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if(msg.what == JUMP_PLAY){
                if(exitDialog!=null && exitDialog.isShowing()){
                    exitDialog.dismiss();
                }
                String uri = (String) msg.obj;
                // A null or empty URI string starts nothing.
                if (uri != null && uri.length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The read grant lets the receiving app open FileProvider content URIs;
                    // NEW_TASK allows starting from a context that is not an Activity.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.parse(uri), "video/mp4");
                    context.startActivity(intent);
                }
            }
        }
    };

    private Context context;
    private OnEditItemClickListener mListener;
    private List<ImageBean> mImageBean;
    private LayoutInflater mInfalter;
    private ImageGridAdapter imageGridAdapter;
    private boolean isEdit = false;
    private boolean isShowDeviceName = false;

    public FileAdapter(Context context, List<ImageBean> mImageBean, boolean isEdit) {
        super();
        this.mImageBean = mImageBean;
        this.isEdit = isEdit;
        mInfalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list rather than failing.
        return mImageBean == null ? 0 : mImageBean.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mImageBean.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int viewPosition, View viewlayout, ViewGroup arg2) {
        // Holder pattern: views are looked up once per inflated row and reused from the tag when
        // the row is recycled.
        ViewHolder idHolder = null;
        if (viewlayout == null) {
            viewlayout = mInfalter.inflate(R.layout.item_file_gridview, null);
            idHolder = new ViewHolder();
            idHolder.mTextViewTitle = (TextView) viewlayout.findViewById(R.id.date);
            idHolder.mGrid = (MyGridView) viewlayout.findViewById(R.id.gridview_photos);
            idHolder.deviceName = (TextView)viewlayout.findViewById(R.id.deviceName);
            viewlayout.setTag(idHolder);
        }
        else
        {
            idHolder = (ViewHolder) viewlayout.getTag();
        }
        ImageBean bean = mImageBean.get(viewPosition);
        String date = bean.imageTimes;
        // An empty date leaves the title untouched, so a recycled row keeps its earlier text.
        if (!TextUtils.isEmpty(date)) idHolder.mTextViewTitle.setText(date);

        if(bean.imageStateBeanLists!=null) {
            {
                //文件详细信息界面数据的初始化
                initInfoImages(idHolder.mGrid,bean.imageStateBeanLists,viewPosition);
                if(isShowDeviceName) {
                    List<ImageStateBean> imgs = bean.imageStateBeanLists;
                    // Requires a non-empty group whose first path contains "_"; if "_" is missing,
                    // indexOf gives -1 and substring throws.
                    ImageStateBean bean1 = imgs.get(0);
                    String path = bean1.imagePath;
                    // 设备名取第一张图片路径中"_"之前的部分
                    String devceSrc = path.substring(0, imgs.get(0).imagePath.indexOf(LINK));
                    //原始名称
                    String devceName = devceSrc;
                    // Example: first path "p6s---Cam1_x.jpg" gives "p6s---Cam1", then "Cam1"; a
                    // name without the prefix is shown as is.
                    if(devceName.startsWith("p6s---")){
                        devceName = devceName.substring(protocalLength);
                    }
                    idHolder.deviceName.setVisibility(View.VISIBLE);
                    idHolder.deviceName.setText(devceName);
                }else{
                    idHolder.deviceName.setVisibility(View.GONE);
                }
            }
        }
        return viewlayout;
    }

    private class ViewHolder {
        public TextView mTextViewTitle;
        public TextView deviceName;
        public MyGridView mGrid;
    }

    public void initInfoImages(MyGridView imageGridView, final List<ImageStateBean> imgspath,int datePosition) {
        // A new inner adapter is built on every bind, so this field refers only to the grid bound
        // last.
        imageGridAdapter = new ImageGridAdapter(context, imgspath, isEdit);
        imageGridView.setAdapter(imageGridAdapter);
        // datePosition is captured per row, so the outer listener learns both the row and the cell
        // that changed.
        imageGridAdapter.setOnEditImageItemClickListener(new ImageGridAdapter.OnEditImageItemClickListener() {
            @Override
            public void onEditItemClicked(int imagePosition, boolean isSelect) {
                if (mListener != null) {
                    mListener.onEditItemClick(datePosition,imagePosition,isSelect);
                }
            }
        });
        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps that DoubleClickAble reports as a fast double click are dropped, which
                // keeps one activity from being opened twice.
                if(DoubleClickAble.isFastDoubleClick()){
                    return;
                }

                // In edit mode a tap opens nothing here; selection is handled by
                // ImageGridAdapter's image click listener.
                if (!isEdit) {
                    String path = imgspath.get(position).imagePath;
                    String url = imgspath.get(position).imageUri.toString();
                    // Runs before the video check. Example: "x_video_clip.mp4.jpg" gives
                    // "clip.mp4", the text after the last "video_" and before the last dot.
                    String videoName = path.substring(path.lastIndexOf("video_")+6, path.lastIndexOf("."));
                    if (path.contains("video")) {
                        // First choice: a URI the bean already holds, played through myHandler.
                        Uri uri = imgspath.get(position).getVideoUri();
                        if (uri != null) {
                            Message msg = Message.obtain();
                            msg.what = JUMP_PLAY;
                            msg.obj = uri.toString();
                            myHandler.sendMessage(msg);
                        } else {
                            // Second choice: a file named exactly videoName in the app-specific
                            // external files directory, played in ProtocolPlayActivity together
                            // with the thumbnail URI.
                            String localUrl = context.getExternalFilesDir(null).getAbsolutePath() + SPRIT + "p6slite/videos" + SPRIT + videoName;
                            File file = new File(localUrl);
                            if (file.exists()) {
                                Intent intent = new Intent(context, ProtocolPlayActivity.class);
                                intent.putExtra("VIDEO_URL", localUrl);
                                intent.putExtra("IMAGE_URL", url);
                                context.startActivity(intent);
                            }else{
                                // Cuts videoName at its last dot and adds ".mp4"; in the example
                                // above "clip.mp4" stays "clip.mp4".
                                String video = videoName.substring(0, videoName.lastIndexOf("."))+".mp4";
                                try{
                                    File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + SPRIT + "p6slite/videos" + SPRIT + video);
                                    boolean fExists = f.exists();
                                    if (fExists) {
                                        // The authority must match a FileProvider declared for
                                        // this package; a file outside its configured paths makes
                                        // getUriForFile throw, which the catch below absorbs.
                                        Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", f);
                                        if (contentUri != null && contentUri.toString().length() > 0) {
                                            Message msg = Message.obtain();
                                            msg.what = JUMP_PLAY;
                                            msg.obj = contentUri.toString();
                                            myHandler.sendMessage(msg);
                                        }
                                    } else {
                                        // Last choice: no copy of the video was found, so the user
                                        // is offered a system picker to choose a video.
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_PICK);
                                        intent.setType("video/*");// 选择视频
                                        Intent wrapperIntent = Intent.createChooser(intent, context.getString(R.string.choose_album));
                                        context.startActivity(wrapperIntent);
                                    }
                                }catch (Exception e){
                                    // Failures while locating or opening the video are only
                                    // printed, so the tap does nothing visible.
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        // Builds the pager list from every group in display order, skipping any
                        // path that contains "video", so pager indexes differ from grid positions.
                        ArrayList<String> imageUrls = new ArrayList<>();
                        for (ImageBean imageBean : mImageBean) {
                            List<ImageStateBean> imageStateBeanLists1 = imageBean.imageStateBeanLists;
                            for (ImageStateBean imageStateBean : imageStateBeanLists1) {
                                if(!imageStateBean.imagePath.contains("video")){
                                    imageUrls.add(imageStateBean.imageUri.toString());
                                }
                            }
                        }
                        // indexOf returns the first match, so duplicate URIs open at the first
                        // copy; the casts require the adapter's context to be a MainActivity.
                        Intent intent = new Intent(context, ImagePagerActivity.class);
                        // 图片url
                        intent.putExtra("image_urls", imageUrls);
                        // 当前点击的图片在集合中的下标
                        intent.putExtra("image_index", imageUrls.indexOf(url));
                        ((MainActivity) context).startActivity(intent);
                        ((MainActivity) context)
                                .overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }
            }
        });
    }

    public void setEditAble(boolean isEdit) {
        this.isEdit = isEdit;
        // Rebinding rebuilds every inner adapter, so the new mode reaches each nested grid.
        notifyDataSetChanged();
    }

    public void setPhotoData(List<ImageBean> mImageBean) {
        // Keeps the caller's list itself, so later changes to it show on the next refresh.
        this.mImageBean = mImageBean;
        notifyDataSetChanged();
    }

    public void setShowDeviceName(boolean showDeviceName) {
        // Does not refresh; the flag is read the next time a row is bound.
        isShowDeviceName = showDeviceName;
    }

    public interface OnEditItemClickListener {
        /**
         * date is the row position in this adapter and current is the cell position inside that
         * row's grid.
         */
        void onEditItemClick(int date,int current, boolean isSelect);
    }

    public void setOnEditItemClickListener(OnEditItemClickListener listener) {
        mListener = listener;
    }

}
