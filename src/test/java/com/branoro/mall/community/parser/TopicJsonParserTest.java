/*
 * Feeds TopicJsonParser.parseTopic hand-written JSON and checks which input key fills each Section
 * and CommunityComment field, how missing containers and arrays come out, and that a section
 * without a create time is rejected with a JSONException.
 */
package com.branoro.mall.community.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.branoro.mall.community.model.CommunityComment;
import com.branoro.mall.community.model.Section;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The section and comment objects as the server's post details and comment list send them. */
@RunWith(RobolectricTestRunner.class)
public class TopicJsonParserTest {

    /**
     * The four fields each test object starts from; the last test shows that dropping lCreateTime
     * makes the parse throw.
     */
    private static final String REQUIRED = "lSectionId:9,lCreatorUin:1001,lCreateTime:1500,lModifyTime:1600";

    @Test
    public void parsesASectionWithItsLikesPicturesAndComments() throws JSONException {
        // org.json accepts these unquoted keys and single-quoted strings, so the test input needs
        // no escaping.
        Section s = TopicJsonParser.parseTopic(new JSONObject("{" + REQUIRED + ",lTopicId:3,strTopicName:'Tips',"
                + "strTopicUrl:'https://w.shop.example/t/3',strSectionName:'Hello',strSectionSentence:'body',"
                + "strSectionUrl:'u',strNickname:'Ann',strImageUrl:'//st.shop.example/a.jpg',nIsLikeIt:2,nShareCount:4,isAdmin:0,"
                + "oViewList:{lTotalNum:30},oLikeList:{lTotalNum:1,vecLikeUserList:[{lUin:1002,strHeadImageUrl:'h',strNickName:'Bob'}]},"
                + "oPictureInfoList:{nTotalRecords:1,vecPicInfoList:[{strPicUrl:'p',nWidth:640,nLength:480,strPicDesc:'d',nPriority:1}]},"
                + "oCommentInfoList:{nTotalRecords:1,vecCommentInfoList:[{lCommentId:11,lFromId:1002,strContent:'hi',lAddTime:1700,fromIsAdmin:-1}]}}"));
        assertEquals(9, s.id);
        assertEquals("Hello", s.title);
        // time is expected to hold lCreatorUin (1001), and the protocol-relative strImageUrl is
        // expected back with http: in front of it.
        assertEquals(1001, s.time);
        assertEquals("http://st.shop.example/a.jpg", s.image);
        // Both counts are expected to equal REQUIRED's times scaled by 1000: lCreateTime 1500
        // gives 1500000 and lModifyTime 1600 gives 1600000.
        assertEquals(1500000, s.viewCount);
        assertEquals(1600000, s.replyCount);
        assertTrue(s.top);
        assertFalse(s.pinned);
        assertEquals(1, s.replyNum);
        // comments is expected to hold the like list's users (lUin 1002, nickname Bob), while
        // replies holds the comment list's entries; the picture's height comes from nLength.
        assertEquals(1002, s.comments.get(0).id);
        assertEquals("Bob", s.comments.get(0).content);
        assertEquals(480, s.pictures.get(0).height);
        CommunityComment c = s.replies.get(0);
        assertEquals(11, c.commentId);
        assertEquals(1700, c.addTime);
        // fromIsAdmin:-1 is expected to read as true, and the absent toIsAdmin as false.
        assertTrue(c.fromIsAdmin);
        assertFalse(c.toIsAdmin);
    }

    @Test
    public void listsStayUnsetWithoutTheirContainerAndEmptyWithoutTheirArray() throws JSONException {
        // Empty like and comment containers give empty lists, while the missing picture container
        // leaves pictures null and the missing strImageUrl gives an empty image.
        Section s = TopicJsonParser.parseTopic(new JSONObject("{" + REQUIRED + ",oLikeList:{},oCommentInfoList:{}}"));
        assertTrue(s.comments.isEmpty());
        assertTrue(s.replies.isEmpty());
        assertNull(s.pictures);
        assertEquals("", s.image);
        assertNull(TopicJsonParser.parseTopic(null));
    }

    @Test(expected = JSONException.class)
    public void aSectionWithoutCreateTimeIsRejected() throws JSONException {
        TopicJsonParser.parseTopic(new JSONObject("{lSectionId:9,lCreatorUin:1001,lModifyTime:1600}"));
    }
}
