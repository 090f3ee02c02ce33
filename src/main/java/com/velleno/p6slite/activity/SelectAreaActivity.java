/*
 * Shows a country picker: countries are loaded, optionally narrowed by the "Type_Select_Area"
 * extra, and fed to an indexed list whose one-entry recommended header is guessed from the device
 * locale. The same list is kept in allCountryBeans for searching. Typing in the search box swaps
 * the indexed list for a flat result list filtered by name or area code. Picking an entry from
 * either list goes through selectArea, which returns it at once as the "Country" result extra or,
 * when started with TAG "TAG_REGISTER", asks for confirmation in a dialog first.
 */
package com.velleno.p6slite.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.CountryAdapter;
import com.velleno.p6slite.adapter.SearchAreaAdapter;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.network.bean.CountryBean;
import com.velleno.p6slite.utils.CountryUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.view.indexablerv.IndexableLayout;
import com.velleno.p6slite.view.indexablerv.SimpleHeaderAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class SelectAreaActivity extends BaseActivity {
    public static final int TYPE_ALL = -1;
    public static final int TYPE_EU = 1;
    private EditText etSearch;
    private IndexableLayout indexableLayout;
    private ListView lvSearch;
    private CountryAdapter mAdapter;
    private String searchKey = "";
    private View ivClear;
    private SearchAreaAdapter mSearchAreaAdapter;
    /**
     * The list the indexed view shows, either all countries or the filtered subset, set in
     * initDatas. searchArea reuses it, so search results never include countries outside the
     * current filter.
     */
    private List<CountryBean> allCountryBeans;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_area;
    }

    @Override
    protected String getHelpDeskDid() {
        return null;
    }

    @Override
    public boolean hideFab() {
        return true;
    }

    @Override
    public void setUpView() {
        setCommonTitle(R.string.select_migration_area_tips_1);
        indexableLayout = findViewById(R.id.indexableLayout);
        etSearch = findViewById(R.id.et_search);
        lvSearch = findViewById(R.id.lv_search);
        ivClear = findViewById(R.id.iv_clear);

        indexableLayout.setLayoutManager(new LinearLayoutManager(this));
        // 不显示全部字母索引
        indexableLayout.showAllLetter(false);
        // 关闭所有悬停索引
        indexableLayout.showFirstIndexBar(false);

        mAdapter = new CountryAdapter(this);
        indexableLayout.setAdapter(mAdapter);
        // Without the extra the type defaults to TYPE_ALL, so the full list is shown.
        int type = getIntent().getIntExtra("Type_Select_Area", TYPE_ALL);
        List<CountryBean> countryBeans = initDatas(type);
        mAdapter.setDatas(countryBeans);
        indexableLayout.setOverlayStyle_MaterialDesign(mContext.getResources().getColor(R.color.toolbar_view_landscape_bg));
        indexableLayout.setCompareMode(2);
        // Must run after initDatas because the recommendation is picked from the same, possibly
        // filtered, list. A null result means no match, and then no header is added.
        List<CountryBean> countryFavBeans = initFavDatas(countryBeans);
        if (countryFavBeans != null) {
            // 添加推荐头部
            indexableLayout.addHeaderAdapter(new SimpleHeaderAdapter(mAdapter, "", getString(R.string.recommend), countryFavBeans));
        }
    }

    @Override
    public void setUpListeners() {
        // Taps on the indexed list and on the search list both go to selectArea, so the result is
        // handled the same way for either.
        mAdapter.setOnItemContentClickListener((view, originalPosition, currentPosition, entity) -> selectArea(entity));

        lvSearch.setOnItemClickListener((parent, view, position, id) -> {
            CountryBean entity = mSearchAreaAdapter.getItem(position);
            selectArea(entity);
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Visibility follows the raw text, while the search below uses the trimmed text.
                if (s != null && !s.toString().isEmpty()) {
                    ivClear.setVisibility(View.VISIBLE);
                    lvSearch.setVisibility(View.VISIBLE);
                    indexableLayout.setVisibility(View.GONE);
                } else {
                    ivClear.setVisibility(View.GONE);
                    lvSearch.setVisibility(View.GONE);
                    indexableLayout.setVisibility(View.VISIBLE);
                }
                searchKey = s != null ? s.toString().trim() : "";
                searchArea(searchKey);
            }
        });
        // Setting empty text fires afterTextChanged with an empty value, which hides the search
        // list and brings back the indexed list.
        ivClear.setOnClickListener(v -> etSearch.setText(""));
    }

    /**
     * The dialog path does not finish here; the result is only set once the user confirms in
     * showRegisterTip.
     */
    private void selectArea(CountryBean entity) {
        String tag = getIntent().getStringExtra("TAG");
        if (!TextUtils.isEmpty(tag) && "TAG_REGISTER".equals(tag)) {
            showRegisterTip(this, entity);
        } else {
            Intent intent = new Intent();
            intent.putExtra("Country", entity);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private List<CountryBean> initDatas(int type) {
        List<CountryBean> list = CountryUtils.getAllCountry(mContext).getCountryList();
        // TYPE_ALL returns the loaded list itself and keeps it as the search source.
        if (type == TYPE_ALL) {
            allCountryBeans = list;
            return list;
        }
        List<CountryBean> countryBeans = new ArrayList<>();
        for (CountryBean countryBean : list) {
            // Only TYPE_EU has a rule here, keeping countries whose area is 2 or 3. Any type other
            // than TYPE_ALL or TYPE_EU ends with an empty list.
            if (type == TYPE_EU) {
                //欧洲
                if (countryBean.getArea() == 2 || countryBean.getArea() == 3) {
                    countryBeans.add(countryBean);
                }
            }
        }
        allCountryBeans = countryBeans;
        return countryBeans;
    }

    /**
     * 获取推荐国家
     */
    private List<CountryBean> initFavDatas(List<CountryBean> datas) {
        // 根据系统地区猜测默认国家
        CountryBean bestCountry = CountryUtils.getBestCountry(datas, LanguageTypeUtils.getLocale(mContext).getCountry());
        if (bestCountry == null) {
            return null;
        }
        List<CountryBean> list = new ArrayList<>();
        list.add(bestCountry);
        return list;
    }

    private void searchArea(String key) {
        // The adapter is created lazily on the first text change, before the early returns below.
        // Those returns leave the result list as it was.
        if (mSearchAreaAdapter == null) {
            mSearchAreaAdapter = new SearchAreaAdapter(this);
            lvSearch.setAdapter(mSearchAreaAdapter);
        }
        if (TextUtils.isEmpty(key)) {
            return;
        }
        String areaKey = key;
        // The leading plus is dropped only for the area-code match. For "+44", names are tested
        // against "+44" and area codes against "44"; both tests ignore case.
        if (areaKey.startsWith("+")) {
            areaKey = areaKey.substring(1);
        }
        if (allCountryBeans == null || allCountryBeans.isEmpty()) {
            return;
        }
        String finalAreaKey = areaKey;
        List<CountryBean> searchList = allCountryBeans.stream()
                .filter(countryBean -> countryBean != null && (countryBean.getCountryName().toLowerCase().contains(key.toLowerCase()) ||
                        countryBean.getAreaCode().toLowerCase().contains(finalAreaKey.toLowerCase())))
                .collect(Collectors.toList());
        // The key is passed along with the results, and the adapter receives the list even when no
        // country matched.
        mSearchAreaAdapter.updateList(key, searchList);
    }

    private void showRegisterTip(Context context, CountryBean entity) {
        CustomDialog tipDialog = new CustomDialog(context);
        tipDialog.setTitle(getString(R.string.tips));
        tipDialog.setContent(getString(R.string.register_tips_device));
        tipDialog.setShowTitle(true);
        tipDialog.setShowContent(true);
        tipDialog.setCancelable(false);
        // The dialog cannot be cancelled by back or outside taps. Cancel only closes it and leaves
        // the picker open for another choice, while confirm returns the same "Country" result as
        // the direct path.
        tipDialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onCancel(CustomDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(CustomDialog dialog) {
                dialog.dismiss();
                Intent result = new Intent();
                result.putExtra("Country", entity);
                setResult(RESULT_OK, result);
                finish();
            }
        });
        tipDialog.show();
    }
}
