/*
 * Scans the "mine" sections for any flagged item to decide whether a red dot is shown.
 */
package com.branoro.mall.util;

import com.branoro.mall.user.mine.MineItem;
import com.branoro.mall.user.mine.MineSection;

import java.util.List;

public class RedDotChecker {

    /**
     * 检查是否存在红点
     * @return 是否存在红点
     */
    public static boolean hasAnyUnread(List<MineSection> sectionList) {
        // A null list means no dot, and the scan returns true at the first flagged item it finds.
        if (null == sectionList) {
            return false;
        }

        for (MineSection section : sectionList) {
            for (MineItem item : section.items) {
                if (item.isFlagged()) {
                    return true;
                }
            }
        }

        return false;
    }
}
