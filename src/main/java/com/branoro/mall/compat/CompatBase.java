package com.branoro.mall.compat;

import com.github.moduth.blockcanary.BlockCanaryContext;

/**
 * Adds no members of its own; everything comes from BlockCanaryContext.
 */
public class CompatBase extends BlockCanaryContext {
}
