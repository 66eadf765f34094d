package com.branoro.mall.shoppingcart.model;

import static org.junit.Assert.assertEquals;

import com.branoro.mall.shoppingcart.ui.model.MinNumTip;

import org.junit.Test;

/** The count limit the cart checks before it sends a new quantity: the stock, then the quota, else 200. */
public class CartSkuTest {

    @Test
    public void limitIsTheLowestOfStockQuotaAnd200() {
        assertLimit(0, 0, 200, 3);
        assertLimit(50, 0, 50, 1);
        assertLimit(50, 5, 5, 2);
        assertLimit(3, 5, 3, 1);
        assertLimit(500, 300, 200, 3);
    }

    private static void assertLimit(int stock, int quota, int num, int type) {
        CartSku sku = new CartSku();
        sku.calStock = stock;
        sku.quota = quota;
        MinNumTip limit = sku.toQuantityLimit();
        assertEquals(num, limit.num);
        assertEquals(type, limit.type);
    }
}
