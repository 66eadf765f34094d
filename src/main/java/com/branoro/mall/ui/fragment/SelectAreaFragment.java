/*
 * Lists the areas under one province and city so the user can pick one, and marks the area saved
 * earlier in preferences. Province, city and a flag for showing the chosen address come from the
 * fragment arguments. onCreateView inflates the layout and sets up the title bar, and
 * onActivityCreated builds the list. Taps go to a SelectAreaItemListener and the back button to a
 * SelectAreaBackListener, both holding this fragment.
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

public class SelectAreaFragment extends BaseFragment {

    private static final String TAG = SelectAreaFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private TitleBarView titleBar;

    private View rootView;
    private LinearLayoutManager layoutManager;
    private AreaAdapter areaAdapter;
    /**
     * Package-private so the item listener, which gets this fragment, can read the province and
     * city that were chosen.
     */
    Area province;
    Area city;
    private List areas;
    private AreaDataSource dataSource;
    private boolean showSelectedAddress;
    /**
     * Created in the constructor and handed to the adapter in loadAreas.
     */
    AreaItemListener itemListener;

    public SelectAreaFragment() {
        super();
        itemListener = new SelectAreaItemListener(this);
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        titleBar = (TitleBarView) rootView.findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(R.string.product_detail_send_to);
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setLeftButtonVisible(true);

        titleBar.setOnLeftButtonClickListener(new SelectAreaBackListener(this));

        super.attachTouchListener(rootView);
    }

    private void loadAreas() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            province = (Area)arguments.getSerializable("province");
            city = (Area)arguments.getSerializable("city");
            // The flag defaults to false, so the header stays empty unless the caller asks for it.
            showSelectedAddress = arguments.getBoolean("showSelectedAddress", false);
        }
        // Without both a province and a city nothing loads and no adapter is set, so the list
        // stays empty.
        if (province == null || city == null) {
            return;
        }
        // The "areaId" entry in the "address" preferences file holds the area picked before; the
        // empty default means none was picked.
        final String selectedId = getActivity().getSharedPreferences
                ("address", Context.MODE_PRIVATE).getString
                ("areaId", "");

        dataSource = App.getInstance().getAreaDataSource();
        areas = dataSource.getAreas(province.id, city.id);
        // Only the first area whose id matches is flagged. A null list skips the loop and is still
        // passed to the adapter as is.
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
        if (showSelectedAddress) {
            // The header joins the province and city names with no separator, so names "X" and "Y"
            // give "XY"; when the flag is off it is an empty string.
            areaAdapter.setSelectedAddress(province.name + city.name);
        } else {
            areaAdapter.setSelectedAddress("");
        }
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);

        areaAdapter.setItemListener(itemListener);
        recyclerView.setAdapter(areaAdapter);
        // refresh runs only after the adapter is attached, so the first draw uses the areas and
        // header set above.
        areaAdapter.refresh();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadAreas();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept in a field because initViews and attachTouchListener both read it.
        rootView = inflater.inflate(R.layout.activity_select_province, container, false);
        initViews();
        return rootView;
    }
}
