/*
 * Lists the counties of the province and city passed in the arguments and marks the county
 * matching the session's area id. On a click it hands province, city and county to
 * SelectProvinceActivity. Arguments are read in onActivityCreated, after onCreateView has found
 * the recycler view. When either province or city is missing, no adapter or layout manager is set
 * and the list stays empty.
 */
package com.branoro.mall.base.ui.fragment;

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
import com.branoro.mall.base.ui.activity.SelectProvinceActivity;
import com.branoro.mall.base.ui.adapter.DistrictAdapter;
import com.branoro.mall.base.ui.common.BaseFragment;
import com.branoro.mall.base.ui.view.TitleBarView;
import com.branoro.mall.util2.ClickUtils;
import com.branoro.mall.util2.SessionManager;

import java.util.List;

public class SelectAreaFragment extends BaseFragment {
	private static final String TAG = SelectAreaFragment.class.getSimpleName();

	private View rootView;
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private DistrictAdapter adapter;
	private TitleBarView titleBar;

	private DistrictCache dataRepository;
	private SortableItem province;
	private SortableItem city;
	private List<SortableItem> areas;
	private boolean showSelectedAddress;

	DistrictAdapter.OnDistrictClickListener areaListener = new DistrictAdapter.OnDistrictClickListener() {
		// A county click ends the selection, passing the province and city from the arguments
		// together with the clicked item.
		@Override
		public void onDistrictSelected(SortableItem item) {
			((SelectProvinceActivity)getActivity()).finishWithAddress(province, city, item);
		}
	};

	private void initViews() {
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
		titleBar = (TitleBarView) rootView.findViewById(R.id.viewTitleBar);
		titleBar.setTitleText(R.string.product_detail_send_to);
		titleBar.setLeftButtonIcon(R.drawable.icon_back);
		titleBar.setLeftButtonVisible(true);
		titleBar.setOnLeftButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ClickUtils.isDoubleClick()) {
					// Back pops this fragment off the activity's fragment back stack; a fast
					// second tap is ignored.
					getActivity().getFragmentManager().popBackStack();
				}
			}
		});
		super.disableTouch(rootView);
	}

	private void loadArguments() {
		Bundle args = this.getArguments();
		if (args != null) {
			province = (SortableItem)args.getSerializable("province");
			city = (SortableItem)args.getSerializable("city");
			// A missing flag argument leaves it false; a missing province or city stays null.
			showSelectedAddress = args.getBoolean("showSelectedAddress", false);
		}
		if (province != null && city != null) {
			// The session token is compared with county codes to preselect the matching one; only
			// the first match is marked.
			String area = SessionManager.getInstance().getAddress().getAreaId();
			dataRepository = App.getInstance().getDataSource();
			// Counties are looked up by province and city names, not codes.
			areas = dataRepository.listCounties(province.name, city.name);
			// Marking is skipped when the session has no area id or no counties were found.
			if (!TextUtils.isEmpty(area) && areas != null) {
				for (SortableItem item : areas) {
					if (area.equals(item.code)) {
						item.selected = true;
						break;
					}
				}
			}
			adapter = new DistrictAdapter();

			adapter.setDistricts(areas);
			// The selected address is the province code followed directly by the city code, e.g.
			// "11" and "01" give "1101"; otherwise an empty string is set.
			if (showSelectedAddress) {
				adapter.setSelectedAddress(province.code+city.code);
			} else {
				adapter.setSelectedAddress("");
			}
			layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
			recyclerView.setLayoutManager(layoutManager);
			adapter.setOnDistrictClickListener(areaListener);
			recyclerView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_select_province, container, false);
		initViews();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadArguments();
	}
}
