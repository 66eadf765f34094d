/*
 * Base for fragments whose subclasses show content for a given CategoryItem through bindCategory.
 */
package com.branoro.mall.ui.common;

import com.branoro.mall.datasource.model.CategoryItem;

public abstract class CategoryContentType extends BaseFragment {
    public abstract void bindCategory(CategoryItem categoryItem);
}
