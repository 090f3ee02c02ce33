/*
 * Shows area choices with a single-choice mark and reports the chosen area's name and code.
 * setList copies the caller's entries, appends an "Other" entry with an empty code, drops entries
 * named "China" and redraws. Each row's mark comes from the entry's own select flag, while
 * selectArea remembers the last chosen entry so a click can clear it before marking the new one.
 */
package com.velleno.p6slite.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.AreaBean;

import java.util.ArrayList;
import java.util.List;

public class SelectAreaCodeAdapter extends RecyclerView.Adapter<SelectAreaCodeAdapter.ViewHolder> {

    private SelectAreaAdapter.OnSelectAreaClickListener listener;

    private Context context;
    private List<AreaBean> list = new ArrayList<>();
    private LayoutInflater inflater = null;

    /**
     * Last chosen entry; setSelectArea only stores the reference, so that entry shows as marked
     * only if its own select flag is also set.
     */
    private AreaBean selectArea = null;

    public SelectAreaCodeAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setListener(SelectAreaAdapter.OnSelectAreaClickListener listener) {
        this.listener = listener;
    }

    public void setList(List<AreaBean> mlist){
        list.clear();
        list.addAll(mlist);
        //添加其它
        AreaBean other = new AreaBean("Other", "", false);
        list.add(other);

        for (int i = 0; i < list.size(); i++) {
            if("China".equals(list.get(i).getArea())) {
                list.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    public void setSelectArea(AreaBean select){
        this.selectArea = select;
    }

    public AreaBean getSelectArea() {
        return selectArea;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(inflater.inflate(R.layout.item_select_area_code, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        AreaBean area = list.get(i);
        // Entries with an empty code, such as the appended "Other", show the name alone; otherwise
        // an area A with code 49 renders as "A (+49)".
        if(TextUtils.isEmpty(area.getAreaCode())) {
            String text = area.getArea();
            viewHolder.tv_area.setText(text);
        } else {
            String text = area.getArea() + " (+" + area.getAreaCode() + ")";
            viewHolder.tv_area.setText(text);
        }

        // The mark icons and the row's selected state both follow the entry's flag, so recycled
        // rows are redrawn correctly from the data.
        if(area.isSelect()){
            viewHolder.img_select.setVisibility(View.VISIBLE);
            viewHolder.img_unselect.setVisibility(View.GONE);
            viewHolder.ll_select_area.setSelected(true);
        }else{
            viewHolder.img_select.setVisibility(View.GONE);
            viewHolder.img_unselect.setVisibility(View.VISIBLE);
            viewHolder.ll_select_area.setSelected(false);
        }

        viewHolder.ll_select_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A previous choice with a different area name is cleared before the tapped entry
                // is flipped; with no previous choice, or a tap on the current one, the entry is
                // simply marked, so a tap never unselects.
                if(selectArea != null && !selectArea.getArea().equals(area.getArea())){
                    selectArea.setSelect(false);
                    area.setSelect(!area.isSelect());
                    selectArea = area;
                }else{
                    area.setSelect(true);
                    selectArea = area;
                }

                if(listener!=null){
                    listener.onSelectedArea(area.getArea(), area.getAreaCode());
                }
                // The whole list is redrawn because the cleared previous row can be at any
                // position.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout ll_select_area;
        TextView tv_area;
        ImageView img_unselect, img_select;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            ll_select_area = itemView.findViewById(R.id.ll_select_area);
            tv_area = itemView.findViewById(R.id.tv_area);
            img_unselect = itemView.findViewById(R.id.img_unselect);
            img_select = itemView.findViewById(R.id.img_select);
        }
    }

    public interface OnSelectAreaClickListener{
        void onSelectedArea(String isoCode, String areaCode);
    }
}
