/*
 * Local store over the "data.db" file that caches the signed-in session, profile, community user,
 * posts and community sections. Single values live as string pairs in keyValueStore2. Sections are
 * kept in three SectionDao tables for the hot, topic and user lists, and their pictures, likes and
 * replies sit in side tables keyed by section id, with topic id added for pictures and likes. A
 * section write goes to its list table first and then to the side tables. Reads fetch the rows and
 * then fill in pictures, comments and replies through loadSectionExtras. Writes and clears that
 * touch several keys run inside one key-value transaction.
 */
package com.branoro.mall.community.db;

import android.content.Context;

import com.branoro.mall.community.model.CommentInfo;
import com.branoro.mall.community.model.CommunityComment;
import com.branoro.mall.community.model.Section;
import com.branoro.mall.community.model.Topic;
import com.branoro.mall.message.MessageDao;
import com.branoro.mall.user.model.Gender;
import com.branoro.mall.user.model.Session;
import com.branoro.mall.user.model.UserInfo;
import com.branoro.mall.database.DatabaseHelper;
import com.branoro.mall.database.KeyValueTable;
import com.branoro.mall.util2.NumberUtils;

import java.util.List;

public class AppDatabase extends DatabaseHelper {

    /**
     * String key-value table for session, profile, community user and flag entries; booleans are
     * stored as "1" or "0".
     */
    private KeyValueTable keyValueStore2;
    private TopicDao postTable;
    private BannerTable bannerTable;
    private SectionDao topicSectionTable;
    private SectionDao hotSectionTable;
    private SectionDao userSectionTable;
    private LikeDao sectionReplyTable;
    private PictureDao sectionLikeTable;
    private CommentDao sectionUserSignTable;
    private MessageDao messageTable;

    /**
     * Registers all ten tables with the helper. The three SectionDao instances share one class but
     * each uses its own table name.
     */
    public AppDatabase(Context context, int version) {
        super(context, version, "data.db");

        keyValueStore2 = new KeyValueTable();
        postTable = new TopicDao();
        bannerTable = new BannerTable();
        hotSectionTable = new SectionDao("table_community_section_hot");
        topicSectionTable = new SectionDao("table_community_section_topic");
        userSectionTable = new SectionDao("table_community_section_user");
        sectionReplyTable = new LikeDao();
        sectionLikeTable = new PictureDao();
        sectionUserSignTable = new CommentDao();
        messageTable = new MessageDao();
        registerTable(keyValueStore2);
        registerTable(postTable);
        registerTable(bannerTable);
        registerTable(hotSectionTable);
        registerTable(topicSectionTable);
        registerTable(userSectionTable);
        registerTable(sectionReplyTable);
        registerTable(sectionLikeTable);
        registerTable(sectionUserSignTable);
        registerTable(messageTable);
    }

    /**
     * Writes the side data of every section in the list; the callers store the list rows
     * themselves beforehand.
     */
    private void saveSectionList(List<Section> sectionList, boolean saveSectionReplyTable, boolean saveContent) {
        for (Section section : sectionList) {
            saveSectionTables(section, saveSectionReplyTable);
            saveSectionUsers(section, saveContent);
        }
    }

    /**
     * Pictures for the section and topic pair are deleted and then rewritten, so saving the same
     * section again replaces them instead of adding duplicates. section.comments go into the likes
     * table the same way, but only when saveSectionReplyTable is true.
     */
    private void saveSectionTables(Section section, boolean saveSectionReplyTable) {
        sectionLikeTable.deletePicture(section.id, section.topicId);
        sectionLikeTable.savePictures(section.id, section.topicId, section.pictures);
        if (saveSectionReplyTable) {
            sectionReplyTable.deleteLike(section.id, section.topicId);
            sectionReplyTable.saveLikes(section.id, section.topicId, section.comments);
        }
    }

    /**
     * Replaces the section's replies, keyed by section id alone, only when saveContent is true;
     * otherwise the stored replies stay as they were.
     */
    private void saveSectionUsers(Section section, boolean saveContent) {
        if (saveContent) {
            sectionUserSignTable.deleteComments(section.id);
            sectionUserSignTable.saveComments(section.id, section.replies);
        }
    }

    /**
     * Drops the side rows of one section within one topic. deleteSectionExtras, by contrast,
     * clears pictures and likes across all topics.
     */
    private void removeSectionLinks(long sectionId, long topicId) {
        sectionLikeTable.deletePicture(sectionId, topicId);
        sectionReplyTable.deleteLike(sectionId, topicId);
        sectionUserSignTable.deleteComments(sectionId);
    }

    /**
     * Fills the three lists on the section in place: pictures and likes are read by section and
     * topic, replies by section id.
     */
    private void loadSectionExtras(Section section) {
        section.pictures = sectionLikeTable.getPictures(section.id, section.topicId);
        section.comments = sectionReplyTable.getLikes(section.id, section.topicId);
        section.replies = sectionUserSignTable.getComments(section.id);
    }

    private void loadSectionsExtras(List<Section> sections) {
        for (Section section : sections) {
            loadSectionExtras(section);
        }
    }

    private void deleteSectionExtras(long sectionId) {
        sectionLikeTable.deleteBySection(sectionId);
        sectionReplyTable.deleteBySection(sectionId);
        sectionUserSignTable.deleteComments(sectionId);
    }

    public Topic getPost(long topicId) {
        return postTable.findById(topicId);
    }

    public List<Topic> getPosts(int offset, int count) {
        return postTable.queryPage(offset, count);
    }

    public void setTopicTotalCount(int count) {
        keyValueStore2.putValue("community-topic-total-count", String.valueOf(count));
    }

    /**
     * Writes count as the share total for topicId in all three list tables.
     */
    public void setSectionCount(long topicId, int count) {
        hotSectionTable.updateShareTotal(topicId, count);
        topicSectionTable.updateShareTotal(topicId, count);
        userSectionTable.updateShareTotal(topicId, count);
    }

    /**
     * Removes the section from every list table, then its side rows for that topic.
     */
    public void removeSection(long sectionId, long topicId) {
        hotSectionTable.deleteSection(sectionId, topicId);
        topicSectionTable.deleteSection(sectionId, topicId);
        userSectionTable.deleteSection(sectionId, topicId);
        removeSectionLinks(sectionId, topicId);
    }

    public void saveSectionUser(long sectionId, CommunityComment comment) {
        sectionUserSignTable.saveComment(sectionId, comment);
    }

    /**
     * All eight fields are written inside one transaction; admin becomes "1" or "0" and the
     * numbers become decimal strings.
     */
    public void saveCommunityUser(CommentInfo user) {
        keyValueStore2.beginTransaction();
        try {
            keyValueStore2.putValue("community-user-uin", String.valueOf(user.uin));
            keyValueStore2.putValue("community-user-nickname", user.nickname);
            keyValueStore2.putValue("community-user-head", user.avatar);
            keyValueStore2.putValue("community-user-create-time", String.valueOf(user.createTime));
            keyValueStore2.putValue("community-user-score", String.valueOf(user.score));
            keyValueStore2.putValue("community-user-total-section", String.valueOf(user.sectionTotal));
            keyValueStore2.putValue("community-user-signed-days", String.valueOf(user.signDays));
            keyValueStore2.putValue("community-user-is-admin", String.valueOf(user.admin ? 1 : 0));
            keyValueStore2.setTransactionSuccessful();
        } finally {
            keyValueStore2.endTransaction();
        }
    }

    /**
     * Null sections are ignored. The section goes into the topic and user lists but not the hot
     * list, then its side data is written as the two flags allow.
     */
    public void cacheSection(Section section, boolean saveSectionReplyTable, boolean saveContent) {
        if (section != null) {
            topicSectionTable.insertSection(section);
            userSectionTable.insertSection(section);
            saveSectionTables(section, saveSectionReplyTable);
            saveSectionUsers(section, saveContent);
        }
    }

    /**
     * Full save: pictures, likes and replies are all rewritten.
     */
    public void saveSection(Section section) {
        cacheSection(section, true, true);
    }

    /**
     * Null is ignored. Writes the section through saveSection on the topic and user tables and
     * refreshes its pictures, plus its likes when the flag is set; replies are left unchanged.
     */
    public void deleteSection(Section section, boolean saveSectionReplyTable) {
        if (section != null) {
            topicSectionTable.saveSection(section);
            userSectionTable.saveSection(section);
            saveSectionTables(section, saveSectionReplyTable);
        }
    }

    public void savePost(Topic topic) {
        postTable.saveTopic(topic);
    }

    /**
     * The three session keys are written inside one transaction.
     */
    public void saveSession(Session session) {
        keyValueStore2.beginTransaction();
        try {
            keyValueStore2.putValue("uid", session.userId);
            keyValueStore2.putValue("sukey", session.accessToken);
            keyValueStore2.putValue("expired-time", String.valueOf(session.expireTime));
            keyValueStore2.setTransactionSuccessful();
        } finally {
            keyValueStore2.endTransaction();
        }
    }

    /**
     * Booleans are stored as "1" or "0" and numbers as decimal strings, and profile.gender must be
     * non-null because its code is read. Key names and UserInfo fields do not match by name, so
     * getProfile must keep exactly the same pairing.
     */
    public void saveProfile(UserInfo profile) {
        keyValueStore2.beginTransaction();
        try {
            keyValueStore2.putValue("profile-uin", String.valueOf(profile.version));
            keyValueStore2.putValue("profile-phone", profile.mobile);
            keyValueStore2.putValue("profile-head", profile.avatarUrl);
            keyValueStore2.putValue("profile-nickname", profile.nickname);
            keyValueStore2.putValue("profile-gender", String.valueOf(profile.gender.code));
            keyValueStore2.putValue("profile-birthday", String.valueOf(profile.birthday));
            keyValueStore2.putValue("profile-email", profile.address);
            keyValueStore2.putValue("profile-exist-password", profile.hasPassword ? "1" : "0");
            keyValueStore2.putValue("profile-has-bound-wx", profile.hasWxBound ? "1" : "0");
            keyValueStore2.putValue("profile-has-bound-qq", profile.hasQqBound ? "1" : "0");
            keyValueStore2.putValue("profile-score", String.valueOf(profile.level));
            keyValueStore2.putValue("profile-user-type", String.valueOf(profile.flags));
            keyValueStore2.putValue("profile-menu-property", profile.signature);
            keyValueStore2.putValue("profile-vip-level", String.valueOf(profile.age));
            keyValueStore2.putValue("profile-vip-link", profile.remark);
            keyValueStore2.setTransactionSuccessful();
        } finally {
            keyValueStore2.endTransaction();
        }
    }

    public void saveVisitKey(String visitKey) {
        keyValueStore2.putValue("visit-key", visitKey);
    }

    public void savePosts(List<Topic> topicList) {
        postTable.saveTopics(topicList);
    }

    /**
     * Stored as "1" or "0"; hasRedPoint treats a missing key or any other value as false.
     */
    public void setRedPoint(boolean visible) {
        keyValueStore2.putValue("community-red-point", visible ? "1" : "0");
    }

    public boolean hasRedPoint() {
        return "1".equals(keyValueStore2.getValue("community-red-point"));
    }

    public void setMobileDisabled(boolean disabled) {
        keyValueStore2.putValue("community-mobile-disabled", disabled ? "1" : "0");
    }

    public boolean isMobileDisabled() {
        return "1".equals(keyValueStore2.getValue("community-mobile-disabled"));
    }

    /**
     * Searches the hot list, then the topic list, then the user list, and stops at the first
     * match. Side data is loaded only for a section that was found, and null is returned when none
     * of the three lists holds it.
     */
    public Section getSection(long sectionId, long topicId) {
        Section section = hotSectionTable.getSection(sectionId, topicId);
        if (section == null) {
            section = topicSectionTable.getSection(sectionId, topicId);
        }
        if (section == null) {
            section = userSectionTable.getSection(sectionId, topicId);
        }
        if (section != null) {
            loadSectionExtras(section);
        }
        return section;
    }

    public String getVisitKey() {
        return keyValueStore2.getValue("visit-key");
    }

    /**
     * Returns sections from the topic list only, each filled with its side data.
     */
    public List<Section> getSections(long postId) {
        List<Section> sections = topicSectionTable.getSectionsByTopic(postId);
        loadSectionsExtras(sections);
        return sections;
    }

    /**
     * Null is ignored. Passes the section to updateCounts on all three list tables and rewrites
     * its pictures and likes; replies are untouched.
     */
    public void removeSectionEntries(Section section) {
        if (section != null) {
            hotSectionTable.updateCounts(section);
            topicSectionTable.updateCounts(section);
            userSectionTable.updateCounts(section);
            saveSectionTables(section, true);
        }
    }

    /**
     * Replaces the whole hot list: the table is cleared before the insert, then side data is
     * rewritten for every section.
     */
    public void saveSections(List<Section> sections) {
        hotSectionTable.clearAll();
        hotSectionTable.insertSections(sections);
        saveSectionList(sections, true, true);
    }

    /**
     * Always returns a new Session; expireTime falls back to 0 when the stored value is absent,
     * since 0 is the default passed to parseLong.
     */
    public Session getUser() {
        Session session = new Session();
        session.userId = keyValueStore2.getValue("uid");
        session.accessToken = keyValueStore2.getValue("sukey");
        session.expireTime = NumberUtils.parseLong(keyValueStore2.getValue("expired-time"), 0L);
        return session;
    }

    /**
     * Unlike saveSections, nothing is cleared first, so topic rows already stored stay in place.
     */
    public void saveTopicSections(List<Section> sections) {
        topicSectionTable.insertSections(sections);
        saveSectionList(sections, true, true);
    }

    /**
     * Null is ignored. Passes section.pictureTotal to updateCommentTotal in all three list tables,
     * then rewrites the section's replies.
     */
    public void updateSection(Section section) {
        if (section != null) {
            hotSectionTable.updateCommentTotal(section.id, section.pictureTotal);
            topicSectionTable.updateCommentTotal(section.id, section.pictureTotal);
            userSectionTable.updateCommentTotal(section.id, section.pictureTotal);
            saveSectionUsers(section, true);
        }
    }

    public void deleteTopicSections(long topicId) {
        topicSectionTable.deleteByTopic(topicId);
    }

    /**
     * Delegates to CommentDao.deleteComment with the section id and the flag value.
     */
    public void saveSectionFlag(long sectionId, long flag) {
        sectionUserSignTable.deleteComment(sectionId, flag);
    }

    /**
     * Removes only the three session keys; profile and community user entries are cleared by their
     * own methods.
     */
    public void clearUser() {
        keyValueStore2.beginTransaction();
        try {
            keyValueStore2.removeValue("uid");
            keyValueStore2.removeValue("sukey");
            keyValueStore2.removeValue("expired-time");
            keyValueStore2.setTransactionSuccessful();
        } finally {
            keyValueStore2.endTransaction();
        }
    }

    /**
     * Adds to the user list without clearing it, then rewrites side data for each section.
     */
    public void saveUserSections(List<Section> sections) {
        userSectionTable.insertSections(sections);
        saveSectionList(sections, true, true);
    }

    /**
     * The argument is passed to getSectionsByCreator, so it selects sections by their creator.
     */
    public List<Section> getUserSections(long postId) {
        List<Section> sections = userSectionTable.getSectionsByCreator(postId);
        loadSectionsExtras(sections);
        return sections;
    }

    /**
     * Only the user list table is called here; the side tables are not touched.
     */
    public void deleteUserSections(long userId) {
        userSectionTable.deleteByCreator(userId);
    }

    /**
     * Reads each field from the key that saveProfile wrote it to. Absent numbers become 0 and
     * absent flags become false. Gender comes from Gender.fromCode, with 0 as the default code.
     */
    public UserInfo getProfile() {
        UserInfo profile = new UserInfo();
        profile.version = NumberUtils.parseLong(keyValueStore2.getValue("profile-uin"), 0L);
        profile.mobile = keyValueStore2.getValue("profile-phone");
        profile.avatarUrl = keyValueStore2.getValue("profile-head");
        profile.nickname = keyValueStore2.getValue("profile-nickname");
        profile.gender = Gender.fromCode(NumberUtils.parseInt(keyValueStore2.getValue("profile-gender"), 0));
        profile.birthday = NumberUtils.parseLong(keyValueStore2.getValue("profile-birthday"), 0L);
        profile.address = keyValueStore2.getValue("profile-email");
        profile.hasPassword = "1".equals(keyValueStore2.getValue("profile-exist-password"));
        profile.hasWxBound = "1".equals(keyValueStore2.getValue("profile-has-bound-wx"));
        profile.hasQqBound = "1".equals(keyValueStore2.getValue("profile-has-bound-qq"));
        profile.level = NumberUtils.parseInt(keyValueStore2.getValue("profile-score"), 0);
        profile.flags = NumberUtils.parseInt(keyValueStore2.getValue("profile-user-type"), 0);
        profile.signature = keyValueStore2.getValue("profile-menu-property");
        profile.age = NumberUtils.parseInt(keyValueStore2.getValue("profile-vip-level"), 0);
        profile.remark = keyValueStore2.getValue("profile-vip-link");
        return profile;
    }

    /**
     * All fifteen profile keys are removed inside one transaction.
     */
    public void clearProfile() {
        keyValueStore2.beginTransaction();
        try {
            keyValueStore2.removeValue("profile-uin");
            keyValueStore2.removeValue("profile-phone");
            keyValueStore2.removeValue("profile-head");
            keyValueStore2.removeValue("profile-nickname");
            keyValueStore2.removeValue("profile-gender");
            keyValueStore2.removeValue("profile-birthday");
            keyValueStore2.removeValue("profile-email");
            keyValueStore2.removeValue("profile-exist-password");
            keyValueStore2.removeValue("profile-has-bound-wx");
            keyValueStore2.removeValue("profile-has-bound-qq");
            keyValueStore2.removeValue("profile-score");
            keyValueStore2.removeValue("profile-user-type");
            keyValueStore2.removeValue("profile-menu-property");
            keyValueStore2.removeValue("profile-vip-level");
            keyValueStore2.removeValue("profile-vip-link");
            keyValueStore2.setTransactionSuccessful();
        } finally {
            keyValueStore2.endTransaction();
        }
    }

    /**
     * Deletes the section from all three lists whatever its topic, then its pictures, likes and
     * replies.
     */
    public void deleteSectionAll(long sectionId) {
        hotSectionTable.deleteBySection(sectionId);
        topicSectionTable.deleteBySection(sectionId);
        userSectionTable.deleteBySection(sectionId);
        deleteSectionExtras(sectionId);
    }

    /**
     * Reads back the keys written by saveCommunityUser. admin is true for any nonzero stored
     * number, so "1" gives true, while a missing key falls to the default 0 and gives false.
     */
    public CommentInfo getCommunityUser() {
        CommentInfo user = new CommentInfo();
        user.uin = NumberUtils.parseLong(keyValueStore2.getValue("community-user-uin"), 0L);
        user.nickname = keyValueStore2.getValue("community-user-nickname");
        user.avatar = keyValueStore2.getValue("community-user-head");
        user.createTime = NumberUtils.parseLong(keyValueStore2.getValue("community-user-create-time"), 0L);
        user.score = NumberUtils.parseInt(keyValueStore2.getValue("community-user-score"), 0);
        user.sectionTotal = NumberUtils.parseInt(keyValueStore2.getValue("community-user-total-section"), 0);
        user.signDays = NumberUtils.parseInt(keyValueStore2.getValue("community-user-signed-days"), 0);
        user.admin = NumberUtils.parseInt(keyValueStore2.getValue("community-user-is-admin"), 0) != 0;
        return user;
    }

    public void clearCommunityUser() {
        keyValueStore2.beginTransaction();
        try {
            keyValueStore2.removeValue("community-user-uin");
            keyValueStore2.removeValue("community-user-nickname");
            keyValueStore2.removeValue("community-user-head");
            keyValueStore2.removeValue("community-user-create-time");
            keyValueStore2.removeValue("community-user-score");
            keyValueStore2.removeValue("community-user-total-section");
            keyValueStore2.removeValue("community-user-signed-days");
            keyValueStore2.removeValue("community-user-is-admin");
            keyValueStore2.setTransactionSuccessful();
        } finally {
            keyValueStore2.endTransaction();
        }
    }

    /**
     * Returns 0 when setTopicTotalCount has never stored a value, since 0 is the default passed to
     * parseInt.
     */
    public int getTopicTotalCount() {
        return NumberUtils.parseInt(keyValueStore2.getValue("community-topic-total-count"), 0);
    }

    public void clearPosts() {
        postTable.deleteAll();
    }

    public List<Section> getHotSections() {
        List<Section> sections = hotSectionTable.getAllSections();
        loadSectionsExtras(sections);
        return sections;
    }

    public MessageDao getMessageTable() {
        return messageTable;
    }

}
