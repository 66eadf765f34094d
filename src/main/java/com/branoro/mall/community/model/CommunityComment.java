package com.branoro.mall.community.model;

import java.io.Serializable;

/**
 * A comment on a section, from one user and optionally in reply to another.
 */
public class CommunityComment implements Serializable {
    private static final long serialVersionUID = -7341474306489463145L;

    public long commentId;
    public long fromId;
    public String fromNickName;
    public String fromImageUrl;
    public boolean fromIsAdmin;
    public long toId;
    public String toNickName;
    public String toImageUrl;
    public boolean toIsAdmin;
    public String content;
    public long addTime;
}
