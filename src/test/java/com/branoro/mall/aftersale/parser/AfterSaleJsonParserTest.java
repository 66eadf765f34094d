/*
 * Checks AfterSaleJsonParser against JSON shaped like the server's after-sale info and reason
 * list. parseAfterSale turns one afterSale object into an AfterSaleDetail, including the defaults
 * used when keys are absent. parseReasonGroups turns the groups into a ReasonMap keyed by
 * after-sale type and then item state. The shared REASONS text feeds both the embedded resonArr
 * and the direct reason-group tests.
 */
package com.branoro.mall.aftersale.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.branoro.mall.aftersale.model.AfterSaleDetail;
import com.branoro.mall.aftersale.model.ApplyReason;
import com.branoro.mall.aftersale.model.ReasonMap;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The afterSale object and reason groups as the server's after-sale info and reason list send them. */
@RunWith(RobolectricTestRunner.class)
public class AfterSaleJsonParserTest {

    /**
     * Uses lenient org.json syntax with unquoted keys and single quotes. It holds two groups: type
     * 1 with item state 2 has two reasons, the second without desc, and type 2 with state 1 has no
     * reason key at all.
     */
    private static final String REASONS = "[{after_sale_type:1,item_state:2,reason:[{id:5,desc:'broken'},{id:6}]},"
            + "{after_sale_type:2,item_state:1}]";

    @Test
    public void parsesTheAfterSaleObject() throws JSONException {
        AfterSaleDetail d = AfterSaleJsonParser.parseAfterSale(new JSONObject("{strAfterSaleType:'AS-1',lAfterSaleFee:1250,"
                + "nAfterSaleType:2,lApplyReasonId:5,strApplyReason:'broken',strDescription:null,lAfterSaleId:88,lItemNum:2,"
                + "nItemState:1,nMaxApplicationNum:3,picList:[{strPictureUrl:'https://st.shop.example/1.jpg'},{}],"
                + "nTradePayment:3000,remainderPayment:500,nBuyNum:4,coupon:1,giftOrIntegral:2,lAfterSaleRecordId:77,"
                + "nTradeState:4,strAlipayAccount:'a@b.cn',strAlipayName:'Li',isGiftCard:true,isChangeBuyMainItemFlag:1,"
                + "dealTypeText:'refund only',resonArr:" + REASONS + "}"));
        assertEquals("AS-1", d.afterSaleNo);
        assertEquals(1250, d.createTime);
        assertEquals(5, d.reason.reasonId);
        assertNull(d.description);
        assertEquals(2, d.itemNum);
        assertEquals(3, d.itemCount);
        // A picture entry without strPictureUrl keeps its slot as null, so the array length
        // follows picList.
        assertArrayEquals(new String[]{"https://st.shop.example/1.jpg", null}, d.imageUrls);
        assertEquals(3000, d.totalFee);
        assertTrue(d.hasCoupon);
        assertFalse(d.isGiftCard);
        assertEquals(77, d.buyerId);
        assertEquals("a@b.cn", d.alipayAccount);
        assertTrue(d.refundAlone);
    }

    @Test
    public void missingFieldsFallBackAndMaxApplicationNumDefaultsToBuyNum() throws JSONException {
        // A nMaxApplicationNum of 0 counts as unset, so itemCount takes nBuyNum, 3. An empty
        // picList gives null rather than an empty array, and an absent resonArr leaves reasonMap
        // null.
        AfterSaleDetail d = AfterSaleJsonParser.parseAfterSale(new JSONObject("{nBuyNum:3,nMaxApplicationNum:0,picList:[]}"));
        assertEquals(3, d.itemCount);
        assertNull(d.imageUrls);
        assertNull(d.reasonMap);
        assertFalse(d.hasCoupon);
        assertFalse(d.refundAlone);
    }

    @Test
    public void reasonGroupsAreKeyedByAfterSaleTypeThenItemState() throws JSONException {
        ReasonMap map = AfterSaleJsonParser.parseReasonGroups(new JSONArray(REASONS));
        List<ApplyReason> reasons = map.getReasons(new ReasonMap.ReasonKey(1, 2));
        assertEquals(5, reasons.get(0).reasonId);
        assertEquals("broken", reasons.get(0).reasonText);
        assertEquals(6, reasons.get(1).reasonId);
        assertNull(reasons.get(1).reasonText);
        // A group that is sent without a reason key yields an empty list.
        assertTrue(map.getReasons(new ReasonMap.ReasonKey(2, 1)).isEmpty());
        // A key that was never sent yields null, so callers must tell this case apart from an
        // empty group.
        assertNull(map.getReasons(new ReasonMap.ReasonKey(2, 2)));
        // An empty group array gives no map at all.
        assertNull(AfterSaleJsonParser.parseReasonGroups(new JSONArray()));
    }

    @Test(expected = JSONException.class)
    public void aReasonGroupWithoutItemStateIsRejected() throws JSONException {
        // item_state is required even when after_sale_type and reason are present.
        AfterSaleJsonParser.parseReasonGroups(new JSONArray("[{after_sale_type:1,reason:[]}]"));
    }
}
