/*
 * Holds the user profile that UserManager caches and stores. version is passed to App.openUserDb
 * at login, and the bind and password tasks set their flags on the cached copy before saving it.
 */
package com.branoro.mall.user.model;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserInfo implements Serializable {
    private static final long serialVersionUID = -7341474306489463145L;

    public long version = 1000L;

    /** 手机号 */
    public String mobile;

    /** 昵称 */
    public String nickname;

    /** 头像 */
    public String avatarUrl;

    /** 性别 */
    public Gender gender;

    public long birthday;

    /** 地址 */
    public String address;

    /** 是否设过用户密码 */
    public boolean hasPassword;

    /** 是否成功绑定微信 */
    public boolean hasWxBound;

    /** 是否成功绑定QQ */
    public boolean hasQqBound;

    /** 用户等级 */
    public int level;

    public int flags;

    /** 个性签名 */
    public String signature;

    /** 年龄 */
    public int age;

    public String remark;

    /**
     * Tests bit 0x0002 of flags: flags 3 gives true, and flags 1 gives false.
     */
    public boolean isVerified() {
        return (this.flags & 0x0002) == 0x0002;
    }

    /**
     * Field-by-field copy. The strings and the Gender constant are shared references, and both
     * types are immutable.
     */
    public UserInfo copy() {
        UserInfo clone = new UserInfo();
        clone.version = this.version;
        clone.mobile = this.mobile;
        clone.nickname = this.nickname;
        clone.avatarUrl = this.avatarUrl;
        clone.gender = this.gender;
        clone.birthday = this.birthday;
        clone.address = this.address;
        clone.hasPassword = this.hasPassword;
        clone.hasWxBound = this.hasWxBound;
        clone.hasQqBound = this.hasQqBound;
        clone.level = this.level;
        clone.flags = this.flags;
        clone.signature = this.signature;
        clone.age = this.age;
        return clone;
    }

    @Override
    public Object clone() {
        return copy();
    }

}
