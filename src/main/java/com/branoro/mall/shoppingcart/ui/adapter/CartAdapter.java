/*
 * Renders a shopping cart in a RecyclerView from a flat list of ShoppingCartItem rows, where each
 * row's int type picks one of the private view holders. When that list is empty it shows an
 * empty-cart header at position 0 followed by rows drawn from searchProducts. The holders copy
 * model fields into views and report every user action to the one CartActionListener set with
 * setListener; they never change the model, so the screen changes only when new rows are bound.
 * All swipeable holders share the adapter field currentSwipeView, which a swipe start sets and
 * which the collect and delete callbacks receive.
 */
package com.branoro.mall.shoppingcart.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.model.ProductList;
import com.branoro.mall.product.ui.detail.ProductItemHolder;
import com.branoro.mall.shoppingcart.model.ActGroup;
import com.branoro.mall.shoppingcart.model.CartSku;
import com.branoro.mall.shoppingcart.model.ShopGroup;
import com.branoro.mall.shoppingcart.ui.model.ShoppingCartItem;
import com.branoro.mall.shoppingcart.ui.view.ShoppingCartSlideSwipeView;
import com.branoro.mall.shoppingcart.ui.view.VerticalDashedLineView;
import com.branoro.mall.util2.Logger;
import com.branoro.mall.util2.NumberFormatUtils;
import com.branoro.mall.util2.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class CartAdapter extends RecyclerView.Adapter {

    /**
     * Tag for the Logger.debug calls in NormalSkuViewHolder's quantity listeners.
     */
    private String logTag = getClass().getSimpleName();
    /**
     * One reference shared by every swipeable holder, not one per row. Any holder's onSwipeStarted
     * overwrites it, closeSwipedItem clears it, and it is null until the first swipe starts.
     */
    private ShoppingCartSlideSwipeView currentSwipeView;

    /**
     * The adapter's own list; setItems copies into it rather than keeping the caller's list.
     */
    private List<ShoppingCartItem> items = new ArrayList<>();
    /**
     * Source for type 14 rows, read only while items is empty.
     */
    private List<ProductList.Product> searchProducts = new ArrayList<>();
    private CartActionListener listener;

    public void setListener(CartActionListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces all rows and refreshes the whole list. A null or empty argument leaves items empty,
     * which switches the adapter to its empty-cart layout.
     */
    public void setItems(List<ShoppingCartItem> items) {
        this.items.clear();
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With no cart rows the count is the header plus one row per recommended product; for
        // example, 3 products give 4 rows and none gives 1. When items has rows the
        // recommendations are not counted.
        if (items.isEmpty()) {
            return searchProducts.size() + 1;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items.isEmpty()) {
            // 13: empty cart view, 14: recommended product item
            return position == 0 ? 13
                    : 14;
        }
        // Each of types 2 through 9 has a holder in onCreateViewHolder; for any other value that
        // method returns null.
        return items.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null when viewType matches none of the branches below.
        RecyclerView.ViewHolder holder = null;

        Context context = parent.getContext();

        if (viewType == 2) {
            // Each layout is inflated with no parent, so the root's own XML layout_width and
            // layout_height are not applied at inflate time.
            View view = View.inflate(context, R.layout.layout_item_cart_shop, null);
            holder = new ShopViewHolder(view);
        } else if (viewType == 6) {
            View view = View.inflate(context, R.layout.layout_item_cart_active_info, null);
            holder = new ActiveInfoViewHolder(view);
        } else if (viewType == 4) {
            View view = View.inflate(context, R.layout.layout_item_cart_active_sku, null);
            holder = new ActiveSkuViewHolder(view);
        } else if (viewType == 5) {
            View view = View.inflate(context, R.layout.layout_item_cart_gift_sku, null);
            holder = new GiftSkuViewHolder(view);
        } else if (viewType == 3) {
            View view = View.inflate(context, R.layout.layout_item_cart_normal_sku, null);
            holder = new NormalSkuViewHolder(view);
        } else if (viewType == 9) {
            View view = View.inflate(context, R.layout.layout_item_cart_invalid_sku, null);
            holder = new InvalidSkuViewHolder(view);
        } else if (viewType == 8) {
            View view = View.inflate(context, R.layout.layout_item_cart_clear_invalid, null);
            holder = new ClearInvalidViewHolder(view);
        } else if (viewType == 7) {
            View view = View.inflate(context, R.layout.layout_block_divider_cart, null);
            holder = new DividerViewHolder(view);
        } else if (viewType == 13) {
            View view = View.inflate(context, R.layout.view_empty_shopping_cart, null);
            holder = new EmptyCartViewHolder(view);

        } else if (viewType == 14) {
            View view = View.inflate(context, R.layout.view_item_search_product, null);
            holder = new ProductItemHolder(view, context);

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is computed again from the position, so each cast below matches the holder that
        // onCreateViewHolder built for that type. Type 2 rows keep their ShopGroup in priceInfo.
        // Divider rows reuse item.checked to show or hide the bottom line and item.quantity as its
        // top margin.
        int viewType = getItemViewType(position);

        // Each branch casts to the holder class created for the same viewType.
        if (viewType == 2) {
            ((ShopViewHolder) holder).bind(items.get(position).priceInfo);
        } else if (viewType == 6) {
            ((ActiveInfoViewHolder) holder).bind(items.get(position));
        } else if (viewType == 4) {
            // Decides whether this activity SKU's dashed line and divider should run on into the
            // next row.
            boolean nextHasAct = false;
            // Index of the row after this one; it is read only when such a row exists.
            int next = position + 1;
            // The last row has no successor, so it keeps false and ends its line at mid-height.
            if (position < items.size() - 1) {
                // Whatever its type, the next row must carry a non-null cartProduct. For example,
                // items of [activity info, SKU with actId 5, SKU with actId 5] give true for the
                // first SKU and false for the second, because it is last.
                nextHasAct = items.get(next).cartProduct.actId > 0;
            }
            ((ActiveSkuViewHolder) holder).bind(items.get(position), nextHasAct);
        } else if (viewType == 5) {
            ((GiftSkuViewHolder) holder).bind(items.get(position));
        } else if (viewType == 3) {
            ((NormalSkuViewHolder) holder).bind(items.get(position));
        } else if (viewType == 9) {
            ((InvalidSkuViewHolder) holder).bind(items.get(position));
        } else if (viewType == 8) {
            ((ClearInvalidViewHolder) holder).bind();
        } else if (viewType == 7) {
            ((DividerViewHolder) holder).bindDivider(false, items.get(position).checked, items.get(position).quantity);
        } else if (viewType == 14) {
            ((ProductItemHolder) holder).bind(searchProducts.get(position));
        } else if (viewType == 13) {
           // The "maybe like" section of the empty header appears only when there are recommended
           // products to list under it.
           boolean hasData =  !(searchProducts.isEmpty());
            ((EmptyCartViewHolder) holder).setMaybeLikeVisible(hasData);
        }


    }


    /**
     * Shop header row with a select-all checkbox and the shop name, decorated with an official or
     * a normal shop icon.
     */
    private class ShopViewHolder extends RecyclerView.ViewHolder {

        private CheckBox checkBox;
        private TextView shopNameText;

        public ShopViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.selectAllCheckBox);
            shopNameText = (TextView) itemView.findViewById(R.id.shopNameText);
        }

        /**
         * A null shop returns at once, leaving whatever a recycled holder showed before, including
         * its old checkbox listener.
         */
        public void bind(final ShopGroup shop) {
            if (shop == null) {
                return;
            }
            // This runs while the previous bind's listener is still attached; the isPressed guard
            // in that listener ignores the programmatic change.
            checkBox.setChecked(shop.checked);
            shopNameText.setText(shop.disShopName);

            // The icon goes at the left of the text; the zeros clear the top, right and bottom
            // drawables.
            if (shop.officialIcon) {
                shopNameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_shop_office, 0, 0, 0);
            } else {
                shopNameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_shop_normal, 0, 0, 0);
            }
            // The listener is replaced on every bind so that it captures the shop now shown, not
            // the one from an earlier bind of this recycled holder.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only a change made by the user's touch counts; setChecked calls from binding
                    // arrive with the button not pressed and are ignored.
                    if (buttonView.isPressed()) {
                        // Puts the box back to its old state, so it shows the new state only after
                        // the listener's owner rebinds the list with changed data.
                        checkBox.setChecked(!isChecked);
                        if (listener != null) {
                            listener.onShopCheckChanged(isChecked, shop.distributorId);
                        }
                    }
                }
            });
        }


    }

    /**
     * Activity header row: an activity name and tag, plus a colored button whose label comes from
     * the activity group.
     */
    private class ActiveInfoViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView contentText;
        private TextView giftButton;
        private View nameLayout;

        public ActiveInfoViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.activeNameText);
            contentText = (TextView) itemView.findViewById(R.id.activeContentText);
            giftButton = (TextView) itemView.findViewById(R.id.selectGiftBtn);
            nameLayout = itemView.findViewById(R.id.activeNameLayout);

        }


        /**
         * Both calls write the same texts; each also gives one of the two clickable views the
         * shared id-dispatching click handler.
         */
        public void bind(final ShoppingCartItem item) {

            bindActionClicks(nameLayout, item);
            bindActionClicks(giftButton, item);



        }

        /**
         * Fills the header texts from item.stockInfo, which must be non-null, and then attaches
         * the click handler to the given view.
         */
        private void bindActionClicks(View view, final ShoppingCartItem item) {

            nameText.setText(item.stockInfo.groupName);
            contentText.setText(item.stockInfo.groupTag);
            giftButton.setText(item.stockInfo.groupIcon);
            // displayType 12 or 13 colors the button with the price color; 11 and every other
            // value use the app's secondary color.
            switch (item.stockInfo.displayType) {
                case 11:
                    giftButton.setTextColor(itemView.getResources().getColor(R.color.appSubColor));
                    break;
                case 12:
                case 13:
                    giftButton.setTextColor(itemView.getResources().getColor(R.color.product_price_color));
                    break;
                default:
                    giftButton.setTextColor(itemView.getResources().getColor(R.color.appSubColor));
            }


            // One handler class serves both views and branches on the clicked view's id, so a view
            // with any other id does nothing.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.activeNameLayout://点击查看更多商品
                            if (listener != null) {
                                // Passes the activity's skuListUrl as the single argument of
                                // onSearchProduct.
                                listener.onSearchProduct(item.stockInfo.skuListUrl);
                            }
                            break;
                        case R.id.selectGiftBtn:
                            if (listener != null) {
                                // Hands the whole activity group to the listener.
                                listener.onActiveClicked(item.stockInfo);
                            }
                            break;


                        default:
                    }
                }
            });

        }


    }

    /**
     * SKU row that belongs to an activity group. It has a checkbox, a quantity editor with minus
     * and plus buttons, swipe-revealed delete and collect actions, and a vertical dashed line
     * whose length depends on whether the next row is in an activity as well.
     */
    private class ActiveSkuViewHolder extends RecyclerView.ViewHolder {

        private CheckBox checkBox;
        private ImageView productImage;
        private TextView titleText;
        private TextView buyInfoText;
        private TextView salePriceText;
        private TextView activeInfoText;
        private Button promotionButton;
        private VerticalDashedLineView dashedLineView;
        private View dividerView;
        private TextView buyNumText;
        private TextView skuStateText;
        private ImageView minusImage;
        private ImageView plusImage;
        private EditText numEdit;

        private TextView deleteText;
        private TextView collectText;

        private ViewGroup contentLayout;
        /**
         * Fixed pixel width of the quantity field; numWatcher uses it to center the digits.
         */
        private int numEditWidth;


        /**
         * numWatcher and swipeListener are field initializers, which Java runs before this
         * constructor body, so both are already set when they are registered here.
         */
        public ActiveSkuViewHolder(View itemView) {
            super(itemView);

            Context context = itemView.getContext();

            checkBox = (CheckBox) itemView.findViewById(R.id.selectCheckBox);
            productImage = (ImageView) itemView.findViewById(R.id.productImage);
            titleText = (TextView) itemView.findViewById(R.id.titleText);
            buyInfoText = (TextView) itemView.findViewById(R.id.buyInfoText);
            salePriceText = (TextView) itemView.findViewById(R.id.salePriceText);
            activeInfoText = (TextView) itemView.findViewById(R.id.activeInfoText);
            promotionButton = (Button) itemView.findViewById(R.id.salesPromotionBtn);
            dashedLineView = (VerticalDashedLineView) itemView.findViewById(R.id.dashedLineView);
            dividerView = itemView.findViewById(R.id.dividerView);
            buyNumText = (TextView) itemView.findViewById(R.id.buyNumText);
            skuStateText = (TextView) itemView.findViewById(R.id.skuStateText);
            minusImage = (ImageView) itemView.findViewById(R.id.buyNumMinusImage);
            plusImage = (ImageView) itemView.findViewById(R.id.buyNumPlusImage);
            numEdit = (EditText) itemView.findViewById(R.id.buyNumEdit);
            // The watcher is added once, here, rather than in bind, so rebinding a recycled holder
            // never stacks duplicate watchers.
            numEdit.addTextChangedListener(numWatcher);

            deleteText = (TextView) itemView.findViewById(R.id.viewDelete);
            collectText = (TextView) itemView.findViewById(R.id.viewCollect);
            contentLayout = (ViewGroup) itemView.findViewById(R.id.viewContent);

            // Forces the content area to the full screen width in pixels, taking element 0 of
            // ScreenUtils.getScreenSize as the width.
            contentLayout.getLayoutParams().width = ScreenUtils.getScreenSize(context)[0];

            // The layout root must be a ShoppingCartSlideSwipeView; the cast throws
            // ClassCastException otherwise.
            ShoppingCartSlideSwipeView slideSwipeView = (ShoppingCartSlideSwipeView) itemView;
            slideSwipeView.setOnSlideSwipeListener(swipeListener);

            // Read as a whole pixel size so it can be compared directly with measured text widths.
            numEditWidth = context.getResources()
                    .getDimensionPixelSize(R.dimen.shopping_cart_num_edit_width);
        }


        /**
         * nextHasAct is computed by onBindViewHolder from the row that follows. Every listener is
         * set again here because the holder may be showing a different item than last time.
         */
        public void bind(final ShoppingCartItem item, boolean nextHasAct) {
            Context context = itemView.getContext();

            final CartSku cartSku = item.cartProduct;

            LinearLayout.LayoutParams dividerLp = (LinearLayout.LayoutParams) dividerView
                    .getLayoutParams();
            RelativeLayout.LayoutParams dashedLineLp = (RelativeLayout.LayoutParams) dashedLineView
                    .getLayoutParams();

            // When the activity continues, the divider is inset and the dashed line spans the full
            // row height so it meets the next row.
            if (nextHasAct) {
                dividerLp.leftMargin = (int) context.getResources()
                        .getDimension(R.dimen.cart_active_divider_margin_left);
                dashedLineLp.height = (int) context.getResources()
                        .getDimension(R.dimen.cart_sku_item_height);
            } else {
                // At the end of an activity the divider runs flush left. The line is cast to int
                // before halving, so with an example row height of 201 px it becomes 100 px and
                // stops near the middle of the row.
                dividerLp.leftMargin = 0;
                dashedLineLp.height =
                        (int) context.getResources().getDimension(R.dimen.cart_sku_item_height) / 2;
            }

            // The edited params are set back so the views lay out again with the new margin and
            // height.
            dividerView.setLayoutParams(dividerLp);
            dashedLineView.setLayoutParams(dashedLineLp);

            titleText.setText(cartSku.disSkuTile);
            // salePrice is held in hundredths; for example, 1999 divides to 19.99, which is then
            // formatted to two decimal places.
            salePriceText.setText(itemView.getContext()
                    .getString(R.string.order_sale_price,
                            NumberFormatUtils.formatTwoDecimals(cartSku.salePrice / 100.0)));
            buyNumText.setText(itemView.getContext()
                    .getString(R.string.order_buy_num,
                            cartSku.disSkuNum));
            buyInfoText.setText(cartSku.spec);
            // The tag text shows only when it is non-empty.
            if (!TextUtils.isEmpty(cartSku.disSkuTag)) {
                activeInfoText.setText(cartSku.disSkuTag);
                activeInfoText.setVisibility(View.VISIBLE);
            } else {
                activeInfoText.setVisibility(View.GONE);
            }
            // Runs after the tag check on purpose: any activity tags replace the tag text with the
            // promotion button, overriding the VISIBLE set just above.
            if (cartSku.actTags.size() > 0) {
                promotionButton.setVisibility(View.VISIBLE);
                activeInfoText.setVisibility(View.GONE);
            } else {
                promotionButton.setVisibility(View.GONE);
            }

            // Glide shows a white placeholder until the image loads, so a recycled row never keeps
            // the previous item's picture in view.
            com.bumptech.glide.Glide.with(itemView.getContext())
                    .load(cartSku.picUrl)
                    .placeholder(R.color.appWhiteColor)
                    .into(productImage);

            // setText fires numWatcher, which re-centers the new digits through the padding.
            numEdit.setText(String.valueOf(cartSku.disSkuNum));

            // Set before the new listener is attached; the old listener's isPressed check ignores
            // this programmatic change.
            checkBox.setChecked(cartSku.checked);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        // Reverts the touch; the box shows the new state only once the list is
                        // rebound with changed data.
                        checkBox.setChecked(!isChecked);
                        if (listener != null) {
                            listener.onSkuCheckChanged(isChecked,
                                    item.cartProduct.distributorId,
                                    item.cartProduct.fiId);
                        }
                    }
                }
            });


            // Each view gets its own listener, and the listener picks the action by the clicked
            // view's id.
            bindActionClicks(minusImage, item);
            bindActionClicks(plusImage, item);
            bindActionClicks(deleteText, item);
            bindActionClicks(collectText, item);
            bindActionClicks(productImage, item);
            bindActionClicks(titleText, item);
            bindActionClicks(promotionButton, item);


            // Gaining focus hands the EditText to the listener. Losing focus reads the typed
            // amount and reports it with isPlus false, and empty text is reported as 0. The field
            // is assumed to hold only digits, since Integer.valueOf throws on any other text.
            numEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        if (listener != null) {
                            listener.onNumEditFocused(numEdit);
                        }
                    } else {
                        int quantity = 0;
                        if (!TextUtils.isEmpty(numEdit.getText().toString())) {
                            quantity = Integer.valueOf(numEdit.getText().toString());
                        }
                        if (listener != null) {
                            listener.onNumChanged(false, quantity, item);
                        }
                    }
                }
            });

            // The Done key only hides the soft keyboard and returns true to consume the action;
            // every other action returns false so the default handling still runs.
            numEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        ScreenUtils.hideSoftInput(itemView.getContext(), numEdit);
                        handled = true;
                    }
                    return handled;
                }
            });

            // Runs last so that its enabled and disabled states override anything set earlier in
            // this bind.
            bindStockState(item);
        }



        /**
         * State 8 shows the out-of-stock text and state 16 the no-delivery text, and both lock
         * minus, plus and the editor. Any other state unlocks the editor and disables minus at 1
         * or less, so a count of 1 cannot step down to 0. A non-empty skuRemark is shown in place
         * of the state text and disables plus.
         */
        private void bindStockState(ShoppingCartItem item) {
            if (item.cartProduct.disSkuState == 8) {
                setStateText(true, itemView.getContext().getString(R.string.sku_state_out_of_stock));
                setMinusEnabled(false);
                setPlusEnabled(false);
                numEdit.setEnabled(false);
            } else if (item.cartProduct.disSkuState == 16) {
                setStateText(true,
                        itemView.getContext().getString(R.string.sku_state_no_delivery));
                setMinusEnabled(false);
                setPlusEnabled(false);
                numEdit.setEnabled(false);
            } else {
                setStateText(false, "");
                numEdit.setEnabled(true);

                if (item.cartProduct.disSkuNum <= 1) {
                    setMinusEnabled(false);
                } else {
                    setMinusEnabled(true);
                }
                setPlusEnabled(true);
                if (!TextUtils.isEmpty(item.cartProduct.skuRemark)) {
                    // Overwrites the hidden state set a few lines earlier, so the remark always
                    // shows when present.
                    setStateText(true, item.cartProduct.skuRemark);
                    setPlusEnabled(false);
                }
            }
        }

        /**
         * Sets the text even when hiding the view, so a hidden state view ends with an empty or
         * stale string that is never seen.
         */
        private void setStateText(boolean visible, String text) {
            if (visible) {
                skuStateText.setVisibility(View.VISIBLE);
            } else {
                skuStateText.setVisibility(View.GONE);
            }
            skuStateText.setText(text);
        }

        /**
         * Changes both the enabled flag, which stops clicks on a disabled view, and the drawable,
         * so the look follows the state.
         */
        private void setMinusEnabled(boolean enabled) {
            minusImage.setEnabled(enabled);
            if (enabled) {
                minusImage.setImageResource(R.drawable.cart_num_minus_black);
            } else {
                minusImage.setImageResource(R.drawable.cart_num_minus_gray);
            }
        }

        /**
         * Same pairing as setMinusEnabled, for the plus button.
         */
        private void setPlusEnabled(boolean enabled) {
            plusImage.setEnabled(enabled);
            if (enabled) {
                plusImage.setImageResource(R.drawable.cart_num_plus_black);
            } else {
                plusImage.setImageResource(R.drawable.cart_num_plus_gray);
            }
        }

        /**
         * The new quantity is computed from the bound disSkuNum, not from the editor text. Minus
         * sends one less and plus one more, with isPlus true only for plus. Minus is disabled at 1
         * or less, so clicks on it never report 0 or below.
         */
        private void bindActionClicks(View view, final ShoppingCartItem item) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.salesPromotionBtn:
                            if (listener != null) {
                                listener.onSkuClicked(item.cartProduct);
                            }
                            break;
                        case R.id.buyNumMinusImage:
                            if (listener != null) {
                                listener.onNumChanged(false, item.cartProduct.disSkuNum - 1, item);
                            }
                            break;
                        case R.id.buyNumPlusImage:
                            if (listener != null) {
                                listener.onNumChanged(true, item.cartProduct.disSkuNum + 1, item);
                            }
                            break;
                        case R.id.viewCollect:
                            if (listener != null) {
                                // Passes the shared swiped row, which may be another holder's row
                                // or null if no swipe has started.
                                listener.onCollectProduct(item.cartProduct.fiId, currentSwipeView);
                            }
                            break;
                        case R.id.viewDelete:
                            if (listener != null) {
                                listener.onDeleteProduct(item.cartProduct.fiId, currentSwipeView);
                            }
                            break;
                        case R.id.productImage:
                            if (listener != null) {
                                listener.onProductClicked(item.cartProduct.fiId);
                            }
                            break;
                        case R.id.titleText:
                            if (listener != null) {
                                listener.onProductClicked(item.cartProduct.fiId);
                            }
                            break;
                        default:
                    }
                }
            });
        }

        /**
         * Reports whether any row in the adapter has started a swipe that has not been cleared.
         */
        private boolean hasSwipedItem() {
            return currentSwipeView != null;
        }

        /**
         * currentSwipeView must be non-null; the only caller checks hasSwipedItem first.
         */
        private void closeSwipedItem() {
            currentSwipeView.close();
            currentSwipeView = null;
        }


        /**
         * onSwipeStarted records the row that began moving. onSwipeSettled compares the settled
         * row with that record and, only when they differ, closes the recorded row and clears the
         * shared reference.
         */
        private ShoppingCartSlideSwipeView.OnSlideSwipeListener swipeListener = new ShoppingCartSlideSwipeView.OnSlideSwipeListener() {
            @Override
            public void onSwipeStarted(View item) {
                currentSwipeView = (ShoppingCartSlideSwipeView) item;
            }

            @Override
            public void onSwipeSettled(ShoppingCartSlideSwipeView item) {
                if (hasSwipedItem() && currentSwipeView != item) {//手指滑动过程中，如果已经有滑动过的item，并且不是当前滑动的item，则关闭已经滑动的item
                    closeSwipedItem();
                }
            }
        };

        /**
         * Centers the digits by giving equal left and right padding. For example, a 120 px field
         * showing 30 px of text gets (120 − 30) / 2 = 45 px on each side. When the text is as wide
         * as the field or wider, the margin is 0 or less and the previous padding stays.
         */
        private TextWatcher numWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String numStr = s.toString();

                float numTextWidth = numEdit.getPaint().measureText(numStr);

                // The result is truncated to whole pixels, so a 45.5 px half-gap becomes 45.
                int margin = (int) ((numEditWidth - numTextWidth) / 2.0f);

                if (margin > 0) {
                    numEdit.setPadding(margin, 0, margin, 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };


    }

    /**
     * Plain SKU row outside any activity. It has the same checkbox, quantity editor, swipe actions
     * and stock rules as ActiveSkuViewHolder, without the dashed line and divider changes, and it
     * logs quantity focus and Done events.
     */
    private class NormalSkuViewHolder extends RecyclerView.ViewHolder {

        private CheckBox checkBox;
        private ImageView productImage;
        private TextView titleText;
        private TextView buyInfoText;
        private TextView salePriceText;
        private TextView activeInfoText;
        private TextView buyNumText;
        private TextView skuStateText;
        private ImageView minusImage;
        private ImageView plusImage;
        private EditText numEdit;
        private Button promotionButton;

        private TextView deleteText;
        private TextView collectText;

        private ViewGroup contentLayout;
        /**
         * Pixel width used by numWatcher to center the quantity digits.
         */
        private int numEditWidth;


        /**
         * The watcher and swipe listener are field initializers that run before this body, so they
         * are non-null when registered.
         */
        public NormalSkuViewHolder(View itemView) {
            super(itemView);

            Context context = itemView.getContext();


            checkBox = (CheckBox) itemView.findViewById(R.id.selectCheckBox);
            productImage = (ImageView) itemView.findViewById(R.id.productImage);
            titleText = (TextView) itemView.findViewById(R.id.titleText);
            buyInfoText = (TextView) itemView.findViewById(R.id.buyInfoText);
            salePriceText = (TextView) itemView.findViewById(R.id.salePriceText);
            activeInfoText = (TextView) itemView.findViewById(R.id.activeInfoText);
            buyNumText = (TextView) itemView.findViewById(R.id.buyNumText);
            skuStateText = (TextView) itemView.findViewById(R.id.skuStateText);
            minusImage = (ImageView) itemView.findViewById(R.id.buyNumMinusImage);
            plusImage = (ImageView) itemView.findViewById(R.id.buyNumPlusImage);
            numEdit = (EditText) itemView.findViewById(R.id.buyNumEdit);
            // Added once in the constructor so rebinding never stacks watchers.
            numEdit.addTextChangedListener(numWatcher);
            promotionButton = (Button) itemView.findViewById(R.id.salesPromotionBtn);

            deleteText = (TextView) itemView.findViewById(R.id.viewDelete);
            collectText = (TextView) itemView.findViewById(R.id.viewCollect);
            contentLayout = (ViewGroup) itemView.findViewById(R.id.viewContent);

            // Full screen width, taken from element 0 of getScreenSize.
            contentLayout.getLayoutParams().width = ScreenUtils.getScreenSize(context)[0];

            numEditWidth = context.getResources()
                    .getDimensionPixelSize(R.dimen.shopping_cart_num_edit_width);

            // The inflated root must be a ShoppingCartSlideSwipeView for this cast to succeed.
            ShoppingCartSlideSwipeView slideSwipeView = (ShoppingCartSlideSwipeView) itemView;
            slideSwipeView.setOnSlideSwipeListener(swipeListener);
        }


        /**
         * Sets every listener again on each bind so the closures capture the item now shown.
         */
        public void bind(final ShoppingCartItem item) {

            final CartSku cartSku = item.cartProduct;

            titleText.setText(cartSku.disSkuTile);
            // salePrice divided by 100.0 turns hundredths into units, e.g. 250 gives 2.5, shown
            // with two decimals.
            salePriceText.setText(itemView.getContext()
                    .getString(R.string.order_sale_price,
                            NumberFormatUtils.formatTwoDecimals(cartSku.salePrice / 100.0)));
            buyNumText.setText(itemView.getContext()
                    .getString(R.string.order_buy_num,
                            cartSku.disSkuNum));
            buyInfoText.setText(cartSku.spec);

            com.bumptech.glide.Glide.with(itemView.getContext())
                    .load(cartSku.picUrl)
                    .placeholder(R.color.appWhiteColor)
                    .into(productImage);

            // Triggers numWatcher, which recomputes the centering padding.
            numEdit.setText(String.valueOf(cartSku.disSkuNum));

            // Runs with the previous listener still attached, which ignores it because the box is
            // not pressed.
            checkBox.setChecked(cartSku.checked);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        // Undoes the touch; the change shows only after new data is bound.
                        checkBox.setChecked(!isChecked);
                        if (listener != null) {
                            listener.onSkuCheckChanged(isChecked,
                                    item.cartProduct.distributorId,
                                    item.cartProduct.fiId);
                        }
                    }
                }
            });
            if (!TextUtils.isEmpty(cartSku.disSkuTag)) {
                activeInfoText.setText(cartSku.disSkuTag);
                activeInfoText.setVisibility(View.VISIBLE);
            } else {
                activeInfoText.setVisibility(View.GONE);
            }

            // Any activity tag hides the tag text that may have been made visible just above and
            // shows the promotion button instead.
            if (cartSku.actTags.size() > 0) {
                promotionButton.setVisibility(View.VISIBLE);
                activeInfoText.setVisibility(View.GONE);
            } else {
                promotionButton.setVisibility(View.GONE);
            }

            // All seven views share one dispatch that branches on view id.
            bindActionClicks(minusImage, item);
            bindActionClicks(plusImage, item);
            bindActionClicks(deleteText, item);
            bindActionClicks(collectText, item);
            bindActionClicks(productImage, item);
            bindActionClicks(titleText, item);
            bindActionClicks(promotionButton, item);

            // Losing focus sends the parsed amount with isPlus false, and empty text becomes 0;
            // gaining focus hands over the EditText.
            numEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Logs the SKU id with each focus change, using the adapter's logTag.
                    Logger.debug(logTag, "disSkuId=" + item.cartProduct.disSkuId + ",hasFocus=" + hasFocus);
                    if (hasFocus) {
                        if (listener != null) {
                            listener.onNumEditFocused(numEdit);
                        }
                    } else {
                        // Defaults to 0 when the field is empty; text that is not an integer makes
                        // Integer.valueOf throw.
                        int quantity = 0;
                        if (!TextUtils.isEmpty(numEdit.getText().toString())) {
                            quantity = Integer.valueOf(numEdit.getText().toString());
                        }
                        if (listener != null) {
                            listener.onNumChanged(false, quantity, item);
                        }
                    }
                }
            });

            // Consumes only IME_ACTION_DONE, after hiding the keyboard.
            numEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        Logger.debug(logTag, "disSkuId=" + item.cartProduct.disSkuId + ",点击完成了");
                        ScreenUtils.hideSoftInput(itemView.getContext(), numEdit);
                        handled = true;
                    }
                    return handled;
                }
            });
            // Called last so stock rules override the controls' earlier states.
            bindStockState(item);

        }

        /**
         * Writes the text whether or not the view is visible.
         */
        private void setStateText(boolean visible, String text) {
            if (visible) {
                skuStateText.setVisibility(View.VISIBLE);
            } else {
                skuStateText.setVisibility(View.GONE);
            }
            skuStateText.setText(text);
        }

        /**
         * 单品的库存和是否已经禁用
         */
        private void bindStockState(ShoppingCartItem item) {
            // Out of stock and no delivery lock all quantity controls. Otherwise minus is enabled
            // only above 1, and a non-empty skuRemark is shown and disables plus; for example, a
            // count of 3 with a remark leaves minus on and plus off.
            if (item.cartProduct.disSkuState == 8) {
                setStateText(true, itemView.getContext().getString(R.string.sku_state_out_of_stock));
                setMinusEnabled(false);
                setPlusEnabled(false);
                numEdit.setEnabled(false);
            } else if (item.cartProduct.disSkuState == 16) {
                setStateText(true,
                        itemView.getContext().getString(R.string.sku_state_no_delivery));
                setMinusEnabled(false);
                setPlusEnabled(false);
                numEdit.setEnabled(false);
            } else {
                setStateText(false, "");
                numEdit.setEnabled(true);

                if (item.cartProduct.disSkuNum <= 1) {
                    setMinusEnabled(false);
                } else {
                    setMinusEnabled(true);
                }
                setPlusEnabled(true);
                if (!TextUtils.isEmpty(item.cartProduct.skuRemark)) {
                    setStateText(true, item.cartProduct.skuRemark);
                    setPlusEnabled(false);
                }
            }


        }

        /**
         * Keeps the enabled flag and the black or gray drawable in step.
         */
        private void setMinusEnabled(boolean enabled) {
            minusImage.setEnabled(enabled);
            if (enabled) {
                minusImage.setImageResource(R.drawable.cart_num_minus_black);
            } else {
                minusImage.setImageResource(R.drawable.cart_num_minus_gray);
            }
        }

        /**
         * Keeps the enabled flag and the black or gray drawable in step for plus.
         */
        private void setPlusEnabled(boolean enabled) {
            plusImage.setEnabled(enabled);
            if (enabled) {
                plusImage.setImageResource(R.drawable.cart_num_plus_black);
            } else {
                plusImage.setImageResource(R.drawable.cart_num_plus_gray);
            }
        }

        /**
         * Branches by clicked view id, reporting quantity steps from disSkuNum and sending delete
         * and collect along with the shared swiped row.
         */
        private void bindActionClicks(View view, final ShoppingCartItem item) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.salesPromotionBtn:
                            if (listener != null) {
                                listener.onSkuClicked(item.cartProduct);
                            }
                            break;
                        // Reports disSkuNum − 1; the button is disabled at 1 or less, so this
                        // never reports 0 from a click.
                        case R.id.buyNumMinusImage:
                            if (listener != null) {
                                listener.onNumChanged(false, item.cartProduct.disSkuNum - 1, item);
                            }
                            break;
                        case R.id.buyNumPlusImage:
                            if (listener != null) {
                                listener.onNumChanged(true, item.cartProduct.disSkuNum + 1, item);
                            }
                            break;
                        case R.id.viewCollect:
                            if (listener != null) {
                                listener.onCollectProduct(item.cartProduct.fiId, currentSwipeView);
                            }
                            break;
                        case R.id.viewDelete:
                            if (listener != null) {
                                listener.onDeleteProduct(item.cartProduct.fiId, currentSwipeView);
                            }
                            break;
                        case R.id.productImage:
                            if (listener != null) {
                                listener.onProductClicked(item.cartProduct.fiId);
                            }
                            break;
                        case R.id.titleText:
                            if (listener != null) {
                                listener.onProductClicked(item.cartProduct.fiId);
                            }
                            break;
                        default:
                    }
                }
            });
        }

        /**
         * True once any row has started a swipe and has not been cleared since.
         */
        private boolean hasSwipedItem() {
            return currentSwipeView != null;
        }

        /**
         * Must be called only when currentSwipeView is non-null.
         */
        private void closeSwipedItem() {
            currentSwipeView.close();
            currentSwipeView = null;
        }


        /**
         * Records the row on swipe start, and on settle closes the recorded row only if it is not
         * the settled one.
         */
        private ShoppingCartSlideSwipeView.OnSlideSwipeListener swipeListener = new ShoppingCartSlideSwipeView.OnSlideSwipeListener() {
            @Override
            public void onSwipeStarted(View item) {
                currentSwipeView = (ShoppingCartSlideSwipeView) item;
            }

            @Override
            public void onSwipeSettled(ShoppingCartSlideSwipeView item) {
                if (hasSwipedItem() && currentSwipeView != item) {//手指滑动过程中，如果已经有滑动过的item，并且不是当前滑动的item，则关闭已经滑动的item
                    closeSwipedItem();
                }
            }
        };


        /**
         * Centers the digits with equal side padding, and only when there is room left over.
         */
        private TextWatcher numWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String numStr = s.toString();

                float numTextWidth = numEdit.getPaint().measureText(numStr);

                // Half of the unused width, truncated; for example, 100 px minus 41 px of text
                // gives 29.
                int margin = (int) ((numEditWidth - numTextWidth) / 2.0f);

                if (margin > 0) {
                    numEdit.setPadding(margin, 0, margin, 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * Gift SKU row inside an activity. It has no checkbox or quantity controls, a swipe-revealed
     * delete that also sends the activity id, and its own state texts, including one for a gift
     * out of stock.
     */
    private class GiftSkuViewHolder extends RecyclerView.ViewHolder {

        private View deleteView;
        private ImageView productImage;
        private TextView titleText;
        private TextView buyInfoText;
        private TextView salePriceText;
        private TextView activeInfoText;
        private TextView buyNumText;
        private TextView skuStateText;

        private ViewGroup contentLayout;


        public GiftSkuViewHolder(View itemView) {
            super(itemView);

            Context context = itemView.getContext();


            deleteView = itemView.findViewById(R.id.viewDelete);
            productImage = (ImageView) itemView.findViewById(R.id.productImage);
            titleText = (TextView) itemView.findViewById(R.id.titleText);
            buyInfoText = (TextView) itemView.findViewById(R.id.buyInfoText);
            salePriceText = (TextView) itemView.findViewById(R.id.salePriceText);
            activeInfoText = (TextView) itemView.findViewById(R.id.activeInfoText);
            buyNumText = (TextView) itemView.findViewById(R.id.buyNumText);
            skuStateText = (TextView) itemView.findViewById(R.id.skuStateText);

            contentLayout = (ViewGroup) itemView.findViewById(R.id.viewContent);
            // Full screen width, from element 0 of getScreenSize.
            contentLayout.getLayoutParams().width = ScreenUtils.getScreenSize(context)[0];

            // The root view must be a ShoppingCartSlideSwipeView.
            ShoppingCartSlideSwipeView slideSwipeView = (ShoppingCartSlideSwipeView) itemView;
            slideSwipeView.setOnSlideSwipeListener(swipeListener);
        }


        /**
         * Needs both item.cartProduct and item.stockInfo to be non-null.
         */
        public void bind(final ShoppingCartItem item) {

            final CartSku cartSku = item.cartProduct;

            String groupDesc = item.stockInfo.groupDesc;

            // With a group description the title gets a bracketed prefix in the price color. For
            // example, a description of "Gift" and a title "Mug" give "[Gift]Mug", and the span
            // runs from 0 to 4 + 2 = 6, covering both brackets.
            if (!TextUtils.isEmpty(groupDesc)) {
                String title = "[" + groupDesc + "]" + cartSku.disSkuTile;
                SpannableString style = new SpannableString(title);
                style.setSpan(new ForegroundColorSpan(
                                itemView.getResources().getColor(R.color.product_price_color)),
                        0,
                        groupDesc.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleText.setText(style);
            } else {
                titleText.setText(cartSku.disSkuTile);
            }

            salePriceText.setText(itemView.getContext()
                    .getString(R.string.order_sale_price,
                            NumberFormatUtils.formatTwoDecimals(cartSku.salePrice / 100.0)));
            buyNumText.setText(itemView.getContext()
                    .getString(R.string.order_buy_num,
                            cartSku.disSkuNum));
            buyInfoText.setText(cartSku.spec);

            com.bumptech.glide.Glide.with(itemView.getContext())
                    .load(cartSku.picUrl)
                    .placeholder(R.color.appWhiteColor)
                    .into(productImage);


            // Only the image, title and delete view become clickable on gift rows.
            bindActionClicks(productImage, cartSku);
            bindActionClicks(deleteView, cartSku);
            bindActionClicks(titleText, cartSku);

            // Each state is matched exactly: 32 shows the gift-out-of-stock text, 16 no delivery
            // and 8 out of stock, and any other value hides the state view.
            if (cartSku.disSkuState == 32) {
                skuStateText.setText(R.string.sku_state_gift_no_stock);
                skuStateText.setVisibility(View.VISIBLE);
            } else if (cartSku.disSkuState == 16) {
                skuStateText.setText(R.string.sku_state_no_delivery);
                skuStateText.setVisibility(View.VISIBLE);
            } else if (cartSku.disSkuState == 8) {
                skuStateText.setText(R.string.sku_state_out_of_stock);
                skuStateText.setVisibility(View.VISIBLE);
            } else {
                skuStateText.setVisibility(View.GONE);
            }


        }

        /**
         * Delete goes to onDeleteSku with the activity id and fiId plus the shared swiped row;
         * image and title open the product.
         */
        private void bindActionClicks(View view, final CartSku cartSku) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.viewDelete:
                            if (listener != null) {
                                listener.onDeleteSku(cartSku.actId, cartSku.fiId, currentSwipeView);
                            }
                            break;
                        case R.id.productImage:
                            if (listener != null) {
                                listener.onProductClicked(cartSku.fiId);
                            }
                            break;
                        case R.id.titleText:
                            if (listener != null) {
                                listener.onProductClicked(cartSku.fiId);
                            }
                            break;
                        default:
                    }
                }
            });
        }

        /**
         * True when any row has started a swipe that has not been cleared.
         */
        private boolean hasSwipedItem() {
            return currentSwipeView != null;
        }

        /**
         * Requires a non-null currentSwipeView; its caller checks first.
         */
        private void closeSwipedItem() {
            currentSwipeView.close();
            currentSwipeView = null;
        }


        /**
         * Same swipe bookkeeping as the other swipeable holders, writing to the adapter-wide
         * currentSwipeView.
         */
        private ShoppingCartSlideSwipeView.OnSlideSwipeListener swipeListener = new ShoppingCartSlideSwipeView.OnSlideSwipeListener() {
            @Override
            public void onSwipeStarted(View item) {
                currentSwipeView = (ShoppingCartSlideSwipeView) item;
            }

            @Override
            public void onSwipeSettled(ShoppingCartSlideSwipeView item) {
                if (hasSwipedItem() && currentSwipeView != item) {//手指滑动过程中，如果已经有滑动过的item，并且不是当前滑动的item，则关闭已经滑动的item
                    closeSwipedItem();
                }
            }
        };


    }

    /**
     * Row for an invalid SKU. It shows the product details without a checkbox or quantity controls
     * and offers only the swipe-revealed delete and collect actions.
     */
    private class InvalidSkuViewHolder extends RecyclerView.ViewHolder {

        private ImageView productImage;
        private TextView titleText;
        private TextView buyInfoText;
        private TextView salePriceText;
        private TextView activeInfoText;
        private TextView buyNumText;

        private TextView deleteText;
        private TextView collectText;

        private ViewGroup contentLayout;


        public InvalidSkuViewHolder(View itemView) {
            super(itemView);
            Context context = itemView.getContext();


            productImage = (ImageView) itemView.findViewById(R.id.productImage);
            titleText = (TextView) itemView.findViewById(R.id.titleText);
            buyInfoText = (TextView) itemView.findViewById(R.id.buyInfoText);
            salePriceText = (TextView) itemView.findViewById(R.id.salePriceText);
            activeInfoText = (TextView) itemView.findViewById(R.id.activeInfoText);
            buyNumText = (TextView) itemView.findViewById(R.id.buyNumText);

            deleteText = (TextView) itemView.findViewById(R.id.viewDelete);
            collectText = (TextView) itemView.findViewById(R.id.viewCollect);
            contentLayout = (ViewGroup) itemView.findViewById(R.id.viewContent);

            // Full screen width, from element 0 of getScreenSize.
            contentLayout.getLayoutParams().width = ScreenUtils.getScreenSize(context)[0];

            // The root view must be a ShoppingCartSlideSwipeView.
            ShoppingCartSlideSwipeView slideSwipeView = (ShoppingCartSlideSwipeView) itemView;
            slideSwipeView.setOnSlideSwipeListener(swipeListener);
        }


        /**
         * Binds only display text and the image; the product image and title get no click handler
         * here.
         */
        public void bind(final ShoppingCartItem item) {

            final CartSku cartSku = item.cartProduct;

            titleText.setText(cartSku.disSkuTile);
            salePriceText.setText(itemView.getContext()
                    .getString(R.string.order_sale_price,
                            NumberFormatUtils.formatTwoDecimals(cartSku.salePrice / 100.0)));
            buyNumText.setText(itemView.getContext()
                    .getString(R.string.order_buy_num,
                            cartSku.disSkuNum));
            buyInfoText.setText(cartSku.spec);

            com.bumptech.glide.Glide.with(itemView.getContext())
                    .load(cartSku.picUrl)
                    .placeholder(R.color.appWhiteColor)
                    .into(productImage);


            // Only these two views get click handlers on invalid rows.
            bindActionClicks(deleteText, cartSku);
            bindActionClicks(collectText, cartSku);

        }


        /**
         * Collect and delete send the fiId and the shared swiped row, which can be null.
         */
        private void bindActionClicks(View view, final CartSku cartSku) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.viewCollect:
                            if (listener != null) {
                                listener.onCollectProduct(cartSku.fiId, currentSwipeView);
                            }
                            break;
                        case R.id.viewDelete:
                            if (listener != null) {
                                listener.onDeleteProduct(cartSku.fiId, currentSwipeView);
                            }
                            break;
                        default:
                    }
                }
            });
        }


        /**
         * True when currentSwipeView has been set and not cleared.
         */
        private boolean hasSwipedItem() {
            return currentSwipeView != null;
        }

        /**
         * Needs currentSwipeView to be non-null; it is checked by the caller.
         */
        private void closeSwipedItem() {
            currentSwipeView.close();
            currentSwipeView = null;
        }


        /**
         * Records the swiping row and, on settle, closes a different recorded row.
         */
        private ShoppingCartSlideSwipeView.OnSlideSwipeListener swipeListener = new ShoppingCartSlideSwipeView.OnSlideSwipeListener() {
            @Override
            public void onSwipeStarted(View item) {
                currentSwipeView = (ShoppingCartSlideSwipeView) item;
            }

            @Override
            public void onSwipeSettled(ShoppingCartSlideSwipeView item) {
                if (hasSwipedItem() && currentSwipeView != item) {//手指滑动过程中，如果已经有滑动过的item，并且不是当前滑动的item，则关闭已经滑动的item
                    closeSwipedItem();
                }
            }
        };
    }

    /**
     * Row holding the button that clears all invalid items.
     */
    private class ClearInvalidViewHolder extends RecyclerView.ViewHolder {

        private Button clearInvalidButton;

        public ClearInvalidViewHolder(View itemView) {
            super(itemView);
            clearInvalidButton = (Button) itemView.findViewById(R.id.clearInvalidBtn);
            // Attached once in the constructor because the action carries no per-row data, so
            // there is nothing to rebind.
            clearInvalidButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClearInvalidClicked();
                    }
                }
            });
        }

        /**
         * Has nothing to update; the row's content never changes.
         */
        public void bind() {

        }


    }

    /**
     * Block divider between groups, with optional top and bottom lines.
     */
    private class DividerViewHolder extends RecyclerView.ViewHolder {

        private View topLine;
        private View bottomLine;

        public DividerViewHolder(View itemView) {
            super(itemView);
            topLine = itemView.findViewById(R.id.viewLineTop);
            bottomLine = itemView.findViewById(R.id.viewLineBottom);
        }

        /**
         * INVISIBLE keeps each line's space, so the divider's height does not change when a line
         * is hidden. verticalMargin becomes the bottom line's top margin, which requires that
         * line's parent to be a LinearLayout.
         */
        public void bindDivider(boolean topVisible, boolean bottomVisible, int verticalMargin) {
            if (topVisible) {
                topLine.setVisibility(View.VISIBLE);
            } else {
                topLine.setVisibility(View.INVISIBLE);
            }
            if (bottomVisible) {
                bottomLine.setVisibility(View.VISIBLE);
            } else {
                bottomLine.setVisibility(View.INVISIBLE);
            }

            // A value of 0 means the default divider height from resources; for example, a row
            // whose quantity is 0 gets cart_layout_vertical_divider_height.
            if (verticalMargin == 0) {
                verticalMargin = (int) itemView.getResources()
                        .getDimension(R.dimen.cart_layout_vertical_divider_height);
            }

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bottomLine.getLayoutParams();
            lp.topMargin = verticalMargin;
            bottomLine.setLayoutParams(lp);
        }

    }



    /**
     * Header shown at position 0 when the cart has no rows.
     */
    private class EmptyCartViewHolder extends RecyclerView.ViewHolder {

        private View maybeLikeLayout;

        public EmptyCartViewHolder(View itemView) {
            super(itemView);
            maybeLikeLayout = itemView.findViewById(R.id.maybeLikeLayout);
        }


        /**
         * GONE removes the section's space entirely when there are no recommendations.
         */
        public void setMaybeLikeVisible(boolean visible) {
            if(visible){
                maybeLikeLayout.setVisibility(View.VISIBLE);
            }else {
                maybeLikeLayout.setVisibility(View.GONE);
            }
        }

    }


    /**
     * Callbacks for every user action in the list. The adapter changes no data when it makes these
     * calls, so rows reflect a change only after the list is rebound with new items.
     */
    public interface CartActionListener {


        /**
         * distributorId comes from the ShopGroup bound to the header; checked is the state the
         * user asked for.
         */
        void onShopCheckChanged(boolean checked, long distributorId);

        /**
         * Sent from both normal and activity SKU rows with the requested state, distributor id and
         * fiId.
         */
        void onSkuCheckChanged(boolean checked, long distributorId, String fiId);

        /**
         * slideSwipeView is the adapter's shared swiped row and may be null.
         */
        void onCollectProduct(String fiId, ShoppingCartSlideSwipeView slideSwipeView);

        /**
         * Sent from normal, activity and invalid rows; slideSwipeView may be null.
         */
        void onDeleteProduct(String fiId, ShoppingCartSlideSwipeView slideSwipeView);

        /**
         * Sent from the clear-invalid row's button.
         */
        void onClearInvalidClicked();

        /**
         * Receives the activity group that the header was bound with.
         */
        void onActiveClicked(ActGroup actInfo);

        /**
         * Sent only from gift rows, with the gift's activity id.
         */
        void onDeleteSku(long actId, String fiId, ShoppingCartSlideSwipeView slideSwipeView);

        /**
         * Sent when an SKU row's promotion button is clicked.
         */
        void onSkuClicked(CartSku cartSku);

        /**
         * Sent when a product image or title is clicked.
         */
        void onProductClicked(String fiId);

        /**
         * Gives the listener the focused quantity editor.
         */
        void onNumEditFocused(EditText view);

        /**
         * isPlus is true only from the plus button. quantity is disSkuNum ± 1 from the buttons, or
         * the typed value (0 when empty) when the editor loses focus.
         */
        void onNumChanged(boolean isPlus, int quantity, ShoppingCartItem item);

        /**
         * Receives the activity group's skuListUrl from the header's name area.
         */
        void onSearchProduct(String catId);

    }


}
