/*
 * Serializable holder for a single keyword name.
 */
package com.branoro.mall.community.model;

import java.io.Serializable;

public class Keyword implements Serializable {
    private static final long serialVersionUID = -7341474306489463145L;

    public String name;
}
