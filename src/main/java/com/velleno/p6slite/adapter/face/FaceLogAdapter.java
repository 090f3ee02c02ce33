/*
 * Shows a flat list of log entries, one row per FaceLogBean. Each row has a formatted timestamp
 * and a single message line built from the entry's fields. setList copies the entries into the
 * adapter's own list and refreshes every row.
 */
package com.velleno.p6slite.adapter.face;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.face.FaceLogBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FaceLogAdapter extends RecyclerView.Adapter<FaceLogAdapter.ViewHolder>{

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * One formatter is shared by all binds. The English locale keeps the date text independent of
     * the device language.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    public FaceLogAdapter(Context mContext) {
        this.mContext = mContext;
        this.inflater=LayoutInflater.from(mContext);
    }

    List<FaceLogBean> mList = new ArrayList<>();

    /**
     * Copies the entries, so later changes to dList do not reach the adapter. A null dList makes
     * addAll throw a NullPointerException.
     */
    public void setList(List<FaceLogBean> dList){
        mList.clear();
        mList.addAll(dList);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder resultViewHolder = new ViewHolder(inflater.inflate(R.layout.item_face_log, parent, false));
        return resultViewHolder;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FaceLogBean faceLogBean = mList.get(position);
        // getTime is passed to Date(long), so it is read as epoch milliseconds and formatted in
        // the device time zone.
        holder.tv_time.setText(simpleDateFormat.format(new Date(faceLogBean.getTime())));
        // The message is built as prefix + device name + "[did]" + group name + outcome. A type of
        // 0 appends the success string; any other type appends the failure string with the message
        // in parentheses.
        holder.tv_log.setText(mContext.getString(R.string.face_storage)+faceLogBean.getDeviceName()+"["+faceLogBean.getDid()+
                "]"+faceLogBean.getGroupName()+(faceLogBean.getType()==0?mContext.getString(R.string.face_success):
                mContext.getString(R.string.face_storage_fail)+"("+faceLogBean.getMsg()+")"));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_time;
        TextView tv_log;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_time=itemView.findViewById(R.id.tv_time);
            tv_log=itemView.findViewById(R.id.tv_log);
        }
    }

}
