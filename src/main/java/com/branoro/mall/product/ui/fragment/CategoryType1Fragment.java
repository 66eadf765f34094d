/*
 * Renders one category's content page: an optional banner, a grid of sub-categories and a list of
 * featured products. bindCategory stores the category, pads its children to a multiple of three,
 * points both adapters at the category's lists and refreshes the banner and section visibility. It
 * may run before or after onCreateView, so it null-checks every view, and onCreateView reapplies
 * the banner and the product section's visibility from the stored state. Grid clicks open a
 * category search and list clicks open product details, each logging an event with the bound
 * category's id.
 */
package com.branoro.mall.product.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branoro.mall.R;
import com.branoro.mall.base.datasource.model.Attachment;
import com.branoro.mall.base.datasource.model.BannerData;
import com.branoro.mall.base.datasource.model.CategoryData;
import com.branoro.mall.base.datasource.model.HotOneData;
import com.branoro.mall.base.tracking.StatisticManager;
import com.branoro.mall.base.ui.common.CategoryContentType;
import com.branoro.mall.base.ui.view.FixedRatioImageView;
import com.branoro.mall.product.ui.activity.ProductDetailsActivity;
import com.branoro.mall.product.ui.activity.SearchActivity;
import com.branoro.mall.util2.UrlRouter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CategoryType1Fragment extends CategoryContentType
{
    private ScrollView scrollView;
    private FixedRatioImageView bannerImage;
    private GridView gridView;
    private HotTypeAdapter gridAdapter;

    private LinearLayout hotOnesLayout;
    private ListView hotOnesList;
    private HotOnesAdapter hotOnesAdapter;

    /**
     * Last bound category; onCreateView reads it to restore the banner, and both click listeners
     * read its id for event logging.
     */
    private CategoryData category;

    /**
     * After bindCategory these refer to the bound category's own lists, not copies, and each
     * becomes null when the category lacks that list; the adapters read them on every call.
     */
    private List<Attachment> hotTypes = new ArrayList<>();
    private List<HotOneData> hotOnes = new ArrayList<>();

    /**
     * Shows the banner only when its online/offline window contains the current time and it has a
     * picture, otherwise hides the image view; does nothing before onCreateView has created the
     * view.
     */
    private void showBanner(final BannerData banner)
    {
        if (bannerImage == null)
        {
            return;
        }

        if (isInDateRange(banner.online, banner.offline) && !TextUtils.isEmpty(banner.pic))
        {
            bannerImage.setVisibility(View.VISIBLE);

            // Transparent placeholder and error drawables leave the banner area blank while
            // loading and on failure.
            Glide.with(this).load(banner.pic).placeholder(R.color.transparent).error(R.color.transparent).into(bannerImage);

            bannerImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Types 1 and 3 open the banner link through UrlRouter when it is non-empty,
                    // type 2 opens a search with the banner's category id and keyword, and any
                    // other type does nothing.
                    switch (banner.type)
                    {
                        case 1:
                            if (!TextUtils.isEmpty(banner.link))
                            {
                                UrlRouter.openLink((Object) getActivity(), banner.link);
                            }
                            break;

                        case 2:
                            SearchActivity.startWithKeyword(getActivity(), banner.categoryId, banner.keyword);
                            break;

                        case 3:
                            if (!TextUtils.isEmpty(banner.link))
                            {
                                UrlRouter.openLink((Object) getActivity(), banner.link);
                            }
                            break;

                        default:
                            break;
                    }
                }
            });
        }
        else
        {
            bannerImage.setVisibility(View.GONE);
        }
    }

    // Fills the grid up to a multiple of three with placeholder entries
    private void padHotTypes(List<Attachment> attachmen){
        // Changes the passed list in place. Placeholders carry size -1 together with mimeType
        // "-1", the pair that getView and the grid click listener test for. Example: 7 children
        // gain 2 placeholders to reach 9, and 9 gain none, so binding the same category again adds
        // nothing more.
        while (attachmen.size() % 3 != 0) {
            Attachment t = new Attachment();
            t.size = -1;
            t.mimeType = "-1";
            attachmen.add(t);
        }
    }

    /**
     * Returns true only when both strings are non-empty, both parse with the pattern yy/MM/dd
     * HH:mm:ss in the default locale, and the current time lies strictly between them.
     */
    private boolean isInDateRange(String start, String end)
    {
        boolean result = false;

        if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end))
        {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy/MM/dd HH:mm:ss", Locale.getDefault());
            long now = System.currentTimeMillis();
            long startTime = 0;
            long endTime = 0;

            try
            {
                startTime = simpleDateFormat.parse(start).getTime();
                endTime = simpleDateFormat.parse(end).getTime();

                // Both bounds are exclusive: a start or an end equal to the current millisecond
                // gives false.
                if (startTime < now && endTime > now)
                {
                    result = true;
                }
            }
            catch (ParseException e)
            {
            }
        }

        // A parse failure leaves result false, so a badly formatted window hides the banner rather
        // than throwing.
        return result;
    }

    @Override
    public void bindCategory(CategoryData categoryData)
    {
        // Stored even when null, but a null category changes nothing else on screen.
        category = categoryData;

        if (categoryData != null)
        {
            if (categoryData.children != null)
            {
                // Padding runs before the adapters are invalidated, so the grid always gets a
                // count that is a multiple of three.
                padHotTypes(categoryData.children);
                hotTypes = categoryData.children;
            }
            else
            {
                hotTypes = null;
            }
            if (categoryData.poolSkuList != null)
            {
                hotOnes = categoryData.poolSkuList;
            }
            else
            {
                hotOnes = null;
            }

            if (gridAdapter != null)
            {
                // notifyDataSetInvalidated makes the views reread hotTypes and hotOnes, which were
                // just replaced.
                gridAdapter.notifyDataSetInvalidated();
            }

            if (hotOnesAdapter != null)
            {
                hotOnesAdapter.notifyDataSetInvalidated();
            }

            // The featured-product section is hidden when the category has no such products,
            // whether the list is null or empty.
            if (hotOnesLayout != null)
            {
                if (hotOnes == null || hotOnes.size() == 0)
                {
                    hotOnesLayout.setVisibility(View.GONE);
                }
                else
                {
                    hotOnesLayout.setVisibility(View.VISIBLE);
                }
            }

            showBanner(categoryData.categoryRecommend);

            if (scrollView != null)
            {
                // Each newly bound category is shown from the top of the page.
                scrollView.scrollTo(0, 0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragmentView = inflater.inflate(R.layout.fragment_category_type1, container, false);

        scrollView = (ScrollView) fragmentView.findViewById(R.id.category_type1_scrollview);
        bannerImage = (FixedRatioImageView) fragmentView.findViewById(R.id.viewCategoryBanner);
        bannerImage.setRatio(0.312f);

        gridView = (GridView) fragmentView.findViewById(R.id.category_type1_grid);
        gridAdapter = new HotTypeAdapter();
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new HotCategoryClickListener());

        hotOnesLayout = (LinearLayout) fragmentView.findViewById(R.id.category_hotones_content);
        hotOnesList = (ListView) fragmentView.findViewById(R.id.category_hotones_list);
        hotOnesAdapter = new HotOnesAdapter();
        hotOnesList.setAdapter(hotOnesAdapter);
        hotOnesList.setOnItemClickListener(new HotGoodsClickListener());
        // Repeats the visibility rule from bindCategory, because a bind that happened before this
        // view existed skipped that step.
        if (hotOnes == null || hotOnes.size() == 0)
        {
            hotOnesLayout.setVisibility(View.GONE);
        }
        else
        {
            hotOnesLayout.setVisibility(View.VISIBLE);
        }

        // Restores the banner for a category bound before the view existed; the grid and list need
        // no extra step because their adapters read the stored lists.
        if (category != null)
        {
            showBanner(category.categoryRecommend);
        }

        return fragmentView;
    }

    private class HotTypeAdapter extends BaseAdapter
    {
        /**
         * Taken from the fragment's activity, so the adapter must be created only while the
         * fragment is attached, as it is in onCreateView.
         */
        private LayoutInflater inflater = getActivity().getLayoutInflater();

        public Attachment getHotType(int position)
        {
            return hotTypes != null ? hotTypes.get(position) : null;
        }

        @Override
        public int getCount()
        {
            // A null list gives an empty grid instead of an error.
            return hotTypes != null ?  hotTypes.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            return getHotType(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            HotTypeViewHolder viewHolder = null;
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.view_category_hottype_item, null);

                viewHolder = new HotTypeViewHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.category_hottype_item_icon);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.category_hottype_item_text);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (HotTypeViewHolder) convertView.getTag();
            }

            // Each entry's size serves as the sub-category id, mimeType as its label and checksum
            // as its image address. Placeholders keep their cell, but image and text are made
            // invisible, not gone, so the cell still fills its slot.
            Attachment attachment = hotTypes.get(position);
            if (attachment.size == -1 && "-1".equals(attachment.mimeType)){
                viewHolder.imageView.setVisibility(View.INVISIBLE);
                viewHolder.textView.setVisibility(View.INVISIBLE);
            }
            else {
                viewHolder.imageView.setVisibility(View.VISIBLE);
                viewHolder.textView.setVisibility(View.VISIBLE);
                viewHolder.textView.setText(attachment.mimeType);
                Glide.with(getActivity()).load(attachment.checksum).into(viewHolder.imageView);
            }
            return convertView;
        }

        class HotTypeViewHolder
        {
            ImageView imageView;
            TextView textView;
        }
    }

    private class HotOnesAdapter extends BaseAdapter
    {
        private LayoutInflater inflater = getActivity().getLayoutInflater();

        public HotOnesAdapter()
        {
        }

        public HotOneData getHotOne(int position)
        {
            // Positions past the end return null instead of throwing.
            return position < hotOnes.size() ?  hotOnes.get(position) : null;
        }

        @Override
        public int getCount()
        {
            return hotOnes != null ? hotOnes.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            return getHotOne(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            HotOnesViewHolder viewHolder = null;
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.view_category_hotones_item, null);

                viewHolder = new HotOnesViewHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.category_hotones_item_icon);
                viewHolder.textDsc = (TextView) convertView.findViewById(R.id.category_hotones_item_dsc);
                viewHolder.textPrice = (TextView) convertView.findViewById(R.id.category_hotones_item_price);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (HotOnesViewHolder) convertView.getTag();
            }

            HotOneData hotOneData = hotOnes.get(position);
            viewHolder.textDsc.setText(hotOneData.disSkuTitle);
            // The price is shown as text after the currency unit string from resources.
            viewHolder.textPrice.setText(getActivity().getString(R.string.chinese_money_unit) + hotOneData.price);
            Glide.with(getActivity()).load(hotOneData.picUrl).into(viewHolder.imageView);

            return convertView;
        }

        class HotOnesViewHolder
        {
            ImageView imageView;
            TextView textDsc;
            TextView textPrice;
        }
    }

    private class HotCategoryClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Placeholder cells fail this check, so tapping a padding cell does nothing. A real
            // cell opens a category search with the attachment's size cast to int as the category
            // id.
            Attachment attachment = hotTypes.get(position);
            if (attachment != null
                    && attachment.size != -1
                    && !"-1".equals(attachment.mimeType))
            {
                SearchActivity.startCategory(getActivity(), (int)(attachment.size));

                // Records the bound category's id together with the tapped sub-category's id.
                StatisticManager.logEventWithTwoLongs(CategoryFragment.class, "HOT_CATEGORY", category.id, attachment.size);
            }
        }
    }

    private class HotGoodsClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            HotOneData data = hotOnes.get(position);
            if (data != null)
            {
                ProductDetailsActivity.ShowType showType = ProductDetailsActivity.getShowType(false, false);
                // Opens product details for the item's fiid, with both show-type flags false; the
                // event then records the bound category's id and the item's disSkuId.
                ProductDetailsActivity.start(getActivity(), data.fiid, showType, false);

                StatisticManager.logEventWithTwoLongs(CategoryFragment.class, "HOT_GOODS", category.id, data.disSkuId);
            }
        }
    }
}
