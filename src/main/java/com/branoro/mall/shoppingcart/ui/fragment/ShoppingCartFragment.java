/*
 * Runs the shopping cart screen: it loads the cart summary from the server, flattens shop groups,
 * promotion groups and invalid skus into one typed list for CartAdapter, and keeps the bottom bar
 * (total price, settle/delete button, select-all box, address) in step with that summary. Every
 * request built here reports to the single requestListener. A CartRequest summary goes to
 * onCartLoaded, which rebuilds listItems and rebinds the adapter 200 ms later through
 * refreshListRunnable, while an error shows a toast or dialog and rebinds the old list. Most cart
 * actions from the adapter, the dialogs and the buttons pass checkLogin and then send a request,
 * and the screen is rebuilt from the server's answer rather than edited in place. Shared flags
 * (keyboardShown, isAtTop, canPull, isUpdating, isEditMode) gate pull-to-refresh, quantity changes
 * and the bottom bar mode, and checkout turns the checked items into JSON query parameters for a
 * web page.
 */
package com.branoro.mall.shoppingcart.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.base.datasource.model.SortableItem;
import com.branoro.mall.base.datasource.model.DebugCodes;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.ui.activity.MainActivity;
import com.branoro.mall.base.ui.activity.SelectProvinceActivity;
import com.branoro.mall.base.ui.activity.WebPageActivity;
import com.branoro.mall.base.ui.common.BaseFragment;
import com.branoro.mall.base.ui.view.KeyboardLayout;
import com.branoro.mall.base.ui.view.LoadingDataView;
import com.branoro.mall.base.ui.view.TitleBarView;
import com.branoro.mall.product.ui.activity.ProductDetailsActivity;
import com.branoro.mall.shoppingcart.model.ActGroup;
import com.branoro.mall.shoppingcart.model.CartSummary;
import com.branoro.mall.shoppingcart.model.CartSku;
import com.branoro.mall.shoppingcart.model.ShopGroup;
import com.branoro.mall.shoppingcart.request.AddFavoritesRequest;
import com.branoro.mall.shoppingcart.request.CartRequest;
import com.branoro.mall.shoppingcart.request.UpdateCartNumRequest;
import com.branoro.mall.shoppingcart.request.UpdateCartActivityRequest;
import com.branoro.mall.shoppingcart.request.DeleteGiftSkuRequest;
import com.branoro.mall.shoppingcart.request.ClearExpiredRequest;
import com.branoro.mall.shoppingcart.request.DeleteSkuRequest;
import com.branoro.mall.shoppingcart.request.QuerySkuListRequest;
import com.branoro.mall.shoppingcart.request.UpdateGiftSkuRequest;
import com.branoro.mall.shoppingcart.request.UpdateCartCheckRequest;
import com.branoro.mall.shoppingcart.ui.adapter.CartAdapter;
import com.branoro.mall.shoppingcart.ui.model.ShoppingCartItem;
import com.branoro.mall.shoppingcart.ui.model.MinNumTip;
import com.branoro.mall.shoppingcart.ui.view.SelectGiftProductDialog;
import com.branoro.mall.shoppingcart.ui.view.SelectSalesPromotionDialog;
import com.branoro.mall.shoppingcart.ui.view.ShoppingCartDialog;
import com.branoro.mall.shoppingcart.ui.view.ShoppingCartRecyclerView;
import com.branoro.mall.shoppingcart.ui.view.ShoppingCartSlideSwipeView;
import com.branoro.mall.user.UserManager;
import com.branoro.mall.user.ui.activity.LoginActivity;
import com.branoro.mall.util2.ClickUtils;
import com.branoro.mall.util2.Logger;
import com.branoro.mall.util2.NumberFormatUtils;
import com.branoro.mall.util2.SessionManager;
import com.branoro.mall.util2.ToastUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartFragment extends BaseFragment {

    /**
     * Only used as the log tag when settleAccounts logs the checkout URL.
     */
    private String TAG = ShoppingCartFragment.class.getSimpleName();

    private PtrFrameLayout refreshLayout;
    private CartAdapter adapter;
    private LinearLayoutManager layoutManager;
    private CartSummary cartInfo;
    /**
     * Flat list the adapter shows. buildListItems fills it, refreshListRunnable and clearCart hand
     * it to the adapter, and settleAccounts and the favorites and delete dialogs scan it for
     * checked skus. It is cleared and refilled in place and never replaced.
     */
    private List<ShoppingCartItem> listItems = new ArrayList<>();
    private Button settleButton;
    private Button removeFavoritesButton;
    private TextView totalPriceText;
    private CheckBox selectAllCheckBox;
    private View operationLayout;
    private View totalPriceLayout;
    private View noStockTipLayout;
    private View operationDivider;
    private View addressLayout;
    private TextView addressText;
    private Button editAllButton;
    /**
     * While true the bottom bar acts on deletion: the settle button reads delete and its click
     * opens the batch delete dialog. editAllButton toggles it and resetBottomBar clears it.
     */
    private boolean isEditMode;
    private LoadingDataView loadingDataView;
    /**
     * Read from the "showBack" argument in initViews; when true the title bar gets a back button
     * that finishes the activity, and onActivityCreated loads the cart at once.
     */
    private boolean showBack = false;
    /**
     * keyboardShown, isAtTop and canPull are combined in ptrHandler.checkCanDoRefresh;
     * keyboardShown comes from keyboardListener, isAtTop from scrollListener and
     * updateTopStateRunnable, canPull from the recycler view's PullStateListener.
     */
    private boolean keyboardShown = false;
    private boolean isAtTop = true;
    /**
     * Set only by changeCount, which ignores further quantity taps while it is true; it is cleared
     * in both requestListener callbacks and in refreshListRunnable, so one quantity change runs at
     * a time.
     */
    private boolean isUpdating = false;
    private boolean canPull = true;
    private MainActivity.TabListener cartStateListener;

    /**
     * Created once in initViews and reused; selectRequest serves select-all, shop checks and
     * single sku checks, each caller configuring it with a setter right before load.
     */
    private QuerySkuListRequest loadCartRequest;
    private UpdateCartCheckRequest selectRequest;
    private UpdateCartNumRequest changeCountRequest;
    private ShoppingCartRecyclerView recyclerView;

    /**
     * Last quantity field the adapter reported as focused; keyboardListener clears its focus when
     * the keyboard closes.
     */
    private EditText focusedEditText;

    private PtrHandler ptrHandler = new PtrHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout layout, View view, View view2) {
            // A pull is refused while the keyboard is up, while the list is scrolled away from its
            // top or while the recycler view has vetoed pulling, even when the library's own check
            // would allow it.
            return !keyboardShown && isAtTop && canPull && PtrDefaultHandler.checkContentCanBePulledDown(layout, view, view2);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout layout) {
            // The header is stopped later by requestListener, which calls refreshComplete on any
            // network result, success or error.
            refresh();
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);
            // Anything at or below 0 counts as the top, so a first row that is fully in view gives
            // offset 0 and allows a pull.
            int offset = getScrollOffset();
            isAtTop = offset <= 0;
        }
    };

    private ShoppingCartRecyclerView.PullStateListener ptrFrameLayoutListener = new ShoppingCartRecyclerView.PullStateListener() {
        @Override
        public void onPullAllowed(boolean result) {
            // The recycler view reports here whether it currently lets a pull start; the value is
            // only stored and read in checkCanDoRefresh.
            canPull = result;
        }
    };

    /**
     * Adapter callbacks. Every callback except onNumChanged and onNumEditFocused goes through
     * checkLogin first, so a logged-out user is sent to login with request code 1 and a repeat tap
     * within 1000 ms is dropped.
     */
    private CartAdapter.CartActionListener cartActionListener = new CartAdapter.CartActionListener() {

        @Override
        public void onNumChanged(boolean isAddNum, int currentNum, ShoppingCartItem data) {
            changeCount(isAddNum, currentNum, data);
        }

        @Override
        public void onClearInvalidClicked() {
            if (checkLogin()) {
                showDeleteInvalidDialog();
            }
        }

        @Override
        public void onDeleteSku(long currentPromotionId, String fiid, ShoppingCartSlideSwipeView view) {
            if (checkLogin()) {
                showDeleteGiftDialog(currentPromotionId, view);
            }
        }

        @Override
        public void onShopCheckChanged(boolean checked, long currentPromotionId) {
            if (checkLogin()) {
                selectPromotion(checked, currentPromotionId);
            }
        }

        @Override
        public void onSkuCheckChanged(boolean checked, long currentPromotionId, String skuId) {
            // The promotion id is not used; only the sku id and its new checked state go to the
            // server through selectItem.
            if (checkLogin()) {
                selectItem(checked, skuId);
            }
        }

        @Override
        public void onNumEditFocused(EditText editView) {
            focusedEditText = editView;
        }

        @Override
        public void onDeleteProduct(String fiid, ShoppingCartSlideSwipeView view) {
            if (checkLogin()) {
                showDeleteDialog(fiid, view);
            }
        }

        @Override
        public void onProductClicked(String fiid) {
            if (checkLogin()) {
                ProductDetailsActivity.start(getActivity(), fiid, ProductDetailsActivity.ShowType.NORMAL, false);
            }
        }

        @Override
        public void onCollectProduct(String fiid, ShoppingCartSlideSwipeView view) {
            if (checkLogin()) {
                showMoveToFavoritesDialog(fiid, view);
            }
        }

        @Override
        public void onSearchProduct(String url) {
            if (checkLogin()) {
                WebPageActivity.start(getActivity(), url);
            }
        }

        @Override
        public void onActiveClicked(ActGroup model) {
            if (checkLogin()) {
                // The three-argument show hands the dialog the region ids, the group and
                // giftSelectedListener; the plain show() is called right after it.
                SelectGiftProductDialog dialog = new SelectGiftProductDialog(getActivity());
                dialog.show(getRegionId(), model, giftSelectedListener);
                dialog.show();
            }
        }

        @Override
        public void onSkuClicked(CartSku model) {
            if (checkLogin()) {
                // Same pattern as the gift dialog; the user's choice comes back through
                // promotionSelectedListener.
                SelectSalesPromotionDialog dialog = new SelectSalesPromotionDialog(getActivity());
                dialog.show(model, promotionSelectedListener);
                dialog.show();
            }
        }
    };

    /**
     * Only a true addNum sends UpdateCartActivityRequest with the chosen promotion id and sku id;
     * false does nothing. The request's result arrives in requestListener.
     */
    private PromotionSelectCallback promotionSelectedListener = new PromotionSelectCallback() {
        @Override
        public void onPromotionSelected(boolean addNum, long currentPromotionId, String skuId) {
            if (addNum) {
                UpdateCartActivityRequest request = new UpdateCartActivityRequest(getActivity(), getRegionId(), currentPromotionId, skuId, requestListener);
                request.load(BaseDataSource.LoadType.Network);
            }
        }
    };

    /**
     * A true addNum sends UpdateGiftSkuRequest with both step ids and the promotion id; false
     * reloads the whole cart through refresh() instead.
     */
    private GiftSelectCallback giftSelectedListener = new GiftSelectCallback() {
        @Override
        public void onGiftSelected(boolean addNum, long currentPromotionStepId, String detalStepId, long currentPromotionId) {
            if (addNum) {
                UpdateGiftSkuRequest request = new UpdateGiftSkuRequest(getActivity(), getRegionId(), currentPromotionStepId, detalStepId, currentPromotionId, requestListener);
                request.load(BaseDataSource.LoadType.Network);
            } else {
                refresh();
            }
        }
    };

    private DataSourceListener requestListener = new DataSourceListener() {
        @Override
        public void onError(BaseDataSource api, @NonNull BaseDataSource.LoadType returnCode, int errorCode) {
            // Only network loads drive the pull-to-refresh header, so it is completed just for
            // LoadType.Network returns.
            if (returnCode == BaseDataSource.LoadType.Network) {
                refreshLayout.refreshComplete();
            }

            // loadingDataView is shown only before the cart query in onActivityCreated, so only
            // that request's failure hides it here; other paths hide it through
            // refreshListRunnable.
            if (api instanceof QuerySkuListRequest) {
                loadingDataView.hide();
            }
            // Releases the changeCount guard so a failed quantity change can be retried.
            isUpdating = false;
            ToastUtils.showCustomToastRes(getActivity(), errorCode);
        }

        @Override
        public void onDataChanged(BaseDataSource api, @NonNull BaseDataSource.LoadType returnCode) {
            if (returnCode == BaseDataSource.LoadType.Network) {
                refreshLayout.refreshComplete();
            }

            // Error reply: a result code listed in DebugCodes.successCodes opens a dialog whose
            // message is api.getLoadKey() and whose confirm reloads the cart; any other error
            // shows a toast and rebinds the unchanged listItems 200 ms later.
            if (api.hasError()) {
                if (isCartChangedCode(api.getResultCode())) {
                    showCartUpdateDialog(api.getLoadKey());
                } else {
                    if (api instanceof AddFavoritesRequest) {
                        // Result code 1003 from adding to favorites opens showFavoritesFullDialog;
                        // any other favorites failure shows the generic failure toast.
                        if (api.getResultCode() == 1003) {
                            showFavoritesFullDialog();
                        } else {
                            ToastUtils.showToastRes(getActivity(), R.string.remove_to_favorites_fail);
                        }
                    } else {
                        ToastUtils.showToast(getActivity(), api.getLoadKey());
                    }
                    postDelayed(refreshListRunnable, 200);
                }
            } else {
                // Moving to favorites takes two requests: after the add succeeds, the same fiids
                // are removed from the cart with DeleteSkuRequest, whose own result comes back
                // through this listener.
                if (api instanceof AddFavoritesRequest) {
                    DeleteSkuRequest request = new DeleteSkuRequest(getActivity(), requestListener, getRegionId(), ((AddFavoritesRequest) api).getFiIdList());
                    request.load(BaseDataSource.LoadType.Network);
                } else if (api instanceof CartRequest) {
                    CartSummary model = ((CartRequest) api).getSummary();
                    onCartLoaded(model);
                }
            }
            // Cleared on every reply, whichever branch ran above.
            isUpdating = false;
        }

        // 购物车数据已变化、需提示刷新的返回码
        private boolean isCartChangedCode(int returnCode) {
            // Linear scan of DebugCodes.successCodes; true as soon as returnCode equals an entry,
            // false when none match or the array is empty.
            boolean isErrorCode = false;
            int[] errorCodes = DebugCodes.successCodes;
            for (int errorCode : errorCodes) {
                if (returnCode == errorCode) {
                    isErrorCode = true;
                    break;
                }
            }
            return isErrorCode;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both buttons need checkLogin. In edit mode the settle button deletes every checked
            // sku (null skuId and view mean the batch case); otherwise it starts checkout.
            switch (view.getId()) {

                case R.id.settleAccountsBtn:
                    if (checkLogin()) {
                        if (isEditMode) {
                            showDeleteDialog(null, null);
                        } else {
                            settleAccounts();
                        }
                    }
                    break;

                case R.id.removeFavoritesBtn:
                    if (checkLogin()) {
                        showMoveToFavoritesDialog(null, null);
                    }
                    break;
            }
        }
    };

    /**
     * Implemented by giftSelectedListener and handed to SelectGiftProductDialog; addNum chooses
     * between sending UpdateGiftSkuRequest and a plain cart reload.
     */
    public interface GiftSelectCallback {
        void onGiftSelected(boolean addNum, long currentPromotionStepId, String detalStepId, long currentPromotionId);
    }

    /**
     * Implemented by promotionSelectedListener and handed to SelectSalesPromotionDialog; only
     * addNum true leads to a request.
     */
    public interface PromotionSelectCallback {
        void onPromotionSelected(boolean addNum, long currentPromotionId, String skuId);
    }

    private KeyboardLayout.OnKeyboardStateChangedListener keyboardListener = new KeyboardLayout.OnKeyboardStateChangedListener() {

        @Override
        public void onKeyboardStateChanged(int state) {
            // Any state other than these two is ignored. While the keyboard is up the bottom
            // operation layout is collapsed to zero height, the main tab bar is hidden and
            // keyboardShown blocks pull-to-refresh.
            switch (state) {
                case -3: // 键盘弹出
                    keyboardShown = true;
                    setOperationLayoutVisible(false);
                    if (cartStateListener != null) {
                        cartStateListener.onTabBarVisibilityChanged(false);
                    }
                    break;
                case -2: // 键盘收起
                    keyboardShown = false;
                    setOperationLayoutVisible(true);
                    if (cartStateListener != null) {
                        cartStateListener.onTabBarVisibilityChanged(true);
                    }
                    // Nothing else recomputes isAtTop when the keyboard closes without a scroll,
                    // so it is refreshed here through updateTopStateRunnable 200 ms later.
                    postDelayed(updateTopStateRunnable, 200);
                    // Clearing focus ends editing in the quantity field the adapter last reported.
                    if (focusedEditText != null) {
                        focusedEditText.clearFocus();
                    }
                    break;
            }
        }
    };

    /**
     * Same computation as scrollListener, run on a delay from keyboardListener.
     */
    private Runnable updateTopStateRunnable = new Runnable() {
        @Override
        public void run() {
            int offset = getScrollOffset();
            isAtTop = offset <= 0;
        }
    };

    /**
     * Posted 200 ms after onCartLoaded, after non-dialog errors and after a quantity change that
     * needs no request; it binds listItems to the adapter, releases isUpdating and hides the
     * loading view, so each of those paths ends the update state.
     */
    private Runnable refreshListRunnable = new Runnable() {
        @Override
        public void run() {
            adapter.setItems(listItems);
            isUpdating = false;
            loadingDataView.hide();
        }
    };

    /**
     * All uses of the tab listener are null-checked, so the host may leave it unset.
     */
    public void setMainTabCallback(MainActivity.TabListener listener) {
        cartStateListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopping_cart, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListeners();

        // Only a fragment opened with a back button loads on its own; otherwise the first load
        // waits for an outside call to refresh().
        if (showBack) {
            loadingDataView.show();
            refresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the request code checkLogin gives LoginActivity; on RESULT_OK the login state
        // is refreshed, the host is told to reload and the cart reloads. This branch does not call
        // super.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                UserManager.refreshLoginState(getActivity());
                // 登录成功刷新购物车
                if (cartStateListener != null) {
                    cartStateListener.onDataReload();
                }
                refresh();
            }
        } else {
            // Code 3 comes from the address click's SelectProvinceActivity; the province, city and
            // area extras are stored in SessionManager, which getRegionId and getAddressText read,
            // and the cart reloads for the new region.
            if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
                SortableItem province = (SortableItem) data.getSerializableExtra("province");
                SortableItem city = (SortableItem) data.getSerializableExtra("city");
                SortableItem area = (SortableItem) data.getSerializableExtra("area");
                SessionManager.getInstance().setAddress(province.code, province.name, city.code, city.name, area.code, area.name);
                refresh();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initViews(View view) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            showBack = arguments.getBoolean("showBack");
        }

        TitleBarView titleBar = (TitleBarView) view.findViewById(R.id.viewTitleBar);
        titleBar.setLeftButtonVisible(showBack);
        if (showBack) {
            titleBar.setLeftButtonIcon(R.drawable.icon_back);
            titleBar.setOnLeftButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
        titleBar.setRightButtonVisible(false);
        titleBar.setTitleText(R.string.shopping_cart);

        refreshLayout = (PtrFrameLayout) view.findViewById(R.id.viewRefreshLayout);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setPtrHandler(ptrHandler);

        // listItems reaches the adapter only through setItems; scrollListener feeds isAtTop and
        // ptrFrameLayoutListener feeds canPull.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        adapter = new CartAdapter();
        adapter.setListener(cartActionListener);
        recyclerView = (ShoppingCartRecyclerView) view.findViewById(R.id.viewPersonalCenter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setPtrFrameLayoutListener(ptrFrameLayoutListener);

        // The shared requests exist before onActivityCreated calls initListeners, so the listeners
        // wired there can reuse them.
        loadCartRequest = new QuerySkuListRequest(getActivity(), requestListener);
        selectRequest = new UpdateCartCheckRequest(getActivity(), requestListener);
        changeCountRequest = new UpdateCartNumRequest(getActivity(), requestListener);
        settleButton = (Button) view.findViewById(R.id.settleAccountsBtn);
        removeFavoritesButton = (Button) view.findViewById(R.id.removeFavoritesBtn);
        totalPriceText = (TextView) view.findViewById(R.id.totalPriceText);
        operationLayout = view.findViewById(R.id.operationLayout);
        totalPriceLayout = view.findViewById(R.id.totalPriceLayout);
        noStockTipLayout = view.findViewById(R.id.noStockTipLayout);
        operationDivider = view.findViewById(R.id.operationDivider);
        addressLayout = view.findViewById(R.id.addressLayout);
        selectAllCheckBox = (CheckBox) view.findViewById(R.id.selectAllCheckBox);
        // The keyboard layout reports open and closed states to keyboardListener.
        KeyboardLayout kbLayout = (KeyboardLayout) view.findViewById(R.id.viewKeyboardLayout);
        kbLayout.setOnKeyboardStateChangedListener(keyboardListener);
        addressText = (TextView) view.findViewById(R.id.addressText);
        editAllButton = (Button) view.findViewById(R.id.editAllButton);
        loadingDataView = ((LoadingDataView) view.findViewById(R.id.loadingDataView));
    }

    private void initListeners() {
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                // isPressed is true only during a touch, so the programmatic setChecked calls
                // below and in updateBottomBar do not re-enter selectAll.
                if (checkBox.isPressed()) {
                    selectAll(isChecked);
                    // Reverts the box at once, so its state comes only from the server: the
                    // onCartLoaded path calls updateBottomBar, which sets it from
                    // cartInfo.allChecked.
                    selectAllCheckBox.setChecked(!isChecked);
                }
            }
        });

        settleButton.setOnClickListener(clickListener);
        removeFavoritesButton.setOnClickListener(clickListener);

        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    // Request code 3 routes the picked province, city and area back to
                    // onActivityResult.
                    SelectProvinceActivity.start(ShoppingCartFragment.this, 3, false);
                }
            }
        });

        editAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering edit mode repeats the edit branch of updateBottomBar and hides the
                // price; leaving shows the price and lets updateBottomBar restore the settle text,
                // price and stock tip from cartInfo, which must already be loaded.
                if (cartActionListener != null) {
                    isEditMode = !isEditMode;
                    if (isEditMode) {
                        editAllButton.setText(getString(R.string.finish));
                    } else {
                        editAllButton.setText(getString(R.string.edit_all));
                    }
                    if (isEditMode) {
                        removeFavoritesButton.setVisibility(View.VISIBLE);
                        totalPriceLayout.setVisibility(View.GONE);
                        settleButton.setText(getString(R.string.delete));
                        settleButton.setTextSize(14);
                        settleButton.setSelected(true);
                        settleButton.setClickable(true);
                    } else {
                        removeFavoritesButton.setVisibility(View.GONE);
                        totalPriceLayout.setVisibility(View.VISIBLE);
                        updateBottomBar();
                    }
                }
            }
        });
    }

    private void setOperationLayoutVisible(boolean show) {
        // Height, not visibility, is changed: shown uses R.dimen.operation_layout_height and
        // hidden sets 0, so the layout collapses while staying visible.
        ViewGroup.LayoutParams params = operationLayout.getLayoutParams();
        if (show) {
            params.height = (int) getActivity().getResources().getDimension(R.dimen.operation_layout_height);
        } else {
            params.height = 0;
        }
        operationLayout.setLayoutParams(params);
    }

    // 根据第一个可见项估算列表已滚动的距离
    private int getScrollOffset() {
        // Assumes rows as tall as the first visible child. Example: child height 100, first
        // visible position 2, decorated bottom 40 gives 100 * 3 - 40 = 260; at the top, position 0
        // with bottom 100 gives 0.
        View stickyInfoView = recyclerView.getChildAt(0);
        return stickyInfoView.getHeight() * (layoutManager.findFirstVisibleItemPosition() + 1) - layoutManager.getDecoratedBottom(stickyInfoView);
    }

    /**
     * 刷新购物车.
     */
    public void refresh() {
        // Recreated only if missing; otherwise the instance from initViews is reused.
        if (loadCartRequest == null) {
            loadCartRequest = new QuerySkuListRequest(getActivity(), requestListener);
        }

        // The current region ids go to saveResponseQuietly before the network load, so a region
        // picked in onActivityResult applies to this load.
        loadCartRequest.saveResponseQuietly(getRegionId());
        loadCartRequest.load(BaseDataSource.LoadType.Network);
    }

    /**
     * Empties the list and bottom bar without any request; cartInfo is left as it was.
     */
    public void clearCart() {
        listItems.clear();
        adapter.setItems(listItems);
        resetBottomBar();
    }

    private void onCartLoaded(CartSummary model) {
        cartInfo = model;
        List<ShopGroup> storeList = cartInfo.shopGroups;
        List<CartSku> failedSkuList = cartInfo.invalidSkus;
        if (cartStateListener != null) {
            // The count is reported before any list work, including the empty-cart return below.
            cartStateListener.onCartCountChanged(cartInfo.totalCartSku);
        }

        listItems.clear();
        // Both lists empty: the adapter gets the empty list and the bottom bar is reset, with no
        // address or delayed rebind. Only invalid skus: the list is built but select-all is
        // disabled. Otherwise select-all is enabled.
        if (storeList.isEmpty()) {
            if (failedSkuList.isEmpty()) {
                adapter.setItems(listItems);
                resetBottomBar();
                return;
            }
            selectAllCheckBox.setEnabled(false);
        } else {
            selectAllCheckBox.setEnabled(true);
        }
        buildListItems(storeList, failedSkuList);
        // With the keyboard up the layout stays collapsed; keyboardListener restores it when the
        // keyboard closes.
        if (!keyboardShown) {
            setOperationLayoutVisible(true);
        }
        addressLayout.setVisibility(View.VISIBLE);
        addressText.setText(getAddressText());
        updateBottomBar();
        // The adapter sees the new listItems only when refreshListRunnable runs 200 ms later,
        // which also releases isUpdating and hides the loading view.
        postDelayed(refreshListRunnable, 200);
    }

    /**
     * Example: one shop with a tagged group of two skus (one a gift) and an untagged group of one
     * sku, and no invalid skus, yields items of type 2, 6, 4, 5, 3, 7 in that order.
     */
    private void buildListItems(List<ShopGroup> storeList, List<CartSku> failedSkuList) {
        // Either list being null leaves listItems empty and cartInfo.invalidCount unchanged.
        if (storeList == null || failedSkuList == null) {
            return;
        }

        // Counts only checked, unavailable skus in untagged groups; the total ends in
        // cartInfo.invalidCount, which updateBottomBar uses to show noStockTipLayout.
        int noStockSkuCount = 0;

        for (ShopGroup store : storeList) {
            ShoppingCartItem storeItem = new ShoppingCartItem(2);
            storeItem.priceInfo = store;
            listItems.add(storeItem);

            for (ActGroup group : store.actGroups) {
                // Name and description come from actType for every group, tagged or not; types
                // other than 5 and 6 get empty strings.
                group.groupName = getActiveTypeText(group.actType);
                group.groupDesc = getGiftTypeText(group.actType);
                ShoppingCartItem activeItem = new ShoppingCartItem(6);
                if (!TextUtils.isEmpty(group.groupTag)) {// 正常SKU或者赠品或者加价购
                    // Icon text and display type both depend on hasGiftSku and stepId > 0, with
                    // hasGiftSku taking precedence when both hold.
                    group.groupIcon = getActiveButtonText(group.actType, group.hasGiftSku, (group.stepId > 0));
                    group.displayType = getActionType(group.hasGiftSku, (group.stepId > 0));
                    // The group's own item copies the group while groupExtra holds the shop's
                    // fsId.
                    group.groupExtra = store.fsId;
                    activeItem.stockInfo = group.copy();
                    listItems.add(activeItem);

                    for (CartSku cartItem : group.skus) {
                        ShoppingCartItem cartItemWrapper = new ShoppingCartItem(4);

                        // groupExtra is reset to each sku's fsId just before copy(), so each sku's
                        // item gets a group copy taken at that moment; the shared group ends
                        // holding the last sku's fsId.
                        group.groupExtra = cartItem.fsId;
                        ActGroup activeItemData = group.copy();

                        // 先判断是不是赠品
                        if (cartItem.actGiftSku) {
                            // Gift skus keep their fiId in groupRemark and step in groupValue;
                            // settleAccounts treats a non-empty groupRemark as a gift entry and
                            // sends groupValue as step_id.
                            activeItemData.groupRemark = cartItem.fiId;
                            activeItemData.groupValue = cartItem.stepId;
                            cartItemWrapper.type = 5;
                        } else {
                            cartItemWrapper.type = 4;
                        }

                        cartItemWrapper.cartProduct = cartItem;
                        cartItemWrapper.stockInfo = activeItemData;
                        listItems.add(cartItemWrapper);
                    }
                } else {// 单品
                    for (CartSku cartItem : group.skus) {
                        ShoppingCartItem cartItemWrapper = new ShoppingCartItem(3);
                        cartItemWrapper.cartProduct = cartItem;
                        listItems.add(cartItemWrapper);
                        if (cartItem.checked && cartItem.isUnavailable()) {
                            ++noStockSkuCount;
                        }
                    }
                }
            }

            // Each shop closes with a type-7 item built with true; the invalid section below
            // closes with one built with false.
            ShoppingCartItem storeBottomItem = new ShoppingCartItem(7, true);
            listItems.add(storeBottomItem);
        }

        // Skipped when there are no invalid skus; otherwise one type-9 item per sku, then a type-8
        // item and a closing type-7 item.
        if (!failedSkuList.isEmpty()) {
            for (CartSku cartItem : failedSkuList) {
                ShoppingCartItem cartItemWrapper = new ShoppingCartItem(9, cartItem);
                listItems.add(cartItemWrapper);
            }
            ShoppingCartItem tipItem = new ShoppingCartItem(8);
            listItems.add(tipItem);
            ShoppingCartItem storeBottomItem = new ShoppingCartItem(7, false);
            listItems.add(storeBottomItem);
        }

        if (!listItems.isEmpty()) {
            // Whatever item ends the list has checked cleared.
            listItems.get(listItems.size() - 1).checked = false;
        }

        // 如果有缺货，BottomView加上高度和divider
        if (noStockSkuCount > 0) {
            // Whenever noStockSkuCount > 0 a shop was listed, so the last item is a type-7 closing
            // item; its quantity field carries extra height in pixels: the no-stock tip height
            // plus the divider height.
            listItems.get(listItems.size() - 1).quantity = (int) (getResources().getDimension(R.dimen.no_stock_tip_layout_height)
                    + getResources().getDimension(R.dimen.cart_layout_vertical_divider_height));
        }
        // Overwritten on every successful build, 0 when no checked sku is out of stock.
        cartInfo.invalidCount = noStockSkuCount;
    }

    private void updateBottomBar() {
        // Requires cartInfo to be loaded. The edit branch matches what editAllButton sets when
        // entering edit mode.
        if (isEditMode) {
            settleButton.setText(getString(R.string.delete));
            settleButton.setTextSize(14);
            settleButton.setSelected(true);
            settleButton.setClickable(true);
        } else {
            // The button's selected state follows whether any sku is checked.
            if (cartInfo.checkedCount > 0) {
                settleButton.setSelected(true);
            } else {
                settleButton.setSelected(false);
            }
            settleButton.setTextSize(16);
            settleButton.setText(getString(R.string.settle_accounts_num, cartInfo.checkedCount));

            // Checked items with a zero total show the limit text, matching the check in
            // settleAccounts; otherwise totalPrice / 100D goes to formatTwoDecimals, so 12345
            // becomes 123.45.
            if (cartInfo.checkedCount > 0 && cartInfo.totalPrice == 0) {
                totalPriceText.setText(getString(R.string.settle_limit_price_text));
            } else {
                totalPriceText.setText(getString(R.string.order_sale_price, NumberFormatUtils.formatTwoDecimals(cartInfo.totalPrice / 100D)));
            }

            // The no-stock tip and the divider are shown one at a time.
            if (cartInfo.invalidCount > 0) {
                noStockTipLayout.setVisibility(View.VISIBLE);
                operationDivider.setVisibility(View.GONE);
            } else {
                noStockTipLayout.setVisibility(View.GONE);
                operationDivider.setVisibility(View.VISIBLE);
                settleButton.setClickable(true);
            }
        }
        // Runs in both modes, so select-all always mirrors the server's allChecked.
        selectAllCheckBox.setChecked(cartInfo.allChecked);
    }

    /**
     * hasGiftSku gives 13, else stepId > 0 gives 12, else 11; the initial -1 is never returned.
     */
    private int getActionType(boolean firstGear, boolean lastGear) {
        int actionType = -1;
        if (firstGear) { // 第一档活动
            actionType = 13;
        } else if (lastGear) { // 最后一档活动
            actionType = 12;
        } else { // 非第一非最后的活动
            actionType = 11;
        }
        return actionType;
    }

    private String getActiveButtonText(int activeType, boolean firstGear, boolean lastGear) {
        String btnText = "";
        // actType 5 and 6 each pick among three strings with the same precedence as getActionType;
        // other types give an empty string.
        switch (activeType) {
            case 5:
                btnText = firstGear ? getString(R.string.active_button_text4)
                        : lastGear ? getString(R.string.active_button_text5) : getString(R.string.active_button_text6);
                break;
            case 6:
                btnText = firstGear ? getString(R.string.active_button_text1)
                        : lastGear ? getString(R.string.active_button_text2) : getString(R.string.active_button_text3);
                break;
        }
        return btnText;
    }

    private String getGiftTypeText(int activeType) {
        String activeText = "";
        // Types 5 and 6 both get text here; only 5 differs from getActiveTypeText, which also maps
        // 6 to active_redemption.
        if (activeType == 5) {
            activeText = getString(R.string.full_present_gift);
        } else if (activeType == 6) {
            activeText = getString(R.string.active_redemption);
        }
        return activeText;

    }

    private String getActiveTypeText(int activeType) {
        String activeText = "";
        if (activeType == 5) {
            activeText = getString(R.string.active_full_present);
        } else if (activeType == 6) {
            activeText = getString(R.string.active_redemption);
        }
        return activeText;
    }

    private String getAddressText() {
        // Shown in addressText after each load; it reflects the address last stored by
        // onActivityResult.
        return SessionManager.getInstance().getAddress().getFullAddress(null);
    }

    private String getRegionId() {
        // Passed to most requests here, so a changed address affects the next request.
        return SessionManager.getInstance().getAddress().getAddressIds();
    }

    private boolean checkLogin() {
        boolean isLogin = false;
        // When ClickUtils.isRepeatWithin(1000) reports true nothing happens and false is returned.
        // A logged-out user is sent to LoginActivity with request code 1 and false is returned;
        // the login result is handled in onActivityResult.
        if (!ClickUtils.isRepeatWithin(1000)) {
            if (!UserManager.isLoggedIn()) {
                LoginActivity.startFromFragment(this, 1, "");
            } else {
                isLogin = true;
            }
        }
        return isLogin;
    }

    private void settleAccounts() {
        // Same two guards as the bottom bar: nothing checked, or checked items with a zero total,
        // stop checkout with a toast.
        if (cartInfo.checkedCount <= 0) {
            ToastUtils.showToastRes(getActivity(), R.string.select_one_item_tips);
        } else if (cartInfo.checkedCount > 0 && cartInfo.totalPrice == 0) {
            ToastUtils.showToastRes(getActivity(), R.string.settle_limit_price_tips);
        } else {
            JSONArray skuList = new JSONArray();
            JSONArray promotionList = new JSONArray();
            JSONArray useGiftList = new JSONArray();
            try {
                for (ShoppingCartItem item : listItems) {
                    // Only skus that pass these checks and are checked go into skuList, each with
                    // its fiid and disSkuNum as purchase_num.
                    if (item.isEditable() && item.cartProduct.checked && !item.selectable) {
                        JSONObject sku = new JSONObject();
                        sku.put("fiid", item.cartProduct.fiId);
                        sku.put("purchase_num", item.cartProduct.disSkuNum);

                        int actionType = -1;
                        ActGroup group = item.stockInfo;
                        // A non-empty groupRemark marks a gift sku: it adds an active_id/step_id
                        // pair to useGiftList and maps actType 5 to 2, 6 to 3, anything else to 1.
                        // Non-gift skus always use 1.
                        if (!TextUtils.isEmpty(group.groupRemark)) {
                            JSONObject useGift = new JSONObject();
                            useGift.put("active_id", item.stockInfo.actId);
                            useGift.put("step_id", item.stockInfo.groupValue);
                            useGiftList.put(useGift);

                            if (group.actType == 5) {
                                actionType = 2;
                            } else if (group.actType == 6) {
                                actionType = 3;
                            } else {
                                actionType = 1;
                            }
                        } else {
                            actionType = 1;
                        }
                        // Sends the group's actId only when hasGiftSku is true, else 0.
                        sku.put("involve_gift_act_id", group.hasGiftSku ? group.actId : 0);
                        sku.put("gift_act_item_type", actionType);
                        skuList.put(sku);
                    }
                }

                // Every shop group is listed with its distributor and fsId, whether or not any of
                // its skus are checked.
                List<ShopGroup> storeList = cartInfo.shopGroups;
                if (storeList != null) {
                    for (ShopGroup order : storeList) {
                        JSONObject skuOrder = new JSONObject();
                        skuOrder.put("disid", order.distributorId);
                        skuOrder.put("fsid", order.fsId);
                        promotionList.put(skuOrder);
                    }
                }
            } catch (JSONException e) {
                // A JSON failure ends checkout with only the printed stack trace; no page opens.
                e.printStackTrace();
                return;
            }

            // Even with checkedCount above 0 the list may hold no matching sku, in which case the
            // same tip toast shows.
            if (skuList.length() == 0) {
                ToastUtils.showToastRes(getActivity(), R.string.select_one_item_tips);
            } else {
                // The three JSON arrays are appended to the checkout query as their toString()
                // text.
                String url = "https://mall.example/wxorder/buyer/checkout?skulist=" + skuList.toString() +
                        "&fsid_list=" + promotionList.toString() + "&involve_gift_act_list=" + useGiftList.toString();
                Logger.info(TAG, "去结算:URL=" + url);
                WebPageActivity.start(getActivity(), url);
            }
        }
    }

    /**
     * 加入收藏夹上限.
     */
    private void showFavoritesFullDialog() {
        // Opened when adding to favorites returns code 1003; confirm opens the favorites web page,
        // cancel only dismisses.
        ShoppingCartDialog dialog = new ShoppingCartDialog(getActivity());
        dialog.setMessage(getString(R.string.max_favorites_tips));
        dialog.setButtonTexts(R.string.clear_up_favorites, R.string.cancel);
        dialog.setListener(new ShoppingCartDialog.ShoppingCartDialogListener() {
            @Override
            public void onConfirm(Dialog shoppingCartDialog) {
                shoppingCartDialog.dismiss();
                WebPageActivity.start(getActivity(), "https://mall.example/my/collect/index");
            }

            @Override
            public void onCancel(Dialog shoppingCartDialog) {
                shoppingCartDialog.dismiss();
            }

            @Override
            public void onClose(Dialog shoppingCartDialog) {
            }
        });
        dialog.show();
    }

    /**
     * The message is the failed request's load key; confirm reloads the cart, cancel leaves the
     * current list.
     */
    private void showCartUpdateDialog(String message) {
        ShoppingCartDialog dialog = new ShoppingCartDialog(getActivity());
        dialog.setMessage(message);
        dialog.setConfirmText(R.string.cart_update);
        dialog.setListener(new ShoppingCartDialog.ShoppingCartDialogListener() {
            @Override
            public void onConfirm(Dialog shoppingCartDialog) {
                shoppingCartDialog.dismiss();
                refresh();
            }

            @Override
            public void onCancel(Dialog shoppingCartDialog) {
                shoppingCartDialog.dismiss();
            }

            @Override
            public void onClose(Dialog shoppingCartDialog) {
            }
        });
        dialog.show();
    }

    /**
     * Confirm sends ClearExpiredRequest for the current region; its result returns through
     * requestListener.
     */
    private void showDeleteInvalidDialog() {
        ShoppingCartDialog dialog = new ShoppingCartDialog(getActivity());
        dialog.setMessage(getString(R.string.delete_invalid_items_tips));
        dialog.setButtonTexts(R.string.verify, R.string.cancel);
        dialog.setListener(new ShoppingCartDialog.ShoppingCartDialogListener() {
            @Override
            public void onConfirm(Dialog shoppingCartDialog) {
                shoppingCartDialog.dismiss();
                ClearExpiredRequest request = new ClearExpiredRequest(getActivity(), requestListener, getRegionId());
                request.load(BaseDataSource.LoadType.Network);
            }

            @Override
            public void onCancel(Dialog shoppingCartDialog) {
                shoppingCartDialog.dismiss();
            }

            @Override
            public void onClose(Dialog shoppingCartDialog) {
            }
        });
        dialog.show();
    }

    /**
     * selectAllCheckBox has already reverted itself, so the box changes only when the reply's
     * summary reaches updateBottomBar.
     */
    private void selectAll(boolean isCheck) {
        selectRequest.setAllCheck(getRegionId(), isCheck);
        selectRequest.load(BaseDataSource.LoadType.Network);
    }

    private void changeCount(boolean addNum, int currentNum, ShoppingCartItem data) {
        // Taps are dropped while a previous change is in flight; every exit from this method
        // leaves isUpdating true until a reply or refreshListRunnable clears it.
        if (!isUpdating) {
            isUpdating = true;

            CartSku cartItem = data.cartProduct;
            // Values of 0 or less are raised to 1.
            if (currentNum <= 1) {
                currentNum = 1;
            }
            String errorMsg = "";
            MinNumTip quotaInfo = cartItem.toQuantityLimit();
            int quota = quotaInfo.num;
            // Over the limit, an increase reverts to the current disSkuNum and any other change is
            // cut to the limit. Example: limit 5, disSkuNum 5, add to 6 gives 5 and no request;
            // typing 8 with disSkuNum 3 gives 5 and a request.
            if (currentNum > quota) {
                // 超限额
                if (addNum) {
                    currentNum = cartItem.disSkuNum;
                } else {
                    currentNum = quota;
                }
                errorMsg = quotaInfo.getTip(getActivity());
            }

            // A changed number goes to the server together with any limit message; an unchanged
            // one only writes the message into the matching sku's skuRemark and rebinds the list.
            if (currentNum != cartItem.disSkuNum) {
                changeCountRequest.setCartParams(getRegionId(), cartItem.fiId, currentNum, errorMsg);
                changeCountRequest.load(BaseDataSource.LoadType.Network);
            } else {
                // 超限额提示
                if (!TextUtils.isEmpty(errorMsg)) {
                    for (ShoppingCartItem item : listItems) {
                        if (item.isSelectable() && cartItem.fiId.equals(item.cartProduct.fiId)) {
                            item.cartProduct.skuRemark = errorMsg;
                            break;
                        }
                    }
                }
                postDelayed(refreshListRunnable, 200);
            }
        }
    }

    /**
     * Same shared request as selectAll, configured for one distributor or promotion id.
     */
    private void selectPromotion(boolean changeGiftState, long currentActivieId) {
        selectRequest.setDistributorCheck(getRegionId(), changeGiftState, currentActivieId);
        selectRequest.load(BaseDataSource.LoadType.Network);
    }

    /**
     * Shared selectRequest configured for a single fiId.
     */
    private void selectItem(boolean changeState, String skuId) {
        selectRequest.setFiCheck(getRegionId(), changeState, skuId);
        selectRequest.load(BaseDataSource.LoadType.Network);
    }

    private void showMoveToFavoritesDialog(String skuId, ShoppingCartSlideSwipeView view) {
        // A null or empty skuId means the batch case, which needs at least one checked sku or it
        // stops with a toast.
        if (TextUtils.isEmpty(skuId)) {
            if (cartInfo.checkedCount <= 0) {
                ToastUtils.showToastRes(getActivity(), R.string.select_one_item_tips);
                return;
            }
        }

        ShoppingCartDialog dialog = new ShoppingCartDialog(getActivity());
        dialog.setMessage(getString(R.string.remove_to_favorites_tips));
        dialog.setButtonTexts(R.string.verify, R.string.cancel);
        dialog.setListener(new ShoppingCartDialog.ShoppingCartDialogListener() {
            @Override
            public void onConfirm(Dialog shoppingCartDialog) {
                shoppingCartDialog.dismiss();
                resetSwipeView(view);

                // Batch example: checked fiids "a" and "b" give "a,b," and the trailing comma is
                // stripped to "a,b"; a single skuId is used as it is.
                StringBuilder fiids = new StringBuilder("");
                if (!TextUtils.isEmpty(skuId)) {
                    fiids.append(skuId);
                } else {
                    for (ShoppingCartItem item : listItems) {
                        if (item.isSelectable() && item.cartProduct.checked && !item.selectable) {
                            fiids.append(item.cartProduct.fiId).append(",");
                        }
                    }
                }

                String validFiids = fiids.toString();
                if (validFiids.endsWith(",")) {
                    validFiids = validFiids.substring(0, validFiids.length() - 1);
                }
                AddFavoritesRequest additionToFavorites = new AddFavoritesRequest(getActivity(), requestListener, validFiids);
                additionToFavorites.load(BaseDataSource.LoadType.Network);
            }

            @Override
            public void onCancel(Dialog shoppingCartDialog) {
                shoppingCartDialog.dismiss();
            }

            @Override
            public void onClose(Dialog shoppingCartDialog) {
            }
        });
        dialog.show();
    }

    private void showDeleteDialog(String skuId, ShoppingCartSlideSwipeView view) {
        // Same batch rule as the favorites dialog: an empty skuId needs checked skus or a toast
        // stops it.
        if (TextUtils.isEmpty(skuId)) {
            if (cartInfo.checkedCount <= 0) {
                ToastUtils.showToastRes(getActivity(), R.string.select_one_item_tips);
                return;
            }
        }

        ShoppingCartDialog dialog = new ShoppingCartDialog(getActivity());
        dialog.setMessage(getString(R.string.delete_select_items_tips));
        dialog.setButtonTexts(R.string.cart_delete_confirm, R.string.remove_to_favorites);
        dialog.setCloseVisible(true);
        dialog.setListener(new ShoppingCartDialog.ShoppingCartDialogListener() {
            @Override
            public void onConfirm(Dialog shoppingCartDialog) {
                shoppingCartDialog.dismiss();
                resetSwipeView(view);

                // 删除全选的fiids
                StringBuilder fiids = new StringBuilder("");
                if (!TextUtils.isEmpty(skuId)) {
                    fiids.append(skuId);
                } else {
                    for (ShoppingCartItem item : listItems) {
                        if (item.isSelectable() && item.cartProduct.checked && !item.selectable) {
                            fiids.append(item.cartProduct.fiId).append(",");
                        }
                    }
                }

                String validFiids = fiids.toString();
                if (validFiids.endsWith(",")) {
                    validFiids = validFiids.substring(0, validFiids.length() - 1);
                }
                DeleteSkuRequest request = new DeleteSkuRequest(getActivity(), requestListener, getRegionId(), validFiids);
                request.load(BaseDataSource.LoadType.Network);
            }

            @Override
            public void onCancel(Dialog shoppingCartDialog) {
                shoppingCartDialog.dismiss();
                // The second button is labelled remove_to_favorites, so cancel hands the same
                // target to the favorites dialog; only the close button just dismisses.
                showMoveToFavoritesDialog(skuId, view);
            }


            @Override
            public void onClose(Dialog shoppingCartDialog) {
                shoppingCartDialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showDeleteGiftDialog(final long fsid, final ShoppingCartSlideSwipeView view) {
        ShoppingCartDialog dialog = new ShoppingCartDialog(getActivity());
        dialog.setMessage(getString(R.string.delete_gift_sku_tips));
        dialog.setButtonTexts(R.string.cart_delete_confirm, R.string.cancel);
        // The close button is hidden; confirm closes the swiped row and deletes by the promotion
        // id passed in as fsid.
        dialog.setCloseVisible(false);
        dialog.setListener(new ShoppingCartDialog.ShoppingCartDialogListener() {
            @Override
            public void onConfirm(Dialog shoppingCartDialog) {
                shoppingCartDialog.dismiss();
                resetSwipeView(view);
                DeleteGiftSkuRequest deleteItems = new DeleteGiftSkuRequest(getActivity(), requestListener, getRegionId(), fsid);
                deleteItems.load(BaseDataSource.LoadType.Network);
            }

            @Override
            public void onCancel(Dialog shoppingCartDialog) {
                shoppingCartDialog.dismiss();
            }

            @Override
            public void onClose(Dialog shoppingCartDialog) {
                shoppingCartDialog.dismiss();
            }
        });
        dialog.show();
    }

    private void resetSwipeView(ShoppingCartSlideSwipeView view) {
        // Batch actions pass null, so there is no row to close.
        if (view != null) {
            view.close();
        }
    }

    /**
     * 底部信息区域恢复到默认状态.
     */
    private void resetBottomBar() {
        // Clears only the edit flag; the settle button text is set again by updateBottomBar on the
        // next load. The count reported to the host drops to 0 and the operation layout collapses
        // to zero height.
        isEditMode = false;
        noStockTipLayout.setVisibility(View.GONE);
        addressLayout.setVisibility(View.GONE);
        operationDivider.setVisibility(View.VISIBLE);
        if (cartStateListener != null) {
            cartStateListener.onCartCountChanged(0);
        }
        setOperationLayoutVisible(false);
    }
}
