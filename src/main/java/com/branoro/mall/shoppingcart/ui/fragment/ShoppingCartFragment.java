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
import com.branoro.mall.base.datasource.model.Region;
import com.branoro.mall.base.datasource.model.ResultCodes;
import com.branoro.mall.base.datasource.request.DataRequest;
import com.branoro.mall.base.datasource.request.DataRequestListener;
import com.branoro.mall.base.ui.activity.MainActivity;
import com.branoro.mall.base.ui.activity.SelectProvinceActivity;
import com.branoro.mall.base.ui.activity.WebPageActivity;
import com.branoro.mall.base.ui.common.BaseFragment;
import com.branoro.mall.base.ui.view.KeyboardLayout;
import com.branoro.mall.base.ui.view.LoadingDataView;
import com.branoro.mall.base.ui.view.TitleBarView;
import com.branoro.mall.product.ui.activity.ProductDetailsActivity;
import com.branoro.mall.shoppingcart.model.CartGroup;
import com.branoro.mall.shoppingcart.model.CartInfo;
import com.branoro.mall.shoppingcart.model.CartItem;
import com.branoro.mall.shoppingcart.model.CartStore;
import com.branoro.mall.shoppingcart.request.AddToFavoritesRequest;
import com.branoro.mall.shoppingcart.request.CartInfoRequest;
import com.branoro.mall.shoppingcart.request.ChangeCountRequest;
import com.branoro.mall.shoppingcart.request.ChangePromotionRequest;
import com.branoro.mall.shoppingcart.request.DeleteGiftRequest;
import com.branoro.mall.shoppingcart.request.DeleteInvalidItemsRequest;
import com.branoro.mall.shoppingcart.request.DeleteItemsRequest;
import com.branoro.mall.shoppingcart.request.LoadCartRequest;
import com.branoro.mall.shoppingcart.request.SelectGiftRequest;
import com.branoro.mall.shoppingcart.request.SelectRequest;
import com.branoro.mall.shoppingcart.ui.adapter.CartAdapter;
import com.branoro.mall.shoppingcart.ui.item.CartListItem;
import com.branoro.mall.shoppingcart.ui.item.QuotaInfo;
import com.branoro.mall.shoppingcart.ui.view.SelectGiftProductDialog;
import com.branoro.mall.shoppingcart.ui.view.SelectSalesPromotionDialog;
import com.branoro.mall.shoppingcart.ui.view.ShoppingCartDialog;
import com.branoro.mall.shoppingcart.ui.view.ShoppingCartRecyclerView;
import com.branoro.mall.shoppingcart.ui.view.ShoppingCartSlideSwipeView;
import com.branoro.mall.user.UserManager;
import com.branoro.mall.user.ui.activity.LoginActivity;
import com.branoro.mall.util.ClickUtil;
import com.branoro.mall.util.LogUtil;
import com.branoro.mall.util.PriceUtil;
import com.branoro.mall.util.RegionManager;
import com.branoro.mall.util.ToastUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartFragment extends BaseFragment {

    private String TAG = ShoppingCartFragment.class.getSimpleName();

    private PtrFrameLayout refreshLayout;
    private CartAdapter adapter;
    private LinearLayoutManager layoutManager;
    private CartInfo cartInfo;
    private List<CartListItem> listItems = new ArrayList<>();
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
    private boolean isEditMode;
    private LoadingDataView loadingDataView;
    private boolean showBack = false;
    private boolean keyboardShown = false;
    private boolean isAtTop = true;
    private boolean isUpdating = false;
    private boolean canPull = true;
    private MainActivity.OnCartStateListener cartStateListener;

    private LoadCartRequest loadCartRequest;
    private SelectRequest selectRequest;
    private ChangeCountRequest changeCountRequest;
    private ShoppingCartRecyclerView recyclerView;

    private EditText focusedEditText;

    private PtrHandler ptrHandler = new PtrHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout layout, View view, View view2) {
            // Pull-to-refresh is allowed only when the keyboard is hidden, the list is at its top
            // and the recycler view permits pulling. This keeps a drag inside a count field from
            // starting a reload.
            return !keyboardShown && isAtTop && canPull && PtrDefaultHandler.checkContentCanBePulledDown(layout, view, view2);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout layout) {
            refresh();
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);
            int offset = getScrollOffset();
            // Any offset of zero or less counts as the top. The pull handler reads this flag.
            isAtTop = offset <= 0;
        }
    };

    private ShoppingCartRecyclerView.PtrFrameLayoutListener ptrFrameLayoutListener = new ShoppingCartRecyclerView.PtrFrameLayoutListener() {
        @Override
        public void onCanPullChanged(boolean result) {
            canPull = result;
        }
    };

    private CartAdapter.OnCartActionListener cartActionListener = new CartAdapter.OnCartActionListener() {

        @Override
        public void onCountChanged(boolean isAddNum, int currentNum, CartListItem data) {
            changeCount(isAddNum, currentNum, data);
        }

        @Override
        public void onDeleteInvalidItems() {
            if (checkLogin()) {
                showDeleteInvalidDialog();
            }
        }

        @Override
        public void onDeleteGift(long currentPromotionId, String fiid, ShoppingCartSlideSwipeView view) {
            if (checkLogin()) {
                showDeleteGiftDialog(currentPromotionId, view);
            }
        }

        @Override
        public void onPromotionSelectChanged(boolean checked, long currentPromotionId) {
            if (checkLogin()) {
                selectPromotion(checked, currentPromotionId);
            }
        }

        @Override
        public void onItemSelectChanged(boolean checked, long currentPromotionId, String skuId) {
            if (checkLogin()) {
                selectItem(checked, skuId);
            }
        }

        @Override
        public void onEditTextFocused(EditText editView) {
            focusedEditText = editView;
        }

        @Override
        public void onDeleteItem(String fiid, ShoppingCartSlideSwipeView view) {
            if (checkLogin()) {
                showDeleteDialog(fiid, view);
            }
        }

        @Override
        public void onProductClick(String fiid) {
            if (checkLogin()) {
                ProductDetailsActivity.start(getActivity(), fiid, ProductDetailsActivity.OpenType.NORMAL, false);
            }
        }

        @Override
        public void onMoveToFavorites(String fiid, ShoppingCartSlideSwipeView view) {
            if (checkLogin()) {
                showMoveToFavoritesDialog(fiid, view);
            }
        }

        @Override
        public void onLinkClick(String url) {
            if (checkLogin()) {
                WebPageActivity.start(getActivity(), url);
            }
        }

        @Override
        public void onSelectGift(CartGroup model) {
            if (checkLogin()) {
                SelectGiftProductDialog dialog = new SelectGiftProductDialog(getActivity());
                dialog.setData(getRegionId(), model, giftSelectedListener);
                dialog.show();
            }
        }

        @Override
        public void onSelectPromotion(CartItem model) {
            if (checkLogin()) {
                SelectSalesPromotionDialog dialog = new SelectSalesPromotionDialog(getActivity());
                dialog.setData(model, promotionSelectedListener);
                dialog.show();
            }
        }
    };

    private OnPromotionSelectedListener promotionSelectedListener = new OnPromotionSelectedListener() {
        @Override
        public void onPromotionSelected(boolean addNum, long currentPromotionId, String skuId) {
            if (addNum) {
                ChangePromotionRequest request = new ChangePromotionRequest(getActivity(), getRegionId(), currentPromotionId, skuId, requestListener);
                request.load(DataRequest.Source.Network);
            }
        }
    };

    private OnGiftSelectedListener giftSelectedListener = new OnGiftSelectedListener() {
        @Override
        public void onGiftSelected(boolean addNum, long currentPromotionStepId, String detalStepId, long currentPromotionId) {
            if (addNum) {
                SelectGiftRequest request = new SelectGiftRequest(getActivity(), getRegionId(), currentPromotionStepId, detalStepId, currentPromotionId, requestListener);
                request.load(DataRequest.Source.Network);
            } else {
                refresh();
            }
        }
    };

    private DataRequestListener requestListener = new DataRequestListener() {
        @Override
        public void onFailure(DataRequest api, @NonNull DataRequest.Source returnCode, int errorCode) {
            // Only network loads carry a pending refresh state. Cached or other sources leave the
            // refresh layout as it is.
            if (returnCode == DataRequest.Source.Network) {
                refreshLayout.d();
            }

            // Only a cart load shows the full-screen loading view, so only its failure hides it
            // here.
            if (api instanceof LoadCartRequest) {
                loadingDataView.hide();
            }
            // Releases the guard set by changeCount so the next count change can be sent.
            isUpdating = false;
            ToastUtil.showError(getActivity(), errorCode);
        }

        @Override
        public void onComplete(DataRequest api, @NonNull DataRequest.Source returnCode) {
            if (returnCode == DataRequest.Source.Network) {
                refreshLayout.d();
            }

            if (api.hasError()) {
                // When the cart changed on the server, a dialog asks the user to reload. No
                // automatic redraw happens in that case.
                if (isCartChangedCode(api.getErrorCode())) {
                    showCartUpdateDialog(api.getErrorMessage());
                } else {
                    if (api instanceof AddToFavoritesRequest) {
                        // For a favorites request, error code 1003 opens the favorites-full
                        // dialog. Any other error shows a generic failure toast.
                        if (api.getErrorCode() == 1003) {
                            showFavoritesFullDialog();
                        } else {
                            ToastUtil.show(getActivity(), R.string.remove_to_favorites_fail);
                        }
                    } else {
                        ToastUtil.show(getActivity(), api.getErrorMessage());
                    }
                    // Redraws the last good list after an error so controls the user changed
                    // (checkboxes, counts) snap back to the loaded state.
                    postDelayed(refreshListRunnable, 200);
                }
            } else {
                // Moving items to favorites takes two steps. After the add succeeds, the same
                // fiids are deleted from the cart. That delete returns through this same listener.
                if (api instanceof AddToFavoritesRequest) {
                    DeleteItemsRequest request = new DeleteItemsRequest(getActivity(), requestListener, getRegionId(), ((AddToFavoritesRequest) api).getFiids());
                    request.load(DataRequest.Source.Network);
                } else if (api instanceof CartInfoRequest) {
                    CartInfo model = ((CartInfoRequest) api).getCartInfo();
                    onCartLoaded(model);
                }
            }
            // Cleared on every completion, errors included, so a failed count change never blocks
            // later ones.
            isUpdating = false;
        }

        // 购物车数据已变化、需提示刷新的返回码
        private boolean isCartChangedCode(int returnCode) {
            // Linear scan over ResultCodes.CART_CHANGED_CODES. An empty array means no code counts
            // as a cart change.
            boolean isErrorCode = false;
            int[] errorCodes = ResultCodes.CART_CHANGED_CODES;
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

    public interface OnGiftSelectedListener {
        void onGiftSelected(boolean addNum, long currentPromotionStepId, String detalStepId, long currentPromotionId);
    }

    public interface OnPromotionSelectedListener {
        void onPromotionSelected(boolean addNum, long currentPromotionId, String skuId);
    }

    private KeyboardLayout.OnKeyboardStateChangedListener keyboardListener = new KeyboardLayout.OnKeyboardStateChangedListener() {

        @Override
        public void onKeyboardStateChanged(int state) {
            switch (state) {
                case -3: // 键盘弹出
                    keyboardShown = true;
                    setOperationLayoutVisible(false);
                    if (cartStateListener != null) {
                        cartStateListener.setBottomBarVisible(false);
                    }
                    break;
                case -2: // 键盘收起
                    keyboardShown = false;
                    setOperationLayoutVisible(true);
                    if (cartStateListener != null) {
                        cartStateListener.setBottomBarVisible(true);
                    }
                    // Re-reads the top state after a short delay so the list has time to lay out
                    // again once the keyboard closes. An immediate read would use the old layout.
                    postDelayed(updateTopStateRunnable, 200);
                    // Clears the count field's focus when the keyboard closes so it does not stay
                    // in editing state. The field is recorded in onEditTextFocused.
                    if (focusedEditText != null) {
                        focusedEditText.clearFocus();
                    }
                    break;
            }
        }
    };

    private Runnable updateTopStateRunnable = new Runnable() {
        @Override
        public void run() {
            int offset = getScrollOffset();
            isAtTop = offset <= 0;
        }
    };

    private Runnable refreshListRunnable = new Runnable() {
        @Override
        public void run() {
            // Pushes the prepared listItems to the adapter and ends the update state. It runs 200
            // ms after a load or an error so the list is not swapped mid-layout.
            adapter.setData(listItems);
            isUpdating = false;
            loadingDataView.hide();
        }
    };

    public void setCartStateListener(MainActivity.OnCartStateListener listener) {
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

        if (showBack) {
            loadingDataView.show();
            refresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from checkLogin's LoginActivity start. Request code 3 comes from
        // the address picker in initListeners.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // The session refreshes before the cart reloads, so the reload runs as the newly
                // logged-in user.
                App.getInstance().getUserSession().refresh();
                // 登录成功刷新购物车
                if (cartStateListener != null) {
                    cartStateListener.onLoginSuccess();
                }
                refresh();
            }
        } else {
            if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
                // All three regions must be present on RESULT_OK. A missing extra would fail in
                // the setRegion call.
                Region province = (Region) data.getSerializableExtra("province");
                Region city = (Region) data.getSerializableExtra("city");
                Region area = (Region) data.getSerializableExtra("area");
                RegionManager.getInstance().setRegion(province.id, province.name, city.id, city.name, area.id, area.name);
                refresh();
            }
            // Only the non-login branch hands the result on to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initViews(View view) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The "showBack" argument decides both the back button and whether onActivityCreated
            // loads the cart at once. Without it the cart loads only when refresh is called from
            // outside.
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
        // Refresh starts on release, not while the user is still pulling.
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setPtrHandler(ptrHandler);

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        adapter = new CartAdapter();
        adapter.setOnCartActionListener(cartActionListener);
        recyclerView = (ShoppingCartRecyclerView) view.findViewById(R.id.viewPersonalCenter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.a(scrollListener);
        recyclerView.setPtrFrameLayoutListener(ptrFrameLayoutListener);

        // The load, select and count requests are built once and reused. Each call changes their
        // parameters before load.
        loadCartRequest = new LoadCartRequest(getActivity(), requestListener);
        selectRequest = new SelectRequest(getActivity(), requestListener);
        changeCountRequest = new ChangeCountRequest(getActivity(), requestListener);
        settleButton = (Button) view.findViewById(R.id.settleAccountsBtn);
        removeFavoritesButton = (Button) view.findViewById(R.id.removeFavoritesBtn);
        totalPriceText = (TextView) view.findViewById(R.id.totalPriceText);
        operationLayout = view.findViewById(R.id.operationLayout);
        totalPriceLayout = view.findViewById(R.id.totalPriceLayout);
        noStockTipLayout = view.findViewById(R.id.noStockTipLayout);
        operationDivider = view.findViewById(R.id.operationDivider);
        addressLayout = view.findViewById(R.id.addressLayout);
        selectAllCheckBox = (CheckBox) view.findViewById(R.id.selectAllCheckBox);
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
                // Only presses by the user send a request. Programmatic setChecked calls
                // (updateBottomBar, and the revert just below) do not re-enter this branch,
                // because isPressed is false for them.
                if (checkBox.isPressed()) {
                    selectAll(isChecked);
                    // Reverts the box at once, so its state comes only from the server: the
                    // onCartLoaded path calls updateBottomBar, which sets it from
                    // cartInfo.allSelected.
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
                    SelectProvinceActivity.start(ShoppingCartFragment.this, 3, false);
                }
            }
        });

        editAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is always set at construction, so this check never blocks the
                // toggle.
                if (cartActionListener != null) {
                    isEditMode = !isEditMode;
                    if (isEditMode) {
                        editAllButton.setText(getString(R.string.finish));
                    } else {
                        editAllButton.setText(getString(R.string.edit_all));
                    }
                    // Edit mode turns the settle button into a delete button and hides the total.
                    // Leaving edit mode rebuilds the normal bar from cartInfo.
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
        ViewGroup.LayoutParams params = operationLayout.getLayoutParams();
        if (show) {
            // The layout is collapsed to height 0 rather than hidden, and the dimen height is
            // restored on show.
            params.height = (int) getActivity().getResources().getDimension(R.dimen.operation_layout_height);
        } else {
            params.height = 0;
        }
        operationLayout.setLayoutParams(params);
    }

    // 根据第一个可见项估算列表已滚动的距离
    private int getScrollOffset() {
        View stickyInfoView = recyclerView.getChildAt(0);
        // The estimate assumes every row has the height of the first visible child. Rows of mixed
        // height give only an approximate offset.
        return stickyInfoView.getHeight() * (layoutManager.j() + 1) - layoutManager.j(stickyInfoView);
    }

    /**
     * 刷新购物车.
     */
    public void refresh() {
        // Guards calls made before initViews, when the request has not been created yet.
        if (loadCartRequest == null) {
            loadCartRequest = new LoadCartRequest(getActivity(), requestListener);
        }

        // The region is read on each refresh, so a newly picked address applies to the next load.
        loadCartRequest.setRegionId(getRegionId());
        loadCartRequest.load(DataRequest.Source.Network);
    }

    public void clear() {
        listItems.clear();
        adapter.setData(listItems);
        resetBottomBar();
    }

    private void onCartLoaded(CartInfo model) {
        cartInfo = model;
        List<CartStore> storeList = cartInfo.stores;
        List<CartItem> failedSkuList = cartInfo.invalidItems;
        if (cartStateListener != null) {
            cartStateListener.setCartCount(cartInfo.totalCount);
        }

        listItems.clear();
        // A cart with no stores and no invalid items clears the list and resets the bottom bar.
        // The return skips the address bar and totals.
        if (storeList.isEmpty()) {
            if (failedSkuList.isEmpty()) {
                adapter.setData(listItems);
                resetBottomBar();
                return;
            }
            // With only invalid items there is nothing selectable, so select-all is disabled.
            selectAllCheckBox.setEnabled(false);
        } else {
            selectAllCheckBox.setEnabled(true);
        }
        buildListItems(storeList, failedSkuList);
        // Keeps the bar collapsed while the keyboard is up. The keyboard listener restores it on
        // close.
        if (!keyboardShown) {
            setOperationLayoutVisible(true);
        }
        addressLayout.setVisibility(View.VISIBLE);
        addressText.setText(getAddressText());
        updateBottomBar();
        // The adapter gets the new list after the delay. The bottom bar above already reflects the
        // new totals.
        postDelayed(refreshListRunnable, 200);
    }

    private void buildListItems(List<CartStore> storeList, List<CartItem> failedSkuList) {
        // Either list being null leaves listItems empty and cartInfo.noStockCount unchanged.
        if (storeList == null || failedSkuList == null) {
            return;
        }

        int noStockSkuCount = 0;

        for (CartStore store : storeList) {
            CartListItem storeItem = new CartListItem(2);
            storeItem.store = store;
            listItems.add(storeItem);

            for (CartGroup group : store.groups) {
                group.activeTypeText = getActiveTypeText(group.activeType);
                group.giftTypeText = getGiftTypeText(group.activeType);
                CartListItem activeItem = new CartListItem(6);
                // Groups with an activity name get a header row, then one row per item (type 5 for
                // gifts, 4 for others). Groups without a name get plain type 3 rows only.
                if (!TextUtils.isEmpty(group.activeName)) {// 正常SKU或者赠品或者加价购
                    // A positive gearValue is passed as the "last gear" flag. getActionType checks
                    // firstGear first, so a group that is both counts as first.
                    group.buttonText = getActiveButtonText(group.activeType, group.firstGear, (group.gearValue > 0));
                    group.actionType = getActionType(group.firstGear, (group.gearValue > 0));
                    // The header gets its own copy, so later changes to group inside the item loop
                    // do not reach it.
                    activeItem.group = group.copy();
                    listItems.add(activeItem);

                    for (CartItem cartItem : group.items) {
                        CartListItem cartItemWrapper = new CartListItem(4);

                        // Writes each item's promotionId into the shared group before copying.
                        // Each row's copy therefore carries that row's own promotion id.
                        group.promotionId = cartItem.promotionId;
                        CartGroup activeItemData = group.copy();

                        // 先判断是不是赠品
                        if (cartItem.isGift) {
                            activeItemData.giftFiid = cartItem.fiid;
                            activeItemData.stepId = cartItem.stepId;
                            cartItemWrapper.type = 5;
                        } else {
                            cartItemWrapper.type = 4;
                        }

                        cartItemWrapper.item = cartItem;
                        cartItemWrapper.group = activeItemData;
                        listItems.add(cartItemWrapper);
                    }
                } else {// 单品
                    for (CartItem cartItem : group.items) {
                        CartListItem cartItemWrapper = new CartListItem(3);
                        cartItemWrapper.item = cartItem;
                        listItems.add(cartItemWrapper);
                        // Only selected, out-of-stock items in ungrouped rows count. Items inside
                        // activity groups are never counted.
                        if (cartItem.selected && cartItem.isOutOfStock()) {
                            ++noStockSkuCount;
                        }
                    }
                }
            }

            CartListItem storeBottomItem = new CartListItem(7, true);
            listItems.add(storeBottomItem);
        }

        // Invalid items follow all stores as type 9 rows, then a tip row and a closing type 7 row.
        if (!failedSkuList.isEmpty()) {
            for (CartItem cartItem : failedSkuList) {
                CartListItem cartItemWrapper = new CartListItem(9, cartItem);
                listItems.add(cartItemWrapper);
            }
            CartListItem tipItem = new CartListItem(8);
            listItems.add(tipItem);
            CartListItem storeBottomItem = new CartListItem(7, false);
            listItems.add(storeBottomItem);
        }

        if (!listItems.isEmpty()) {
            // The final row never draws a divider.
            listItems.get(listItems.size() - 1).showDivider = false;
        }

        // 如果有缺货，BottomView加上高度和divider
        if (noStockSkuCount > 0) {
            // The last row grows by the tip height plus a divider height so the no-stock tip bar
            // does not cover it.
            listItems.get(listItems.size() - 1).bottomHeight = (int) (getResources().getDimension(R.dimen.no_stock_tip_layout_height)
                    + getResources().getDimension(R.dimen.cart_layout_vertical_divider_height));
        }
        cartInfo.noStockCount = noStockSkuCount;
    }

    private void updateBottomBar() {
        if (isEditMode) {
            settleButton.setText(getString(R.string.delete));
            settleButton.setTextSize(14);
            settleButton.setSelected(true);
            settleButton.setClickable(true);
        } else {
            // A selected count above zero marks the settle button as selected. The label includes
            // the count.
            if (cartInfo.selectedCount > 0) {
                settleButton.setSelected(true);
            } else {
                settleButton.setSelected(false);
            }
            settleButton.setTextSize(16);
            settleButton.setText(getString(R.string.settle_accounts_num, cartInfo.selectedCount));

            // Selected items with a total price of 0 show a limit message instead of a price.
            // settleAccounts blocks checkout in the same case.
            if (cartInfo.selectedCount > 0 && cartInfo.totalPrice == 0) {
                totalPriceText.setText(getString(R.string.settle_limit_price_text));
            } else {
                // totalPrice is in hundredths. For example, 12990 becomes 129.9 before formatting.
                totalPriceText.setText(getString(R.string.order_sale_price, PriceUtil.format(cartInfo.totalPrice / 100D)));
            }

            if (cartInfo.noStockCount > 0) {
                noStockTipLayout.setVisibility(View.VISIBLE);
                operationDivider.setVisibility(View.GONE);
            } else {
                noStockTipLayout.setVisibility(View.GONE);
                operationDivider.setVisibility(View.VISIBLE);
                // The button is made clickable only when nothing is out of stock. Otherwise it
                // keeps its earlier clickable state.
                settleButton.setClickable(true);
            }
        }
        selectAllCheckBox.setChecked(cartInfo.allSelected);
    }

    private int getActionType(boolean firstGear, boolean lastGear) {
        int actionType = -1;
        // 13 for the first gear, 12 for the last, 11 otherwise. First wins when both flags hold.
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
        switch (activeType) {
            case 5:
                // Only activity types 5 and 6 get button text. Any other type gets an empty
                // string.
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
        return RegionManager.getInstance().getCurrentRegion().getAddressText(null);
    }

    private String getRegionId() {
        return RegionManager.getInstance().getCurrentRegion().getRegionId();
    }

    private boolean checkLogin() {
        boolean isLogin = false;
        // A second tap within 1000 ms returns false without opening login, so fast double taps are
        // dropped.
        if (!ClickUtil.isFastClick(1000)) {
            if (!UserManager.isLoggedIn()) {
                // Starts login with request code 1 and returns false. The action is not retried
                // after login, but onActivityResult reloads the cart.
                LoginActivity.start(this, 1, "");
            } else {
                isLogin = true;
            }
        }
        return isLogin;
    }

    private void settleAccounts() {
        if (cartInfo.selectedCount <= 0) {
            ToastUtil.show(getActivity(), R.string.select_one_item_tips);
        } else if (cartInfo.selectedCount > 0 && cartInfo.totalPrice == 0) {
            ToastUtil.show(getActivity(), R.string.settle_limit_price_tips);
        } else {
            JSONArray skuList = new JSONArray();
            JSONArray promotionList = new JSONArray();
            JSONArray useGiftList = new JSONArray();
            try {
                for (CartListItem item : listItems) {
                    // Only checkout rows whose item is selected and not disabled are sent.
                    if (item.isCheckoutItem() && item.item.selected && !item.disabled) {
                        JSONObject sku = new JSONObject();
                        sku.put("fiid", item.item.fiid);
                        sku.put("purchase_num", item.item.count);

                        int actionType = -1;
                        CartGroup group = item.group;
                        // A gift fiid marks the row as a gift. Its active and step ids go into the
                        // gift list, and the item type is 2 for activity 5, 3 for activity 6, and
                        // 1 otherwise.
                        if (!TextUtils.isEmpty(group.giftFiid)) {
                            JSONObject useGift = new JSONObject();
                            useGift.put("active_id", item.group.activeId);
                            useGift.put("step_id", item.group.stepId);
                            useGiftList.put(useGift);

                            if (group.activeType == 5) {
                                actionType = 2;
                            } else if (group.activeType == 6) {
                                actionType = 3;
                            } else {
                                actionType = 1;
                            }
                        } else {
                            actionType = 1;
                        }
                        // The gift activity id is sent only for first-gear groups. Every other
                        // group sends 0.
                        sku.put("involve_gift_act_id", group.firstGear ? group.activeId : 0);
                        sku.put("gift_act_item_type", actionType);
                        skuList.put(sku);
                    }
                }

                List<CartStore> storeList = cartInfo.stores;
                if (storeList != null) {
                    // Every store is listed, including stores with no selected item.
                    for (CartStore order : storeList) {
                        JSONObject skuOrder = new JSONObject();
                        skuOrder.put("disid", order.disid);
                        skuOrder.put("fsid", order.fsid);
                        promotionList.put(skuOrder);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            // Possible even when selectedCount is positive, for example when every selected row is
            // disabled.
            if (skuList.length() == 0) {
                ToastUtil.show(getActivity(), R.string.select_one_item_tips);
            } else {
                String url = "https://mall.example/wxorder/buyer/checkout?skulist=" + skuList.toString() +
                        "&fsid_list=" + promotionList.toString() + "&involve_gift_act_list=" + useGiftList.toString();
                LogUtil.i(TAG, "去结算:URL=" + url);
                WebPageActivity.start(getActivity(), url);
            }
        }
    }

    /**
     * 加入收藏夹上限.
     */
    private void showFavoritesFullDialog() {
        ShoppingCartDialog dialog = new ShoppingCartDialog(getActivity());
        dialog.setMessage(getString(R.string.max_favorites_tips));
        dialog.setButtonTexts(R.string.clear_up_favorites, R.string.cancel);
        dialog.setOnButtonClickListener(new ShoppingCartDialog.OnButtonClickListener() {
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

    private void showCartUpdateDialog(String message) {
        ShoppingCartDialog dialog = new ShoppingCartDialog(getActivity());
        dialog.setMessage(message);
        dialog.setButtonText(R.string.cart_update);
        dialog.setOnButtonClickListener(new ShoppingCartDialog.OnButtonClickListener() {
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

    private void showDeleteInvalidDialog() {
        ShoppingCartDialog dialog = new ShoppingCartDialog(getActivity());
        dialog.setMessage(getString(R.string.delete_invalid_items_tips));
        dialog.setButtonTexts(R.string.verify, R.string.cancel);
        dialog.setOnButtonClickListener(new ShoppingCartDialog.OnButtonClickListener() {
            @Override
            public void onConfirm(Dialog shoppingCartDialog) {
                shoppingCartDialog.dismiss();
                DeleteInvalidItemsRequest request = new DeleteInvalidItemsRequest(getActivity(), requestListener, getRegionId());
                request.load(DataRequest.Source.Network);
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

    private void selectAll(boolean isCheck) {
        selectRequest.setAllSelected(getRegionId(), isCheck);
        selectRequest.load(DataRequest.Source.Network);
    }

    private void changeCount(boolean addNum, int currentNum, CartListItem data) {
        // Only one count change may be in flight. Taps made while updating are dropped until a
        // listener callback or refreshListRunnable clears the flag.
        if (!isUpdating) {
            isUpdating = true;

            CartItem cartItem = data.item;
            // Counts below 1 are raised to 1.
            if (currentNum <= 1) {
                currentNum = 1;
            }
            String errorMsg = "";
            QuotaInfo quotaInfo = cartItem.getQuotaInfo();
            int quota = quotaInfo.maxCount;
            // Above the quota, an increase keeps the current count and a decrease clamps to the
            // quota. Example: quota 5, count 5, typed 8 while adding keeps 5; typed 8 while
            // reducing sends 5.
            if (currentNum > quota) {
                // 超限额
                if (addNum) {
                    currentNum = cartItem.count;
                } else {
                    currentNum = quota;
                }
                errorMsg = quotaInfo.getTip(getActivity());
            }

            // The request is sent only if the count actually changes. Otherwise the quota tip is
            // attached to the item's row and the list is redrawn.
            if (currentNum != cartItem.count) {
                changeCountRequest.setParams(getRegionId(), cartItem.fiid, currentNum, errorMsg);
                changeCountRequest.load(DataRequest.Source.Network);
            } else {
                // 超限额提示
                if (!TextUtils.isEmpty(errorMsg)) {
                    for (CartListItem item : listItems) {
                        if (item.isProductItem() && cartItem.fiid.equals(item.item.fiid)) {
                            item.item.limitTip = errorMsg;
                            break;
                        }
                    }
                }
                postDelayed(refreshListRunnable, 200);
            }
        }
    }

    private void selectPromotion(boolean changeGiftState, long currentActivieId) {
        selectRequest.setPromotionSelected(getRegionId(), changeGiftState, currentActivieId);
        selectRequest.load(DataRequest.Source.Network);
    }

    private void selectItem(boolean changeState, String skuId) {
        selectRequest.setItemSelected(getRegionId(), changeState, skuId);
        selectRequest.load(DataRequest.Source.Network);
    }

    private void showMoveToFavoritesDialog(String skuId, ShoppingCartSlideSwipeView view) {
        // An empty skuId means bulk mode, which needs at least one selected item. A single-item
        // call skips this check.
        if (TextUtils.isEmpty(skuId)) {
            if (cartInfo.selectedCount <= 0) {
                ToastUtil.show(getActivity(), R.string.select_one_item_tips);
                return;
            }
        }

        ShoppingCartDialog dialog = new ShoppingCartDialog(getActivity());
        dialog.setMessage(getString(R.string.remove_to_favorites_tips));
        dialog.setButtonTexts(R.string.verify, R.string.cancel);
        dialog.setOnButtonClickListener(new ShoppingCartDialog.OnButtonClickListener() {
            @Override
            public void onConfirm(Dialog shoppingCartDialog) {
                shoppingCartDialog.dismiss();
                resetSwipeView(view);

                // Bulk mode joins the selected, enabled product fiids with commas. The trailing
                // comma is then trimmed, so "a,b," becomes "a,b".
                StringBuilder fiids = new StringBuilder("");
                if (!TextUtils.isEmpty(skuId)) {
                    fiids.append(skuId);
                } else {
                    for (CartListItem item : listItems) {
                        if (item.isProductItem() && item.item.selected && !item.disabled) {
                            fiids.append(item.item.fiid).append(",");
                        }
                    }
                }

                String validFiids = fiids.toString();
                if (validFiids.endsWith(",")) {
                    validFiids = validFiids.substring(0, validFiids.length() - 1);
                }
                AddToFavoritesRequest additionToFavorites = new AddToFavoritesRequest(getActivity(), requestListener, validFiids);
                additionToFavorites.load(DataRequest.Source.Network);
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
        if (TextUtils.isEmpty(skuId)) {
            if (cartInfo.selectedCount <= 0) {
                ToastUtil.show(getActivity(), R.string.select_one_item_tips);
                return;
            }
        }

        ShoppingCartDialog dialog = new ShoppingCartDialog(getActivity());
        dialog.setMessage(getString(R.string.delete_select_items_tips));
        // The secondary button of the delete dialog is "move to favorites". Cancel therefore opens
        // that dialog for the same items.
        dialog.setButtonTexts(R.string.cart_delete_confirm, R.string.remove_to_favorites);
        dialog.setCloseVisible(true);
        dialog.setOnButtonClickListener(new ShoppingCartDialog.OnButtonClickListener() {
            @Override
            public void onConfirm(Dialog shoppingCartDialog) {
                shoppingCartDialog.dismiss();
                // Closes the swiped row before the request so it does not stay open over the
                // redrawn list.
                resetSwipeView(view);

                // 删除全选的fiids
                StringBuilder fiids = new StringBuilder("");
                if (!TextUtils.isEmpty(skuId)) {
                    fiids.append(skuId);
                } else {
                    for (CartListItem item : listItems) {
                        if (item.isProductItem() && item.item.selected && !item.disabled) {
                            fiids.append(item.item.fiid).append(",");
                        }
                    }
                }

                String validFiids = fiids.toString();
                if (validFiids.endsWith(",")) {
                    validFiids = validFiids.substring(0, validFiids.length() - 1);
                }
                DeleteItemsRequest request = new DeleteItemsRequest(getActivity(), requestListener, getRegionId(), validFiids);
                request.load(DataRequest.Source.Network);
            }

            @Override
            public void onCancel(Dialog shoppingCartDialog) {
                shoppingCartDialog.dismiss();
                showMoveToFavoritesDialog(skuId, view);
            }


            @Override
            public void onClose(Dialog shoppingCartDialog) {
                shoppingCartDialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The gift to delete is chosen by the promotion id passed in as fsid.
     */
    private void showDeleteGiftDialog(final long fsid, final ShoppingCartSlideSwipeView view) {
        ShoppingCartDialog dialog = new ShoppingCartDialog(getActivity());
        dialog.setMessage(getString(R.string.delete_gift_sku_tips));
        dialog.setButtonTexts(R.string.cart_delete_confirm, R.string.cancel);
        dialog.setCloseVisible(false);
        dialog.setOnButtonClickListener(new ShoppingCartDialog.OnButtonClickListener() {
            @Override
            public void onConfirm(Dialog shoppingCartDialog) {
                shoppingCartDialog.dismiss();
                resetSwipeView(view);
                DeleteGiftRequest deleteItems = new DeleteGiftRequest(getActivity(), requestListener, getRegionId(), fsid);
                deleteItems.load(DataRequest.Source.Network);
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
        if (view != null) {
            view.close();
        }
    }

    /**
     * 底部信息区域恢复到默认状态.
     */
    private void resetBottomBar() {
        // Leaves edit mode without changing the edit button text or the settle button.
        isEditMode = false;
        noStockTipLayout.setVisibility(View.GONE);
        addressLayout.setVisibility(View.GONE);
        operationDivider.setVisibility(View.VISIBLE);
        if (cartStateListener != null) {
            cartStateListener.setCartCount(0);
        }
        // Collapses the operation bar, because the cart now has nothing to act on.
        setOperationLayoutVisible(false);
    }
}
