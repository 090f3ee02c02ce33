/*
 * Fills a ListView with recorded-video groups, one row per device showing its did and device name.
 * The rows share an edit mode that shows or hides a delete checkbox on each row. The checkbox's
 * ticked state is read from each model's isSelected flag and is not written back from here. Rows
 * are recycled through a tag-stored holder, so each layout is inflated only once and is refilled
 * on every getView call.
 */
package com.velleno.p6slite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.VideoFileModel;

import java.util.List;

/*********************************
 * 类名:VideoFileByDeviceAdapter
 * 作用:录像文件-按设备的适配器
 ****************************/
public class VideoFileByDeviceAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<VideoFileModel> videoFileModels;
    private boolean editMode;

    public VideoFileByDeviceAdapter(Context mContext, List<VideoFileModel> videoFileModels) {
        this.mContext = mContext;
        this.videoFileModels = videoFileModels;
        this.mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Keeps the caller's list reference rather than copying it, then asks the list to redraw.
     */
    public void update(List<VideoFileModel> videoFileModels) {
        this.videoFileModels = videoFileModels;
        this.notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Does not trigger a redraw. The checkbox appears or disappears on the next getView, for
     * example after update or notifyDataSetChanged.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows.
        if (videoFileModels == null) {
            return 0;
        }
        return videoFileModels.size();
    }

    @Override
    public Object getItem(int position) {
        return videoFileModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The first call for a row inflates the layout and caches its views in the holder.
            // Later calls reuse the holder stored in the tag.
            convertView = mInflater.inflate(R.layout.item_video_by_device, null);
            holder.tvDid = (TextView) convertView.findViewById(R.id.tv_video_did);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_video_name);
            holder.cbDel = (CheckBox) convertView.findViewById(R.id.cb_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VideoFileModel model = videoFileModels.get(position);
        holder.tvDid.setText(model.getDid());
        holder.tvName.setText(model.getDeviceName());
        holder.cbDel.setChecked(model.isSelected());
        // The ticked state is set even when the checkbox is hidden, so it is already correct when
        // edit mode turns on.
        holder.cbDel.setVisibility(editMode ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private class ViewHolder {
        public TextView tvDid;
        public TextView tvName;
        public CheckBox cbDel;
    }
}
