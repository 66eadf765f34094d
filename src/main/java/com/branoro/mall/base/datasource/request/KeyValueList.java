/*
 * Ordered list of key/value pairs, used for request params, headers and file parts; unlike a map,
 * it keeps insertion order and can hold repeated keys. put keeps one entry per key by removing the
 * first match and appending the new pair at the end, while addAll appends with no check, so
 * duplicates can enter that way.
 */
package com.branoro.mall.base.datasource.request;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * 用于表示键值对组
 * 
 * @param <K> key
 * @param <V> value
 */
public class KeyValueList<K, V> implements Iterable<KeyValueList.KeyValue<K, V>> {

    /**
     * 存储列表
     */
    private final List<KeyValue<K, V>> entries = new ArrayList<KeyValue<K, V>>();

    /**
     * 删除指定key的数据
     * 
     * @return 被删除的数据，不存在时为null
     */
    public KeyValue<K, V> remove(K key) {
        for (int i = 0; i < entries.size(); i++) {
            KeyValue<K, V> keyValue = entries.get(i);
            // Keys are compared with equals on the stored key, and only the first match is
            // removed.
            if (keyValue.getKey().equals(key)) {
                entries.remove(i);
                return keyValue;
            }
        }
        return null;
    }

    /**
     * 如果原来已经存在相同key的数据，进行替换，原数据被删除
     * 
     * @return 被替换的原数据
     */
    public KeyValue<K, V> put(K key, V value) {
        // Example: for entries [a=1, b=2], put(a, 3) gives [b=2, a=3] and returns a=1.
        KeyValue<K, V> old = remove(key);
        entries.add(new KeyValue<K, V>(key, value));
        return old;
    }

    /**
     * 批量添加数据
     */
    public void addAll(KeyValueList<K, V> params) {
        if (params != null) {
            for (KeyValue<K, V> kv : params) {
                // The same pair objects are shared, not copied; they cannot change because their
                // fields are final.
                entries.add(kv);
            }
        }
    }

    /**
     * @return 是否是数据位空
     */
    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /* (non-Javadoc)
     * @see java.lang.Iterable#iterator()
     */
    @Override
    public Iterator<KeyValue<K, V>> iterator() {
        return entries.iterator();
    }

    /**
     * 
     * key，value对象
     *
     * @param <K> key类型
     * @param <V> value类型
     */
    public static class KeyValue<K, V> {
        private final K key;
        private final V value;

        public KeyValue(K key, V value) {
            this.key = key;
            this.value = value;
        }

        /**
         * @return 获取key
         */
        public K getKey() {
            return key;
        }

        /**
         * @return value
         */
        public V getValue() {
            return value;
        }

    }
}
