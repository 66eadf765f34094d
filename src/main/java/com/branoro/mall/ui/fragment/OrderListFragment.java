/*
 * Order list screen: a pull-to-refresh frame wraps a RecyclerView backed by the fragment's orders
 * list, with an empty-state layout that replaces it. Views are found in onCreateView, and the
 * adapter, list and listeners are built in onActivityCreated. loadByStatus drives loading; if it
 * runs before the adapter exists it only records the status, and initRecyclerView replays it.
 * Refresh, scroll, empty-state button and order action handlers are separate classes constructed
 * with this fragment.
 */
package com.branoro.mall.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.mall.R;
import com.branoro.mall.datasource.model.OrderItem;
import com.branoro.mall.ui.adapter.OrderActionListener;
import com.branoro.mall.ui.common.BaseFragment;
import com.branoro.mall.util.AppLogger;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单列表界面的Fragment
 */
public class OrderListFragment extends BaseFragment {
	static final String TAG = OrderListFragment.class.getSimpleName();

	private View rootView;
	private RecyclerView recyclerView;
	private View noOrderLayout;
	private PtrFrameLayout refreshLayout;
	LinearLayoutManager layoutManager;
	com.branoro.mall.ui.adapter.OrderListAdapter adapter;
	private List orders;
	private int orderStatus;

	boolean isLoading = false;

	/** adapter 尚未创建时，记录待加载，初始化完成后再加载 */
	private boolean pendingLoad = false;
	private OrderActionListener adapterCallback = new OrderActionHandler(this);
	/**
	 * Page 1 makes loadOrders clear the list before adding; any other page appends to what is
	 * already there.
	 */
	int page = 1;
	boolean isRefreshing = false;

	/**
	 * 刷新试图
	 */
	private PtrHandler ptrHandler = new OrderRefreshHandler(this);

	private android.support.v7.widget.RecyclerView.OnScrollListener scrollListener = new OrderScrollListener(this);

	private void initViews() {
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
		noOrderLayout = rootView.findViewById(R.id.noOrderLayout);

		refreshLayout = (PtrFrameLayout) rootView.findViewById(R.id.viewRefreshLayout);
		// With false the library starts a refresh when the pull is released past its threshold,
		// not while still pulling.
		refreshLayout.setPullToRefresh(false);
		refreshLayout.setPtrHandler(ptrHandler);

		attachTouchListener(rootView);
	}

	private void initRecyclerView() {
		adapter = new com.branoro.mall.ui.adapter.OrderListAdapter();
		// orders must exist before loadOrders runs, since it is cleared and filled there.
		orders = new ArrayList();
		adapter.setOrders(orders);

		layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(scrollListener);

		AppLogger.info(TAG, "初始化数据完成");

		// 初始化前已设置过状态，重新调度加载数据
		if (pendingLoad) {
			// orderStatus already holds the value saved by the earlier loadByStatus call.
			loadByStatus(orderStatus);
		}
	}

	private void setListeners() {

		rootView.findViewById(R.id.noOrderBtn).setOnClickListener(new SectionClickHandler(OrderListFragment.this));
		adapter.setOrderActionListener(adapterCallback);
	}

	/**
	 * Fills the list synchronously. For status 3 or 4 the list area is hidden, the empty-state
	 * layout is shown and no rows are added. For any other status seven OrderItems with ids 1 to 7
	 * are appended. Example: page 1 with status 0 leaves exactly seven rows, and page 2 appends
	 * seven more.
	 */
	final void loadOrders() {
		isLoading = true;

		if (page == 1) {
			orders.clear();
		}

		if (orderStatus == 3 || orderStatus == 4) {
			refreshLayout.setVisibility(View.GONE);
			noOrderLayout.setVisibility(View.VISIBLE);
		} else {
			refreshLayout.setVisibility(View.VISIBLE);
			noOrderLayout.setVisibility(View.GONE);
			orders.add(new OrderItem(1L));
			orders.add(new OrderItem(2L));
			orders.add(new OrderItem(3L));
			orders.add(new OrderItem(4L));
			orders.add(new OrderItem(5L));
			orders.add(new OrderItem(6L));
			orders.add(new OrderItem(7L));
		}

		adapter.notifyDataSetChanged();
		// Whichever branch ran, the loading dialog is hidden and isLoading cleared here, so
		// callers need not undo them.
		hideLoadingDialog();
		isLoading = false;
		refreshLayout.refreshComplete();
	}

	/**
	 * The status is stored first in both branches, so a deferred load uses the latest value;
	 * repeated calls before initialization just overwrite it.
	 */
	public void loadByStatus(int status) {
		orderStatus = status;
		if (adapter == null) {
			// adapter 尚未初始化，初始化完成后再加载数据
			pendingLoad = true;
		} else {
			// The dialog opened here is closed again at the end of loadOrders.
			showLoadingDialog("", true);
			AppLogger.info(TAG, "加载数据");
			pendingLoad = false;
			loadOrders();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initRecyclerView must precede setListeners, which calls a method on the adapter created
		// there.
		initRecyclerView();
		setListeners();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_order_list, container, false);
		initViews();

		return rootView;
	}
}
