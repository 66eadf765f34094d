/*
 * Pairs an integer code with a message. The no-argument constructor leaves them at 0 and null; the
 * other sets both.
 */
package com.branoro.mall.base.datasource.model;

public class ServerTime {
    public int code;
    public String message;

    public ServerTime() {
    }

    public ServerTime(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
