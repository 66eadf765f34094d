/*
 * Shows the cities of the province passed in the arguments as a vertical list, and marks the city
 * whose code matches the session address. onCreateView inflates the layout and binds the title bar
 * and list, then onActivityCreated reads the arguments and fills the list, so the list view
 * already exists when it is filled. Tapping a city stacks a SelectAreaFragment on top with the
 * province, city and showSelectedAddress flag. Back in the title bar pops the back stack.
 */
package com.branoro.mall.base.ui.fragment;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.base.datasource.DistrictCache;
import com.branoro.mall.base.datasource.model.SortableItem;
import com.branoro.mall.base.ui.adapter.DistrictAdapter;
import com.branoro.mall.base.ui.common.BaseFragment;
import com.branoro.mall.base.ui.view.TitleBarView;
import com.branoro.mall.util2.ClickUtils;
import com.branoro.mall.util2.SessionManager;

import java.util.List;

public class SelectCityFragment extends BaseFragment {
    private static final String TAG = SelectCityFragment.class.getSimpleName();
    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private DistrictAdapter cityAdapter;
    private List<SortableItem> cities;
    private SortableItem province;
    private DistrictCache cityDataSource;
    private TitleBarView titleBar;
    private boolean showSelectedAddress;

    public SelectCityFragment() {
    }

    /**
     * Wires the title bar's back button to pop the activity's back stack, ignoring taps that
     * ClickUtils reports as double clicks.
     */
    private void bindViews(){
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        titleBar = (TitleBarView) rootView.findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(R.string.product_detail_send_to);
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setLeftButtonVisible(true);
        titleBar.setOnLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtils.isDoubleClick()) {
                    getActivity().getFragmentManager().popBackStack();
                }
            }
        });

        super.disableTouch(rootView);
    }

    /**
     * With no arguments, or no "province" entry, nothing is loaded: no adapter or layout manager
     * is set and the list stays empty.
     */
    private void loadCities(){
        Bundle args = getArguments();
        if (args != null) {
            province = (SortableItem)args.getSerializable("province");
            showSelectedAddress = args.getBoolean("showSelectedAddress", false);
        }
        if(province != null){
            String selectedCity = SessionManager.getInstance().getAddress().getCityId();

            cityDataSource = App.getInstance().getDataSource();
            cities = cityDataSource.listCities(province.name);
            // Only the first city whose code equals the session's address code is marked; nothing
            // is marked when that code is empty or the lookup returned null.
            if(!TextUtils.isEmpty(selectedCity) && cities != null){
                for(SortableItem item : cities){
                    if(selectedCity.equals(item.code)){
                        item.selected = true;
                        break;
                    }
                }
            }

            cityAdapter = new DistrictAdapter();
            cityAdapter.setDistricts(cities);
            // The adapter receives the province code as the selected address only when the caller
            // asked for it; otherwise it receives an empty string.
            if(showSelectedAddress) {
                String showAddresscode = province.code;
                cityAdapter.setSelectedAddress(showAddresscode);
            } else {
                cityAdapter.setSelectedAddress("");
            }

            layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);

            cityAdapter.setOnDistrictClickListener(cityClickListener);

            recyclerView.setAdapter(cityAdapter);
            cityAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so recyclerView is already bound when loadCities uses it.
        loadCities();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_select_province, container, false);
        bindViews();
        return rootView;
    }

    /**
     * Opens the area step for the tapped city and then moves the selection mark onto it.
     */
    DistrictAdapter.OnDistrictClickListener cityClickListener = new DistrictAdapter.OnDistrictClickListener() {
        @Override
        public void onDistrictSelected(SortableItem city) {
            //申明一个Fragment的事务对象
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

            //创建一个改变Fragment对象
           SelectAreaFragment fragment = new SelectAreaFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("province", province);
            bundle.putSerializable("city", city);
            bundle.putBoolean("showSelectedAddress",showSelectedAddress);
            fragment.setArguments(bundle);

            // The transaction uses add rather than replace, so this fragment stays under the new
            // one in bodyLayout, and the back stack entry lets Back return here.
            fragmentTransaction.add(R.id.bodyLayout, fragment);

            //不要忘记把事务提交
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

            // Sets each item's selected flag by comparing its name with the tapped city's name
            // using ==, then redraws the list.
            for(SortableItem item : cities){
                if(item.name == city.name){
                    item.selected = true;
                }
                else{
                    item.selected = false;
                }
            }
            cityAdapter.notifyDataSetChanged();
        }
    };
}
