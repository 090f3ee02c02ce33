/*
 * Shows a paged list of car license plates, fetched from a server, with pull-to-refresh, load-more
 * and a way to add or edit a plate. On start, initCar calls an init endpoint and loads the first
 * page only if that call succeeds. Each load sends pageNum and pageSize. The parser either
 * replaces the shared carPlateList (page 1) or appends to it, then notifies the adapter and
 * toggles the empty-state image. The adapter is built over the same list object the fragment
 * edits. The add button and item taps both open the manage screen with request code 1001, and a
 * RESULT_OK result resets to page 1 and reloads.
 */
package com.velleno.p6slite.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.license_plate_recognition.ManageCarPlateActivity;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.LoginDataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarDatabaseFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private Adapter adapter;
    private TextView btnAddPlate;
    private ImageView ivNoData;
    private SmartRefreshLayout refreshLayout;
    /**
     * Shared with the adapter by reference: page-1 loads clear it and later pages append to it, so
     * the adapter sees changes once notifyDataSetChanged runs.
     */
    private List<CarPlateItem> carPlateList = new ArrayList<>();
    /**
     * One-based page index, raised before a load-more request and lowered again when that request
     * fails.
     */
    private int pageNum = 1;
    private int pageSize = 20;
    /**
     * Sent as the "content" filter only when non-empty; otherwise the query carries just the
     * paging parameters.
     */
    private String searchContent = "";

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_car_database, container, false);
        // On API level 35 and above the root view stops fitting system windows, so it does not
        // apply system-window insets as padding.
        if (Build.VERSION.SDK_INT >= 35) {
            view.setFitsSystemWindows(false);
        }
        recyclerView = view.findViewById(R.id.recyclerView);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        btnAddPlate = view.findViewById(R.id.btn_add_plate);
        ivNoData = view.findViewById(R.id.iv_no_data);
        return view;
    }

    @Override
    protected void initData() {
        // Opened with no extras, unlike the edit path in the adapter; both use request code 1001,
        // so one onActivityResult branch handles add and edit alike.
        btnAddPlate.setOnClickListener(v -> {
            // 跳转到添加车牌页面，startActivityForResult接收结果
            Intent intent = new Intent(mActivity, ManageCarPlateActivity.class);
            startActivityForResult(intent, 1001);
        });

        adapter = new Adapter(mActivity, carPlateList);

        LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        // Clearing before the request means the parser's page-1 branch starts from an empty list,
        // and the empty-state image shows while the reload runs.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            // 下拉刷新，重置页码和列表
            pageNum = 1;
            carPlateList.clear();
            updateNoDataVisibility();
            loadCarPlateListFromServer();
        });

        // The page is advanced before the request; onFail undoes it so the next attempt asks for
        // the same page again.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // 上拉加载更多
            pageNum++;
            loadCarPlateListFromServer();
        });

        // Called last because its success path loads the list, which needs the adapter and refresh
        // listeners set above.
        initCar();
    }

    /**
     * 初始化车牌服务，调用 /cloud/car/init
     */
    private void initCar() {
        // The success branch below does not dismiss this dialog; it closes later in
        // loadCarPlateListFromServer's callbacks, or in onFail here if init fails.
        showDialog();
        EasyHttp.getInstance().get(mActivity, HttpConst.getUrl("/cloud/car/init"),
                null, new EasyCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        // 初始化成功后加载车牌列表
                        loadCarPlateListFromServer();
                        // The init payload is only logged, and only when it is present and not the
                        // literal text "null"; the list load does not use it.
                        String data = LoginDataUtils.getData(result);
                        if (!TextUtils.isEmpty(data) && !TextUtils.equals(data, "null")) {
                            LogUtils.e("_xb", data);
                        }
                    }

                    @Override
                    public boolean onFail(int code, String msg) {
                        dismissDialog();
                        LogUtils.e("_xb", "onFail: " + code + ",msg: " + msg);
                        return true;
                    }
                });
    }

    /**
     * 从服务端加载车牌列表
     */
    private void loadCarPlateListFromServer() {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(searchContent)) {
            params.put("content", searchContent);
        }
        params.put("pageSize", pageSize);
        params.put("pageNum", pageNum);

        String url = HttpConst.getUrl("/cloud/car/QueryAll");
        // Both callbacks end the dialog and both refresh states, since the same request serves the
        // first load, pull-to-refresh and load-more.
        EasyHttp.getInstance().get(mActivity, url, params, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                dismissDialog();
                // Finishing both states is needed because this method does not know which gesture
                // started it; whichever one is active is ended.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                // 如果返回数据为空，清空列表
                if (TextUtils.isEmpty(result) || TextUtils.equals(result, "null")) {
                    LogUtils.e("CarDatabase", "返回数据为空");
                    if (pageNum == 1) {
                        carPlateList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    updateNoDataVisibility();
                    return;
                }

                try {
                    // A malformed body is only logged here, and the list keeps whatever it held
                    // before.
                    parseCarPlateData(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e("CarDatabase", "解析车牌数据失败: " + e.getMessage());
                }
            }

            @Override
            public boolean onFail(int code, String msg) {
                dismissDialog();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                LogUtils.e("CarDatabase", "加载失败: " + code + ", msg: " + msg);
                // Page 1 is never lowered, so pageNum stays at 1 or more.
                if (pageNum > 1) {
                    pageNum--;
                }
                return true;
            }
        });
    }

    /**
     * 解析返回的车牌数据
     */
    private void parseCarPlateData(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);

        // A missing code reads as -1, so it takes the same path as any non-200 status.
        int code = jsonObject.optInt("code", -1);
        if (code != 200) {
            LogUtils.e("CarDatabase", "返回码异常: " + code);
            // 第一页时清空列表
            if (pageNum == 1) {
                carPlateList.clear();
                adapter.notifyDataSetChanged();
                updateNoDataVisibility();
            }
            return;
        }

        // 检查data字段是否存在
        if (!jsonObject.has("data")) {
            LogUtils.e("CarDatabase", "返回数据没有 data 字段");
            if (pageNum == 1) {
                carPlateList.clear();
                adapter.notifyDataSetChanged();
                updateNoDataVisibility();
            }
            return;
        }

        // has("data") is also true for a JSON null, and getJSONObject then throws JSONException,
        // which the caller logs.
        JSONObject data = jsonObject.getJSONObject("data");
        JSONArray list = data.optJSONArray("list");
        int total = data.optInt("total", 0);

        // 如果列表为空或null，处理刷新状态
        if (list == null || list.length() == 0) {
            if (pageNum == 1) {
                carPlateList.clear();
                adapter.notifyDataSetChanged();
            }
            refreshLayout.setNoMoreData(true);
            updateNoDataVisibility();
            return;
        }

        // 如果是刷新，清空列表
        if (pageNum == 1) {
            carPlateList.clear();
        }

        // 添加新数据
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            String id = getStringValue(item, "id", "");
            String number = getStringValue(item, "number", "");
            String contact = getStringValue(item, "contact", "");
            String contactPhone = getStringValue(item, "contactPhone", "");
            // Numeric fields default to 0 when absent, and 0 falls into the BLUE branch below.
            int plateColor = item.optInt("plateColor", 0);
            String imgPath = getStringValue(item, "imgPath", "");
            int licenseId = item.optInt("licenseId", 0);

            // 根据plateColor设置车牌类型
            CarPlateType type = CarPlateType.BLUE;
            // Only colour values 5, 6 and 7 give the green icon; every other value, including the
            // default 0, gives blue.
            if (plateColor == 5 || plateColor == 6 || plateColor == 7) {
                type = CarPlateType.GREEN;
            }

            CarPlateItem carPlateItem = new CarPlateItem(number, type);
            carPlateItem.id = id;
            carPlateItem.contact = contact;
            carPlateItem.contactPhone = contactPhone;
            carPlateItem.plateColor = plateColor;
            carPlateItem.imgPath = imgPath;
            carPlateItem.licenseId = licenseId;

            carPlateList.add(carPlateItem);
        }

        adapter.notifyDataSetChanged();
        updateNoDataVisibility();

        // 判断是否还有更多数据
        int currentTotal = (pageNum - 1) * pageSize + list.length();
        if (currentTotal >= total) {
            refreshLayout.setNoMoreData(true);
        } else {
            refreshLayout.setNoMoreData(false);
        }
    }

    /**
     * 更新无数据提示的显示状态
     */
    private void updateNoDataVisibility() {
        // Returns without change if the views have not been bound yet.
        if (ivNoData == null) {
            return;
        }

        if (carPlateList == null || carPlateList.isEmpty()) {
            // 没有数据，显示无数据提示，隐藏 RecyclerView
            recyclerView.setVisibility(View.GONE);
            ivNoData.setVisibility(View.VISIBLE);
        } else {
            // 有数据，隐藏无数据提示，显示 RecyclerView
            recyclerView.setVisibility(View.VISIBLE);
            ivNoData.setVisibility(View.GONE);
        }
    }

    /**
     * 从JSONObject中安全获取字符串值
     */
    private String getStringValue(JSONObject json, String key, String defaultValue) {
        // optString turns a JSON null into the text "null", so that text and empty strings both
        // fall back to defaultValue, keeping the item fields free of "null".
        if (json == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        String value = json.optString(key, defaultValue);
        if ("null".equals(value) || TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        return value;
    }

    /**
     * Only RESULT_OK under request code 1001 reloads; a cancelled add or edit leaves the list and
     * page as they were.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // 添加或编辑成功，刷新列表
            pageNum = 1;
            carPlateList.clear();
            // Load-more is re-enabled because an earlier load may have marked the end of data.
            refreshLayout.setNoMoreData(false);
            updateNoDataVisibility();
            loadCarPlateListFromServer();
        }
    }

    /**
     * Chooses only which plate icon is drawn; the raw colour code is kept separately on each item.
     */
    enum CarPlateType {
        BLUE,   // 蓝牌
        GREEN   // 绿牌
    }

    /**
     * One row of the list, built in parseCarPlateData and passed back out as intent extras when
     * the row is tapped.
     */
    static class CarPlateItem {
        String plateNumber;
        CarPlateType type;
        String id; // 车牌ID
        String contact; // 联系人
        String contactPhone; // 联系电话
        int plateColor; // 车牌颜色
        String imgPath; // 车牌图片路径
        int licenseId;

        /**
         * Only the number and type are set here; the other fields are filled in right after
         * construction.
         */
        CarPlateItem(String plateNumber, CarPlateType type) {
            this.plateNumber = plateNumber;
            this.type = type;
        }
    }

    /**
     * An inner, non-static class, so row clicks can use the fragment's mActivity and
     * startActivityForResult and the result returns to this fragment.
     */
    public class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {
        private Context context;
        private List<CarPlateItem> list;

        public Adapter(Context context, List<CarPlateItem> list) {
            this.context = context;
            this.list = list;
        }

        /**
         * Replaces the list reference without notifying; any caller must call notifyDataSetChanged
         * itself.
         */
        public void setList(List<CarPlateItem> list) {
            this.list = list;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_car_plate, viewGroup, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position) {
            // position indexes the same list the fragment edits, so the fragment must notify after
            // each change for positions to stay valid.
            CarPlateItem item = list.get(position);
            myViewHolder.tvPlateNumber.setText(item.plateNumber);

            // 根据车牌类型设置图标
            if (item.type == CarPlateType.GREEN) {
                myViewHolder.ivPlateIcon.setImageResource(R.drawable.green_license_plate);
            } else {
                myViewHolder.ivPlateIcon.setImageResource(R.drawable.blue_license_plate);
            }

            // 点击跳转到编辑页面
            myViewHolder.view.setOnClickListener(v -> {
                Intent intent = new Intent(mActivity, ManageCarPlateActivity.class);
                intent.putExtra("id", item.id);
                intent.putExtra("plateNumber", item.plateNumber);
                intent.putExtra("contact", item.contact);
                intent.putExtra("contactPhone", item.contactPhone);
                intent.putExtra("plateColor", item.plateColor);
                intent.putExtra("imgPath", item.imgPath);
                intent.putExtra("licenseId", item.licenseId);
                // isEdit together with the filled-in extras separates an edit from the add
                // button's empty intent.
                intent.putExtra("isEdit", true);
                startActivityForResult(intent, 1001);
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            if (list == null) {
                return 0;
            }
            return list.size();
        }

        public CarPlateItem getItem(int position) {
            return list.get(position);
        }

        /**
         * Looks up its child views once per inflated row so onBindViewHolder can reuse them.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            private View view;
            private ImageView ivPlateIcon;
            private TextView tvPlateNumber;
            private ImageView ivGoTo;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                view = itemView.findViewById(R.id.view);
                ivPlateIcon = itemView.findViewById(R.id.iv_plate_icon);
                tvPlateNumber = itemView.findViewById(R.id.tv_plate_number);
                ivGoTo = itemView.findViewById(R.id.iv_go_to);
            }
        }
    }
}
