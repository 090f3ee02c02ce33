/*
 * Shows screen themes as tiles, each either a preset drawable or a custom image from a file. The
 * adapter copies incoming items into its own list, but the item objects stay shared, so the
 * selection and custom-image flags set here are visible to the caller. Selection is derived by
 * comparing themeType, and updateCustomImage treats element 0 as the custom slot. A time and date
 * overlay, shared by all tiles, appears on presets and on a custom tile that has an image. Taps
 * and modify taps report the binding position at click time together with the item.
 */
package com.velleno.p6slite.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.ScreenThemeItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScreenThemeAdapter extends RecyclerView.Adapter<ScreenThemeAdapter.ViewHolder> {

    public interface OnThemeActionListener {
        void onThemeClick(int position, ScreenThemeItem item);
        void onModifyClick(int position, ScreenThemeItem item);
    }

    /**
     * Final and owned by the adapter; setList refills it rather than replacing it.
     */
    private final List<ScreenThemeItem> list = new ArrayList<>();
    private OnThemeActionListener listener;
    private String timeText = "";
    private String dateWeekText = "";

    public void setListener(OnThemeActionListener listener) {
        this.listener = listener;
    }

    /**
     * All rows are redrawn because every tile that shows the overlay uses the same two strings.
     */
    public void setTimeText(String timeText, String dateWeekText) {
        this.timeText = timeText;
        this.dateWeekText = dateWeekText;
        notifyDataSetChanged();
    }

    /**
     * Null input leaves the list empty; the caller's list can change later without affecting this
     * one.
     */
    public void setList(List<ScreenThemeItem> data) {
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Every item whose themeType equals the argument is selected. For example, with 3, only type-3
     * items are marked, and if none match, nothing is selected.
     */
    public void setSelectedThemeType(int themeType) {
        for (ScreenThemeItem item : list) {
            item.isSelected = item.themeType == themeType;
        }
        notifyDataSetChanged();
    }

    public void refreshCustomTheme(String imagePath, boolean hasCustomImage, int selectedThemeType) {
        updateCustomImage(imagePath, hasCustomImage, selectedThemeType);
    }

    /**
     * Does nothing on an empty list. Otherwise it reselects by type and writes the image fields
     * onto element 0 without checking its isCustom flag.
     */
    public void updateCustomImage(String imagePath, boolean hasCustomImage, int selectedThemeType) {
        if (list.isEmpty()) {
            return;
        }
        for (ScreenThemeItem item : list) {
            item.isSelected = item.themeType == selectedThemeType;
        }
        ScreenThemeItem customItem = list.get(0);
        customItem.hasCustomImage = hasCustomImage;
        customItem.customImagePath = imagePath;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_screen_theme, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ScreenThemeItem item = list.get(position);
        // Computed before binding so the overlay visibility is reset on every bind of a recycled
        // holder.
        boolean showTime = shouldShowTime(item);
        holder.layoutTime.setVisibility(showTime ? View.VISIBLE : View.GONE);
        if (showTime) {
            holder.tvTime.setText(timeText);
            holder.tvDateWeek.setText(dateWeekText);
        }
        holder.ivSelected.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);

        // Presets hide the custom placeholder and modify button explicitly so a holder reused from
        // a custom row shows correctly.
        if (item.isCustom) {
            bindCustomItem(holder, item);
        } else {
            holder.layoutCustomEmpty.setVisibility(View.GONE);
            holder.btnModify.setVisibility(View.GONE);
            holder.ivTheme.setVisibility(View.VISIBLE);
            holder.ivTheme.setImageResource(item.presetDrawableRes);
        }

        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at click time and can be NO_POSITION (-1) during layout
                // changes; the item is the one captured at bind time.
                listener.onThemeClick(holder.getBindingAdapterPosition(), item);
            }
        });
        // Set on every row, though the button is visible only on a custom tile that has an image.
        holder.btnModify.setOnClickListener(v -> {
            if (listener != null) {
                listener.onModifyClick(holder.getBindingAdapterPosition(), item);
            }
        });
    }

    private void bindCustomItem(ViewHolder holder, ScreenThemeItem item) {
        // Both the flag and a non-empty path are required; either one missing shows the empty
        // placeholder.
        if (item.hasCustomImage && !TextUtils.isEmpty(item.customImagePath)) {
            holder.layoutCustomEmpty.setVisibility(View.GONE);
            holder.ivTheme.setVisibility(View.VISIBLE);
            holder.btnModify.setVisibility(View.VISIBLE);
            // File.lastModified returns 0 for a missing file, so the signature then stays
            // constant.
            File imageFile = new File(item.customImagePath);
            // Cache bypassed and keyed on modification time so a replaced image shows up
            Glide.with(holder.ivTheme.getContext())
                    .load(imageFile)
                    .centerCrop()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .signature(new ObjectKey(imageFile.lastModified()))
                    .into(holder.ivTheme);
        } else {
            // Clearing cancels any pending load and drops the old bitmap before the view is
            // hidden.
            Glide.with(holder.ivTheme.getContext()).clear(holder.ivTheme);
            holder.layoutCustomEmpty.setVisibility(View.VISIBLE);
            holder.ivTheme.setVisibility(View.GONE);
            holder.btnModify.setVisibility(View.GONE);
        }
    }

    /**
     * True for every preset. For a custom tile it is true only with an image, so an empty custom
     * tile shows just the placeholder.
     */
    private boolean shouldShowTime(ScreenThemeItem item) {
        return !item.isCustom || item.hasCustomImage;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivTheme;
        ImageView ivSelected;
        LinearLayout layoutCustomEmpty;
        LinearLayout layoutTime;
        TextView tvTime;
        TextView tvDateWeek;
        TextView btnModify;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivTheme = itemView.findViewById(R.id.iv_theme);
            ivSelected = itemView.findViewById(R.id.iv_selected);
            layoutCustomEmpty = itemView.findViewById(R.id.layout_custom_empty);
            layoutTime = itemView.findViewById(R.id.layout_time);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvDateWeek = itemView.findViewById(R.id.tv_date_week);
            btnModify = itemView.findViewById(R.id.btn_modify);
        }
    }
}
