/*
 * Shows face thumbnails whose layout and data depend on the type given at construction: types 1
 * and 3 read the recent unnoted faces, and type 2 reads the noted faces plus a trailing add cell.
 * Face images arrive as Base64 text, are decoded to bitmaps and drawn through Glide with a circle
 * crop. The owning screen fills the public lists through the setters, toggles isEdit for
 * management mode, and gets taps with the adapter position through the click listener.
 */
package com.velleno.p6slite.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.mikephil.charting.utils.Utils;
import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.R;
import com.velleno.p6slite.mall.model.FaceWhiteInfo;
import com.velleno.p6slite.mall.model.RecentFaceInfo;
import com.velleno.p6slite.utils.ScreenUtils;

import java.util.ArrayList;

public class FaceNotedRecycleViewAdapter extends RecyclerView.Adapter<FaceNotedRecycleViewAdapter.MyHolder> {

    private Context context;

    //判断点进来的tab栏是(近期未备注,备注)哪一个
    private int type;

    //判断是否是管理状态
    public boolean isEdit = false;

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    //近期未备注的数据
    public ArrayList<RecentFaceInfo.FaceInfo> notNotedList = new ArrayList<>();

    //备注里的数据
    public ArrayList<FaceWhiteInfo.FaceInfo> notedList = new ArrayList<>();

    private RequestOptions options;

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int pos);
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public FaceNotedRecycleViewAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
        RequestOptions requestOptions = new RequestOptions();
        // Every face image is cropped to a circle by Glide through these shared options.
        options = RequestOptions.circleCropTransform();
    }

    @NonNull
    @Override
    public FaceNotedRecycleViewAdapter.MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_face_noted, parent, false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull FaceNotedRecycleViewAdapter.MyHolder holder, int position) {
        // The select marker starts hidden on every bind because holders are recycled, and only
        // type 2 in edit mode shows it again.
        holder.ivSelect.setVisibility(View.GONE);
        if (type == 1) {
            holder.textView.setVisibility(View.GONE);
            // Three cells share the screen width minus 60dp; on a 1080px screen at density 3 that
            // is (1080 - 180) / 3 = 300px per cell.
            int width = ScreenUtils.getScreenWidth(context) - (int) BannerUtils.dp2px(60);
            width = width / 3;
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
            holder.item.setLayoutParams(lp);
            RecentFaceInfo.FaceInfo faceInfo = notNotedList.get(position);
            if (faceInfo != null) {
                setImageView(faceInfo.imageData, holder.iamgeView);
            }
        } else if (type == 2 && position != notedList.size()) {
            if (isEdit) {
                holder.ivSelect.setVisibility(View.VISIBLE);
            }
            FaceWhiteInfo.FaceInfo faceInfo = notedList.get(position);
            if (faceInfo != null) {
                // The marker drawable follows each face's isSelected flag even while the marker is
                // hidden, so turning on isEdit and rebinding shows the current selection.
                if (faceInfo.isSelected) {
                    holder.ivSelect.setBackground(context.getResources().getDrawable(R.mipmap.face_noted_select));
                } else {
                    holder.ivSelect.setBackground(context.getResources().getDrawable(R.mipmap.face_noted_not_select));
                }
                setImageView(faceInfo.imageData, holder.iamgeView);
                String tvName = faceInfo.name;
                if (TextUtils.isEmpty(tvName)) {
                    tvName = "";
                }
                holder.textView.setText(tvName);
            }
        } else if (type == 3) {
            RecentFaceInfo.FaceInfo faceInfo = notNotedList.get(position);
            if (faceInfo != null) {
                setImageView(faceInfo.imageData, holder.iamgeView);
            }
            // Type 3 turns the caption into an 86x32dp button with its own click handler; for this
            // type the whole row gets no click listener, so only the button reports taps.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)BannerUtils.dp2px(86), (int)BannerUtils.dp2px(32));
            lp.setMargins(0, (int)BannerUtils.dp2px(14),0, (int)BannerUtils.dp2px(36));
            holder.textView.setLayoutParams(lp);
            holder.textView.setText(context.getResources().getString(R.string.add_remarks));
            holder.textView.setTextSize(Utils.convertDpToPixel(15));
            holder.textView.setTextColor(context.getResources().getColor(R.color.face_not_noted_tv));
            holder.textView.setBackground(context.getResources().getDrawable(R.drawable.face_not_noted_tv));
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        // getAdapterPosition is read at click time rather than using the bound
                        // position, so the index stays right after items move.
                        onItemClickListener.onItemClick(view,holder.getAdapterPosition());
                    }
                }
            });
        }
        if (type != 3) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(view,holder.getAdapterPosition());
                    }
                }
            });
        }
        // With two noted faces the add cell sits at position 2; it shows the add icon and label,
        // and a tap on it reports position 2, which the listener must tell apart from a face.
        if (type == 2 && position == notedList.size()) {
            holder.iamgeView.setImageDrawable(context.getResources().getDrawable(R.mipmap.face_manage_add));
            holder.textView.setText(context.getResources().getString(R.string.add));
        }
    }

    /**
     * Empty data is skipped and the view keeps whatever image it had; undecodable bytes give a
     * null bitmap and are skipped the same way. Base64.decode throws IllegalArgumentException on
     * malformed text.
     */
    private void setImageView(String faceData, ImageView iamgeView) {
        if (!TextUtils.isEmpty(faceData)) {
            Bitmap faceBitmap = Bytes2Bimap(Base64.decode(faceData.getBytes(), Base64.NO_WRAP));
            if (faceBitmap != null) {
                Glide.with(context).load(faceBitmap).apply(options).into(iamgeView);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (type == 1) {
            return notNotedList.size();
        } else if (type == 2) {
            //末尾加一个添加按钮
            return notedList.size() + 1;
        } else if (type == 3) {
            return notNotedList.size();
        } else {
            // Any type other than 1, 2 or 3 shows an empty list.
            return 0;
        }

    }

    class MyHolder extends RecyclerView.ViewHolder{

        TextView textView;
        ImageView iamgeView;
        ImageView ivSelect;
        LinearLayout item;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.face_noted_tv);
            iamgeView = itemView.findViewById(R.id.face_noted_iv);
            ivSelect = itemView.findViewById(R.id.iv_select);
            item = itemView.findViewById(R.id.ll_item);
        }
    }

    /**
     * The setters only swap the list reference and do not notify the adapter, so the caller has to
     * trigger a refresh after setting data.
     */
    public void setNotNotedList(ArrayList<RecentFaceInfo.FaceInfo> faceInfos) {
        this.notNotedList = faceInfos;
    }

    public void setNotedList(ArrayList<FaceWhiteInfo.FaceInfo> faceInfos) {
        this.notedList = faceInfos;
    }

    /*
    直接出图
     */
    public Bitmap Bytes2Bimap(byte[] b) {
        // An empty array returns null without calling BitmapFactory, which itself returns null for
        // bytes it cannot decode.
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        }
        else {
            return null;
        }
    }
}
