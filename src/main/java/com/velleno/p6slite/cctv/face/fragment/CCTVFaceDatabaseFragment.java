/*
 * Shows the three groups of a camera's face database (white list, black list, visitor) as a
 * vertical list, and opens a node screen for the group that is tapped. initData shows a progress
 * dialog and calls getFaceIndex. Its success callback parses the JSON reply, keeps one face ID per
 * group by menuType 1, 2 or 3, and then builds the adapter. The adapter reads the same parsed
 * index for each row's count, and reads the stored IDs when a row is clicked. The node screen is
 * started with request code 1001, and an OK result from it repeats the fetch so the counts
 * refresh.
 */
package com.velleno.p6slite.cctv.face.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.activity.CCTVFaceDatabaseNodeActivity;
import com.velleno.p6slite.cctv.face.activity.CCTVFaceDetectionActivity;
import com.velleno.p6slite.fragment.BaseFragment;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.manager.FaceApi;
import com.velleno.p6slite.model.FaceIndexInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CCTVFaceDatabaseFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private Adapter adapter;
    /**
     * Face IDs of the white, black and visitor groups. Each stays empty if the reply has no group
     * with the matching menuType, and a later group with the same menuType overwrites an earlier
     * one.
     */
    private String whitePid = "";
    private String blackPid = "";
    private String visitorPid = "";
    /**
     * The last parsed index reply, which the adapter reads for the per-row counts. It is replaced
     * on every successful fetch and can be null if parsing returned nothing.
     */
    private FaceIndexInfo faceIndexInfo;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cctv_fragment_face_data_base, container, false);
        // On API 35 and above the root view stops applying system window insets.
        if (Build.VERSION.SDK_INT >= 35) {
            view.setFitsSystemWindows(false);
        }
        recyclerView = view.findViewById(R.id.recyclerView);

        return view;
    }

    @Override
    protected void initData() {
        // The dialog stays up until the getFaceIndex callback dismisses it, on success or on
        // failure.
        showDialog(false, false,15);
        getFaceIndex();
    }

    protected void getFaceIndex() {
        FaceApi.getFaceIndex(mActivity, new EasyCallBack() {
            @Override
            public void onSuccess(String text) {
                dismissDialog();
                // An empty body leaves the list unbuilt. A missing or empty group list also
                // returns before initAdapter, so the RecyclerView keeps its previous adapter, or
                // has none on the first load.
                if (!TextUtils.isEmpty(text)) {
                    faceIndexInfo = EasyGson.fromJson(text, FaceIndexInfo.class);
                    if (faceIndexInfo == null || faceIndexInfo.data == null || faceIndexInfo.data.groupList == null || faceIndexInfo.data.groupList.size() <= 0) {
                        return ;
                    }

                    for (FaceIndexInfo.Group group : faceIndexInfo.data.groupList) {
                        if (group == null) {
                            continue;
                        }

                        // menuType picks which ID to keep, and other values are ignored; for
                        // example, a group with menuType 2 and faceId "b7" sets blackPid to "b7".
                        switch (group.menuType) {
                            case 1: {
                                whitePid = group.faceId;
                                break;
                            }

                            case 2: {
                                blackPid = group.faceId;
                                break;
                            }
                            case 3: {
                                visitorPid = group.faceId;
                                break;
                            }

                        }
                    }

                    // A new adapter is built on every successful fetch, so a reload after result
                    // 1001 rebinds all rows with the new counts.
                    initAdapter();
                }
            }

            @Override
            public boolean onFail(int status, String msg) {
                // On failure only the dialog is closed and the list is not built.
                dismissDialog();
                return false;
            }
        });
    }

    /**
     * Row labels are fixed in the order white, black, visitor. onBindViewHolder turns row position
     * p into menuType p + 1, so this order must match the switch in getFaceIndex.
     */
    private void initAdapter() {
        List<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.white_name));
        list.add(getResources().getString(R.string.black_name));
        list.add(getResources().getString(R.string.visitor));
        adapter = new Adapter(mActivity, list);
        LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code used when a row opens the node screen, and -1 equals
        // Activity.RESULT_OK; only that pair reloads the index.
        if (requestCode == 1001 && resultCode == -1) {
            showDialog(false, false,15);
            getFaceIndex();
        }
    }

    /**
     * Binds the fixed labels to rows. It reads the outer fragment's faceIndexInfo and pid fields
     * while binding and clicking, so it is created only after getFaceIndex has filled them.
     */
    public class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {

        private Context context;
        private List<String> list;


        public Adapter(Context mContext, List<String> list) {
            this.context = mContext;
            this.list = list;
        }

        public void setList(List<String> list) {
            this.list = list;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.white_name_item_recyclerview_layout, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            String s = list.get(position);
            // The count is taken by list index: row p shows groupList element p, and only when
            // that element exists and its groupNum is not negative. For example, groupNum 4 is
            // shown as （4）.
            if (faceIndexInfo != null && faceIndexInfo.data != null && faceIndexInfo.data.groupList != null && faceIndexInfo.data.groupList.size() > position) {
                FaceIndexInfo.Group group = faceIndexInfo.data.groupList.get(position);
                if (group != null && group.groupNum >= 0) {
                    holder.tvNum.setText("（" + group.groupNum + "）");
                }
            }
            holder.tvName.setText(s);
            // The click uses the bound position: row 0 gives menuType 1 with whitePid, row 1 gives
            // menuType 2 with blackPid, and row 2 gives menuType 3 with visitorPid.
            holder.view.setOnClickListener(view -> {
                Intent intent = new Intent(mActivity, CCTVFaceDatabaseNodeActivity.class);
                int menuType  = position + 1;
                intent.putExtra("menuType", menuType);

                String pid = "";
                String title = "";
                if (menuType == 1) {
                    pid = whitePid;
                    title = getResources().getString(R.string.white_name);
                } else if (menuType == 2) {
                    pid = blackPid;
                    title = getResources().getString(R.string.black_list);
                } else if (menuType == 3) {
                    pid = visitorPid;
                    title = getResources().getString(R.string.visitor);
                }

                // The same ID is sent as both pid and faceId, and the title is also put under key
                // 0 of nameMap.
                intent.putExtra("pid", pid);
                intent.putExtra("faceId", pid);
                intent.putExtra("title", title);

                HashMap<Integer, String> nameMap = new HashMap<>();
                nameMap.put(0, title);
                intent.putExtra("nameMap", nameMap);
                // The host is cast to CCTVFaceDetectionActivity to pass its url, so a click throws
                // ClassCastException if this fragment sits in any other activity.
                intent.putExtra("url", ((CCTVFaceDetectionActivity)getActivity()).url);
                // The screen is started from the fragment so that onActivityResult here receives
                // the 1001 result.
                startActivityForResult(intent, 1001);
            });
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows.
            return list == null ? 0 : list.size();
        }

        public String getItem(int position) {
            return list.get(position);
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tvName;
            private TextView tvNum;
            private View view;

            public MyViewHolder(View itemView) {
                super(itemView);
                view = itemView.findViewById(R.id.view);
                tvName = (TextView) itemView.findViewById(R.id.tv_name);
                tvNum = (TextView) itemView.findViewById(R.id.tv_num);
            }
        }

    }

}
