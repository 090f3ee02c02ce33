/*
 * Shows the did of each stored device in a list, in stored order. setUpView attaches the adapter
 * to the shared mList and starts a worker thread. That thread reads the devices from the database,
 * assigns order ids first if any are missing, appends each did to mList and then asks the adapter
 * on the UI thread to redraw.
 */
package com.velleno.p6slite.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.LocalListAdapter;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class LocalDevActivity extends BaseActivity {

    private static final int GET_LOCAL_DEV = 10;
    private ListView mLv;
    /**
     * Backing list shared with the adapter; the worker thread in initCameraList fills it.
     */
    private List<String> mList = new ArrayList<>();

    @Override
    public void setUpView() {
        setCommonTitle(R.string.devices);
        mLv = (ListView)findViewById(R.id.local_dev_lv);
        // Database reads run off the UI thread; the adapter below starts on the same empty list
        // and is refreshed once the thread has filled it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initCameraList();
            }
        }).start();
        adapter = new LocalListAdapter(this, mList);
        mLv.setAdapter(adapter);

    }

    @Override
    protected String getHelpDeskDid() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_local_dev;
    }

    private LocalListAdapter adapter;

    private void initCameraList() {
        DatabaseManager manager = new DatabaseManager(this);
        List<DeviceInfo> list = manager.getDeviceList();
        // checkOrder may return a freshly reloaded list, so its result replaces the list just
        // read.
        list = checkOrder(list);
        if(list != null && list.size()>0){
            for(DeviceInfo info: list){
                mList.add(info.getDid());
            }
        }
        // When no device was found the refresh is skipped and the list stays empty.
        if(mList != null && mList.size() > 0){
            (this).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    // Assigns sequential order ids when any device has none yet, then reloads the list
    private List<DeviceInfo> checkOrder(List<DeviceInfo> list){
        // One device with orderId 0 is enough to renumber the whole list by position: three
        // devices get 1, 2 and 3, and the reload returns them with those ids.
        for(DeviceInfo info:list){
            if(info.orderId == 0){
                DatabaseManager manager = new DatabaseManager(this);
                int len = list.size();
                for(int i=0; i<len; i++){
                    manager.updateOrderId(list.get(i).DBID, i+1);
                }
                return manager.getDeviceList();
            }
        }
        return list;
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };
    @Override
    public void setUpListeners() {

    }
}
