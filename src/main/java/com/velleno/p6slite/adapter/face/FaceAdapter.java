/*
 * Feeds a RecyclerView with face entries, each drawn as a Glide-loaded image and a name,
 * optionally followed by one extra add tile. The isShowAdd flag sets both the item count and the
 * row layout. When it is on, the last position is the add tile. When it is off, each face also
 * shows a success or error badge from its error text. setList, addInfo and updateInfo change the
 * adapter's internal list and notify the view. Taps go to an optional OnFaceGalleryClickListener
 * as either an add click or an image click.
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
import com.velleno.p6slite.view.viewinterface.OnFaceGalleryClickListener;

import java.util.ArrayList;
import java.util.List;

public class FaceAdapter extends RecyclerView.Adapter<FaceAdapter.ViewHolder> {

	/**
	 * The adapter's own list; setList copies entries into it, so later changes to the caller's
	 * list are not seen.
	 */
	List<FaceBean> mList = new ArrayList<>();
	private boolean isShowAdd = true;
	private Context mContext = null;
	private LayoutInflater mInflater = null;

	private OnFaceGalleryClickListener listener = null;

	public FaceAdapter(Context context, boolean showAdd) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.isShowAdd = showAdd;

	}

	/**
	 * A null argument keeps the current entries but still redraws every row.
	 */
	public void setList(List<FaceBean> infoList) {
		if (infoList != null) {
			mList.clear();
			mList.addAll(infoList);
		}
		notifyDataSetChanged();
	}

	public void show(boolean isShowAdd) {
		this.isShowAdd = isShowAdd;
		notifyDataSetChanged();
	}

	public boolean isShowAdd() {
		return isShowAdd;
	}

	/**
	 * A non-null entry is appended after the existing faces, so it sits before the add tile when
	 * that tile is shown.
	 */
	public void addInfo(FaceBean infos) {
		if (infos != null) {
			mList.add(infos);
		}
		notifyItemChanged(mList.size() - 1);
	}

	public void updateInfo(FaceBean info) {
		if (info != null) {
			// Compares getId values with == and replaces the first match in place. If no entry
			// matches, the new one is appended, as addInfo does.
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).getId() == info.getId()) {
					mList.set(i, info);
					notifyItemChanged(i);
					return;
				}
			}
			mList.add(info);
			notifyItemChanged(mList.size() - 1);
		}
	}

	public void setListener(OnFaceGalleryClickListener listener) {
		this.listener = listener;
	}

	@Override
	public FaceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = this.mInflater.inflate(R.layout.item_face, parent, false);
		FaceAdapter.ViewHolder holder = new FaceAdapter.ViewHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(FaceAdapter.ViewHolder viewHolder, int position) {
		// the extra last item is the "add" button
		if (isShowAdd && position >= mList.size()) {
			// With three faces and isShowAdd on, getItemCount is 4 and position 3 lands here.
			// Every face view is hidden and only btn_add stays visible.
			viewHolder.image.setVisibility(View.GONE);
			viewHolder.image_tips.setVisibility(View.GONE);
			viewHolder.btn_select.setVisibility(View.GONE);
			viewHolder.tv_name.setVisibility(View.GONE);
			viewHolder.btn_add.setVisibility(View.VISIBLE);
			viewHolder.layout_select.setVisibility(View.GONE);
			viewHolder.layout.setOnClickListener(v -> {
				if (listener != null) {
					listener.onAddClicked();
				}
			});
			return;
		}

		// Rows are recycled between the add tile and face entries, so each visibility is reset
		// here instead of relying on the layout defaults.
		viewHolder.btn_add.setVisibility(View.GONE);
		viewHolder.image_tips.setVisibility(View.GONE);
		viewHolder.btn_select.setVisibility(View.GONE);
		viewHolder.image.setVisibility(View.VISIBLE);
		viewHolder.tv_name.setVisibility(View.VISIBLE);
		viewHolder.layout_select.setVisibility(View.GONE);
		FaceBean faceInfo = mList.get(position);
		Glide.with(mContext).load(faceInfo.getImagePath()).into(viewHolder.image);
		viewHolder.tv_name.setText(faceInfo.getName());

		// Badges appear only when the add tile is hidden. Non-empty error text picks error_info,
		// and empty or null text picks success_info.
		if (!isShowAdd) {
			viewHolder.image_tips.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(faceInfo.getErrorInfo())) {
				viewHolder.image_tips.setImageDrawable(mContext.getResources().getDrawable(R.drawable.error_info));
			} else {
				viewHolder.image_tips.setImageDrawable(mContext.getResources().getDrawable(R.drawable.success_info));
			}
		}

		// faceInfo is captured at bind time, so a tap reports the entry bound to this row.
		viewHolder.layout.setOnClickListener(v -> {
			if (listener != null) {
				listener.onImageClicked(faceInfo);
			}
		});
	}

	@Override
	public int getItemCount() {
		// Adds one position for the add tile while it is shown, e.g. 3 faces give 4 items.
		if (isShowAdd) {
			return mList.size() + 1;
		} else {
			return mList.size();
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder extends RecyclerView.ViewHolder {
		private ImageView image;
		private ImageView image_tips;
		private ImageView btn_select;
		private ImageView btn_add;
		private RelativeLayout layout;
		private RelativeLayout layout_select;
		private TextView tv_name;

		public ViewHolder(View itemView) {
			super(itemView);
			image = itemView.findViewById(R.id.image);
			image_tips = itemView.findViewById(R.id.image_tips);
			btn_select = itemView.findViewById(R.id.btn_select);
			btn_add = itemView.findViewById(R.id.btn_add);
			layout = itemView.findViewById(R.id.layout_face_item);
			layout_select = itemView.findViewById(R.id.layout_face_select);
			tv_name = itemView.findViewById(R.id.tv_name);
		}
	}
}
