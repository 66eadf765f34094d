/*
 * Lists the cities of one province so the user can pick one, with the city saved earlier in
 * preferences marked as selected. The province and a flag for showing the chosen address arrive as
 * fragment arguments. onCreateView inflates the shared province layout and sets up the title bar,
 * and onActivityCreated loads the cities into a vertical list. Taps go to a SelectCityItemListener
 * and the back button to a SelectCityBackListener, both holding this fragment.
 */
package com.branoro.mall.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.datasource.AreaDataSource;
import com.branoro.mall.datasource.model.Area;
import com.branoro.mall.ui.adapter.AreaAdapter;
import com.branoro.mall.ui.adapter.AreaItemListener;
import com.branoro.mall.ui.common.BaseFragment;
import com.branoro.mall.ui.view.TitleBarView;

import java.util.List;

public class SelectCityFragment extends BaseFragment {

    private static final String TAG = SelectCityFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private TitleBarView titleBar;

    private View rootView;
    private LinearLayoutManager layoutManager;
    /**
     * These fields are package-private so the item listener built in the constructor can use the
     * adapter, the list and the flag.
     */
    AreaAdapter areaAdapter;
    Area province;
    List areas;
    private AreaDataSource dataSource;
    boolean showSelectedAddress;
    AreaItemListener itemListener;

    public SelectCityFragment() {
        super();
        itemListener = new SelectCityItemListener(this);
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        titleBar = (TitleBarView) rootView.findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(R.string.product_detail_send_to);
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setLeftButtonVisible(true);

        titleBar.setOnLeftButtonClickListener(new SelectCityBackListener(this));

        super.attachTouchListener(rootView);
    }

    private void loadCities() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            province = (Area)arguments.getSerializable("province");
            // A missing flag reads as false, which leaves the header empty.
            showSelectedAddress = arguments.getBoolean("showSelectedAddress", false);
        }
        // Only the province is needed here; without it the method returns before any adapter is
        // set.
        if (province == null) {
            return;
        }
        // The saved "cityId" in the "address" preferences file marks the earlier choice; the empty
        // default means none was made.
        final String selectedId = getActivity().getSharedPreferences
                ("address", Context.MODE_PRIVATE).getString
                ("cityId", "");

        dataSource = App.getInstance().getAreaDataSource();
        areas = dataSource.getCities(province.id);
        // The loop stops at the first city whose id equals the saved one, so at most one entry is
        // flagged. A null list is skipped.
        if (! TextUtils.isEmpty(selectedId) && areas != null) {
            for (Object o : areas) {
                Area area = (Area)o;
                if (selectedId.equals(area.id)) {
                    area.selected = true;
                    break;
                }
            }
        }

        areaAdapter = new AreaAdapter();
        areaAdapter.setAreas(areas);
        // The header shows only the province name, because a city has not been chosen yet at this
        // step.
        if (showSelectedAddress) {
            areaAdapter.setSelectedAddress(province.name);
        } else {
            areaAdapter.setSelectedAddress("");
        }

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        areaAdapter.setItemListener(itemListener);

        recyclerView.setAdapter(areaAdapter);
        // The adapter is refreshed after the layout manager, listener and adapter are all set.
        areaAdapter.refresh();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadCities();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_select_province, container, false);
        initViews();
        return rootView;
    }
}
