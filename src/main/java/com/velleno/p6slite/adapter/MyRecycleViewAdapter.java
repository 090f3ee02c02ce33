/*
 * Binds a list of FAMILY records to item_family_user rows, showing a person's name only when
 * verified and a face bitmap looked up in FamilyImageManager's cache by file path. The list is
 * held by reference, so the caller's later changes show up after a notify. Click and long-click
 * callbacks are optional and receive the holder's current adapter position.
 */
package com.velleno.p6slite.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.xmlconfig.FAMILY;
import com.velleno.p6slite.utils.FamilyImageManager;

import java.util.List;

public class MyRecycleViewAdapter extends RecyclerView.Adapter<MyRecycleViewAdapter.MyHolder> {
    private List<FAMILY> mList;
    private Context context;

    /**
     * Keeps the given raw list as-is and treats its elements as FAMILY. A null entry skips
     * binding, leaving the recycled row's previous content.
     */
    public MyRecycleViewAdapter(Context context, List list) {
        this.context = context;
        this.mList = list;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_family_user, parent, false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyHolder holder, int position) {
        FAMILY familyUserInfo = mList.get(position);
        if (familyUserInfo != null) {
            // The name shows only when PersonName is non-empty and Remark equals "true" ignoring
            // case. For example, Remark "TRUE" passes but "yes" shows the unverified label.
            if (familyUserInfo.PersonName.length() > 0 && ("true").equalsIgnoreCase(familyUserInfo.Remark)) {
                holder.textView.setText(familyUserInfo.PersonName);
            } else {
                holder.textView.setText("未认证");
            }
            // Builds the cache key from the app's external files dir plus p6slite/faceImg and
            // imgUri. Only the cache is consulted, so an uncached image falls back to the bitmap
            // stored under DEFAULT_KEY.
            String path = context.getExternalFilesDir(null).getAbsolutePath() + "/p6slite/faceImg/" + familyUserInfo.imgUri;
            android.graphics.Bitmap familyImg = FamilyImageManager.getInstance().getFromCache(path);
            if (familyImg != null) {
                holder.iamgeView.setImageBitmap(familyImg);
            } else {
                Bitmap bt = FamilyImageManager.getInstance().getFromCache("DEFAULT_KEY");
                holder.iamgeView.setImageBitmap(bt);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // Uses getAdapterPosition at tap time rather than the bind position, so
                        // the index stays current after items move without a rebind.
                        onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.onItemLongClick(v, holder.getAdapterPosition());
                    }
                    // Returning true consumes the long press, so the plain click does not also
                    // fire.
                    return true;
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView iamgeView;

        public MyHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.family_user_tv);
            iamgeView = (ImageView) itemView.findViewById(R.id.family_user_iv);
        }
    }

    //点击事件接口定义
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    private OnItemClickListener onItemClickListener;

    private OnItemLongClickListener onItemLongClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }


}
