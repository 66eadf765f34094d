/*
 * Builds the home page list from several requests that all report to one shared
 * DataSourceListener, which branches on the request's runtime type. A successful index config load
 * rebuilds the product entries from its recommends. It then aborts and recreates the recommend and
 * pool requests and starts both with the same load type, so their results follow a fresh index
 * load. Notice, recommend and pool results all go into the one HomePageAdapter. The adapter calls
 * back through the static clickListener, whose collect action may go through login and resume in
 * onActivityResult. initViews must run before initDataSources, because the listener uses adapter,
 * refreshLayout and errorView.
 */
package com.branoro.mall.base.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.IndexConfigRequest;
import com.branoro.mall.base.datasource.NoticeRequest;
import com.branoro.mall.base.datasource.PoolGoodsRequest;
import com.branoro.mall.base.datasource.RecommendGoodsRequest;
import com.branoro.mall.base.datasource.ServerTimeRequest;
import com.branoro.mall.base.datasource.model.Address;
import com.branoro.mall.base.datasource.model.Coupon;
import com.branoro.mall.base.datasource.model.GoodsItem;
import com.branoro.mall.base.datasource.model.Product;
import com.branoro.mall.base.datasource.model.ProductView;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.tracking.StatisticManager;
import com.branoro.mall.base.ui.activity.MainActivity;
import com.branoro.mall.base.ui.adapter.HomePageAdapter;
import com.branoro.mall.base.ui.common.BaseFragment;
import com.branoro.mall.base.ui.view.LoadErrorView;
import com.branoro.mall.base.ui.view.TitleBarView;
import com.branoro.mall.product.detail.ItemCollectRequest;
import com.branoro.mall.product.ui.activity.ProductDetailsActivity;
import com.branoro.mall.product.ui.activity.SearchActivity;
import com.branoro.mall.user.UserManager;
import com.branoro.mall.user.ui.activity.LoginActivity;
import com.branoro.mall.util2.AppUtils;
import com.branoro.mall.util2.ClickUtils;
import com.branoro.mall.util2.ToastUtils;
import com.branoro.mall.util2.UrlRouter;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class HomePageFragment extends BaseFragment {
	/**
	 * Static, so one callback is shared by every instance; it is assigned in initDataSources and
	 * set to null in onDestroy.
	 */
	public static HomePageCallback clickListener;
	private static final String TAG = HomePageFragment.class.getSimpleName();
	/**
	 * Static flag checked before a pull-to-refresh may start; any touch on the list sets it back
	 * to false.
	 */
	public static boolean pullBlocked = false;
	private View rootView;
	private HomePageAdapter adapter;
	private PtrFrameLayout refreshLayout;
	private LoadErrorView errorView;
	private Coupon bannerData;
	private ServerTimeRequest timeSource;
	private NoticeRequest bannerSource;
	private IndexConfigRequest homeSource;
	private RecommendGoodsRequest poolSource;
	private PoolGoodsRequest productListSource;
	/**
	 * Product whose collect action was requested, kept so the action can be replayed when login
	 * returns with request code 1.
	 */
	private ProductView selectedItem;
	private MainActivity.TabListener mainCallback;
	private final int defaultTab = 1;

	private List<ProductView> products = new ArrayList<ProductView>();
	private List<Product> listItems = new ArrayList<Product>();
	private DataSourceListener taskListener = new DataSourceListener() {
		@Override
		public void onDataChanged(BaseDataSource source, @NonNull BaseDataSource.LoadType loadType) {
			if (source instanceof NoticeRequest) {
				if (!source.hasError()) {
					bannerData = ((NoticeRequest) source).getNotice();
					// setData receives the current notice, products, affixes and categories
					// together, so whichever request finishes last leaves a complete set in the
					// adapter.
					adapter.setData(bannerData, products, homeSource.getAffixes(), homeSource.getCategories());
					adapter.notifyDataSetChanged();
				}
			} else if (source instanceof IndexConfigRequest) {
				if (!source.hasError()) {
					// With no recommends the method returns here, leaving the previous products,
					// the error view and the follow-up requests untouched, and skipping the
					// refreshComplete call at the end.
					if (homeSource.getRecommends().size() == 0) return;
					errorView.hide();
					products.clear();
					// Each recommend is mapped field by field: fiid to id, templateType to weight,
					// picUrl to category, desc to name, evaluationId to serverTime; rank 0 marks
					// entries built from the index config.
					for (Address setting : homeSource.getRecommends()) {
						ProductView item = new ProductView();
						item.id = setting.fiid;
						item.rank = 0;
						item.weight = setting.templateType;
						item.category = setting.picUrl;
						item.name = setting.desc;
						item.serverTime = setting.evaluationId;
						products.add(item);
					}
					adapter.setData(bannerData, products, homeSource.getAffixes(), homeSource.getCategories());
					adapter.notifyDataSetChanged();
					// The previous recommend and pool requests are aborted and replaced by new
					// ones, and the pool request gets the pool id from this index load before it
					// starts.
					if (poolSource != null) poolSource.abort();
					if (productListSource != null) productListSource.abort();
					poolSource = new RecommendGoodsRequest(getActivity(), taskListener);
					productListSource = new PoolGoodsRequest(getActivity(), 20, taskListener);
					productListSource.setPoolId(homeSource.getPoolId());
					poolSource.load(loadType);
					productListSource.load(loadType);
				}
			} else if (source instanceof PoolGoodsRequest) {
				if (!source.hasError()) {
					listItems.clear();
					listItems.addAll(productListSource.getSkus());
					adapter.setPoolProducts(listItems);
					adapter.notifyDataSetChanged();
				}
			} else if (source instanceof RecommendGoodsRequest) {
				if (!source.hasError()) {
					// Recommend results replace the index-built entries rather than adding to
					// them; rank is set to 1 before copyFrom fills the rest from the GoodsItem.
					products.clear();
					for (GoodsItem item : poolSource.getGoods()) {
						ProductView view = new ProductView();
						view.rank = 1;
						view.copyFrom(item);
						products.add(view);
					}
					adapter.setData(bannerData, products, homeSource.getAffixes(), homeSource.getCategories());
					adapter.notifyDataSetChanged();
				}
			} else if (source instanceof ItemCollectRequest) {
				if (!source.hasError()) {
					ProductView item = ((ItemCollectRequest) source).getCallback();
					// isHot is used as the collected flag and toggled, with stockCount as the
					// count; removal never takes it below zero, so 0 stays 0 while 3 becomes 2.
					if (item.isHot) {
						item.isHot = false;
						if (item.stockCount > 0) item.stockCount--;
						ToastUtils.showCustomToast(getActivity(), getString(R.string.cancel_collect_success));
					} else {
						item.isHot = true;
						item.stockCount++;
						ToastUtils.showCustomToast(getActivity(), getString(R.string.add_collect_success));
					}
				} else {
					ToastUtils.showToast(getActivity(), source.getLoadKey());
				}
				adapter.notifyDataSetChanged();
			} else if (source instanceof ServerTimeRequest) {
				// The stored offset is server time minus local time, e.g. server 1,000,500 ms
				// against local 1,000,000 ms gives +500 ms.
				if(!source.hasError()) AppUtils.setServerTimeOffset(timeSource.getServerTime() - System.currentTimeMillis());
			}
			refreshLayout.refreshComplete();
		}

		@Override
		public void onError(BaseDataSource source, @NonNull BaseDataSource.LoadType loadType, int errorCode) {
			refreshLayout.refreshComplete();
			if (source instanceof ServerTimeRequest) {

			} else {
				if (source instanceof NoticeRequest) {
					// 公告获取失败，不提示错误信息
				} else {
					ToastUtils.showCustomToastRes(getActivity(), errorCode);
					if (errorCode == -101) {
						if (!homeSource.hasData()) {
							if (source instanceof IndexConfigRequest) {
								errorView.showError(retryListener);
							}
						}
					}
				}
			}
		}
	};
	private LoadErrorView.OnReloadListener retryListener = new LoadErrorView.OnReloadListener() {
		@Override
		public void onReload() {
			bannerSource.load(BaseDataSource.LoadType.LocalAndNetwork);
			homeSource.load(BaseDataSource.LoadType.LocalAndNetwork);
			timeSource.load(BaseDataSource.LoadType.Network);
		}
	};

	private PtrHandler ptrHandler = new PtrHandler() {
		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
			// A refresh starts only when the static flag is not set and PtrDefaultHandler finds
			// the content can be pulled down.
			return !pullBlocked && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
		}

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			bannerSource.load(BaseDataSource.LoadType.Network);
			homeSource.load(BaseDataSource.LoadType.Network);
			timeSource.load(BaseDataSource.LoadType.Network);
			if (mainCallback != null) mainCallback.onCartRefresh();
		}
	};

	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (!ClickUtils.isDoubleClick()) {
				SearchActivity.startCategory(getActivity(), 0);
			}
		}
	};

	/**
	 * Reloads only index config and notice; the index success path then restarts recommend and
	 * pool loads with the same load type. Each call is skipped until initDataSources has run.
	 */
	public void refreshData(BaseDataSource.LoadType loadType) {
		if (homeSource != null) homeSource.load(loadType);
		if (bannerSource != null) bannerSource.load(loadType);
	}

	public void setMainCallback(MainActivity.TabListener callback) {
		mainCallback = callback;
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		TitleBarView titleBar = (TitleBarView) rootView.findViewById(R.id.viewTitleBar);
		titleBar.setLeftButtonVisible(false);
		titleBar.setRightButtonVisible(true);
		titleBar.setTitleText("");
		titleBar.setRightButtonIcon(R.drawable.drawable_button_search);
		titleBar.setOnRightButtonClickListener(searchClickListener);

		refreshLayout = (PtrFrameLayout) rootView.findViewById(R.id.viewRefreshLayout);
		refreshLayout.setPullToRefresh(false);
		refreshLayout.setPtrHandler(ptrHandler);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		adapter = new HomePageAdapter();
		errorView = (LoadErrorView) rootView.findViewById(R.id.loadErrorView);
		RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.viewHomepage);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		recyclerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the list clears pullBlocked; returning false lets the list handle
				// the event as usual.
				pullBlocked = false;
				return false;
			}
		});
	}

	// 数据源
	private void initDataSources() {
		Activity activity = getActivity();
		bannerSource = new NoticeRequest(activity, taskListener);
		poolSource = new RecommendGoodsRequest(activity, taskListener);
		productListSource = new PoolGoodsRequest(activity, 20, taskListener);
		homeSource = new IndexConfigRequest(activity, taskListener);
		timeSource = new ServerTimeRequest(activity, taskListener);
		// Only server time is loaded here; index config and notice wait for refreshData, a pull or
		// a retry.
		timeSource.load(BaseDataSource.LoadType.Network);
		// 绑定监听器
		clickListener = new HomePageCallback() {
			@Override
			public void onCategoryClick(int categoryId) {
				if (mainCallback != null) mainCallback.onCategorySelected(categoryId);
				StatisticManager.logEventWithLong(HomePageFragment.class, "HOMEPAGE_CATEGORY", categoryId);
			}

			@Override
			public void onBannerClick(Coupon banner) {
				// The banner's title field is opened as the link; an empty title or a null banner
				// does nothing.
				if (banner != null && !TextUtils.isEmpty(banner.title)) {
					UrlRouter.openLink((Object) getActivity(), banner.title);
				}
			}

			@Override
			public void onProductCollect(ProductView item) {
				// Action 2 is sent when the item is already collected and 1 otherwise; when logged
				// out, login opens with request code 1 and the request is sent from
				// onActivityResult instead.
				selectedItem = item;
				if (UserManager.isLoggedIn()) {
					ItemCollectRequest request = new ItemCollectRequest(getActivity(), taskListener);
					int actionId = (item.isHot ? 2 : 1);
					request.setParamsWithCallback(item.id, actionId, item);
					request.load(BaseDataSource.LoadType.Network);
				} else {
					LoginActivity.startFromFragment(HomePageFragment.this, 1, "");
				}
			}

			@Override
			public void onLinkClick(String url) {
				if (!TextUtils.isEmpty(url)) UrlRouter.openLink((Object) getActivity(), url);
			}

			@Override
			public void onTimedBannerClick(String id, long currentServerTime) {
				// The id argument is opened as a link, and the server time passed in is logged as
				// the event value.
				UrlRouter.openLink((Object) getActivity(), id);
				StatisticManager.logEventWithLong(HomePageFragment.class, "HOMEPAGE_BANNER", currentServerTime);
			}

			@Override
			public void onPoolProductClick(String productId, boolean isGroupBuy) {
				// Pool products and templates both open the detail screen with a show type derived
				// from isGroupBuy; only templates pass autoRefund through.
				ProductDetailsActivity.ShowType showType = ProductDetailsActivity.getShowType(isGroupBuy, false);
				ProductDetailsActivity.start(getActivity(), productId, showType, false);
				StatisticManager.logEventWithString(HomePageFragment.class, "HOMEPAGE_POOL_GOODS", productId);
			}

			@Override
			public void onTemplateClick(String templateId, boolean isGroupBuy, boolean autoRefund) {
				ProductDetailsActivity.ShowType showType = ProductDetailsActivity.getShowType(isGroupBuy, false);
				ProductDetailsActivity.start(getActivity(), templateId, showType, autoRefund);
				StatisticManager.logEventWithString(HomePageFragment.class, "HOMEPAGE_TEMPLATE", templateId);
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_home_page, container, false);
		initViews();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initDataSources();
	}

	/**
	 * 点击登录页面返回,检查登录状态
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1: {
				// Only a successful login result replays the stored collect action and asks the
				// main activity to reload; any other result leaves selectedItem in place.
				if (resultCode == Activity.RESULT_OK) {
					if (selectedItem != null) {
						ItemCollectRequest request = new ItemCollectRequest(getActivity(), taskListener);
						int actionId = (selectedItem.isHot ? 2 : 1);
						request.setParamsWithCallback(selectedItem.id, actionId, selectedItem);
						request.load(BaseDataSource.LoadType.Network);
					}
					if (mainCallback != null) mainCallback.onDataReload();
				} // if not logged in, ignore
				break;
			}
			default: {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	// 清除引用
	@Override
	public void onDestroy() {
		super.onDestroy();
		clickListener = null;
		selectedItem = null;
	}

	/**
	 * 返回首页时,检查登陆状态，刷新收藏按钮
	 */
	@Override
	public void onResume() {
		super.onResume();
		// When logged out, every collected flag is cleared locally so collect buttons show as
		// unset; stockCount is left as it was.
		if (!UserManager.isLoggedIn()) {
			for (ProductView item : products) {
				item.isHot = false;
			}
			if (adapter != null) adapter.notifyDataSetChanged();
		}
	}

	public interface HomePageCallback {
		void onCategoryClick(int categoryId);
		void onBannerClick(Coupon banner);
		void onProductCollect(ProductView item);
		void onLinkClick(String url);
		void onPoolProductClick(String productId, boolean isGroupBuy);
		void onTemplateClick(String templateId, boolean isGroupBuy, boolean autoRefund);
		void onTimedBannerClick(String id, long currentServerTime);
	}
}
