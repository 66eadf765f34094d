package com.branoro.mall.compat;

import com.b.a.a.b_2;

/**
 * Adds no members of its own; everything comes from b_2.
 */
public class CompatBase extends b_2 {
}
