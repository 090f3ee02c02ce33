/*
 * Shows a popup listing the servers that are available for registration, and reports the one the
 * user picked when the login button is tapped. The list rows are built from the given entries: a
 * fixed series of server types is checked, and a row is added for each type that appears at least
 * once. The adapter's item-click listener stores the picked type in mServerType, and the login
 * button sends that stored value to the listener.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.MigrationServerListAdapter;
import com.velleno.p6slite.model.RegisterStatusInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择注册的服务器
 */

public class RegisterServersPopupWindow extends BasePopupWindow {

    private RecyclerView mRecyclerView;
    private MigrationServerListAdapter mServerAdapter;
    private ArrayList<MigrationServerListAdapter.ServerItem> mServerList;
    /**
     * Written only by the adapter's item-click callback; until a row is picked, it keeps the int
     * default of 0, and that value is what the login button reports.
     */
    private int mServerType;
    private OnClickLoginNewServerListener mListener;
    private List<RegisterStatusInfo.Entry> mServers;

    public RegisterServersPopupWindow(Context context, View view, List<RegisterStatusInfo.Entry> mList) {
        super(context, view);
        mServers = mList;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pop_switch_server;
    }

    @Override
    protected void initData() {
        setTitle(mContext.getString(R.string.switch_server));
        initServersRecyclerView();

        findViewById(R.id.btn_login_new_server).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the last picked server type; a tap with no listener set does nothing.
                if (mListener != null) {
                    mListener.onClickLogin(mServerType);
                }
            }
        });
    }

    private void initServersRecyclerView() {
        mRecyclerView = (RecyclerView)findViewById(R.id.switch_server_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);

        mServerList = new ArrayList<>();
        // Rows appear in the fixed order of types 3, 4, 1, 2, 5. Each has its own icon and label
        // resource, and each row is built with the same two boolean flags.
        if (isServerExist(mServers, 3)) {
            mServerList.add(new MigrationServerListAdapter.ServerItem(R.drawable.ic_server_blue,mContext.getString(R.string.server_china),false,true, 3));
        }
        if (isServerExist(mServers, 4)) {
            mServerList.add(new MigrationServerListAdapter.ServerItem(R.drawable.ic_server_green,mContext.getString(R.string.server_international),false,true, 4));
        }
        if (isServerExist(mServers, 1)) {
            mServerList.add(new MigrationServerListAdapter.ServerItem(R.drawable.ic_server_yellow,mContext.getString(R.string.server_europe),false,true, 1));
        }
        if (isServerExist(mServers, 2)) {
            mServerList.add(new MigrationServerListAdapter.ServerItem(R.drawable.ic_server_dark,mContext.getString(R.string.server_america),false,true,2));
        }
        if (isServerExist(mServers, 5)) {
            mServerList.add(new MigrationServerListAdapter.ServerItem(R.drawable.ic_server_red,mContext.getString(R.string.server_YL),false,true,5));
        }

        mServerAdapter = new MigrationServerListAdapter(mServerList);
        // Selection only records the type; nothing is sent until the login button is tapped.
        mServerAdapter.setOnCheckItemClickListener(new MigrationServerListAdapter.OnCheckItemClickListener() {
            @Override
            public void onItemClick(int selectPosition, int servertype) {
                mServerType = servertype;
            }
        });
        mRecyclerView.setAdapter(mServerAdapter);
    }

    /**
     * Linear scan that returns on the first entry with a matching type, so duplicate entries still
     * yield one row. The list must be non-null, because the for-each loop dereferences it.
     */
    private boolean isServerExist(List<RegisterStatusInfo.Entry> mServers, int serverType) {
        for (RegisterStatusInfo.Entry entry :mServers) {
            if (entry.serverType == serverType) {
                return true;
            }
        }
        return false;
    }

    public void setOnClickLoginNewServerListener(OnClickLoginNewServerListener listener) {
        mListener = listener;
    }

    public interface OnClickLoginNewServerListener {
        void onClickLogin(int serverType);
    }
}
