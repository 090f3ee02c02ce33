/*
 * Shows the storage log of one FaceBean, passed under the SELECT_FACE extra, as a vertical list.
 * The bean's log is split on newlines, each line is parsed as JSON into a FaceLogBean, and the
 * parsed entries are given to FaceLogAdapter in one call. Blank lines, lines equal to the text
 * "null" and lines the parser returns null for are skipped.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.face.FaceLogAdapter;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.model.FaceBean;
import com.velleno.p6slite.model.face.FaceLogBean;
import com.velleno.p6slite.utils.DoubleClickAble;

import java.util.ArrayList;
import java.util.List;

public class FaceInboundLogActivity extends BaseActivity implements View.OnClickListener{

    private RecyclerView gridView;
    FaceLogAdapter faceLogAdapter;
    private FaceBean faceBean;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_inbound_log;
    }

    @Override
    public void setUpView() {
        setCommonTitle(R.string.storage_log);
        gridView = findViewById(R.id.gridview_photos);
        faceLogAdapter = new FaceLogAdapter(this);
        gridView.setLayoutManager(new LinearLayoutManager(this));
        gridView.setAdapter(faceLogAdapter);
        Intent intent = getIntent();
        if (intent != null) {
            faceBean = intent.getParcelableExtra(FaceInboundActivity.SELECT_FACE);
        }
        getdata();
    }

    private void getdata() {
        // When there is no bean or its log is empty, setList is never called and the adapter keeps
        // its starting contents.
        if(faceBean != null){
            if(!TextUtils.isEmpty(faceBean.getLog())){
                String[] logs = faceBean.getLog().split("\n");
                List<FaceLogBean> list = new ArrayList<>();
                for(String s : logs){
                    // For a log of three lines where the middle one is "null", only the first and
                    // third are parsed.
                    if(!TextUtils.isEmpty(s)&&!"null".equals(s)){
                        FaceLogBean fbean = GsonUtils.fromJson(s,FaceLogBean.class);
                        if(fbean != null){
                            list.add(fbean);
                        }
                    }
                }
                // The list is built in full before the single setList call, in the original line
                // order.
                faceLogAdapter.setList(list);
            }
        }
    }
    @Override
    public void setUpListeners() {

    }

    @Override
    public void onClick(View view) {
        DoubleClickAble.isFastDoubleClick();
    }

}
