/*
 * Shows the list of provinces for choosing a delivery region, and returns the chosen province,
 * city and area to the caller. loadProvinces reads the saved province id from the "address"
 * SharedPreferences, marks the matching province as selected, and can show the saved full address
 * as header text. start launches with startActivityForResult, so the caller gets the chosen Area
 * objects in onActivityResult. Item clicks go to a ProvinceItemClickListener built with this
 * activity, which can call setResultAndFinish.
 */
package com.branoro.mall.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.datasource.AreaDataSource;
import com.branoro.mall.datasource.model.Area;
import com.branoro.mall.util.ScreenUtils;
import com.branoro.mall.ui.adapter.AreaAdapter;
import com.branoro.mall.ui.adapter.AreaItemListener;
import com.branoro.mall.ui.common.BaseActivity;
import com.branoro.mall.ui.view.TitleBarView;

import java.util.List;

/**
 * 选择省份
 * 
 */
public class SelectProvinceActivity extends BaseActivity {

    private final static String TAG = SelectProvinceActivity.class
            .getSimpleName();

    private TitleBarView titleBar;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    AreaAdapter provinceAdapter;
    private AreaDataSource dataSource;
    private String savedProvinceId;
    List provinces;
    /**
     * Read from the launch extra in loadProvinces; false when the extra is absent.
     */
    boolean showSelectedAddress;

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(R.string.product_detail_send_to);
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setLeftButtonVisible(true);
        titleBar.setOnLeftButtonClickListener(new ProvinceBackClickListener(this));
    }

    /**
     * The caller's requestCode comes back unchanged with the result, so the caller must check for
     * this same value.
     */
    public static void start(Activity activity, int requestCode,
            boolean showSelectedAddress) {

        Intent intent = new Intent(activity, SelectProvinceActivity.class);
        intent.putExtra("showSelectedAddress", showSelectedAddress);
        activity.startActivityForResult(intent, requestCode);

    }

    private void initExtras() {

    }

    private void loadProvinces() {

        // 从SharedPreference获取已选择的省
        SharedPreferences sharedPreferences = getSharedPreferences("address",
                Context.MODE_PRIVATE);
        // Defaults to "", which means no province is marked below.
        savedProvinceId = sharedPreferences.getString("provinceId", "");

        // 加载省列表
        dataSource = App.getInstance().getAreaDataSource();
        provinces = dataSource.getProvinces();

        // 标记已选择的省
        if (!TextUtils.isEmpty(savedProvinceId) && provinces != null) {
            for (Area province : (List<Area>) provinces) {
                if (savedProvinceId.equals(province.id)) {
                    province.selected = true;
                    break;
                }
            }
        }

        provinceAdapter = new AreaAdapter();
        provinceAdapter.setAreas(provinces);

        showSelectedAddress = getIntent().getBooleanExtra("showSelectedAddress",
                false);
        // The three saved names are joined with no separator, so "A", "B" and "C" become "ABC"
        // inside the selected_address string. Otherwise the header text is set to "".
        if (showSelectedAddress) {
            StringBuilder builder = new StringBuilder();
            String provinceName = sharedPreferences.getString("provinceName",
                    "");
            String cityName = sharedPreferences.getString("cityName", "");
            String areaName = sharedPreferences.getString("areaName", "");
            builder.append(provinceName).append(cityName).append(areaName);
            provinceAdapter.setSelectedAddress(getString(R.string.selected_address,
                    builder.toString()));
        } else
            provinceAdapter.setSelectedAddress("");

        layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The click listener is set before the adapter is attached to the list.
        provinceAdapter.setOnItemClickListener(itemListener);
        recyclerView.setAdapter(provinceAdapter);
        provinceAdapter.notifyDataSetChanged();

    }

    AreaItemListener itemListener = new ProvinceItemClickListener(this);

    /**
     * Puts the three areas as Serializable extras under "province", "city" and "area". Any caller
     * reading the result must use these keys.
     */
    public void setResultAndFinish(Area pa, Area ca, Area aa) {
        Intent data = new Intent();
        Bundle bundle = new Bundle();

        bundle.putSerializable("province", pa);
        bundle.putSerializable("city", ca);
        bundle.putSerializable("area", aa);
        data.putExtras(bundle);

        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // 返回栈中有Fragment时先弹出，否则关闭页面
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_province);

        ScreenUtils.initWindow(this);

        initViews();
        initExtras();

        loadProvinces();

    }

}
