/*
 * A purchase dialog that slides up from the bottom and lets the shopper pick a color tag, a model
 * and a quantity, then confirm. bind() turns every product in a ProductGroup into a ModelItem,
 * lays the color tags out in wrapped rows and feeds the model names to a horizontal RecyclerView.
 * It also fills the stock and quota label and sets the +/- controls. Selection state lives in
 * shared fields: selectedColor and selectedSize, plus the highlighted views and filteredSkus.
 * Color taps, model taps and the adapter all read and rewrite these fields. The confirm button
 * turns the highlighted color and model into a skuId and passes it, with the count, to the
 * ModelChooseListener, which must be set before any button is pressed.
 */
package com.branoro.mall.product.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.base.ui.adapter.DividerItemDecoration;
import com.branoro.mall.product.model.ProductDetail;
import com.branoro.mall.product.model.ProductGroup;
import com.branoro.mall.util2.BitmapUtils;
import com.branoro.mall.util2.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductDetailChooseModelDialog extends Dialog {

    private static final String TAG = ProductDetailChooseModelDialog.class.getSimpleName();

    private LinearLayout allContent;
    private LinearLayout colorTypeNumLayout;
    private RelativeLayout typeLayout;
    private RelativeLayout colorLayout;

    private Button okButton;// 确定购买按钮

    private ImageView closeButton;// 购买参数弹窗 关闭按钮

    private LinearLayout colorTypeLayout;
    private ImageView minusButton, plusButton;// 商品数量减少、增加
    private EditText buyNumEdit; // 商品数量
    private TextView quotaLabel; // 商品库存数量、商品限量数量
    private BuyCountClickListener countClickListener;

    /**
     * Every color tag built by buildTagRows, kept so that a tap can reset all of them to the
     * unselected look before one is highlighted.
     */
    private ArrayList<TextView> colorViews;
    private LinearLayout colorContainer;

    private RecyclerView modelRecycler;
    private ModeAdapter modeAdapter;

    private ModeClickListener modeClickListener;
    /**
     * The confirm button reads the color and model from these two highlighted views rather than
     * from the selectedColor and selectedSize strings.
     */
    private TextView selectedColorView;
    private TextView selectedModelView;
    /**
     * These strings drive which tag or list item is drawn as selected when views are rebuilt or
     * rebound; selectedSize also decides whether filteredSkus is filled.
     */
    private String selectedColor;
    private String selectedSize;

    /**
     * Left and right padding of each color tag in dp; textPadding holds twice this value in
     * pixels, so both sides count when a row's width is measured.
     */
    private int horizontalPaddingDp = 15;
    private int textPadding;
    private int itemMarginRight; // 这个参数决定优品库间距和各item之间的距离
    private int defaultGap;
    private Context context;
    /**
     * Pixel width available to one row of color tags, computed once in setupViews from the screen
     * width.
     */
    private int tagRowWidth;

    /**
     * Caps used by BuyNumWatcher when clamping the quantity; a value of zero means no quota or no
     * stock.
     */
    private int quotaLimit;
    private int stock;

    private ModelChooseListener listener;

    private List<String> colorList = new ArrayList<>();
    private List<String> modelList = new ArrayList<>();

    /**
     * allSkus holds one entry per product in the group. filteredSkus is the part of allSkus whose
     * color matches the current color, and it is filled only while selectedSize is non-null.
     */
    private List<ModelItem> allSkus = new ArrayList<>();
    List<ModelItem> filteredSkus = new ArrayList<>();

    /**
     * The whole view tree is inflated and wired here, so bind can be called straight after
     * construction.
     */
    public ProductDetailChooseModelDialog(Context context) {
        super(context, R.style.AppDialog);
        this.colorViews = new ArrayList<>();
        this.context = context;
        setupViews(this.context);
    }

    /**
     * One color tag. The tag whose text equals selectedColor is drawn highlighted and becomes
     * selectedColorView, so confirm works even before any tap. The same params object is shared by
     * every tag, and rightMargin is set on it each time.
     */
    private TextView createModeView(String str, LinearLayout.LayoutParams params) {
        TextView modeView = new TextView(context);
        modeView.setText(str);
        int padding = BitmapUtils.dpToPx(this.context, this.horizontalPaddingDp);
        modeView.setPadding(padding, 0, padding, 0);
        modeView.setTextSize(14);
        modeView.setSingleLine();
        modeView.setClickable(true);
        modeView.setGravity(Gravity.CENTER);
        if (str.equals(selectedColor)) {
            modeView.setBackgroundResource(R.drawable.drawable_product_detail_choose_mode_bg_p);
            modeView.setTextColor(this.context.getResources().getColor(android.R.color.white));
            selectedColorView = modeView;
        } else {
            modeView.setBackgroundResource(R.drawable.drawable_product_detail_choose_mode_bg);
            modeView.setTextColor(this.context.getResources().getColor(android.R.color.black));
        }
        params.rightMargin = itemMarginRight;
        modeView.setLayoutParams(params);
        return modeView;
    }

    /**
     * Counts of 10000 or more are shown in units of 万 using integer division, e.g. 25000 gives
     * "2万" and 9999 stays "9999".
     */
    private String formatCount(int count) {
        if (count >= 10000) {
            return count / 10000 + "万";
        }
        return String.valueOf(count);
    }

    /**
     * 通过颜色名称和规格名称查找内部规格
     *
     * @param color 颜色名称
     * @param size  规格名称
     * @return 内部规格
     */
    private String findSkuId(String color, String size) {
        // With a model chosen, only filteredSkus is searched, for an exact color and model match.
        // Without one, the first product in allSkus with that color wins, in HashMap iteration
        // order. "" is returned when nothing matches and is passed to onConfirm unchanged.
        if (size != null) {
            for (int i = 0; i < filteredSkus.size(); i++) {
                ModelItem modelItem = filteredSkus.get(i);
                if (modelItem.colorName.equals(color) && modelItem.sizeName.equals(size)) {
                    return modelItem.skuId;
                }
            }
        } else {
            for (int i = 0; i < allSkus.size(); i++) {
                ModelItem modelItem = allSkus.get(i);
                if (modelItem.colorName.equals(color)) {
                    return modelItem.skuId;
                }
            }
        }

        return "";
    }

    /**
     * 设置所有views
     */
    private void setupViews(Context context) {
        // The window spans the full screen width, wraps its height and sits at the bottom. Its
        // decor padding is zeroed so the content reaches the screen edges.
        modeClickListener = new ModeClickHandler();
        Window dialogWindow = getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);  //此处可以设置dialog显示的位置
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(layoutParams);
        dialogWindow.setGravity(Gravity.BOTTOM);

        // Row width is the screen width minus the content padding on both sides, the label width,
        // the items' left margin and 10 more pixels. For example, 1080 − 2×30 − 120 − 20 − 10
        // gives 870 px per row.
        int colorAreaWidth = (int) (ScreenUtils.getScreenSize(this.context)[0] - this.context.getResources().
                getDimension(R.dimen.product_detail_choose_dialog_content_padding) * 2 - this.context.getResources()
                .getDimension(R.dimen.product_detail_choose_dialog_label_width)
                - this.context.getResources().
                getDimension(R.dimen.product_detail_choose_dialog_items_marginleft) - 10);

        this.tagRowWidth = colorAreaWidth;
        // Doubled because the tag is padded on both sides.
        this.textPadding = BitmapUtils.dpToPx(this.context, this.horizontalPaddingDp * 2);
        this.itemMarginRight = BitmapUtils.dpToPx(this.context, 10.0F);
        this.defaultGap = BitmapUtils.dpToPx(this.context, 10.0F);

        this.setContentView(R.layout.dialog_product_detail_choose_mode);
        this.allContent = (LinearLayout) this.findViewById(R.id.product_detail_choose_all_content);
        this.colorTypeNumLayout = (LinearLayout) this.findViewById(R.id.product_detail_choose_color_type_num_layout);
        this.typeLayout = (RelativeLayout) this.findViewById(R.id.product_detail_choose_type_layout);
        this.colorLayout = (RelativeLayout) this.findViewById(R.id.product_detail_choose_color_layout);

        this.okButton = (Button) this.findViewById(R.id.product_detail_choose_okbtn);
        // The keyboard is hidden first. Nothing happens unless a color view is highlighted, and
        // the dialog is not dismissed here, so closing is left to the listener.
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager  input = (InputMethodManager) ProductDetailChooseModelDialog.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                input.hideSoftInputFromWindow(buyNumEdit.getWindowToken(), 0);

                if (null != selectedColorView) {
                    String color = selectedColorView.getText().toString();

                    String size = null;
                    if (null != selectedModelView) {
                        size = selectedModelView.getText().toString();
                    }

                    int buyCount = 1;

                    String countString = buyNumEdit.getText().toString();

                    // An empty field counts as 1 and anything below 1 is raised to 1; for example
                    // "0" becomes 1 and "3" stays 3.
                    if (null != countString && !"".equals(countString)) {
                        buyCount = Integer.valueOf(countString);
                    }

                    buyCount = buyCount < 1 ? 1 : buyCount;

                    String  skuId = findSkuId(color, size);
                    listener.onConfirm(skuId, color, size, buyCount);
                }
            }
        });
        // Closing also hides the keyboard, because the quantity field may still hold focus.
        this.closeButton = (ImageView) this.findViewById(R.id.product_detail_choose_closebtn);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager  input = (InputMethodManager) ProductDetailChooseModelDialog.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                input.hideSoftInputFromWindow(buyNumEdit.getWindowToken(), 0);
                ProductDetailChooseModelDialog.this.dismiss();
            }
        });
        this.colorTypeLayout = (LinearLayout) this.findViewById(R.id.product_detail_choose_color_type_layout);
        // 选择购买数量
        this.minusButton = (ImageView) this.findViewById(R.id.product_detail_buy_minus);
        this.plusButton = (ImageView) this.findViewById(R.id.product_detail_buy_plus);
        this.buyNumEdit = (EditText) this.findViewById(R.id.product_detail_buy_num);
        this.quotaLabel = (TextView) this.findViewById(R.id.product_detail_quota_label);
        this.countClickListener = new BuyCountClickListener();
        this.minusButton.setOnClickListener(this.countClickListener);
        this.plusButton.setOnClickListener(this.countClickListener);
        // The watcher clamps typed counts to the stock and quota limits and keeps the +/- buttons
        // in step.
        this.buyNumEdit.addTextChangedListener(new BuyNumWatcher());
        this.buyNumEdit.setOnFocusChangeListener(new BuyNumFocusListener());
        // This horizontal manager goes to the model recycler; colors do not use a RecyclerView but
        // the LinearLayout rows built in buildTagRows.
        LinearLayoutManager colorManager = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
        DividerItemDecoration divider = new DividerItemDecoration(this.context, R.drawable.product_detail_choose_mode_dialog_divider, 0);

        this.colorContainer = (LinearLayout) this.findViewById(R.id.product_detail_choose_modle_color);
        this.modelRecycler = (RecyclerView) this.findViewById(R.id.product_detail_choose_modle_modle);
        this.modelRecycler.setLayoutManager(colorManager);
        this.modelRecycler.addItemDecoration(divider);
        // Kind 2 makes taps on this adapter's items reach ModeClickHandler as model selections.
        this.modeAdapter = new ModeAdapter(this.modelList, 2);
        this.modelRecycler.setAdapter(this.modeAdapter);
    }

    /**
     * Each ProductDetail becomes one ModelItem: categoryName is stored as skuId, description as
     * the color and remark as the model name. The list order follows HashMap key iteration.
     */
    private void loadAllSkus(ProductGroup productGroup) {
        allSkus.clear();
        HashMap<Long, ProductDetail> productsById = productGroup.productsById;

        for (Long id: productsById.keySet()) {
            ProductDetail productDetail = productsById.get(id);
            ModelItem  item = new ModelItem();
            item.skuId = productDetail.categoryName;
            item.colorName = productDetail.description;
            item.sizeName = productDetail.remark;
            allSkus.add(item);
        }
    }

    /**
     * When selectedSize is null the list stays empty. findSkuId then uses allSkus, and the adapter
     * skips its availability styling.
     */
    private void filterSkusByColor(String colorName) {
        filteredSkus.clear();
        if (selectedSize != null) {
            for (int i = 0; i < allSkus.size(); i++) {
                ModelItem modelItem = allSkus.get(i);

                if (colorName.equals(modelItem.colorName)) {
                    filteredSkus.add(modelItem);
                }
            }
        }
    }

    /**
     * 按照指定的颜色信息构建标签视图
     * @param colors 颜色信息列表
     */
    private void buildTagRows(List<String> colors) {
        // Greedy wrapping. Each tag takes its measured text width plus textPadding plus
        // itemMarginRight, and goes on the current row if that fits the width left, otherwise on a
        // new row. With an 870 px row and 300 px tags, two fit (870 − 600 = 270 left) and the
        // third starts row two.
        colorContainer.removeAllViews();
        colorViews.clear();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.tagRowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, BitmapUtils.dpToPx(this.context, 36.0F));
        LinearLayout actionLayout = new LinearLayout(this.context);
        actionLayout.setLayoutParams(params);
        actionLayout.setOrientation(LinearLayout.HORIZONTAL);
        int leftWidth = this.tagRowWidth;
        colorContainer.removeAllViews();

        for (int i = 0; i < colors.size(); ++i) {
            String str = colors.get(i);
            TextView isBlack = this.createModeView(str, params1);
            isBlack.setOnClickListener(new ProductDetailChooseModelDialog.ModeTextClickListener());
            this.colorViews.add(isBlack);
            int textWidth = (int) ScreenUtils.measureTextWidth(isBlack, str) + textPadding + itemMarginRight;

            if (textWidth <= leftWidth) {// 说明本行还能放得下
                actionLayout.addView(isBlack);
                leftWidth -= textWidth;
            } else {// 说明本行放不下，需新起一行
                colorContainer.addView(actionLayout);
                actionLayout = new LinearLayout(this.context);
                // Later rows get a 10 dp top gap.
                params = new LinearLayout.LayoutParams(this.tagRowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = BitmapUtils.dpToPx(this.context, 10.0F);
                actionLayout.setLayoutParams(params);
                actionLayout.setOrientation(LinearLayout.HORIZONTAL);
                leftWidth = this.tagRowWidth;
                actionLayout.addView(isBlack);
                leftWidth -= textWidth;
            }
        }

        // The last row is added after the loop, because inside it a row is added only when the
        // next tag overflows.
        this.colorContainer.addView(actionLayout);
    }

    /**
     * Returns the first entry of the current color with this model name, or null when that color
     * has no such model.
     */
    private ModelItem findFilteredSku(String sizeName) {
        for (int i = 0; i < filteredSkus.size(); i++) {
            ModelItem modelItem = filteredSkus.get(i);

            if (sizeName.equals(modelItem.sizeName)) {
                return modelItem;
            }
        }

        return null;
    }

    /**
     * Must be set before the user can press anything, because the click handlers call the listener
     * without a null check.
     */
    public void setListener(ModelChooseListener listener) {
        this.listener = listener;
    }

    /**
     * 绑定产品关联商品信息
     * @param productGroup 产品关联商品信息
     */
    public void bind(String selectedColor, String selectedSize, int quota, int stock, int defaultCount, ProductGroup productGroup) {
        // SKUs are loaded and the selection is stored before the tag rows are built, because
        // createModeView reads selectedColor. A null selectedColor keeps the previous one.
        this.loadAllSkus(productGroup);
        if (selectedColor != null) {
            this.selectedColor = selectedColor;
        }

        this.selectedSize = selectedSize;
        this.colorList = productGroup.tags;
        if (null != colorList && this.colorList.size() > 0) {
            this.buildTagRows(this.colorList);
            this.colorLayout.setVisibility(View.VISIBLE);
        } else {
            this.colorLayout.setVisibility(View.GONE);
        }

        // The model row is shown only when a model is preselected and the group has model names.
        this.modelList = productGroup.images;
        if (null != this.modelList && selectedSize != null && this.modelList.size() > 0) {
            this.modeAdapter.updateItems(this.modelList);
            this.typeLayout.setVisibility(View.VISIBLE);
        } else {
            this.typeLayout.setVisibility(View.GONE);
        }

        // Stock is always shown; the quota text is appended only when quota is positive.
        this.quotaLimit = quota;
        this.stock = stock;
        this.quotaLabel.setVisibility(View.VISIBLE);
        final String stockNum = formatCount(this.stock);
        String prevStockInfo = String.format(this.context.getString(R.string.product_detail_calstock_num), stockNum);
        String quotaInfo = "";
        if (quota > 0) {
            final String quotaNumString = formatCount(this.quotaLimit);
            quotaInfo = String.format(this.context.getString(R.string.product_detail_quota_num), quotaNumString);
        }
        this.quotaLabel.setText(prevStockInfo + quotaInfo);
        // The counter is first enabled or disabled by the default product's visible flag. The
        // zero-stock and quota-of-one blocks below run later and override it.
        if (productGroup.getDefaultProduct().visible) {
            this.minusButton.setEnabled(true);
            this.plusButton.setEnabled(true);
            this.buyNumEdit.setEnabled(true);
            this.minusButton.setImageResource(R.drawable.selector_product_detail_buy_minus);
            this.plusButton.setImageResource(R.drawable.selector_product_detail_buy_plus);
        } else {
            this.minusButton.setEnabled(false);
            this.plusButton.setEnabled(false);
            this.buyNumEdit.setEnabled(false);
            this.minusButton.setImageResource(R.drawable.product_detail_buy_minus_s_p);
            this.plusButton.setImageResource(R.drawable.product_detail_plus_s_p);
        }
        // Setting the text fires BuyNumWatcher at once. It may clamp the count and restyle the +/-
        // buttons before the overrides below run.
        this.buyNumEdit.setText(String.valueOf(defaultCount));

        boolean canBuy = this.stock != 0 && productGroup.getDefaultProduct().visible;
        if (!canBuy) {// 没有库存
            this.minusButton.setEnabled(false);
            this.plusButton.setEnabled(false);
            this.buyNumEdit.setEnabled(false);
            this.minusButton.setImageResource(R.drawable.product_detail_buy_minus_s_p);
            this.plusButton.setImageResource(R.drawable.product_detail_plus_s_p);
        }

        // With a quota of 1 both buttons are locked; the field stays editable only when the
        // product can be bought and is in stock, and the watcher clamps any typed value back to 1.
        if (quota == 1) {// 限量数目为1时，减到1后要将减号固定不给减
            this.minusButton.setEnabled(false);
            this.plusButton.setEnabled(false);
            this.buyNumEdit.setEnabled(canBuy);
            this.minusButton.setImageResource(R.drawable.product_detail_buy_minus_s_p);
            this.plusButton.setImageResource(R.drawable.product_detail_plus_s_p);
        }

        modeAdapter.notifyDataSetChanged();

        // The list is narrowed to the chosen color. If the current model is not among those
        // entries, the first entry's model is used instead: with entries [A, B] and selectedSize
        // C, at i = 1 (the last) it becomes A. An empty filter leaves selectedSize unchanged.
        filterSkusByColor(this.selectedColor);

        for (int i = 0; i < filteredSkus.size(); i++) {
            ModelItem modelItem = filteredSkus.get(i);

            if (this.selectedSize.equals(modelItem.sizeName)) {
                break;
            } else if (i == filteredSkus.size() - 1) {
                this.selectedSize = filteredSkus.get(0).sizeName;
            }
        }

        // The list is redrawn again so the corrected selectedSize is highlighted.
        modeAdapter.notifyDataSetChanged();
    }

    /**
     * kind is 1 for a color and 2 for a model, as set on ModeAdapter.
     */
    public interface ModeClickListener {
        void onModeSelected(View view, int position, int kind);
    }

    /**
     * 颜色、型号Adapter内部ViewHolder
     */
    class ChooseModeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * position and kind are rewritten on every bind, so a recycled holder always reports the
         * item it currently shows.
         */
        TextView textView;
        int position;
        int kind;

        public ChooseModeViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.item_product_detail_choose_mode_text);
            textView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (null != modeClickListener) {
                modeClickListener.onModeSelected(v, position, kind);
            }
        }
    }

    /**
     * 产品颜色、型号适配器
     */
    private class ModeAdapter extends RecyclerView.Adapter {

        /**
         * The list passed in is kept by reference; updateItems swaps it without notifying, so
         * callers refresh the adapter themselves.
         */
        private List<String> items;

        private int kind; // 1-颜色 2-型号

        public ModeAdapter(List<String> items, int kind) {
            if (null == items) {
                this.items = new ArrayList<>();
            } else {
                this.items = items;
            }
            this.kind = kind;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public ChooseModeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createModeViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // An item is highlighted if its text equals the chosen color or model. Other model
            // items, when filteredSkus has entries, are enabled if the current color offers that
            // model and greyed out and disabled if not.
            final String itemText = items.get(position);
            final ChooseModeViewHolder chooseModeViewHolder = (ChooseModeViewHolder) holder;
            chooseModeViewHolder.textView.setText(items.get(position));
            chooseModeViewHolder.position = position;
            chooseModeViewHolder.kind = kind;

            if (itemText.equals(selectedColor) || itemText.equals(selectedSize)) {// 表示这是选中项
                chooseModeViewHolder.textView.setEnabled(true);
                chooseModeViewHolder.textView.setTextColor(context.getResources().getColor(android.R.color.white));
                chooseModeViewHolder.textView.setBackgroundResource(R.drawable.drawable_product_detail_choose_mode_bg_p);

                if (kind == 1) {
                    // Binding a selected item also records its view, so confirm reads it without a
                    // tap.
                    selectedColorView = chooseModeViewHolder.textView;
                } else {
                    selectedModelView = chooseModeViewHolder.textView;
                }
            } else {// 当前状态为非选中状态
                if (kind == 2 && filteredSkus.size() > 0) {
                    ModelItem modelItem = findFilteredSku(itemText);

                    if (modelItem != null) {
                        chooseModeViewHolder.textView.setEnabled(true);
                        if (selectedSize.equals(modelItem.sizeName)) {
                            chooseModeViewHolder.textView.setTextColor(context.getResources().getColor(android.R.color.white));
                            chooseModeViewHolder.textView.setBackgroundResource(R.drawable.drawable_product_detail_choose_mode_bg_p);
                        } else {
                            chooseModeViewHolder.textView.setTextColor(context.getResources().getColor(android.R.color.black));
                            chooseModeViewHolder.textView.setBackgroundResource(R.drawable.drawable_product_detail_choose_mode_bg);
                        }
                    } else {
                        chooseModeViewHolder.textView.setEnabled(false);
                        chooseModeViewHolder.textView.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
                        chooseModeViewHolder.textView.setBackgroundResource(R.drawable.drawable_product_detail_choose_mode_bg);
                    }
                }
            }
        }

        /**
         * A null list clears the current items instead of replacing them.
         */
        public void updateItems(List<String> items) {
            if (null != items) {
                this.items = items;
            } else {
                this.items.clear();
            }
        }

        public ChooseModeViewHolder createModeViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without attaching, so the RecyclerView can add the view itself.
            View chooseModeView = inflater.inflate(R.layout.item_product_detail_choose_mode, viewGroup, false);
            ChooseModeViewHolder chooseModeViewHolder = new ChooseModeViewHolder(chooseModeView);
            return chooseModeViewHolder;
        }


    }

    /**
     * 产品颜色、型号点击事件
     */
    private class ModeTextClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // All color tags are reset, then the tapped one is highlighted and its text stored.
            // The model choice is then repaired the same way bind does it, and the model list is
            // rebound so availability reflects the new color.
            for (TextView textView : colorViews) {
                textView.setTextColor(context.getResources().getColor(android.R.color.black));
                textView.setBackgroundResource(R.drawable.drawable_product_detail_choose_mode_bg);
            }

            selectedColorView = (TextView) v;
            selectedColorView.setTextColor(context.getResources().getColor(android.R.color.white));
            selectedColorView.setBackgroundResource(R.drawable.drawable_product_detail_choose_mode_bg_p);
            selectedColor = selectedColorView.getText().toString();

            filterSkusByColor(selectedColor);
            for (int i = 0; i < filteredSkus.size(); i++) {
                ModelItem modelItem = filteredSkus.get(i);

                if (selectedSize.equals(modelItem.sizeName)) {
                    break;
                } else if (i == filteredSkus.size() - 1) {
                    selectedSize = filteredSkus.get(0).sizeName;
                }
            }

            modeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives taps from ModeAdapter items. The listener is told of the deselection before the
     * previous view is restyled and the new one highlighted.
     */
    private class ModeClickHandler implements ModeClickListener {

        @Override
        public void onModeSelected(View view, int position, int kind) {
            if (kind == 1) {// 选择颜色
                if (selectedColorView != null) {
                    listener.onColorDeselected();
                    selectedColorView.setTextColor(context.getResources().getColor(android.R.color.black));
                    selectedColorView.setBackgroundResource(R.drawable.drawable_product_detail_choose_mode_bg);
                }

                selectedColorView = (TextView) view;
                selectedColorView.setTextColor(context.getResources().getColor(android.R.color.white));
                selectedColorView.setBackgroundResource(R.drawable.drawable_product_detail_choose_mode_bg_p);
                selectedColor = selectedColorView.getText().toString();

                // Same narrowing and fallback as in bind, so the model list only highlights a
                // model the new color offers.
                filterSkusByColor(selectedColor);
                for (int i = 0; i < filteredSkus.size(); i++) {
                    ModelItem modelItem = filteredSkus.get(i);

                    if (selectedSize.equals(modelItem.sizeName)) {
                        break;
                    } else if (i == filteredSkus.size() - 1) {
                        selectedSize = filteredSkus.get(0).sizeName;
                    }
                }

                modeAdapter.notifyDataSetChanged();
            } else {
                if (null != selectedModelView) {
                    listener.onModelDeselected();
                    selectedModelView.setTextColor(context.getResources().getColor(android.R.color.black));
                    selectedModelView.setBackgroundResource(R.drawable.drawable_product_detail_choose_mode_bg);
                }

                selectedModelView = (TextView) view;
                selectedModelView.setTextColor(context.getResources().getColor(android.R.color.white));
                selectedModelView.setBackgroundResource(R.drawable.drawable_product_detail_choose_mode_bg_p);
                // Model taps restyle the views directly and leave filteredSkus and the adapter
                // untouched; the new selectedSize is used by findSkuId on confirm.
                selectedSize = selectedModelView.getText().toString();
            }
        }
    }

    private class BuyNumFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

        }
    }

    /**
     * 产品购买数量输入框Watcher
     */
    private class BuyNumWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // For example, stock 50 and quota 5 give 5; stock 500 and no quota give 200; no stock
            // and no quota give 200; stock 3 and quota 10 give 3, because a quota above the cap is
            // ignored.
            int maxBuyCount = 200;// 没有库存和限量直接限定购买数量200

            if (stock > 0) {// 有库存
                maxBuyCount = stock <= 200 ? stock : 200;// 库存 <= 200时使用库存，库存 > 200时使用200
            }

            if (quotaLimit > 0 && quotaLimit <= maxBuyCount) {// 有限量
                maxBuyCount = quotaLimit;// 限量 <= 库存 <= 200时使用限量
            }
            if (maxBuyCount > 0) {
                // Empty text or "0" is replaced with "1", which runs this watcher again with a
                // valid count.
                if (null != s && !"".equals(s.toString()) && !"0".equals(s.toString())) {
                    int buyNum = Integer.parseInt(s.toString());

                    // setText re-enters the watcher with the capped value before the plus button
                    // is disabled here. With a cap of 5 and 9 typed, the field shows 5 and plus
                    // ends up disabled.
                    if (buyNum > maxBuyCount) {
                        buyNumEdit.setText(String.valueOf(maxBuyCount));
                        plusButton.setEnabled(false);
                        plusButton.setImageResource(R.drawable.product_detail_plus_s_p);
                    } else {
                        plusButton.setEnabled(true);
                        plusButton.setImageResource(R.drawable.selector_product_detail_buy_plus);
                    }

                    // Minus is locked at 1, or whenever the cap itself is 1.
                    if (buyNum == 1 || maxBuyCount == 1) {
                        minusButton.setEnabled(false);
                        minusButton.setImageResource(R.drawable.product_detail_buy_minus_s_p);
                    } else {
                        minusButton.setEnabled(true);
                        minusButton.setImageResource(R.drawable.selector_product_detail_buy_minus);
                    }
                } else {
                    buyNumEdit.setText("1");
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * 点击+、-事件
     */
    private class BuyCountClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Minus stops at 1. Plus has no cap here: it relies on the watcher to clamp the new
            // text, and onIncrease fires either way.
            int buyCount = Integer.valueOf(buyNumEdit.getText().toString());

            if (v.getId() == R.id.product_detail_buy_minus) {// 点击"-"
                if (buyCount > 1) {
                    buyNumEdit.setText(String.valueOf(--buyCount));
                    listener.onDecrease();// 通知状态控制器，购买数量减少
                }
            } else {// 点击"+"
                buyNumEdit.setText(String.valueOf(++buyCount));
                listener.onIncrease(); // 通知状态控制器，购买数量增加
            }
        }
    }

    /**
     * The deselection callbacks come only from ModeClickHandler, the count callbacks from the +/-
     * buttons, and onConfirm from the confirm button.
     */
    public interface ModelChooseListener {
        void onColorDeselected();

        void onModelDeselected();

        /**
         * 当购买数量增加时
         */
        void onIncrease();

        /**
         * 当购买数量减少时
         */
        void onDecrease();

        /**
         * 当用户点击确认按钮时
         *
         * @param skuId 产品内部标识
         * @param color 当前商品颜色
         * @param size 当前商品型号
         * @param count 购买数量
         */
        void onConfirm(String skuId, String color, String size, int count);
    }

    /**
     * One product's identity, color and model, built from a ProductDetail in loadAllSkus.
     */
    private class ModelItem {
        public String skuId; // 内部sku
        public String sizeName; // 规格名称
        public String colorName;// 颜色名称
    }
}
