package com.branoro.midway.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds which log tags are enabled; "*" stands for every tag.
 */
public class LogFilter {

    private final Map<String, Boolean> filters = new HashMap<>();

    public void setFilter(String tag, boolean enabled) {
        filters.put(tag, enabled);
    }
}
