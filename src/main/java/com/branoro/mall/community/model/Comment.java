/*
 * Serializable comment entry with an id, author name, text and a reply flag.
 */
package com.branoro.mall.community.model;

import java.io.Serializable;

public class Comment implements Serializable {
    private static final long serialVersionUID = -7341474306489463145L;

    public long id;
    public String name;
    public String content;
    public boolean replyable;
}
