/*
 * First step of an address picker. It lists provinces from the app's district data source and
 * pre-marks the province saved in the session. It can also show the current full address as a
 * header line. Tapping a province marks it and pushes a SelectCityFragment over the list onto the
 * back stack. finishWithAddress returns the chosen province, city and area with RESULT_OK to
 * whoever called a start method. Back presses pop those fragments before closing the activity.
 */
package com.branoro.mall.base.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.base.datasource.DistrictCache;
import com.branoro.mall.base.datasource.model.SortableItem;
import com.branoro.mall.base.ui.adapter.DistrictAdapter;
import com.branoro.mall.base.ui.common.BaseActivity;
import com.branoro.mall.base.ui.fragment.SelectCityFragment;
import com.branoro.mall.base.ui.view.TitleBarView;
import com.branoro.mall.util2.ClickUtils;
import com.branoro.mall.util2.ScreenUtils;
import com.branoro.mall.util2.SessionManager;

import java.util.List;

public class SelectProvinceActivity extends BaseActivity {

    private static final String TAG = SelectProvinceActivity.class.getSimpleName();

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private DistrictAdapter provinceAdapter;
    private List<SortableItem> provinces;
    private DistrictCache addressSource;

    /**
     * Province id from the session address; used only to pre-mark the matching list entry.
     */
    private String selectedProvinceCode;

    /**
     * Read from the launch intent in loadAddressData, then forwarded to each SelectCityFragment.
     */
    private boolean showSelectedAddress;

    private TitleBarView titleBarView;

    /**
     * Must run before loadAddressData, which attaches a layout manager and adapter to
     * recyclerView.
     */
    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        titleBarView = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBarView.setTitleText(R.string.product_detail_send_to);

        titleBarView.setLeftButtonIcon(R.drawable.icon_back);
        titleBarView.setLeftButtonVisible(true);
        titleBarView.setOnLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtils.isDoubleClick()) {
                    finish();
                }
            }
        });
    }

    /**
     * Launches for a result delivered to the activity's onActivityResult under requestCode.
     */
    public static void start(Activity activity, int requestCode, boolean showSelectedAddress) {
        Intent intent = new Intent(activity, SelectProvinceActivity.class);
        intent.putExtra("showSelectedAddress", showSelectedAddress);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Fragment variant; because the fragment starts the activity, the result is delivered to the
     * fragment's onActivityResult.
     */
    public static void start(Fragment fragment, int requestCode, boolean showSelectedAddress) {
        Intent intent = new Intent(fragment.getActivity(), SelectProvinceActivity.class);
        intent.putExtra("showSelectedAddress", showSelectedAddress);
        fragment.startActivityForResult(intent, requestCode);
    }

    private void initData() {}

    /**
     * A province counts as preselected when its code equals the session's province id. The first
     * match wins, and an empty id or null list skips the search.
     */
    private void loadAddressData() {
        selectedProvinceCode = SessionManager.getInstance().getAddress().getProvinceId();
        addressSource = App.getInstance().getDataSource();
        provinces = addressSource.listProvinces();
        if (!TextUtils.isEmpty(selectedProvinceCode) && provinces != null) {
            for (SortableItem findDistrict : provinces) {
                if (selectedProvinceCode.equals(findDistrict.code)) {
                    findDistrict.selected  = true;
                    break;
                }
            }
        }
        provinceAdapter = new DistrictAdapter();
        provinceAdapter.setDistricts(provinces);

        // Defaults to false when the caller passed no extra.
        showSelectedAddress = getIntent().getBooleanExtra("showSelectedAddress", false);
        // When true, the header is the selected_address string filled with the session's full
        // address; otherwise the header text is empty.
        if (showSelectedAddress) {
            String selectedAddress = SessionManager.getInstance().getAddress().getFullAddress(null);
            provinceAdapter.setSelectedAddress(getString(R.string.selected_address, selectedAddress));
        } else {
            provinceAdapter.setSelectedAddress("");
        }

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The click listener is attached before the adapter is set on the list.
        provinceAdapter.setOnDistrictClickListener(provinceClickListener);
        recyclerView.setAdapter(provinceAdapter);
        provinceAdapter.notifyDataSetChanged();
    }

    /**
     * Created as the activity is constructed, so it already exists when loadAddressData hands it
     * to the adapter.
     */
    DistrictAdapter.OnDistrictClickListener provinceClickListener = new DistrictAdapter.OnDistrictClickListener() {
        @Override
        public void onDistrictSelected(SortableItem province) {
            
            // Adds the city step over bodyLayout instead of replacing, so the province list stays
            // underneath. The back-stack entry lets a back press return to that list.
            FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
            SelectCityFragment selectCityFragment = new SelectCityFragment();
            Bundle args = new Bundle();
            args.putSerializable("province", province);
            // The city step receives the same header flag this screen was started with.
            args.putBoolean("showSelectedAddress", showSelectedAddress);
            selectCityFragment.setArguments(args);
            fragTransaction.add(R.id.bodyLayout, selectCityFragment);
            fragTransaction.addToBackStack(SelectCityFragment.class.getSimpleName());
            fragTransaction.commit();
            
            // Re-marks the list so that only entries whose name matches the tapped province stay
            // selected; the rest are cleared before the adapter redraws.
            for (SortableItem item : provinces) {
                if (item.name == province.name) {
                    item.selected = true;
                }
                else {
                    item.selected = false;
                }
            }
                        
            provinceAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Returns the three picked levels under the keys "province", "city" and "area" with RESULT_OK,
     * then closes.
     */
    public void finishWithAddress(SortableItem province, SortableItem city, SortableItem area) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("province", province);
        bundle.putSerializable("city", city);
        bundle.putSerializable("area", area);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0)
            getFragmentManager().popBackStack();
        else
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_province);
        
        ScreenUtils.setTranslucentStatus(this);
        
        initViews();
        initData();
        loadAddressData();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
    }
}
