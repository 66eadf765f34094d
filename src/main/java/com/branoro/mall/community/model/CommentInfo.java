/*
 * Plain serializable holder with public fields and no checks; copyFrom updates an existing
 * instance in place, so every holder of that object sees the new values.
 */
package com.branoro.mall.community.model;

import java.io.Serializable;

/**
 * A community user's profile: identity, points, post count and sign-in state.
 */
public class CommentInfo implements Serializable {
    private static final long serialVersionUID = -7341474306489463145L;

    public long uin;
    public String nickname;
    public String avatar;
    public long createTime;
    public int score;
    public int sectionTotal;
    public int signDays;
    public boolean signed;
    public boolean admin;

    /**
     * Overwrites every field. other must not be null. Strings are shared by reference, which is
     * enough because String is immutable.
     */
    public void copyFrom(CommentInfo other) {
        uin = other.uin;
        nickname = other.nickname;
        avatar = other.avatar;
        createTime = other.createTime;
        score = other.score;
        sectionTotal = other.sectionTotal;
        signDays = other.signDays;
        signed = other.signed;
        admin = other.admin;
    }
}
