/*
 * Stores lists of after-sale reasons keyed by an item count and buy count pair, found by value
 * through ReasonKey's equals and hashCode.
 */
package com.branoro.mall.aftersale.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReasonMap {

    private final Map<ReasonKey, List<ApplyReason>> reasonsByKey;

    public ReasonMap() {
        reasonsByKey = new HashMap<ReasonKey, List<ApplyReason>>();
    }

    /**
     * Returns null when nothing was stored under an equal key.
     */
    public List<ApplyReason> getReasons(ReasonKey key) {
        return reasonsByKey.get(key);
    }

    public void putReasons(ReasonKey key, List<ApplyReason> reasons) {
        reasonsByKey.put(key, reasons);
    }

    public static class ReasonKey {
        public int buyNum;
        public int itemNum;

        public ReasonKey() { }

        /**
         * Takes itemNum before buyNum, the reverse of the field order.
         */
        public ReasonKey(int itemNum, int buyNum) {
            this.itemNum = itemNum;
            this.buyNum = buyNum;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ReasonKey reasonKey = (ReasonKey) o;

            if (itemNum != reasonKey.itemNum) return false;
            if (buyNum != reasonKey.buyNum) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Combines both counts: itemNum 2 and buyNum 1 give 31 * 2 + 1 = 63. Changing a field
            // after putReasons changes this hash, so the stored list is no longer found.
            int result = itemNum;
            result = 31 * result + buyNum;
            return result;
        }
    }
}
