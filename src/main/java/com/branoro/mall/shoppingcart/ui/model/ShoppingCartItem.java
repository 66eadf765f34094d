/*
 * Holds one row of the cart list, and type decides what the row allows: types 3 and 4 can be
 * selected, and types 3, 4 and 5 can be edited.
 */
package com.branoro.mall.shoppingcart.ui.model;

import com.branoro.mall.shoppingcart.model.ActGroup;
import com.branoro.mall.shoppingcart.model.CartSku;
import com.branoro.mall.shoppingcart.model.ShopGroup;

public class ShoppingCartItem {
    /**
     * Model fields start as empty objects, so rows built from the type-only constructors never
     * hold null here.
     */
    public ActGroup stockInfo = new ActGroup();
    public CartSku cartProduct = new CartSku();
    public ShopGroup priceInfo = new ShopGroup();
    public boolean selectable = false;
    public boolean checked = false;
    public int type = 3;

    public int quantity = 0;

    public ShoppingCartItem(int type) {
        this.type = type;
    }

    public ShoppingCartItem(int type, boolean checked) {
        this.type = type;
        this.checked = checked;
    }

    public ShoppingCartItem(int type, CartSku product) {
        this.type = type;
        this.cartProduct = product;
    }

    public boolean isSelectable() {
        return type == 3 || type == 4;
    }

    public boolean isEditable() {
        return type == 3 || type == 4 || type == 5;
    }
}
