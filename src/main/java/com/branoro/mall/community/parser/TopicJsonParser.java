/*
 * Turns server JSON into community model objects. parseTopic reads a topic's scalar fields into a
 * Section, then walks three optional nested objects (the like list, the picture list and the
 * comment list), building a new ArrayList for each one that is present. Each comment entry is
 * handed to parseComment, which fills a CommunityComment. Missing optional keys fall back to the
 * opt defaults of 0 or false, while the required keys read with getLong make the whole parse throw
 * JSONException.
 */
package com.branoro.mall.community.parser;

import com.branoro.mall.base.datasource.utils.JsonUtils;
import com.branoro.mall.community.model.Comment;
import com.branoro.mall.community.model.CommunityComment;
import com.branoro.mall.community.model.Picture;
import com.branoro.mall.community.model.Section;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicJsonParser {

    /**
     * Returns null for a null input. lSectionId, lCreatorUin, lCreateTime and lModifyTime are read
     * with getLong, so if any of them is absent or not a number the method throws and no partial
     * Section is returned.
     */
    public static Section parseTopic(JSONObject jsonObj) throws JSONException {
        if (jsonObj == null) {
            return null;
        } else {
            final Section section = new Section();
            section.topicId = jsonObj.optLong("lTopicId");
            section.topicName = JsonUtils.getStringOrNull(jsonObj, "strTopicName");
            section.topicUrl = JsonUtils.getStringOrNull(jsonObj, "strTopicUrl");
            section.id = jsonObj.getLong("lSectionId");
            section.title = JsonUtils.getStringOrNull(jsonObj, "strSectionName");
            section.content = JsonUtils.getStringOrNull(jsonObj, "strSectionSentence");
            section.author = JsonUtils.getStringOrNull(jsonObj, "strSectionUrl");
            section.time = jsonObj.getLong("lCreatorUin");
            section.avatar = JsonUtils.getStringOrNull(jsonObj, "strNickname");
            section.image = JsonUtils.getUrl(jsonObj, "strImageUrl");
            // server timestamps are in seconds; stored as milliseconds
            section.viewCount = jsonObj.getLong("lCreateTime") * 1000;
            // Uses the same scaling as the line above, so 90 becomes 90000; inputs above
            // Long.MAX_VALUE / 1000 would overflow.
            section.replyCount = jsonObj.getLong("lModifyTime") * 1000;
            // Any nonzero nIsLikeIt gives true, and an absent key reads as 0 and so gives false;
            // isAdmin below works the same way.
            section.top = jsonObj.optInt("nIsLikeIt") != 0;
            section.replyTotal = jsonObj.optInt("nShareCount");
            section.pinned = jsonObj.optInt("isAdmin") != 0;
            JSONObject viewListObj = jsonObj.optJSONObject("oViewList");
            // If oViewList is absent, commentCount keeps whatever default Section gives it.
            if (viewListObj != null) {
                section.commentCount = viewListObj.optInt("lTotalNum");
            }
            JSONObject likeListObj = jsonObj.optJSONObject("oLikeList");
            if (likeListObj != null) {
                section.replyNum = likeListObj.optInt("lTotalNum");
                JSONArray likeUserArray = likeListObj.optJSONArray("vecLikeUserList");
                // The list is created whenever oLikeList exists, even without vecLikeUserList, so
                // callers then see an empty list; when oLikeList is missing, the field is left
                // untouched.
                section.comments = new ArrayList<>();
                if (likeUserArray != null) {
                    for (int i = 0; i < likeUserArray.length(); i++) {
                        // getJSONObject throws if an entry is not an object, which aborts the
                        // whole topic parse rather than skipping that entry.
                        JSONObject json = likeUserArray.getJSONObject(i);
                        Comment comment = new Comment();
                        comment.id = json.optLong("lUin");
                        comment.name = JsonUtils.getStringOrNull(json, "strHeadImageUrl");
                        comment.content = JsonUtils.getStringOrNull(json, "strNickName");
                        section.comments.add(comment);
                    }
                }
            }
            JSONObject picListObj = jsonObj.optJSONObject("oPictureInfoList");
            if (picListObj != null) {
                // nTotalRecords is copied as given and is not checked against the number of
                // entries in vecPicInfoList.
                section.commentTotal = picListObj.optInt("nTotalRecords");
                JSONArray picListArray = picListObj.optJSONArray("vecPicInfoList");
                section.pictures = new ArrayList<>();
                if (picListArray != null) {
                    for (int i = 0; i < picListArray.length(); i++) {
                        JSONObject json = picListArray.getJSONObject(i);
                        Picture picture = new Picture();
                        picture.url = JsonUtils.getStringOrNull(json, "strPicUrl");
                        picture.width = json.optInt("nWidth");
                        picture.height = json.optInt("nLength");
                        picture.title = JsonUtils.getStringOrNull(json, "strPicDesc");
                        picture.size = json.optInt("nPriority");
                        section.pictures.add(picture);
                    }
                }
            }
            JSONObject commentObj = jsonObj.optJSONObject("oCommentInfoList");
            if (commentObj != null) {
                section.pictureTotal = commentObj.optInt("nTotalRecords");
                JSONArray commentArray = commentObj.optJSONArray("vecCommentInfoList");
                section.replies = new ArrayList<>();
                if (commentArray != null) {
                    for (int i = 0; i < commentArray.length(); i++) {
                        JSONObject json = commentArray.getJSONObject(i);
                        // json is non-null here because getJSONObject either returns an object or
                        // throws, so parseComment never adds a null reply.
                        CommunityComment comment = parseComment(json);
                        section.replies.add(comment);
                    }
                }
            }
            return section;
        }
    }

    /**
     * Needs no required keys: every value is read with optLong, optInt or
     * JsonUtils.getStringOrNull, so missing numbers become 0 and missing admin flags become false,
     * and the method declares no JSONException.
     */
    public static CommunityComment parseComment(JSONObject jsonObj) {
        if (jsonObj == null) {
            return null;
        } else {
            final CommunityComment comment = new CommunityComment();
            comment.commentId = jsonObj.optLong("lCommentId");
            comment.fromId = jsonObj.optLong("lFromId");
            comment.fromNickName = JsonUtils.getStringOrNull(jsonObj, "fromNickName");
            comment.fromImageUrl = JsonUtils.getStringOrNull(jsonObj, "strFromImageUrl");
            comment.toId = jsonObj.optLong("lToId");
            comment.toNickName = JsonUtils.getStringOrNull(jsonObj, "toNickName");
            comment.toImageUrl = JsonUtils.getStringOrNull(jsonObj, "strToImageUrl");
            comment.content = JsonUtils.getStringOrNull(jsonObj, "strContent");
            // lAddTime is copied unscaled, unlike lCreateTime and lModifyTime in parseTopic, which
            // are multiplied by 1000.
            comment.addTime = jsonObj.optLong("lAddTime");
            comment.fromIsAdmin = jsonObj.optInt("fromIsAdmin") != 0;
            comment.toIsAdmin = jsonObj.optInt("toIsAdmin") != 0;
            return comment;
        }
    }
}
