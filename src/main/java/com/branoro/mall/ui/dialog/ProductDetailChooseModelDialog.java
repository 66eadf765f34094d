/*
 * Bottom sheet for choosing a product variant by color and type, plus a purchase count. bindData
 * is the entry point: it rebuilds skuList from the model's SKU map, lays out color tags in wrapped
 * rows, and hands the types to the horizontal RecyclerView adapter. It also shows the stock and
 * quota text and sets the plus, minus and count controls. Selection state lives in selectedColor
 * and selectedType, and filteredSkus holds the SKUs of the current color. Handlers and the adapter
 * constructed with this dialog can reach these package-visible fields, and findSkuByColor and
 * findSkuId depend on bindData having filled the lists.
 */
package com.branoro.mall.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.datasource.model.ModelData;
import com.branoro.mall.datasource.model.SkuItem;
import com.branoro.mall.util.BitmapRecycler;
import com.branoro.mall.util.ScreenUtils;
import com.branoro.mall.ui.adapter.ModelDividerDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ProductDetailChooseModelDialog extends Dialog {

    private static final String TAG = ProductDetailChooseModelDialog.class.getSimpleName();
    private LinearLayout contentLayout;
    private LinearLayout colorTypeNumLayout;
    private RelativeLayout colorLayout;
    private RelativeLayout typeLayout;
    private Button okButton;
    private ImageView closeButton;
    private LinearLayout typeContainer;
    private LinearLayout colorContainer;
    private RecyclerView modelRecycler;

    private int spacing;
    private int contentWidth;
    private int tagPadding;
    private int itemMargin;

    ReplySpan modelAdapter;

    /**
     * Holds the tag views created by buildColorTags, in list order; it is cleared on each rebuild.
     */
    ArrayList colorViews = new ArrayList();

    Context c;

    /**
     * Holds the stock and quota from the last bindData. A quota of 0 or less shows no quota text.
     */
    int stock;
    private List colorList = new ArrayList();
    private List typeList = new ArrayList();

    private List skuList = new ArrayList();
    /**
     * Holds the SKUs whose color equals the color last passed to filterSkus. It is left empty when
     * selectedType is null.
     */
    List filteredSkus = new ArrayList();
    int quota;
    ImageView minusButton;
    ImageView plusButton;
    EditText numInput;
    private TextView quotaLabel;
    String selectedColor;
    String selectedType;
    CommentContentSpan listener;

    private int tagPaddingDp = 15;

    ResendClickHandler selectionListener;
    TextView selectedColorView;
    TextView hintLabel;
    private SectionClickHandler buttonClickListener;

    public ProductDetailChooseModelDialog(Context context) {
        super(context, R.style.AppDialog);
        c = context;
        initView(c);
    }

    /**
     * With a type, searches only filteredSkus for a match on both color and type; with a null
     * type, searches skuList by color alone. Returns the first match's id, or -1 when nothing
     * matches.
     */
    private long findSkuId(String color, String type) {
        long id = -1;
        if (type != null) {
            for (int i = 0; i < filteredSkus.size(); i++) {
                SendingButtonListener item = (SendingButtonListener) filteredSkus.get(i);
                // item.color and item.type are dereferenced, so every SKU needs them non-null. A
                // null argument simply never matches.
                if (item.color.equals(color) && item.type.equals(type)) {
                    id = item.skuId;
                    break;
                }
            }
        } else {
            for (int i = 0; i < skuList.size(); i++) {
                SendingButtonListener item = (SendingButtonListener) skuList.get(i);
                if (item.color.equals(color)) {
                    id = item.skuId;
                    break;
                }
            }
        }
        return id;
    }

    /**
     * A tag whose text equals selectedColor gets the pressed background and white text and is
     * stored in selectedColorView, so after a rebuild that field points at the new view.
     */
    private TextView createTagView(String text, LinearLayout.LayoutParams tagParams) {
        TextView textView = new TextView(c);
        textView.setText(text);
        int padding = BitmapRecycler.dp2px(c, tagPaddingDp);
        textView.setPadding(padding, 0, padding, 0);
        textView.setTextSize(14);
        textView.setSingleLine();
        textView.setClickable(true);
        textView.setGravity(Gravity.CENTER);

        if (text.equals(selectedColor)) {
            textView.setBackgroundResource(R.drawable.drawable_product_detail_choose_mode_bg_p);
            textView.setTextColor(c.getResources().getColor(android.R.color.white));
            selectedColorView = textView;
        } else {
            textView.setBackgroundResource(R.drawable.drawable_product_detail_choose_mode_bg);
            textView.setTextColor(c.getResources().getColor(android.R.color.black));
        }
        // Every tag shares one tagParams object, so this right margin applies to all of them.
        tagParams.rightMargin = itemMargin;
        textView.setLayoutParams(tagParams);
        return textView;
    }

    /**
     * Counts of 10000 and up are shown in units of ten thousand with the remainder dropped, so
     * 25000 becomes 2万 while 9999 stays 9999.
     */
    private String formatCount(int count) {
        String s;
        if (count >= 10000) {
            s = count / 10000 + "万";
        } else {
            s = String.valueOf(count);
        }
        return s;
    }

    private void initView(Context context) {
        selectionListener = new SelectionListenerImpl(this);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        // The width available for tag rows is the screen width minus the padding on both sides,
        // the label width, the left margin and 10 more pixels. For example, 1080 - 2*30 - 150 - 20
        // - 10 gives 840 px.
        contentWidth = (int) (ScreenUtils.getScreenSize(c)[0]
                - c.getResources().getDimension(R.dimen.product_detail_choose_dialog_content_padding) * 2
                - c.getResources().getDimension(R.dimen.product_detail_choose_dialog_label_width)
                - c.getResources().getDimension(R.dimen.product_detail_choose_dialog_items_marginleft) - 10);
        // Tag padding counted for both sides, used when measuring whether a tag fits the current
        // row.
        tagPadding = BitmapRecycler.dp2px(c, tagPaddingDp * 2);
        itemMargin = BitmapRecycler.dp2px(c, 10.0F);
        spacing = BitmapRecycler.dp2px(c, 10.0F);
        setContentView(R.layout.dialog_product_detail_choose_mode);
        contentLayout = (LinearLayout) findViewById(R.id.product_detail_choose_all_content);
        colorTypeNumLayout = (LinearLayout) findViewById(R.id.product_detail_choose_color_type_num_layout);
        typeLayout = (RelativeLayout) findViewById(R.id.product_detail_choose_type_layout);
        colorLayout = (RelativeLayout) findViewById(R.id.product_detail_choose_color_layout);
        okButton = (Button) findViewById(R.id.product_detail_choose_okbtn);
        okButton.setOnClickListener(new LikeItemClickListener(this));
        closeButton = (ImageView) findViewById(R.id.product_detail_choose_closebtn);
        closeButton.setOnClickListener(new CommentAuthorSpan(this));
        typeContainer = (LinearLayout) findViewById(R.id.product_detail_choose_color_type_layout);

        minusButton = (ImageView) findViewById(R.id.product_detail_buy_minus);
        plusButton = (ImageView) findViewById(R.id.product_detail_buy_plus);
        numInput = (EditText) findViewById(R.id.product_detail_buy_num);
        quotaLabel = (TextView) findViewById(R.id.product_detail_quota_label);

        buttonClickListener = new SectionClickHandler(this);
        minusButton.setOnClickListener(buttonClickListener);
        plusButton.setOnClickListener(buttonClickListener);
        numInput.addTextChangedListener(new NumberTextWatcher(this));
        numInput.setOnFocusChangeListener(new ItemClickListener(this));

        LinearLayoutManager manager = new LinearLayoutManager(c, LinearLayoutManager.HORIZONTAL, false);
        ModelDividerDecoration divider = new ModelDividerDecoration(c,
                R.drawable.product_detail_choose_mode_dialog_divider, 0);
        colorContainer = (LinearLayout) findViewById(R.id.product_detail_choose_modle_color);
        modelRecycler = (RecyclerView) findViewById(R.id.product_detail_choose_modle_modle);
        modelRecycler.setLayoutManager(manager);
        modelRecycler.addItemDecoration(divider);
        // The adapter starts on the empty typeList instance; bindData later passes the model's
        // list through setItems.
        modelAdapter = new ReplySpan(this, typeList, 2);
        modelRecycler.setAdapter(modelAdapter);
    }

    /**
     * Replaces skuList with one record per entry of the model's SKU map, copying id, color and
     * type. The list follows the map's iteration order.
     */
    private void loadSkus(ModelData data) {
        skuList.clear();
        HashMap skus = data.skuMap;
        for (Long key : (Set<Long>) skus.keySet()) {
            SkuItem sku = (SkuItem) skus.get(key.longValue());
            SendingButtonListener skuItem = new SendingButtonListener(this);
            skuItem.skuId = sku.skuId;
            skuItem.color = sku.color;
            skuItem.type = sku.type;
            skuList.add(skuItem);
        }
    }

    /**
     * Keeps only the SKUs of the given color, in skuList order. With selectedType null the list
     * stays empty; otherwise color must be non-null.
     */
    private void filterSkus(String color) {
        filteredSkus.clear();
        if (selectedType != null) {
            for (int i = 0; i < skuList.size(); i++) {
                SendingButtonListener item = (SendingButtonListener) skuList.get(i);
                if (color.equals(item.color)) {
                    filteredSkus.add(item);
                }
            }
        }
    }

    /**
     * Lays out tags left to right, starting a new row when a tag's measured width plus padding and
     * margin exceeds what remains of contentWidth. Example: with 840 px and three tags needing 300
     * each, the third needs more than the remaining 240 and opens a second row. A tag wider than a
     * full row still goes onto a new row.
     */
    private void buildColorTags(List types) {
        colorContainer.removeAllViews();
        colorViews.clear();
        LinearLayout.LayoutParams typesParam = new LinearLayout.LayoutParams(contentWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                BitmapRecycler.dp2px(c, 36.0F));
        LinearLayout line = new LinearLayout(c);
        line.setLayoutParams(typesParam);
        line.setOrientation(LinearLayout.HORIZONTAL);
        int availableWidth = contentWidth;
        colorContainer.removeAllViews();
        for (int i = 0; i < types.size(); i++) {
            String type = (String) types.get(i);
            TextView tagView = createTagView(type, tagParams);
            tagView.setOnClickListener(new LikeItemClickHandler(this));
            colorViews.add(tagView);
            int tagWidth = (int) ScreenUtils.measureTextWidth(tagView, type) + tagPadding + itemMargin;
            if (tagWidth <= availableWidth) {
                line.addView(tagView);
                availableWidth -= tagWidth;
            } else {
                colorContainer.addView(line);
                line = new LinearLayout(c);
                // The same typesParam object backs every row, so this top margin applies to each
                // row, including the first.
                typesParam.topMargin = BitmapRecycler.dp2px(c, 10.0F);
                line.setLayoutParams(typesParam);
                line.setOrientation(LinearLayout.HORIZONTAL);
                availableWidth = contentWidth;
                line.addView(tagView);
                availableWidth -= tagWidth;
            }
        }
        // The row still being filled is only added here, after the loop.
        colorContainer.addView(line);
    }

    /**
     * Matches on item.type within filteredSkus, going by the code rather than the name, and
     * returns the first hit or null.
     */
    final SendingButtonListener findSkuByColor(String type) {
        SendingButtonListener sku = null;
        for (int i = 0; i < filteredSkus.size(); i++) {
            SendingButtonListener item = (SendingButtonListener) filteredSkus.get(i);
            if (type.equals(item.type)) {
                sku = item;
                break;
            }
        }
        return sku;
    }

    public void setOnSelectListener(CommentContentSpan listener) {
        this.listener = listener;
    }

    /**
     * Fills the dialog from the model. Later buy-control checks override earlier ones: zero stock
     * disables buying, and a quota of 1 locks the plus and minus buttons but leaves the input
     * editable only when the product can be bought and is in stock.
     */
    public void bindData(String color, String type, int q, int stock, int num, ModelData modelData) {
        loadSkus(modelData);
        // A null color keeps the previous selection, while type is always overwritten, even with
        // null.
        if (color != null) {
            selectedColor = color;
        }
        selectedType = type;
        colorList = modelData.colors;
        if (colorList != null && colorList.size() > 0) {
            buildColorTags(colorList);
            colorLayout.setVisibility(View.VISIBLE);
        } else {
            colorLayout.setVisibility(View.GONE);
        }
        typeList = modelData.types;
        // The type row is shown only when the model has types and a type was passed in.
        if (typeList != null && type != null && typeList.size() > 0) {
            modelAdapter.setItems(typeList);
            typeLayout.setVisibility(View.VISIBLE);
        } else {
            typeLayout.setVisibility(View.GONE);
        }
        quota = q;
        this.stock = stock;
        quotaLabel.setVisibility(View.VISIBLE);
        String stockStr = formatCount(this.stock);
        // Stock and quota text are joined into one label; for q of 0 or below, the quota part is
        // empty.
        String stockTxt = String.format(c.getString(R.string.product_detail_calstock_num), stockStr);
        String quotaTxt = "";
        if (q > 0) {
            String quotaStr = formatCount(quota);
            quotaTxt = String.format(c.getString(R.string.product_detail_quota_num), quotaStr);
        }
        quotaLabel.setText(stockTxt + quotaTxt);

        if (modelData.getProduct().canBuy) {
            minusButton.setEnabled(true);
            plusButton.setEnabled(true);
            numInput.setEnabled(true);
            minusButton.setImageResource(R.drawable.selector_product_detail_buy_minus);
            plusButton.setImageResource(R.drawable.selector_product_detail_buy_plus);
        } else {// 不允许购买
            minusButton.setEnabled(false);
            plusButton.setEnabled(false);
            numInput.setEnabled(false);
            minusButton.setImageResource(R.drawable.product_detail_buy_minus_s_p);
            plusButton.setImageResource(R.drawable.product_detail_plus_s_p);
        }
        numInput.setText(String.valueOf(num));

        if (this.stock == 0) {
            minusButton.setEnabled(false);
            plusButton.setEnabled(false);
            numInput.setEnabled(false);
            minusButton.setImageResource(R.drawable.product_detail_buy_minus_s_p);
            plusButton.setImageResource(R.drawable.product_detail_plus_s_p);
        }
        if (quota == 1) {
            minusButton.setEnabled(false);
            plusButton.setEnabled(false);
            numInput.setEnabled(modelData.getProduct().canBuy && this.stock != 0);
            minusButton.setImageResource(R.drawable.product_detail_buy_minus_s_p);
            plusButton.setImageResource(R.drawable.product_detail_plus_s_p);
        }
        modelAdapter.notifyDataSetChanged();
        filterSkus(selectedColor);
        // If selectedType matches no SKU of the selected color, it falls back to the first such
        // SKU's type, which the loop reaches only at its last index. filterSkus leaves the list
        // empty when selectedType is null, so the loop never calls equals on a null type, and an
        // empty list leaves selectedType unchanged.
        for (int i = 0; i < filteredSkus.size(); i++) {
            SendingButtonListener item = (SendingButtonListener) filteredSkus.get(i);
            if (selectedType.equals(item.type)) {
                break;
            } else if (i == filteredSkus.size() - 1) {
                selectedType = ((SendingButtonListener) filteredSkus.get(0)).type;
            }
        }
        // The adapter is notified again because the fallback above may have changed selectedType
        // after the first refresh.
        modelAdapter.notifyDataSetChanged();
    }
}
