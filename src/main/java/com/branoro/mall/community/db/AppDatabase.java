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

    private KeyValueTable keyValueStore2;
    private TopicDao postTable;
    private BannerTable bannerTable;
    private SectionTable topicSectionTable;
    private SectionTable hotSectionTable;
    private SectionTable userSectionTable;
    private SectionReplyTable sectionReplyTable;
    private SectionLikeTable sectionLikeTable;
    private SectionUserSignTable sectionUserSignTable;
    private MessageDao messageTable;

    public AppDatabase(Context context, int version) {
        super(context, version, "data.db");

        keyValueStore2 = new KeyValueTable();
        postTable = new TopicDao();
        bannerTable = new BannerTable();
        hotSectionTable = new SectionTable("table_community_section_hot");
        topicSectionTable = new SectionTable("table_community_section_topic");
        userSectionTable = new SectionTable("table_community_section_user");
        sectionReplyTable = new SectionReplyTable();
        sectionLikeTable = new SectionLikeTable();
        sectionUserSignTable = new SectionUserSignTable();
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

    private void saveSectionList(List<Section> sectionList, boolean saveSectionReplyTable, boolean saveContent) {
        for (Section section : sectionList) {
            saveSectionTables(section, saveSectionReplyTable);
            saveSectionUsers(section, saveContent);
        }
    }

    private void saveSectionTables(Section section, boolean saveSectionReplyTable) {
        sectionLikeTable.delete(section.id, section.topicId);
        sectionLikeTable.insert(section.id, section.topicId, section.pictures);
        if (saveSectionReplyTable) {
            sectionReplyTable.delete(section.id, section.topicId);
            sectionReplyTable.insert(section.id, section.topicId, section.comments);
        }
    }

    private void saveSectionUsers(Section section, boolean saveContent) {
        if (saveContent) {
            sectionUserSignTable.delete(section.id);
            sectionUserSignTable.save(section.id, section.replies);
        }
    }

    private void removeSectionLinks(long sectionId, long topicId) {
        sectionLikeTable.delete(sectionId, topicId);
        sectionReplyTable.delete(sectionId, topicId);
        sectionUserSignTable.delete(sectionId);
    }

    private void loadSectionExtras(Section section) {
        section.pictures = sectionLikeTable.query(section.id, section.topicId);
        section.comments = sectionReplyTable.query(section.id, section.topicId);
        section.replies = sectionUserSignTable.query(section.id);
    }

    private void loadSectionsExtras(List<Section> sections) {
        for (Section section : sections) {
            loadSectionExtras(section);
        }
    }

    private void deleteSectionExtras(long sectionId) {
        sectionLikeTable.deleteAll(sectionId);
        sectionReplyTable.deleteAll(sectionId);
        sectionUserSignTable.delete(sectionId);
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

    public void setSectionCount(long topicId, int count) {
        hotSectionTable.setCount(topicId, count);
        topicSectionTable.setCount(topicId, count);
        userSectionTable.setCount(topicId, count);
    }

    public void removeSection(long sectionId, long topicId) {
        hotSectionTable.delete(sectionId, topicId);
        topicSectionTable.delete(sectionId, topicId);
        userSectionTable.delete(sectionId, topicId);
        removeSectionLinks(sectionId, topicId);
    }

    public void saveSectionUser(long sectionId, CommunityComment comment) {
        sectionUserSignTable.save(sectionId, comment);
    }

    public void saveCommunityUser(CommentInfo user) {
        keyValueStore2.beginTransaction();
        try {
            keyValueStore2.putValue("community-user-uin", String.valueOf(user.uin));
            keyValueStore2.putValue("community-user-nickname", user.nickname);
            keyValueStore2.putValue("community-user-head", user.headUrl);
            keyValueStore2.putValue("community-user-create-time", String.valueOf(user.createTime));
            keyValueStore2.putValue("community-user-score", String.valueOf(user.score));
            keyValueStore2.putValue("community-user-total-section", String.valueOf(user.totalSections));
            keyValueStore2.putValue("community-user-signed-days", String.valueOf(user.signedDays));
            keyValueStore2.putValue("community-user-is-admin", String.valueOf(user.admin ? 1 : 0));
            keyValueStore2.setTransactionSuccessful();
        } finally {
            keyValueStore2.endTransaction();
        }
    }

    public void cacheSection(Section section, boolean saveSectionReplyTable, boolean saveContent) {
        if (section != null) {
            topicSectionTable.insert(section);
            userSectionTable.insert(section);
            saveSectionTables(section, saveSectionReplyTable);
            saveSectionUsers(section, saveContent);
        }
    }

    public void saveSection(Section section) {
        cacheSection(section, true, true);
    }

    public void deleteSection(Section section, boolean saveSectionReplyTable) {
        if (section != null) {
            topicSectionTable.update(section);
            userSectionTable.update(section);
            saveSectionTables(section, saveSectionReplyTable);
        }
    }

    public void savePost(Topic topic) {
        postTable.saveTopic(topic);
    }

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

    public void saveProfile(UserInfo profile) {
        keyValueStore2.beginTransaction();
        try {
            keyValueStore2.putValue("profile-uin", String.valueOf(profile.uin));
            keyValueStore2.putValue("profile-phone", profile.phone);
            keyValueStore2.putValue("profile-head", profile.userName);
            keyValueStore2.putValue("profile-nickname", profile.avatarUrl);
            keyValueStore2.putValue("profile-gender", String.valueOf(profile.gender.code));
            keyValueStore2.putValue("profile-birthday", String.valueOf(profile.birthday));
            keyValueStore2.putValue("profile-email", profile.email);
            keyValueStore2.putValue("profile-exist-password", profile.existPassword ? "1" : "0");
            keyValueStore2.putValue("profile-has-bound-wx", profile.boundWechat ? "1" : "0");
            keyValueStore2.putValue("profile-has-bound-qq", profile.boundQq ? "1" : "0");
            keyValueStore2.putValue("profile-score", String.valueOf(profile.score));
            keyValueStore2.putValue("profile-user-type", String.valueOf(profile.userType));
            keyValueStore2.putValue("profile-menu-property", profile.menuProperty);
            keyValueStore2.putValue("profile-vip-level", String.valueOf(profile.vipLevel));
            keyValueStore2.putValue("profile-vip-link", profile.vipLink);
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

    public void setRedPoint(boolean visible) {
        keyValueStore2.putValue("community-red-point", visible ? "1" : "0");
    }

    public boolean hasRedPoint() {
        return "1".equals(keyValueStore2.getValue("community-red-point"));
    }

    public Section getSection(long sectionId, long topicId) {
        Section section = hotSectionTable.query(sectionId, topicId);
        if (section == null) {
            section = topicSectionTable.query(sectionId, topicId);
        }
        if (section == null) {
            section = userSectionTable.query(sectionId, topicId);
        }
        if (section != null) {
            loadSectionExtras(section);
        }
        return section;
    }

    public String getVisitKey() {
        return keyValueStore2.getValue("visit-key");
    }

    public List<Section> getSections(long postId) {
        List<Section> sections = topicSectionTable.listByTopic(postId);
        loadSectionsExtras(sections);
        return sections;
    }

    public void removeSectionEntries(Section section) {
        if (section != null) {
            hotSectionTable.refresh(section);
            topicSectionTable.refresh(section);
            userSectionTable.refresh(section);
            saveSectionTables(section, true);
        }
    }

    public void saveSections(List<Section> sections) {
        hotSectionTable.clear();
        hotSectionTable.insertAll(sections);
        saveSectionList(sections, true, true);
    }

    public Session getUser() {
        Session session = new Session();
        session.userId = keyValueStore2.getValue("uid");
        session.accessToken = keyValueStore2.getValue("sukey");
        session.expireTime = NumberUtils.parseLong(keyValueStore2.getValue("expired-time"), 0L);
        return session;
    }

    public void saveTopicSections(List<Section> sections) {
        topicSectionTable.insertAll(sections);
        saveSectionList(sections, true, true);
    }

    public void updateSection(Section section) {
        if (section != null) {
            hotSectionTable.setPictureTotal(section.id, section.pictureTotal);
            topicSectionTable.setPictureTotal(section.id, section.pictureTotal);
            userSectionTable.setPictureTotal(section.id, section.pictureTotal);
            saveSectionUsers(section, true);
        }
    }

    public void deleteTopicSections(long topicId) {
        topicSectionTable.deleteByTopic(topicId);
    }

    public void saveSectionFlag(long sectionId, long flag) {
        sectionUserSignTable.setFlag(sectionId, flag);
    }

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

    public void saveUserSections(List<Section> sections) {
        userSectionTable.insertAll(sections);
        saveSectionList(sections, true, true);
    }

    public List<Section> getUserSections(long postId) {
        List<Section> sections = userSectionTable.listByUser(postId);
        loadSectionsExtras(sections);
        return sections;
    }

    public void deleteUserSections(long userId) {
        userSectionTable.deleteByUser(userId);
    }

    public UserInfo getProfile() {
        UserInfo profile = new UserInfo();
        profile.uin = NumberUtils.parseLong(keyValueStore2.getValue("profile-uin"), 0L);
        profile.phone = keyValueStore2.getValue("profile-phone");
        profile.userName = keyValueStore2.getValue("profile-head");
        profile.avatarUrl = keyValueStore2.getValue("profile-nickname");
        profile.gender = Gender.fromCode(NumberUtils.parseInt(keyValueStore2.getValue("profile-gender"), 0));
        profile.birthday = NumberUtils.parseLong(keyValueStore2.getValue("profile-birthday"), 0L);
        profile.email = keyValueStore2.getValue("profile-email");
        profile.existPassword = "1".equals(keyValueStore2.getValue("profile-exist-password"));
        profile.boundWechat = "1".equals(keyValueStore2.getValue("profile-has-bound-wx"));
        profile.boundQq = "1".equals(keyValueStore2.getValue("profile-has-bound-qq"));
        profile.score = NumberUtils.parseInt(keyValueStore2.getValue("profile-score"), 0);
        profile.userType = NumberUtils.parseInt(keyValueStore2.getValue("profile-user-type"), 0);
        profile.menuProperty = keyValueStore2.getValue("profile-menu-property");
        profile.vipLevel = NumberUtils.parseInt(keyValueStore2.getValue("profile-vip-level"), 0);
        profile.vipLink = keyValueStore2.getValue("profile-vip-link");
        return profile;
    }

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

    public void deleteSectionAll(long sectionId) {
        hotSectionTable.deleteBySection(sectionId);
        topicSectionTable.deleteBySection(sectionId);
        userSectionTable.deleteBySection(sectionId);
        deleteSectionExtras(sectionId);
    }

    public CommentInfo getCommunityUser() {
        CommentInfo user = new CommentInfo();
        user.uin = NumberUtils.parseLong(keyValueStore2.getValue("community-user-uin"), 0L);
        user.nickname = keyValueStore2.getValue("community-user-nickname");
        user.headUrl = keyValueStore2.getValue("community-user-head");
        user.createTime = NumberUtils.parseLong(keyValueStore2.getValue("community-user-create-time"), 0L);
        user.score = NumberUtils.parseInt(keyValueStore2.getValue("community-user-score"), 0);
        user.totalSections = NumberUtils.parseInt(keyValueStore2.getValue("community-user-total-section"), 0);
        user.signedDays = NumberUtils.parseInt(keyValueStore2.getValue("community-user-signed-days"), 0);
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

    public int getTopicTotalCount() {
        return NumberUtils.parseInt(keyValueStore2.getValue("community-topic-total-count"), 0);
    }

    public void clearPosts() {
        postTable.deleteAll();
    }

    public List<Section> getHotSections() {
        List<Section> sections = hotSectionTable.queryAll();
        loadSectionsExtras(sections);
        return sections;
    }

    public MessageDao getMessageTable() {
        return messageTable;
    }

}
