/*
 * Shows face pictures with names, lets the user pick up to nine, and can add a trailing "add"
 * tile. Selection is kept in two places: each FaceBean's own select flag drives the drawn check
 * mark, and selectList gathers the chosen beans in tap order. The click handler updates both
 * together and then hands selectList to the listener. The add tile exists only when the
 * constructor's showAdd is true; getItemCount is then one more than the list, and the last index
 * binds as the tile.
 */
package com.velleno.p6slite.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.FaceBean;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.viewinterface.OnFaceSelectClickListener;

import java.util.ArrayList;
import java.util.List;

public class SelectFaceAdapter extends RecyclerView.Adapter<SelectFaceAdapter.ViewHolder> {


    private List<FaceBean> mList = new ArrayList<>();
    /**
     * The same list object is returned by getSelectList and passed to the listener, so anyone
     * holding it sees later taps too.
     */
    private ArrayList<FaceBean> selectList = new ArrayList<>();
    private boolean isShowAdd = false;
    private Context mContext;
    private LayoutInflater mInflater = null;
    private OnFaceSelectClickListener listener = null;

    public SelectFaceAdapter(Context context, boolean showAdd){
        mContext = context;
        mInflater = LayoutInflater.from(context);
        isShowAdd = showAdd;
    }

    /**
     * A null list leaves both lists as they were and only redraws; a non-null list clears the
     * selection list and replaces the entries.
     */
    public void setList(List<FaceBean> infoList) {
        if (null != infoList) {
            selectList.clear();
            mList.clear();
            mList.addAll(infoList);
        }
        notifyDataSetChanged();
    }

    public void addInfo(FaceBean infos) {
        if (null != infos) {
            // New entries go to the front, so existing rows shift down by one.
            mList.add(0, infos);
        }
        notifyItemChanged(mList.size() - 1);
    }

    public void setListener(OnFaceSelectClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(mInflater.inflate(R.layout.item_face, viewGroup, false));
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int pos) {
        // With showAdd and four faces, indices 0 to 3 are faces and index 4 is the add tile, which
        // hides all face views and only answers taps with onAddClicked.
        if(isShowAdd && pos >= mList.size()){
            viewHolder.image.setVisibility(View.GONE);
            viewHolder.image_tips.setVisibility(View.GONE);
            viewHolder.btn_select.setVisibility(View.GONE);
            viewHolder.tv_name.setVisibility(View.GONE);
            viewHolder.btn_add.setVisibility(View.VISIBLE);
            viewHolder.layout_select.setVisibility(View.GONE);
            viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!= null){
                        listener.onAddClicked();
                    }
                }
            });
        }else {
            // Every view hidden by the add-tile branch is shown again here, since a recycled
            // holder may last have been the tile.
            viewHolder.btn_add.setVisibility(View.GONE);
            viewHolder.image_tips.setVisibility(View.GONE);
            viewHolder.btn_select.setVisibility(View.VISIBLE);
            viewHolder.image.setVisibility(View.VISIBLE);
            viewHolder.tv_name.setVisibility(View.VISIBLE);
            viewHolder.layout_select.setVisibility(View.VISIBLE);
            FaceBean faceInfo = mList.get(pos);
            Glide.with(mContext).load(faceInfo.getImagePath()).into(viewHolder.image);

            // The selected state sets both the check icon and the row's tinted background;
            // unselected rows get the R.color.translate background.
            if(faceInfo.isSelect()){
                viewHolder.btn_select.setImageDrawable(mContext.getResources().getDrawable(R.drawable.select));
                viewHolder.layout_select.setBackgroundColor(mContext.getResources().getColor(R.color.gray_bg_80));
            }else{
                viewHolder.btn_select.setImageDrawable(mContext.getResources().getDrawable(R.drawable.unselect));
                viewHolder.layout_select.setBackgroundColor(mContext.getResources().getColor(R.color.translate));
            }

            viewHolder.tv_name.setText(faceInfo.getName());

            viewHolder.layout_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isSelect = faceInfo.isSelect();
                    //选中的状态下点击就是取消选中
                    if(isSelect){
                        selectList.remove(faceInfo);
                    }else{
                        // When nine faces are already picked, a further pick is refused with a
                        // toast, returning before the flag or list changes; deselecting is always
                        // allowed.
                        if(selectList.size() >= 9){
                            ToastUtil.showToast(mContext,mContext.getString(R.string.face_selected_9));
                            return;
                        }
                        selectList.add(faceInfo);
                    }
                    // The flag flips only after selectList has been updated, keeping the two
                    // records of the selection in step; the row is then redrawn from the new flag.
                    faceInfo.setSelect(!isSelect);
                    notifyItemChanged(pos);

                    if(listener!= null){
                        listener.selectedFace(selectList);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if(isShowAdd){
            return mList.size() + 1;
        }
        return mList.size();
    }

    public ArrayList<FaceBean> getSelectList() {
        return selectList;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout layout, layout_select;
        private ImageView image, btn_add, btn_select, image_tips;
        private TextView tv_name;

        public ViewHolder(View convertView) {
            super(convertView);
            image = convertView.findViewById(R.id.image);
            image_tips = convertView.findViewById(R.id.image_tips);
            btn_select = convertView.findViewById(R.id.btn_select);
            btn_add = convertView.findViewById(R.id.btn_add);
            layout = convertView.findViewById(R.id.layout_face_item);
            layout_select = convertView.findViewById(R.id.layout_face_select);
            tv_name = convertView.findViewById(R.id.tv_name);
        }
    }
}
