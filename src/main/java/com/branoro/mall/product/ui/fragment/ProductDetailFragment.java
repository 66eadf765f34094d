/*
 * Shows a product's detail images in a ListView that is built in onCreateView, and uses the host
 * ProductDetailsActivity's default product when no product was set before onActivityCreated. The
 * inner PicAdapter reads the fragment's product field directly, so a new product changes the list
 * on the next notify. The hidden flag on the adapter acts as a switch: while it is true the list
 * reports zero rows. showAllPics, refreshPicsIfShown, setProduct and isPicsEnabled all do nothing
 * useful until onCreateView has created the adapter.
 */
package com.branoro.mall.product.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.branoro.mall.R;
import com.branoro.mall.base.ui.common.BaseFragment;
import com.branoro.mall.base.ui.view.MaxTextureImageView;
import com.branoro.mall.product.model.ProductDetail;
import com.branoro.mall.product.model.ProductGroup;
import com.branoro.mall.product.ui.activity.ProductDetailsActivity;

import java.util.ArrayList;

public class ProductDetailFragment
    extends BaseFragment {

  private PicAdapter picAdapter;

  /**
   * Read by PicAdapter for both the row count and the image URLs; it can be null until setProduct
   * or onActivityCreated fills it.
   */
  private ProductDetail product;

  /**
   * Gate for refreshPicsIfShown: that method does nothing unless this is true.
   */
  private boolean showDetail = false;

  private void initPicList(View view) {
    ListView lst = (ListView) view.findViewById(R.id.product_detail_pic);
    picAdapter = new PicAdapter();
    lst.setAdapter(picAdapter);
  }

  /**
   * Clears the adapter's hidden flag but does not notify it, so the list redraws only on a later
   * notify or layout pass.
   */
  public void setProduct(ProductDetail product) {
    this.product = product;
    if (null != picAdapter) {
      picAdapter.setHidden(false);
    }
  }

  public void setShowDetail(boolean showDetail) {
    this.showDetail = showDetail;
  }


  /**
   * Setting hidden to true makes getCount return 0, so after the notify the list shows no rows.
   */
  public void showAllPics() {
    if (null != picAdapter) {
      picAdapter.setHidden(true);
      picAdapter.notifyDataSetChanged();
    }

  }

  public void refreshPicsIfShown() {
    if (null != picAdapter && showDetail) {
      picAdapter.setHidden(false);
      picAdapter.notifyDataSetChanged();
    }

  }

  /**
   * Returns the adapter's hidden flag, and false before the adapter exists.
   */
  public boolean isPicsEnabled() {
    return null != picAdapter ? picAdapter.isHidden() : false;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Only fills the product when none was set; the host must be a ProductDetailsActivity or the
    // cast throws.
    if (product == null) {
      ProductGroup pg = ((ProductDetailsActivity) this.getActivity()).getProductGroup();
      if (pg != null) {
        product = pg.getDefaultProduct();
        if (null != picAdapter) {
          picAdapter.setHidden(false);
        }
      }
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_product_detail_pic, container, false);
    initPicList(v);
    return v;
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
  }

  /**
   * pic adapter 图片适配器
   */
  class PicAdapter
      extends BaseAdapter {

    public String getPicUrl(int position) {
      return product != null && product.images != null ?
          product.images.get(position) :
          null;
    }

    /**
     * Empty or null URLs load nothing. A URL containing ".gif" or ".GIF" is played as an animated
     * GIF only when the maximum heap is above 128 MiB and the gap between the maximum and the
     * currently allocated heap is above 20 MiB. For example, a max of 256 MiB with 200 MiB
     * allocated leaves 56 MiB, so it animates; a 128 MiB max never does. Every other case loads a
     * centre-cropped still bitmap.
     */
    public void loadPic(String url, ImageView image) {
      if (!TextUtils.isEmpty(url)) {
        boolean ifGIF = false;
        if (url.contains(".gif") || url.contains(".GIF")) {
          ifGIF = true;
        }
        if (ifGIF) {
          long maxMemory = Runtime.getRuntime().maxMemory();
          long totalMemory = Runtime.getRuntime().totalMemory();
          if (maxMemory > 128 * 1024 * 1024 && (maxMemory - totalMemory) > 20 * 1024 * 1024) {
            Glide.with(getActivity()).load(url).asGif().into(image);
          } else {
            Glide.with(getActivity()).load(url).asBitmap().centerCrop().into(image);
          }
        } else {
          Glide.with(getActivity()).load(url).asBitmap().centerCrop().into(image);
        }
      }
    }

    class ImageSize {

      int width;
      int height;
    }

    private boolean hidden = false;

    /**
     * Cache of measured row sizes, indexed by position, used to restore a row's layout size when
     * its view is reused.
     */
    private ArrayList<ImageSize> sizes;

    public PicAdapter() {
      if (null != product && null != product.images) {
        // Only sets the initial capacity; the list starts empty either way, and the product may
        // still be null when the adapter is built in onCreateView.
        sizes = new ArrayList<>(product.images.size());
      }
      else {
        sizes = new ArrayList<ImageSize>();
      }
    }

    public void setHidden(boolean hidden) {
      this.hidden = hidden;
    }

    public boolean isHidden() {
      return hidden;
    }

    @Override
    public int getCount() {
      // Zero while hidden, or while there is no product or image list.
      return !hidden && null != product && null != product.images ? product.images.size() : 0;
    }

    @Override
    public Object getItem(int position) {
      return getPicUrl(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    class ViewHolder {

      MaxTextureImageView picView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder vh;
      FrameLayout.LayoutParams params;
      if (null == convertView) {
        convertView = View.inflate(getActivity(), R.layout.view_product_detail_detail_pics, null);
        vh = new ViewHolder();
        vh.picView = (MaxTextureImageView) convertView.findViewById(R.id.product_detail_detail_pic_item);
        convertView.setTag(vh);
      }
      else {
        vh = (ViewHolder) convertView.getTag();
      }

      // 此处去尝试复用图片尺寸
      if (position < sizes.size()) {
        // A cached entry is reused only when both of its dimensions are positive. Otherwise the
        // current view size is measured and stored in its place.
        if (null != sizes.get(position) && sizes.get(position).height > 0 && sizes.get(position).width > 0) {
          // 可复用
          params = (FrameLayout.LayoutParams) vh.picView.getLayoutParams();
          params.height = sizes.get(position).height;
          params.width = sizes.get(position).width;
          vh.picView.setLayoutParams(params);
          loadPic(getPicUrl(position), vh.picView);
        }
        else {
          // 不可复用
          loadPic(getPicUrl(position), vh.picView);
          ImageSize s = new ImageSize();
          s.width = vh.picView.getWidth();
          s.height = vh.picView.getHeight();
          // Caps the stored height at the view's maximum texture height; for example, 5000 with a
          // cap of 4096 stores 4096.
          s.height = s.height > vh.picView.getMaxTextureHeight() ? vh.picView.getMaxTextureHeight() : s.height;
          sizes.set(position, s);
        }
      }
      else {
        // 不可复用
        loadPic(getPicUrl(position), vh.picView);
        ImageSize s = new ImageSize();
        s.width = vh.picView.getWidth();
        s.height = vh.picView.getHeight();
        s.height = s.height > vh.picView.getMaxTextureHeight() ? vh.picView.getMaxTextureHeight() : s.height;
        // New positions are appended to the end of the list rather than stored at a given index.
        sizes.add(s);
      }
      return convertView;
    }
  }
}
