/*
 * Shows a list of AffixItem banners in a swiping BannerGallery, keeps a PageIndicatorView on the
 * selected page, and turns a tap into a call on the static HomePageFragment.clickListener.
 * setBanners stores the list that the click handler later reads by position, and it pushes the
 * same list into the one BannerAdapter created in the constructor.
 */
package com.branoro.mall.base.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.model.AffixItem;
import com.branoro.mall.base.ui.adapter.BannerAdapter;
import com.branoro.mall.base.ui.fragment.HomePageFragment;
import com.branoro.mall.base.ui.view.BannerGallery;
import com.branoro.mall.base.ui.view.PageIndicatorView;

import java.util.List;

public class BannerViewHolder extends RecyclerView.ViewHolder {

	private BannerAdapter adapter;
	private BannerGallery gallery;
	private PageIndicatorView pageIndicator;
	private List<AffixItem> banners;

	public BannerViewHolder(View view) {
		super(view);
		gallery = (BannerGallery) view.findViewById(R.id.main_gallery);
		pageIndicator = (PageIndicatorView) view
				.findViewById(R.id.pageIndicatorView);
		adapter = new BannerAdapter();
		gallery.setAdapter(adapter);
		// Listeners are attached once here and read the banners field at event time, so later
		// setBanners calls need no re-registration.
		bindListeners();
	}

	private void bindListeners() {
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				pageIndicator.setCurrentPage(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (banners != null) {
					// A click before setBanners has run is ignored, and so is any position at or
					// beyond the stored list size.
					if (position < banners.size()) {
						AffixItem item = banners.get(position);
						switch (item.type) {
						// Type 1 with a positive disSkuId opens the template for item.fiid. With
						// disSkuId of 0 or less there is no break, so control falls into case 2;
						// for example type 1 with disSkuId 0 calls onTimedBannerClick(link,
						// position).
						case 1:
							if (item.disSkuId > 0) {
								HomePageFragment.clickListener.onTemplateClick(item.fiid, true,
										false);
								break;
							}
						case 2:

							HomePageFragment.clickListener.onTimedBannerClick(item.link, position);
							break;
						// Types 2, 3 and any other value all take the same onTimedBannerClick
						// path.
						case 3:
							HomePageFragment.clickListener.onTimedBannerClick(item.link, position);
							break;
						default:
							HomePageFragment.clickListener.onTimedBannerClick(item.link, position);
							break;
						}
					}
				}
			}
		});
	}

	public void setBanners(List<AffixItem> banners) {
		this.banners = banners;
		// With zero or one banner the indicator's total is not set, so it keeps whatever value an
		// earlier call gave it.
		if (banners.size() > 1) {
			pageIndicator.setTotalPage(banners.size());
		}
		adapter.setBanners(banners);
		adapter.notifyDataSetChanged();
	}

}
