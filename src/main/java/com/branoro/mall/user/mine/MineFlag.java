package com.branoro.mall.user.mine;

/**
 * state is 0 for none, 1 for a number, 2 for a spot and 3 for a new mark, as set by MineDataTask.
 */
public class MineFlag {

    public int state;

    public String text;

}
