/*
 * Shows a popup for entering a short name for a face, with the face image drawn as a circle and a
 * horizontal list of names to choose from. Typing is limited to 8 characters by a length filter,
 * and a custom filter rejects any inserted text that contains a character outside letters, digits,
 * underscore and the pattern's Unicode range. A counter follows the trimmed length, tapping a
 * suggested name copies it into the field, and confirming passes the trimmed text to the callback.
 */
package com.velleno.p6slite.popupwindow;

import android.graphics.Bitmap;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.adapter.RemarkFaceNameAdapter;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RemarkFaceNamePopupWindow extends BasePopupWindow {
    private BaseActivity context;

    private EditText et_name;
    private RemarkFaceNameAdapter adapter;
    private RequestOptions options;

    private ArrayList<String> notedFeatureList;
    private ArrayList<String> notedFeatureNameList;
    private RecyclerView recyclerView;
    private OnClickCallback callback;

    public void setCallback(OnClickCallback callback) {
        this.callback = callback;
    }

    public RemarkFaceNamePopupWindow(BaseActivity context, View parentView, ArrayList<String> notedFeatureList, ArrayList<String> notedFeatureNameList) {
        super(context, parentView);
        this.context = context;
        this.notedFeatureList = notedFeatureList;
        this.notedFeatureNameList = notedFeatureNameList;

        new RequestOptions();
        // A circle-crop transform that setImage applies to every bitmap it loads.
        options = RequestOptions.circleCropTransform();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_remark_face_name;
    }

    @Override
    protected void initData() {
        et_name = findViewById(R.id.et_name);
        TextView tv_count = findViewById(R.id.tv_count);
        recyclerView = findViewById(R.id.recyclerView);

        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Counts the trimmed text, so leading and trailing spaces are not counted; for
                // example, "abc" shows "3/8".
                int count = et_name.getText().toString().trim().length();
                tv_count.setText(count + "/8");
            }
        });

        // The custom filter runs first, then the length filter caps the field at 8 characters.
        et_name.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(8)});

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });

        findViewById(R.id.rl_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });

        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the trimmed text; the popup stays open here, so closing it is up to the
                // callback.
                callback.onConfirm(et_name.getText().toString().trim());
            }
        });

        initRecyclerView();

        // The adapter gets both lists only when both are non-null and non-empty; otherwise the
        // suggestion row stays empty.
        if (notedFeatureList != null && notedFeatureList.size() > 0 && notedFeatureNameList != null && notedFeatureNameList.size() > 0) {
            adapter.setNotNotedFeatureList(notedFeatureList);
            adapter.setNotedFeatureNameList(notedFeatureNameList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads the bitmap through Glide with the circle-crop options into the popup's image view; the
     * layout must already be inflated so that findViewById can find it.
     */
    public void setImage(Bitmap bitmap) {
        Glide.with(context)
                .load(bitmap)
                .apply(options)
                .into((ImageView) findViewById(R.id.iv));
    }

    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        adapter = new RemarkFaceNameAdapter(context);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new RemarkFaceNameAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Looks up the name by the adapter position, so item positions must line up with
                // notedFeatureNameList.
                String name = notedFeatureNameList.get(position);
                et_name.setText(name);
            }
        });
    }

    public interface OnClickCallback {
        void onConfirm(String name);
    }

    /**
     * Per the InputFilter contract, returning null accepts the input unchanged and returning ""
     * drops the whole inserted chunk. A paste with a single disallowed character is therefore
     * rejected entirely.
     */
    InputFilter inputFilter = new InputFilter() {
        Pattern pattern = Pattern.compile("[^a-zA-Z0-9\u4e00-\u9fa5_]");

        @Override
        public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
            // find() succeeds on the first character outside the allowed class, which triggers a
            // toast and the rejection.
            Matcher matcher = pattern.matcher(charSequence);
            if (!matcher.find()) {
                return null;
            } else {
                context.showToast(context.getResources().getString(R.string.input_emoji_tip));
                return "";
            }
        }
    };
}
