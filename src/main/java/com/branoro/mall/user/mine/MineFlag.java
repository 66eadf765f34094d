package com.branoro.mall.user.mine;

/**
 * type is 0 for none, 1 for a number, 2 for a spot and 3 for a new mark, as set by MineDataTask.
 */
public class MineFlag {

    public int type;

    public String content;

}
