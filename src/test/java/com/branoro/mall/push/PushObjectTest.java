/*
 * Checks PushObject.resolveJsonObject field by field, reusing PushJobTest.push so both tests parse
 * the same shape of JSON. The cases cover the envelope, the nested extra and extBody objects, and
 * the notice falling back to title and body when content has no notification object. They also
 * cover a comment push's timestamp turning from seconds into milliseconds, and the null return for
 * null input.
 */
package com.branoro.mall.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PushObject.resolveJsonObject: the push JSON the service hands in. */
@RunWith(RobolectricTestRunner.class)
public class PushObjectTest {

    @Test
    public void readsContentExtraAndExtBody() throws Exception {
        // The helper sets no expire, so it is added here to show that the envelope field is read.
        PushObject push = PushObject.resolveJsonObject(new JSONObject(PushJobTest.push("p9", 3, "满减活动"))
                .put("expire", 99));
        assertEquals("p9", push.pushId);
        assertEquals(99, push.expire);
        assertEquals(3, push.content.showType);
        assertEquals(4, push.content.action);
        assertEquals(1, push.content.msgType);
        assertEquals("查看", push.content.extra.positiveBtnName);
        assertEquals(1, push.content.extBody.type);
        // The url comes through still percent-encoded; the parser does not decode it.
        assertEquals("https%3A%2F%2Fw.shop.example%2Fdetail%2Findex%3Fitemid%3D1001", push.content.extBody.url);
    }

    @Test
    public void notificationFallsBackToTitleAndBody() throws Exception {
        PushObject push = PushObject.resolveJsonObject(new JSONObject(PushJobTest.push("p9", 3, "满减活动")));
        assertEquals("商城消息", push.content.notice.title);
        assertEquals("满减活动", push.content.notice.body);
        JSONObject withNotice = new JSONObject(PushJobTest.push("p9", 3, "满减活动"));
        withNotice.getJSONObject("content").put("notification", new JSONObject().put("title", "通知").put("body", "点击查看"));
        // When content has a notification object, its body takes the place of the content body.
        assertEquals("点击查看", PushObject.resolveJsonObject(withNotice).content.notice.body);
    }

    @Test
    public void commentPushTimestampInSecondsBecomesMillis() throws Exception {
        JSONObject json = new JSONObject().put("pushid", "c1").put("content", new JSONObject().put("extBody",
                new JSONObject().put("type", 3).put("nickname", "小美").put("comment", "好用").put("timestamp", 1500)));
        PushObject push = PushObject.resolveJsonObject(json);
        // extBody type 3 carries timestamp 1500 in seconds, and 1500 × 1000 gives 1500000 ms.
        assertEquals(1500000L, push.content.extBody.timestamp);
        assertEquals("小美", push.content.extBody.nickname);
        assertNull(PushObject.resolveJsonObject(null));
    }
}
