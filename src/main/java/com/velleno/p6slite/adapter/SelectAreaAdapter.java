/*
 * Shows a list of areas followed by one fixed "Other" row, and reports the tapped row's area name
 * and code to a listener. setList replaces the adapter's own copy of the list and redraws
 * everything. getItemCount adds one to the list size, and onBindViewHolder treats the index equal
 * to the list size as the "Other" row, whose code is empty and whose code row is hidden.
 */
package com.velleno.p6slite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.AreaBean;

import java.util.ArrayList;
import java.util.List;

public class SelectAreaAdapter extends RecyclerView.Adapter<SelectAreaAdapter.ViewHolder>{

    private Context context;
    private List<AreaBean> mList = new ArrayList<>();
    private LayoutInflater inflater = null;
    private OnSelectAreaClickListener listener;

    public SelectAreaAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setListener(OnSelectAreaClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the given entries into the adapter's own list, so later changes to the caller's list
     * do not show until setList is called again.
     */
    public void setList(List<AreaBean> list){
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(inflater.inflate(R.layout.item_select_area, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // Defaults for the extra last row; with three areas getItemCount is 4, and index 3 keeps
        // these values.
        String area = "Other";
        String areaCode = "";
        if(i < mList.size()){
            AreaBean areaBean = mList.get(i);

            area = areaBean.getArea();
            areaCode = areaBean.getAreaCode();
            viewHolder.ll_area_code.setVisibility(View.VISIBLE);
        }else{
            viewHolder.ll_area_code.setVisibility(View.GONE);
        }

        viewHolder.tv_area.setText(area);
        viewHolder.tv_area_code.setText(areaCode);

        // Copies the bound values into variables the click handler can capture, so a tap on the
        // "Other" row sends "Other" and an empty code.
        String finalArea = area;
        String finalAreaCode = areaCode;
        viewHolder.ll_select_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!= null ){
                    listener.onSelectedArea(finalArea, finalAreaCode);
                }
            }
        });
    }

    @Override
    public int getItemCount() {

        return mList.size() + 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout ll_select_area;
        TextView tv_area, tv_area_code;
        LinearLayout ll_area_code;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            ll_select_area = itemView.findViewById(R.id.ll_select_area);
            tv_area = itemView.findViewById(R.id.tv_area);
            tv_area_code = itemView.findViewById(R.id.tv_area_code);
            ll_area_code = itemView.findViewById(R.id.ll_area_code);
        }
    }

    public interface OnSelectAreaClickListener{
        void onSelectedArea(String area, String areaCode);
    }
}
