/*
 * Abstract fragment whose subclasses display a category handed to bindCategory.
 */
package com.branoro.mall.base.ui.common;

import com.branoro.mall.base.datasource.model.CategoryData;

/**
 * 分类显示
 */
public abstract class CategoryContentType extends BaseFragment {
    public abstract void bindCategory(CategoryData category);
}
