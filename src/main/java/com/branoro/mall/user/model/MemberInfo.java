/*
 * Member data that CreateMemberTask reads from the data object of its reply.
 */
package com.branoro.mall.user.model;

public class MemberInfo {

    /** 会员注册手机 */
    public String mobile;

    /** 昵称 */
    public String nickName;

    /** 注册平台名 */
    public String platform;

}
