/*
 * Adapts the FTP settings screen of DeviceFTPFragment to the CCTV layout. It hides the inherited
 * content row and shows the upload-content choice as text that opens a selection popup. The text
 * is kept in step with the inherited spContent spinner in two ways: setSpData maps the device's
 * contentMask to a label, and a popup pick sets both the spinner selection and the label.
 * setVisibility is narrowed to the test button only.
 */
package com.velleno.p6slite.cctv.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.fragment.DeviceFTPFragment;
import com.velleno.p6slite.model.xmlconfig.FTP;
import com.velleno.p6slite.popupwindow.SelectNewPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class CCTVDeviceFTPFragment extends DeviceFTPFragment {

    private TextView tvContent;
    private LinearLayout ll_frag_dev_ftp_content;

    protected View inflate(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.cctv_fragment_dev_ftp, container, false);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.initView(inflater, container, savedInstanceState);
        // The inherited content row is hidden, and the text-and-popup row below takes its place.
        View rl_frag_dev_ftp_content = view.findViewById(R.id.rl_frag_dev_ftp_content);
        rl_frag_dev_ftp_content.setVisibility(View.GONE);
        tvContent = view.findViewById(R.id.tv_frag_dev_ftp_content);
        ll_frag_dev_ftp_content = view.findViewById(R.id.ll_frag_dev_ftp_content);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        // Tapping the content row opens the popup in place of the hidden spinner.
        ll_frag_dev_ftp_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessagePopupWindows();
            }
        });
    }

    @Override
    protected void setSpData(FTP ftp) {
        super.setSpData(ftp);
        // contentMask selects an entry of dev_ftp_content: "01" gives index 0, "10" gives index 1
        // and "11" gives index 2. Any other value leaves the previous text, and the array must
        // hold at least three entries.
        String[] data =getResources().getStringArray(R.array.dev_ftp_content);
        if ("01".equals(ftp.contentMask)) {
            tvContent.setText(data[0]);
        } else if ("10".equals(ftp.contentMask)) {
            tvContent.setText(data[1]);
        } else if ("11".equals(ftp.contentMask)) {
            tvContent.setText(data[2]);
        }
    }

    private void showMessagePopupWindows() {
        List<SelectBean> itemList = new ArrayList<>();
        String[] data =getResources().getStringArray(R.array.dev_ftp_content);
        // Each item is marked selected when its index equals the spinner's current position, so
        // the popup opens with the current choice checked.
        itemList.add(new SelectBean(data[0], spContent.getSelectedItemPosition() == 0));
        itemList.add(new SelectBean(data[1], spContent.getSelectedItemPosition() == 1));
        itemList.add(new SelectBean(data[2], spContent.getSelectedItemPosition() == 2));

        SelectNewPopupWindow popupWindow = new SelectNewPopupWindow(getActivity(), ll_frag_dev_ftp_content);
        popupWindow.setShowDimWindow(true);
        // A pick closes the popup, then moves spContent to the same index and updates the label,
        // so the spinner and the text stay equal. Positions above 2 change nothing.
        popupWindow.setCallback(position -> {
            popupWindow.dismissPopupWindow();
            switch (position){
                case 0:
                    spContent.setSelection(0);
                    tvContent.setText(data[0]);
                    break;
                case 1:
                    spContent.setSelection(1);
                    tvContent.setText(data[1]);
                    break;
                case 2:
                    spContent.setSelection(2);
                    tvContent.setText(data[2]);
                    break;
            }
        });
        popupWindow.show();
        popupWindow.setTextSelMode(true);
        popupWindow.setList(true, itemList);
    }

    /**
     * Overrides the parent's visibility handling so that it shows or hides only btnTest.
     */
    @Override
    protected void setVisibility(boolean visible) {
        btnTest.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
