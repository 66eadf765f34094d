/*
 * Feeds CartParser JSON in the server's capitalized field names and checks the model it builds.
 * One path gives a CartSummary of shop groups, activity groups, SKUs and invalid SKUs; the other
 * gives a list of CartGiftSku. The JSON uses unquoted keys and single quotes, which org.json's
 * lenient tokenizer accepts. Null input to either entry point gives empty lists rather than null.
 */
package com.branoro.mall.shoppingcart.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.branoro.mall.shoppingcart.model.ActGroup;
import com.branoro.mall.shoppingcart.model.CartGiftSku;
import com.branoro.mall.shoppingcart.model.CartSku;
import com.branoro.mall.shoppingcart.model.CartSummary;
import com.branoro.mall.shoppingcart.model.ShopGroup;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cart summary and gift list as the server's cart list sends them. */
@RunWith(RobolectricTestRunner.class)
public class CartParserTest {

    @Test
    public void parsesShopsGroupsSkusAndInvalidSkus() throws Exception {
        // Spec is a JSON document held inside a string, so its inner quotes are escaped twice. The
        // second group has StepId 0 and no gift SKU, which gives the contrast cases.
        CartSummary s = CartParser.parseSummary(new JSONObject("{IsCheck:1,TotalCheck:2,TotalCartSku:3,TotalDiscount:500,TotalPrice:19900,"
                + "CartShopSkuList:[{IsCheck:2,DisShopId:7,FsId:'fs7',DistributorId:70,IsOfficialIcon:1,DisShopName:'Shop',CheckActive:1,"
                + "CartActGroupList:[{ActGroupTag:'tag',ActSkuListUrl:'url',StepId:4,ActId:40,ActType:2,CartSkuList:["
                + "{Fiid:'f1',Fsid:'fs7',IsCheck:1,DisSkuId:100,DisSkuTile:'Fan',DisSkuNum:2,SalePrice:9950,"
                + "Spec:'{\"colorName\":\"White\",\"specName\":\"L\"}',StepId:4,IsActGiftSku:1,ActTagList:[{ActId:40,ActTag:'Gift',ActType:2}]},"
                + "{Fiid:'f2',Spec:'{\"specName\":\"L\"}'}]},{StepId:0,CartSkuList:[{Fiid:'f3'}]}]}],"
                + "InvalidCartSkuList:[{Fiid:'f9',DisSkuState:3}]}"));
        // IsCheck 1 gives true, while the shop's IsCheck 2 below gives false, so only 1 counts as
        // checked.
        assertTrue(s.allChecked);
        assertEquals(19900, s.totalPrice);
        ShopGroup shop = s.shopGroups.get(0);
        assertFalse(shop.checked);
        ActGroup stepped = shop.actGroups.get(0);
        // hasStep follows StepId 4 (true) against 0 (false). hasGiftSku comes from a SKU in the
        // group having IsActGiftSku 1.
        assertTrue(stepped.hasStep);
        assertTrue(stepped.hasGiftSku);
        ActGroup plain = shop.actGroups.get(1);
        assertFalse(plain.hasStep);
        assertFalse(plain.hasGiftSku);
        CartSku sku = stepped.skus.get(0);
        assertEquals("f1", sku.fiId);
        assertTrue(sku.checked);
        assertEquals(9950, sku.salePrice);
        // colorName and specName are joined with "/". With only specName the result is "L", and
        // with no Spec at all it is null.
        assertEquals("White/L", sku.spec);
        assertEquals("Gift", sku.actTags.get(0).actTag);
        assertEquals("L", stepped.skus.get(1).spec);
        assertNull(plain.skus.get(0).spec);
        assertEquals("f9", s.invalidSkus.get(0).fiId);
    }

    @Test
    public void nullDataGivesAnEmptySummary() throws Exception {
        CartSummary s = CartParser.parseSummary(null);
        assertTrue(s.shopGroups.isEmpty());
        assertTrue(s.invalidSkus.isEmpty());
    }

    @Test
    public void parsesGiftSkus() throws Exception {
        List<CartGiftSku> gifts = CartParser.parseGiftSkus(new JSONArray("[{CheckState:1,IsGray:0,Fiid:'g1',DisSkuId:5,"
                + "ActGiftSkuPrice:0,OriginalPrice:3900,Spec:'{\"colorName\":\"Red\"}',StepId:4,ActId:40}]"));
        CartGiftSku g = gifts.get(0);
        // CheckState 1 reads as checked and IsGray 0 as not gray. OriginalPrice is kept apart from
        // the zero gift price.
        assertTrue(g.checked);
        assertFalse(g.gray);
        assertEquals(3900, g.originalPrice);
        assertEquals("Red", g.spec);
        assertEquals(4, g.stepId);
        assertTrue(CartParser.parseGiftSkus(null).isEmpty());
    }
}
