/*
 * Shows a paged order list for one status, with pull-to-refresh and load-more on scroll.
 * loadOrders fills it synchronously with fixed ids 1 to 7 per page, or shows the empty layout for
 * statuses 3 and 4. setOrderStatus can be called before the views exist. In that case it sets
 * pendingLoad, and setupRecycler replays the call once the adapter is ready.
 */
package com.branoro.mall.base.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.model.Id;
import com.branoro.mall.base.ui.activity.MyOrderActivity;
import com.branoro.mall.base.ui.adapter.OrderAdapter;
import com.branoro.mall.base.ui.common.BaseFragment;
import com.branoro.mall.util2.Logger;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class OrderListFragment extends BaseFragment {
	private static final String TAG = OrderListFragment.class.getSimpleName();

	private View rootView;
	private RecyclerView recyclerView;

	private int orderStatus;
	private PtrFrameLayout refreshLayout;
	private LinearLayoutManager layoutManager;
	private OrderAdapter adapter;
	private View emptyLayout;

	private boolean loading = false;
	/**
	 * Page 1 clears the list before filling; pages 2 and 3 append, giving 7, 14 and then 21
	 * entries.
	 */
	private int page = 1;
	private List<Id> orders;
	/**
	 * Set by downward scrolling and cleared by upward scrolling; load-more fires only when the
	 * last movement was downward.
	 */
	private boolean scrolledDown = false;
	/**
	 * True when setOrderStatus arrived before setupRecycler created the adapter.
	 */
	private boolean pendingLoad = false;

	private OrderAdapter.OnOrderClickListener itemClickListener = new OrderAdapter.OnOrderClickListener() {
		@Override
		public void onOrderClick(Id item) {
			Logger.debug(TAG, "选中行:id="+item.value);
		}
	};

	private PtrHandler ptrHandler = new PtrHandler() {
		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
			return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
		}

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			// A pull resets to page 1, so the list is cleared and refilled.
			page = 1;
			loadOrders();
		}
	};

	private void initViews() {
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
		emptyLayout = rootView.findViewById(R.id.noOrderLayout);
		refreshLayout = (PtrFrameLayout) rootView.findViewById(R.id.viewRefreshLayout);
		refreshLayout.setPullToRefresh(false);
		refreshLayout.setPtrHandler(ptrHandler);
		super.disableTouch(rootView);
	}

	private void setupRecycler() {
		adapter = new OrderAdapter();
		orders = new ArrayList<Id>();
		adapter.setOrders(orders);

		layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(scrollListener);

		Logger.info(TAG, "初始化数据完成");
		// Replays a status that was set before the views existed, now that orders and adapter
		// exist.
		if (pendingLoad) {
			this.setOrderStatus(orderStatus);
		}
	}

	private void bindListeners() {
		rootView.findViewById(R.id.noOrderBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((MyOrderActivity)getActivity()).finishWithResult();
			}
		});
		adapter.setOnOrderClickListener(itemClickListener);
	}

	private void loadOrders() {
		loading = true;
		if (page == 1) {
			orders.clear();
		}
		// For statuses 3 and 4 the refresh layout is hidden and the empty layout shown, and
		// nothing is added.
		if (this.orderStatus == 3
				|| this.orderStatus == 4) {
			refreshLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			refreshLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);

			orders.add(new Id(1L));
			orders.add(new Id(2L));
			orders.add(new Id(3L));
			orders.add(new Id(4L));
			orders.add(new Id(5L));
			orders.add(new Id(6L));
			orders.add(new Id(7L));
		}

		adapter.notifyDataSetChanged();
		dismissLoading();
		// loading is set and cleared within this one call.
		loading = false;
		refreshLayout.refreshComplete();
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
		// Before onActivityCreated the adapter is null, so the status is only stored; afterwards
		// the loading indicator is shown and page 1 loads at once.
		if (adapter == null) {
			pendingLoad = true;
		} else {
			this.showLoading("", true);
			Logger.info(TAG, "加载数据");
			pendingLoad = false;
			page = 1;
			this.loadOrders();
		}
	}

	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView view, int state) {
			// Load-more needs the list idle after a downward scroll with its last item visible.
			// While page is below 3 the next page loads; once page reaches 3 the adapter gets
			// setLoadingState(false, true) instead.
			if (scrolledDown && state == RecyclerView.SCROLL_STATE_IDLE) {
				int lastItem = layoutManager.findLastVisibleItemPosition();
				int totalItems = layoutManager.getItemCount();
				if (lastItem == totalItems - 1) {
					if (!loading && page < 3) {
						page += 1;
						adapter.setLoadingState(true, false);
						view.scrollToPosition(totalItems);
						loadOrders();
					} else {
						adapter.setLoadingState(false, true);
						view.scrollToPosition(totalItems);
					}
				}
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			if (dy > 0) {
				scrolledDown = true;
			} else if (dy < 0) {
				scrolledDown = false;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_order_list, container, false);
		initViews();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupRecycler();
		bindListeners();
	}
}
