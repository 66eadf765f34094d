/*
 * Holds global debug switches; loading the class calls setFilter("*", false) on the logger and
 * sets ActionLog to level 3, which turns on its debug output.
 */
package com.branoro.midway.core;

public class Config {
    public static boolean debugEnabled = true;
    public static final LogFilter logger = new LogFilter();

    static {
        logger.setFilter("*", false);
        ActionLog.setLevel(3);
    }
}
