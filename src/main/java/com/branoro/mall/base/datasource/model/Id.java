/*
 * Mutable wrapper around a single long; the no-argument constructor leaves the value at zero.
 */
package com.branoro.mall.base.datasource.model;

public class Id {
    public long value;

    public Id() {
    }

    public Id(long value) {
        this.value = value;
    }
}
