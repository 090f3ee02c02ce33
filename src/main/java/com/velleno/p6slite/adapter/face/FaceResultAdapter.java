/*
 * Lists the outcome of storing face images. Each row loads the face image with Glide, shows the
 * group and device names, and marks the entry as a green success or a red failure with its error
 * text. Only failed rows are clickable; a click passes the row's face to the listener. updateFace
 * swaps in a new face for the matching row and clears its error, so that row rebinds as a success.
 * setList copies entries in and refreshes all rows.
 */
package com.velleno.p6slite.adapter.face;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.FaceBean;
import com.velleno.p6slite.model.face.FaceResultBean;
import com.velleno.p6slite.view.viewinterface.OnFaceGalleryClickListener;

import java.util.ArrayList;
import java.util.List;

public class FaceResultAdapter extends RecyclerView.Adapter<FaceResultAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Stays null until setListener is called; clicks are ignored while it is null.
     */
    private OnFaceGalleryClickListener listener = null;
    public FaceResultAdapter(Context mContext) {
        this.mContext = mContext;
        this.inflater=LayoutInflater.from(mContext);
    }
    public void setListener(OnFaceGalleryClickListener listener){
        this.listener=listener;
    }
    List<FaceResultBean> mList = new ArrayList<>();
    /**
     * Scans linearly for the first row whose face has the same id and stops there. If no row
     * matches, nothing changes and no refresh happens. For example, with rows holding ids 3 and 7,
     * passing a face with id 7 replaces the second row's face and clears its error.
     */
    public void updateFace(FaceBean bean){
        for(int i=0;i<mList.size();i++){
            FaceResultBean faceResultBean = mList.get(i);
            if(faceResultBean.getFacebean().getId()==bean.getId()){
                faceResultBean.setFacebean(bean);
                faceResultBean.setErrorInfo(null);
                notifyDataSetChanged();
                break;
            }
        }
    }
    /**
     * Copies the entries into the adapter's own list, so the caller's list can change later
     * without affecting the adapter.
     */
    public void setList(List<FaceResultBean> dList){
        mList.clear();
        mList.addAll(dList);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder resultViewHolder = new ViewHolder(inflater.inflate(R.layout.item_face_result, parent, false));
        return resultViewHolder;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Declared final because the click listener below captures it.
        final FaceResultBean faceBean = mList.get(position);

        Glide.with(mContext).load(faceBean.getFacebean().getImagePath()).into(holder.img_face);
        holder.tv_face_inbound_name.setText(faceBean.getGroupName());
        holder.tv_dev_name.setText(faceBean.getDevName());

        // A row counts as a success when there is no error object or when its message is empty, so
        // an error object with an empty message still shows green.
        if(faceBean.getErrorInfo()==null||TextUtils.isEmpty(faceBean.getErrorInfo().getMsg())){
            holder.tv_face_status.setTextColor(mContext.getResources().getColor(R.color.green));
            holder.tv_face_status.setText(mContext.getString(R.string.face_storage_success));
            holder.tv_error_info.setVisibility(View.GONE);
            // Holders are recycled, so a row that earlier showed a failure would otherwise keep
            // its old listener and report a different face.
            holder.layout.setOnClickListener(null);

        }else{
            holder.tv_face_status.setTextColor(mContext.getResources().getColor(R.color.red));
            holder.tv_face_status.setText(mContext.getString(R.string.face_storage_fail));
            holder.tv_error_info.setText(faceBean.getErrorInfo().getMsg());
            holder.tv_error_info.setVisibility(View.VISIBLE);
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so setListener takes effect even for
                    // rows that were bound before it was called.
                    if(listener!=null){
                        listener.onImageClicked(faceBean.getFacebean());
                    }
                }
            });
        }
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
        RelativeLayout layout;
        ImageView img_face;
        TextView tv_face_inbound_name;
        TextView tv_dev_name;
        TextView tv_face_status;
        TextView tv_error_info;

        public ViewHolder(View itemView) {
            super(itemView);
            layout=itemView.findViewById(R.id.rl_layout);
            img_face=itemView.findViewById(R.id.img_face);
            tv_face_inbound_name=itemView.findViewById(R.id.tv_face_inbound_name);
            tv_dev_name=itemView.findViewById(R.id.tv_dev_name);
            tv_face_status=itemView.findViewById(R.id.tv_face_status);
            tv_error_info=itemView.findViewById(R.id.tv_error_info);
        }
    }

}
