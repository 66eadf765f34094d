/*
 * Lets a user apply for an after-sale service on an order, modify an existing after-sale request,
 * or change its refund. Intent extras pick the mode, and loadData fetches the order or after-sale
 * record through a task that reports to callback. setupByOrderType needs orderInfo or
 * afterSaleInfo to be set, and uses it to add the type rows and fill the form. The chosen type row
 * sets stage, receiveType and the status texts, and those pick the reason list from the loaded
 * reasonMap. submit validates the quantity and refund amount, builds an AfterSaleRequest, and
 * sends it through submitRequest once every image slot in request.imageUrls has a URL; submit and
 * onImageUploaded share request, imageCount and uploadedCount.
 */
package com.branoro.mall.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.mall.AppConfig;
import com.branoro.mall.R;
import com.branoro.mall.datasource.AfterSaleDetailTask;
import com.branoro.mall.datasource.ChangeRefundTask;
import com.branoro.mall.datasource.ImageUploadRequest;
import com.branoro.mall.datasource.ModifyAfterSaleTask;
import com.branoro.mall.datasource.OrderApplyTask;
import com.branoro.mall.datasource.RefreshAfterSaleTask;
import com.branoro.mall.datasource.SubmitApplyTask;
import com.branoro.mall.datasource.core.DataCallback;
import com.branoro.mall.datasource.core.LoadType;
import com.branoro.mall.datasource.model.AfterSaleInfo;
import com.branoro.mall.datasource.model.AfterSaleRequest;
import com.branoro.mall.datasource.model.OrderDetail;
import com.branoro.mall.datasource.model.StatusOption;
import com.branoro.mall.datasource.model.StatusQuery;
import com.branoro.mall.util.AppLogger;
import com.branoro.mall.util.BitmapRecycler;
import com.branoro.mall.util.FileNameUtils;
import com.branoro.mall.util.FileUtil;
import com.branoro.mall.util.NumberUtils;
import com.branoro.mall.util.ScreenUtils;
import com.branoro.mall.util.ToastUtil;
import com.branoro.mall.ui.model.ImageItem;
import com.branoro.mall.ui.common.BaseActivity;
import com.branoro.mall.ui.dialog.AfterSaleDialog;
import com.branoro.mall.ui.view.AddImageGridViewWithDelete;
import com.branoro.mall.ui.view.ImageGridClickListener;
import com.branoro.mall.ui.view.KeyboardLayout;
import com.branoro.mall.ui.view.KeyboardStateListener;
import com.branoro.mall.ui.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class ApplyAfterSaleActivity extends BaseActivity {
    private TitleBarView titleBar;
    private View bodyLayout;
    private TextView maxApplyNumText;//可申请数量
    private ImageView minusImage;
    private ImageView plusImage;
    private EditText applyNumEdit;//申请数量编辑
    private TextView maxRefundPriceText;//最大可退款的现金
    private TextView refundPriceText;//不可修改的退款金额
    private EditText refundPriceEdit;//退款金额编辑
    private LinearLayout applyTypeLayout;//申请功能:申请类型
    private View applyNumLayout;//申请功能:申请数量
    private View productStatusLayout;//商品状态
    private View applyReasonLayout;//申请原因
    private View refundAccountLayout;//支付宝账户
    private View refundPriceLayout;//退款金额
    private Button submitButton;

    /**
     * These package-private fields, along with the others left without a modifier, can be read and
     * written by other classes in this package.
     */
    TextView currProductStatusText;
    TextView currApplyReasonText;
    private EditText alipayAccountEdit;//支付宝帐户
    private EditText alipayAuthNameEdit;//支付宝认证姓名
    EditText otherStateEdit;//其它状态

    /**
     * Page type 21 is also the default read in initViews and is the only value isApplyMode treats
     * as applying; any other value is handled as working on an existing after-sale request.
     */
    private int applyPageType = 21;//申请页面标记

    // 可申请数量

    int maxApplyNum;

    // 申请数量

    int applyNum = 1;
    /**
     * Holds the selection indicators, in the same order as applyTypeViews: index 0 is the
     * unreceived row, 1 the received row and 2 the returned row.
     */
    private List selectedViews;
    private static final String tag = ApplyAfterSaleActivity.class.getSimpleName();
    String dealId;
    private String afterSaleId;//售后单号
    private int afterSaleType = 0;
    /**
     * Status labels for the current stage; statusIndex must stay within this array because
     * refreshStatusText indexes it directly.
     */
    String[] statusTexts;
    /**
     * Reasons for the current stage and receiveType pair, taken from reasonMap; it can be null or
     * empty, and then no reason is shown or sent.
     */
    List statusOptions;//状态对应的原因
    int receiveType; //是否收到货 1:已收到货 2:未收到货
    /**
     * Starts at 0, which matches none of stages 1 to 3, so the first setState call always runs its
     * body.
     */
    private int stage;//售后服务阶段
    int statusIndex = 0;
    int optionIndex = 0;
    /**
     * Both amounts are in yuan: refreshApplyInfo and updateStatusViews divide the stored amounts
     * by 100.0, and submit multiplies by 100 again.
     */
    private double refundPrice;// 退款金额
    private double maxRefundPrice;// 可退款金额

    /**
     * Items in this list are cast to ImageItem; onActivityResult can replace the whole list, so
     * code reads the field again each time instead of keeping a reference to it.
     */
    List images = new ArrayList();
    AddImageGridViewWithDelete imageGrid;
    private ImageGridClickListener imageClickListener;
    private List applyTypeViews;//申请类型列表
    private boolean isChangeRefund = false; //是否为修改退款申请
    OrderDetail orderInfo;
    /**
     * Rebuilt on each submit and filled in afterwards by onImageUploaded before submitRequest
     * sends it.
     */
    AfterSaleRequest request;
    AfterSaleInfo afterSaleInfo;

    OrderApplyTask applyTask;
    SubmitApplyTask submitApplyTask;

    RefreshAfterSaleTask refreshTask;
    private ModifyAfterSaleTask modifyTask;
    private ChangeRefundTask changeRefundTask;
    AfterSaleInfo afterSaleDetail;
    /**
     * Created as a field initializer, so it exists before initViews registers it on the keyboard
     * layout.
     */
    private KeyboardStateListener keyboardListener = new ApplyKeyboardListener(this);

    public static Intent createIntent(Context context, String dealId, int applyPageType, String afterSaleId, boolean isChangeRefund) {
        Intent intent = new Intent(context, ApplyAfterSaleActivity.class);
        intent.putExtra("deal_id", dealId);
        intent.putExtra("applyPageType", applyPageType);
        intent.putExtra("afterSaleId", afterSaleId);
        intent.putExtra("isChangeRefund", isChangeRefund);
        return intent;
    }

    /**
     * Reads the intent extras before any view setup, because the title, button text and later
     * loading all depend on dealId, applyPageType and isChangeRefund.
     */
    private void initViews() {
        dealId = getIntent().getStringExtra("deal_id");
        applyPageType = getIntent().getIntExtra("applyPageType", 21);
        afterSaleId = getIntent().getStringExtra("afterSaleId");
        isChangeRefund = getIntent().getBooleanExtra("isChangeRefund", false);
        AppLogger.debug(tag, "deal_id=" + dealId);
        submitButton = (Button) findViewById(R.id.submitApplyBtn);
        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        // Changing a refund takes priority over the page type; only when it is false does
        // isApplyMode choose between the apply and modify texts.
        if (isChangeRefund) {
            titleBar.setTitleText(R.string.change_refund_after_sale);
            submitButton.setText(getString(R.string.change_refund_after_sale));
        } else {
            if (isApplyMode()) {
                titleBar.setTitleText(R.string.apply_after_sale);
                submitButton.setText(getString(R.string.submit_apply));
            } else {
                titleBar.setTitleText(R.string.modify_after_sale);
                submitButton.setText(getString(R.string.submit_modify));
            }
        }
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setLeftButtonVisible(true);
        titleBar.setOnLeftButtonClickListener(new ApplyTitleBackListener(this));
        titleBar.setRightButtonIcon(R.drawable.after_sale_about);
        titleBar.setRightButtonVisible(true);
        titleBar.setOnRightButtonClickListener(new ApplyTitleHelpListener(this));
        bodyLayout = findViewById(R.id.bodyLayout);
        minusImage = (ImageView) findViewById(R.id.applyNumMinusImage);
        plusImage = (ImageView) findViewById(R.id.applyNumPlusImage);
        applyNumEdit = (EditText) findViewById(R.id.applyNumEdit);
        applyNumText = (TextView) findViewById(R.id.applyNumText2);
        applyNumLayout = findViewById(R.id.applyNumLayout);
        maxApplyNumText = (TextView) findViewById(R.id.maxApplyNumText);
        maxRefundPriceText = (TextView) findViewById(R.id.maxRefundPriceText);
        refundPriceEdit = (EditText) findViewById(R.id.refundPriceEdit);
        refundPriceText = (TextView) findViewById(R.id.refundPriceText);
        applyTypeLayout = (LinearLayout) findViewById(R.id.applyTypeLayout);
        productStatusLayout = findViewById(R.id.productStatusLayout);
        applyReasonLayout = findViewById(R.id.applyReasonLayout);
        currProductStatusText = (TextView) findViewById(R.id.currProductStatusText);
        currApplyReasonText = (TextView) findViewById(R.id.currApplyReasonText);
        alipayAccountEdit = (EditText) findViewById(R.id.alipayAccountEdit);
        alipayAuthNameEdit = (EditText) findViewById(R.id.alipayAuthNameEdit);
        otherStateEdit = (EditText) findViewById(R.id.otherStateEdit);
        refundAccountLayout = findViewById(R.id.refundAccountLayout);
        refundPriceLayout = findViewById(R.id.refundPriceLayout);
        minusImage.setOnClickListener(clickListener);
        plusImage.setOnClickListener(clickListener);
        productStatusLayout.setOnClickListener(clickListener);
        applyReasonLayout.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        otherStateEdit.addTextChangedListener(textWatcher);
        KeyboardLayout keyboardLayout = (KeyboardLayout) findViewById(R.id.viewKeyboardLayout);
        keyboardLayout.setOnKeyboardStateChangedListener(keyboardListener);
        // The three type rows are only built here; setupByOrderType later adds the rows that apply
        // to the layout.
        initApplyTypeViews();
        // 显示图片
        imageGrid = (AddImageGridViewWithDelete) findViewById(R.id.viewAddImageGrid);
        imageClickListener = new ImageGridItemListener(this);
        imageGrid.setOnImageClickListener(imageClickListener);
        // Gives the grid the current list, which is empty until an existing request's images or a
        // picker result replace it.
        imageGrid.setImages(images);
    }

    /**
     * Each image is reported by its index, so URLs land in their slot of request.imageUrls
     * whatever order they arrive in; the array was sized to images.size() in submit. For example,
     * with 3 images the request is sent only on the third call, when uploadedCount reaches 3.
     */
    private void onImageUploaded(int index, String imageUrl) {
        AppLogger.debug(tag, "处理图片：" + "index:" + index + ",imageUrl:" + imageUrl);
        // The counter is raised before the slot is written and compared, so the call that
        // completes the set is the one that sends the request.
        ++uploadedCount;
        request.imageUrls[index] = imageUrl;
        if (uploadedCount == imageCount) {
            AppLogger.debug(tag, "上传完成");
            submitRequest();
        }
    }

    // 上传图片数量
    private int imageCount;
    // 已经完成上传的图片数量
    private int uploadedCount;
    // 上传中断标记
    boolean uploadAborted = false;

    // 刷新申请信息

    private void refreshApplyInfo(boolean skipFlag) {
        if (isApplyMode()) {
            // The order reports the refundable amount for this quantity in cents, so for example
            // 2999 becomes 29.99 here.
            maxRefundPrice = orderInfo.getRefundPrice(applyNum) / 100.0;
            refundPrice = maxRefundPrice;
        } else {
            maxRefundPrice = afterSaleInfo.getRefundPrice(applyNum) / 100.0;
            if (!skipFlag || refundPrice == 0) {
                refundPrice = maxRefundPrice;
            }
        }

        maxRefundPriceText.setText(getString(R.string.apply_refund_max_price,
                NumberUtils.formatDisplayPrice(maxRefundPrice)));
        String priceTxt = NumberUtils.formatPrice(refundPrice);
        refundPriceEdit.setText(priceTxt);
        refundPriceText.setText(priceTxt);

        // Both the editable quantity and the fixed quantity text are updated, since
        // updateStatusViews decides which one is shown.
        applyNumEdit.setText("" + applyNum);
        applyNumText.setText("" + applyNum);
        // Puts the cursor at the end of the new text.
        applyNumEdit.setSelection(applyNumEdit.getText().length());

        // update apply num views
        if (applyNum <= 1) {
            // The minus button is disabled at a quantity of 1 or less, and plus is disabled once
            // the quantity reaches maxApplyNum, so the steppers cannot leave the range
            // 1..maxApplyNum.
            minusImage.setImageResource(R.drawable.product_detail_buy_minus_s_p);
            minusImage.setEnabled(false);
        } else {
            minusImage.setImageResource(R.drawable.product_detail_buy_minus_s);
            minusImage.setEnabled(true);
        }

        if (applyNum >= maxApplyNum) {
            plusImage.setImageResource(R.drawable.product_detail_plus_s_p);
            plusImage.setEnabled(false);
        } else {
            plusImage.setImageResource(R.drawable.product_detail_plus_s);
            plusImage.setEnabled(true);
        }
    }

    /**
     * Only rewrites the editable field; unlike refreshApplyInfo it leaves the fixed price text and
     * the quantity views as they are.
     */
    private void refreshRefundPrice() {
        String priceTxt = NumberUtils.formatPrice(refundPrice);
        refundPriceEdit.setText(priceTxt);
        refundPriceEdit.setSelection(refundPriceEdit.getText().length());
    }

    /**
     * 关闭加载框并返回结果
     */

    final void finishWithResult() {
        dismissLoadingDialog();
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Hiding the account section also clears both Alipay fields, so submit reads empty strings and
     * skips the completeness check, which only applies while the section is visible.
     */
    private void setRefundAccountVisible(boolean visible) {
        if (visible) {
            refundAccountLayout.setVisibility(View.VISIBLE);
        } else {
            refundAccountLayout.setVisibility(View.GONE);
            alipayAccountEdit.setText("");
            alipayAuthNameEdit.setText("");
        }
    }

    /**
     * Created as a field initializer, so initViews can attach it to otherStateEdit even though it
     * is declared further down.
     */
    private TextWatcher textWatcher = new PriceTextWatcher(this);

    /**
     * Inflates three rows from the same item layout, one for each type text; the order of both
     * lists fixes indices 0, 1 and 2 that the add and setState methods use.
     */
    private void initApplyTypeViews() {
        applyTypeViews = new ArrayList();
        selectedViews = new ArrayList();
        View view1 = View.inflate(this, R.layout.layout_item_apply_type, null);
        TextView nameText1 = (TextView) view1.findViewById(R.id.itemNameText);
        View selectView1 = view1.findViewById(R.id.selectedView);
        nameText1.setText(this.getString(R.string.apply_type_refund1));
        View view2 = View.inflate(this, R.layout.layout_item_apply_type, null);
        TextView nameText2 = (TextView) view2.findViewById(R.id.itemNameText);
        View selectView2 = view2.findViewById(R.id.selectedView);
        nameText2.setText(this.getString(R.string.apply_type_refund2));
        View view3 = View.inflate(this, R.layout.layout_item_apply_type, null);
        TextView nameText3 = (TextView) view3.findViewById(R.id.itemNameText);
        View selectView3 = view3.findViewById(R.id.selectedView);
        nameText3.setText(this.getString(R.string.apply_type_refund3));

        // Each row gets its own id before they all share clickListener, which lets the handler
        // tell the rows apart by id.
        view1.setId(R.id.applyType1);
        view2.setId(R.id.applyType2);
        view3.setId(R.id.applyType3);
        view1.setOnClickListener(clickListener);
        view2.setOnClickListener(clickListener);
        view3.setOnClickListener(clickListener);

        applyTypeViews.add(view1);
        applyTypeViews.add(view2);
        applyTypeViews.add(view3);

        selectedViews.add(selectView1);
        selectedViews.add(selectView2);
        selectedViews.add(selectView3);
    }

    /**
     * With no deal id there is nothing to load, so the screen shows a toast and closes. Otherwise
     * a loading dialog stays up while one task runs: OrderApplyTask in apply mode,
     * ModifyAfterSaleTask when changing a refund, and AfterSaleDetailTask for an ordinary
     * modification. All three report to the shared callback.
     */
    private void loadData() {
        if (TextUtils.isEmpty(dealId)) {
            ToastUtil.show(this, "获取订单号错误");
            finish();
        } else {
            showLoadingDialog("");
            if (isApplyMode()) {
                applyTask = new OrderApplyTask(this, dealId, callback);
                applyTask.load(LoadType.Network);
            } else {
                if (isChangeRefund) {
                    modifyTask = new ModifyAfterSaleTask(this, dealId, afterSaleId, callback);
                    modifyTask.load(LoadType.Network);
                } else {
                    new AfterSaleDetailTask(this, dealId, afterSaleId, callback).load(LoadType.Network);
                }
            }
        }
    }

    /**
     * Must run only after the load has set orderInfo (apply mode) or afterSaleInfo (other modes),
     * because it reads its type, maximum quantity and saved images from them.
     */
    final void setupByOrderType() {
        if (isApplyMode()) {
            afterSaleType = orderInfo.type;
            maxApplyNum = orderInfo.maxApplyNum;
        } else {
            if (isChangeRefund) {
                // A refund change is always handled as type 4, whatever the saved request says, so
                // it goes through addDefaultOption.
                afterSaleType = 4;
            } else {
                afterSaleType = afterSaleInfo.type;
            }
            maxApplyNum = afterSaleInfo.maxApplyNum;
            // Saved image URLs become ImageItems numbered by position, replacing anything in the
            // list; submit later passes URLs that start with http straight to onImageUploaded
            // without uploading them again.
            if (afterSaleInfo.imageUrls != null && afterSaleInfo.imageUrls.length > 0) {
                images.clear();
                for (int i = 0; i < afterSaleInfo.imageUrls.length; i++) {
                    images.add(new ImageItem(i, afterSaleInfo.imageUrls[i]));
                }
                imageGrid.setImages(images);
            }
        }
        // Type 2 shows only the unreceived row, type 3 only the received row, and type 4 lets
        // addDefaultOption decide; for any other value no row is added and stage stays 0.
        switch (afterSaleType) {
            case 2:
                addUnreceivedOption();
                break;
            case 3:
                addReceivedOption();
                break;
            case 4:
                addDefaultOption();
                break;
            default:
                break;
        }
        maxApplyNumText.setText(getString(R.string.apply_product_max_num,
                maxApplyNum));
        bodyLayout.setVisibility(View.VISIBLE);
        updateStatusViews();
    }

    /**
     * A type 2 request shows the refund as fixed text instead of an editable field. A type 2
     * request, or a maximum of 1, also replaces the stepper with fixed text and sets the quantity
     * to the maximum.
     */
    private void updateStatusViews() {
        if (afterSaleType == 2) {
            refundPriceEdit.setVisibility(View.GONE);
            refundPriceText.setVisibility(View.VISIBLE);
        } else {
            refundPriceEdit.setVisibility(View.VISIBLE);
            refundPriceText.setVisibility(View.GONE);
        }

        if (afterSaleType == 2 || maxApplyNum == 1) {
            applyNumText.setVisibility(View.VISIBLE);
            applyNumLayout.setVisibility(View.GONE);
            applyNum = maxApplyNum;
        } else {
            applyNumText.setVisibility(View.GONE);
            applyNumLayout.setVisibility(View.VISIBLE);
        }
        // When working on an existing request, the saved quantity and amount override the defaults
        // set above, and the saved Alipay and description texts are restored.
        if (!isApplyMode()) {
            applyNum = afterSaleInfo.applyNum;
            refundPrice = afterSaleInfo.refundAmount / 100.0;
            alipayAccountEdit.setText(afterSaleInfo.alipayAccount);
            alipayAuthNameEdit.setText(afterSaleInfo.alipayName);
            otherStateEdit.setText(afterSaleInfo.description);
        }
        // Passes true so that in modify mode the saved refund amount survives the redraw instead
        // of being reset to the maximum.
        refreshApplyInfo(true);
    }

    private void addUnreceivedOption() {
        applyTypeLayout.addView((View) applyTypeViews.get(0));
        setStateUnreceived();
    }

    private void addReceivedOption() {
        applyTypeLayout.addView((View) applyTypeViews.get(1));
        setStateReceived();
    }

    /**
     * A refund change always shows the received row. In apply mode the order gets the received
     * row, a 1-pixel divider and the returned row (with received selected) unless it is returnable
     * and cashAmount plus extraAmount is 0; in that case only the returned row is shown. For
     * example, a returnable order with cashAmount 500 gets both rows, while one with both amounts
     * at 0 gets only the returned row.
     */
    private void addDefaultOption() {
        if (isChangeRefund) {
            applyTypeLayout.addView((View) applyTypeViews.get(1));
            setStateReceived();
        } else {
            if (isApplyMode()) {
                if (!orderInfo.isReturnable
                        || (orderInfo.cashAmount + orderInfo.extraAmount) != 0) {
                    applyTypeLayout.addView((View) applyTypeViews.get(1));
                    View line = new View(ApplyAfterSaleActivity.this);
                    line.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    line.setBackgroundColor(getResources().getColor(
                            R.color.appMenuItemColor));
                    applyTypeLayout.addView(line);
                    applyTypeLayout.addView((View) applyTypeViews.get(2));
                    setStateReceived();
                } else {
                    applyTypeLayout.addView((View) applyTypeViews.get(2));
                    setStateReturned();
                }
            } else {
                // An existing request shows only the returned row when it is returnable with zero
                // cash and extra amounts, or when its saved stage is already 3; otherwise only the
                // received row.
                if ((afterSaleInfo.isReturnable && (afterSaleInfo.cashAmount
                        + afterSaleInfo.extraAmount) == 0)
                        || afterSaleInfo.stage == 3) {
                    applyTypeLayout.addView((View) applyTypeViews.get(2));
                    setStateReturned();
                } else {
                    applyTypeLayout.addView((View) applyTypeViews.get(1));
                    setStateReceived();
                }
            }
        }
    }
    
    final void setStateUnreceived() {
        // The stage guard makes repeated selection of the same row do nothing, so the chosen
        // status and reason are not reset.
        if (stage != 1) {
            stage = 1;
            receiveType = 2; // 未收货
            ((View) selectedViews.get(0)).setVisibility(View.VISIBLE);
            String[] strings = new String[1];
            strings[0] = "未收到货";
            statusTexts = strings;
            refundPriceLayout.setVisibility(View.VISIBLE);
            // No refund account is asked for in the unreceived stage, and hiding it also clears
            // any Alipay text typed earlier.
            setRefundAccountVisible(false);
            statusIndex = 0;
            loadStatusOptions();
            refreshStatusText();
        }
    }

    final void setStateReceived() {
        if (stage != 2) {
            stage = 2;
            ((View) selectedViews.get(1)).setVisibility(View.VISIBLE);
            ((View) selectedViews.get(2)).setVisibility(View.GONE);

            // For type 4 there is only the received status, so the index is 0 and receiveType is
            // 1; the refund account section is shown while maxRefundPrice is not negative.
            if (afterSaleType == 4) {
                String[] strings = new String[1];
                strings[0] = "已收到货";
                statusTexts = strings;
                statusIndex = 0;
                receiveType = 1;
                if (maxRefundPrice >= 0) {
                    setRefundAccountVisible(true);
                } else {
                    setRefundAccountVisible(false);
                }
            } else {
                // Other types offer both statuses, and statusIndex and receiveType must stay
                // paired: index 0 goes with receiveType 2 (not received) and index 1 with
                // receiveType 1 (received).
                String[] strings = new String[2];
                strings[0] = "未收到货";
                strings[1] = "已收到货";
                statusTexts = strings;
                setRefundAccountVisible(false);
                // A new application always starts as not received; an existing request starts as
                // received only when its saved receiveType is 1.
                if (isApplyMode() || afterSaleInfo.receiveType != 1) {
                    statusIndex = 0;
                    receiveType = 2;
                } else {
                    statusIndex = 1;
                    receiveType = 1;
                }
            }
            refundPriceLayout.setVisibility(View.VISIBLE);
            loadStatusOptions();
            refreshStatusText();
        }
    }
    
    final void setStateReturned() {
        if (stage != 3) {
            stage = 3;
            receiveType = 1;
            String[] strings = new String[1];
            strings[0] = "已收到货";
            statusTexts = strings;
            statusIndex = 0;
            ((View) selectedViews.get(2)).setVisibility(View.VISIBLE);
            ((View) selectedViews.get(1)).setVisibility(View.GONE);
            // The returned stage hides the refund amount, and checkRefundPrice forces the amount
            // to 0 for stage 3.
            refundPriceLayout.setVisibility(View.GONE);
            setRefundAccountVisible(false);
            loadStatusOptions();
            refreshStatusText();
        }
    }
    
    /**
     * Must run after stage and receiveType are set, because the pair is the key passed to
     * reasonMap. A new application starts at the first reason. An existing request selects the
     * reason whose id matches the saved one, and falls back to index 0 when none matches.
     */
    final void loadStatusOptions() {
        if (isApplyMode()) {
            statusOptions = orderInfo.reasonMap
                    .getReasons(new StatusQuery(stage, receiveType));
            optionIndex = 0;
        } else {
            statusOptions = afterSaleInfo.reasonMap
                    .getReasons(new StatusQuery(stage, receiveType));
            if (statusOptions != null) {
                optionIndex = 0;
                for (int i = 0; i < statusOptions.size(); i++) {
                    if (afterSaleInfo.reason.id == ((StatusOption) statusOptions
                            .get(i)).id) {
                        optionIndex = i;
                        break;
                    }
                }
            }
        }
    }

    /**
     * The reason text is only replaced when options exist, so with a null or empty list the
     * previous text stays on screen.
     */
    private void refreshStatusText() {
        currProductStatusText.setText(statusTexts[statusIndex]);
        if (statusOptions != null && statusOptions.size() > 0) {
            currApplyReasonText.setText(((StatusOption) (statusOptions
                    .get(optionIndex))).name);
        }
    }

    private boolean isApplyMode() {
        return this.applyPageType == 21;
    }

    /**
     * Checks run in order: quantity, refund amount, Alipay completeness, and then the proof image
     * rule. Each failure moves focus or shows a toast and returns before anything is sent. When
     * there are images, each one is reported to onImageUploaded as it is ready, and the last
     * report sends the request.
     */
    final void submit() {
        // 校验申请数量

        if (!checkApplyNum()) {
            applyNumEdit.requestFocus();
            return;
        }
        // 校验金额

        if (!checkRefundPrice()) {
            refundPriceEdit.requestFocus();
            return;
        }
        // 构造请求对象

        request = new AfterSaleRequest();
        request.afterSaleId = afterSaleId;
        // The amount is converted back to cents. It is rounded, so a value like 0.29 stored as
        // 0.28999… still becomes 29.
        request.refundAmount = Math.round(refundPrice * 100.0);
        request.dealId = dealId;
        request.stage = this.stage;
        request.applyNum = applyNum;
        request.receiveType = receiveType;
        if (statusOptions != null && statusOptions.size() > 0) {
            request.reason = (StatusOption) statusOptions
                    .get(optionIndex);
        }
        // The Alipay fields are always copied; they are empty when the account section is hidden,
        // because hiding it clears them.
        request.description = otherStateEdit.getText().toString();
        request.alipayAccount = alipayAccountEdit.getText().toString();
        request.alipayName = alipayAuthNameEdit.getText().toString();

        // The completeness check depends on the section being visible, so stages that hide it can
        // submit without Alipay details.
        if (refundAccountLayout.getVisibility() == View.VISIBLE
                && (TextUtils.isEmpty(request.alipayAccount) || TextUtils
                .isEmpty(request.alipayName))) {
            ToastUtil.show(this, "请填写完整支付宝信息");
            alipayAccountEdit.requestFocus();
            return;
        }
        // 上传图片

        if (!hasNoImages()) {
            // The array gets one slot per image so onImageUploaded can fill each slot by its
            // index.
            request.imageUrls = new String[images.size()];
        } else {
            request.imageUrls = new String[0];
        }

        // 原因编号为5时必须添加凭证图片

        if (request.reason != null && request.reason.id == 5
                && request.imageUrls.length == 0) {
            ToastUtil.show(this, "请添加凭证图片");
            return;
        }

        if (hasNoImages()) {
            showLoadingDialog("");
            submitRequest();
            return;
        }
        // The counters are reset before the loop, because images already at an http URL are
        // reported to onImageUploaded at once and can complete the set inside this loop.
        this.imageCount = images.size();
        uploadedCount = 0;
        uploadAborted = false;
        showLoadingDialog("");
        for (int index = 0; (index < images.size()) && !uploadAborted; ++index) {
            String imagePath = ((ImageItem) images.get(index)).getPath();
            if (imagePath.startsWith("http")) {
                onImageUploaded(index, imagePath);
                continue;
            }
            // The index prefix keeps two images that share a file name apart in the common Picture
            // folder.
            String fileName = index + "_" + FileNameUtils.getFileName(imagePath);
            String dirPath = AppConfig.appDir + "/Picture";
            String tarPath = FileUtil.getFilePath(dirPath, fileName);
            imagePath = BitmapRecycler
                    .compress(imagePath, tarPath,
                            1500);
            // Each local image gets its own upload request tagged with its index, and all of them
            // report to the shared callback.
            ImageUploadRequest imageUploadRequest = new ImageUploadRequest(this, callback);
            imageUploadRequest
                    .setContentType("image/jpeg")
                    .setFilePath(imagePath)
                    .setIndex(index);
            imageUploadRequest.load(LoadType.Network);
        }
    }

    private boolean hasNoImages() {
        return images == null || images.isEmpty();
    }

    /**
     * Chooses the sending task by mode: SubmitApplyTask for a new application, ChangeRefundTask
     * for a refund change, and otherwise an AfterSaleDetailTask built with the same deal and
     * after-sale ids that loadData uses.
     */
    private void submitRequest() {
        if (isApplyMode()) {
            (submitApplyTask = new SubmitApplyTask(
                    this, request, callback)).load(LoadType.Network);
        } else {
            if (isChangeRefund) {
                // 修改退款申请走修改退款接口
                (changeRefundTask = new ChangeRefundTask(
                        this, request, callback)).load(LoadType.Network);
            } else {
                new AfterSaleDetailTask(
                        this, dealId, afterSaleId, callback)
                        .load(LoadType.Network);
            }
        }
    }

    /**
     * Clamps the typed quantity to 1..maxApplyNum. It returns false when clamping was needed, but
     * still applies the clamped value. For example, with a maximum of 3, typing 5 shows the tip,
     * sets the quantity to 3 and returns false, so submit stops and focuses the field. Text that
     * is not a valid int makes Integer.valueOf throw NumberFormatException.
     */
    final boolean checkApplyNum() {
        String upString = applyNumEdit.getText().toString();
        int tempNum = 0;
        // 编辑为空时

        if (upString.length() == 0) {
            tempNum = 0;
        } else {
            tempNum = Integer
                    .valueOf(upString.toString());
        }
        boolean result = true;
        if (tempNum < 1) {
            tempNum = 1;
            ToastUtil.show(this,
                    R.string.apply_num_minus_tip);
            result = false;
        }

        if (tempNum > maxApplyNum) {
            tempNum = maxApplyNum;
            ToastUtil.show(this, getString(
                    R.string.apply_num_plus_tip, maxApplyNum));
            result = false;
        }
        // A changed quantity calls refreshApplyInfo(false), which also resets the refund amount to
        // the new maximum; an unchanged quantity only rewrites the field, so text such as 02 is
        // shown as 2.
        if (tempNum != applyNum) { // 更新数量
            applyNum = tempNum;
            refreshApplyInfo(false);
        } else { // 矫正当前的数量
            applyNumEdit.setText("" + applyNum);
            applyNumEdit
                    .setSelection(applyNumEdit.getText().length());
        }
        return result;
    }

    /**
     * The check only applies while the editable field is not GONE; with the fixed price text shown
     * it returns true. In stage 3 the amount is forced to 0 and accepted.
     */
    final boolean checkRefundPrice() {
        if (refundPriceEdit.getVisibility() != View.GONE) {
            if (stage == 3) {
                refundPrice = 0;
                refreshRefundPrice();
            } else {
                String upString = refundPriceEdit.getText().toString();
                if (upString.length() == 0 || upString.equals(".")) {
                    ToastUtil.show(this, "请填写正确的退款金额");
                    refreshRefundPrice();
                    return false;
                }
                double tempPrice = NumberUtils.parsePrice(upString);
                AppLogger.info(tag, "tempPrice=" + tempPrice);
                // Zero is only rejected when something can be refunded; with a maximum of 0 an
                // entry of 0 passes on to the later checks.
                if (maxRefundPrice > 0 && tempPrice == 0) {
                    ToastUtil.show(this, "请填写正确的退款金额");
                    refreshRefundPrice();
                    return false;
                }
                // Rejects more than two decimal places: for 1.234 the length is 5 and the point is
                // at 1, so 5 - 1 = 4 > 3 fails, while 1.23 gives 3 and passes.
                int index = upString.indexOf(".");
                if (upString.length() > 2 && index != -1
                        && (upString.length() - index) > 3) {
                    ToastUtil.show(this, "请填写正确的退款金额");
                    refreshRefundPrice();
                    return false;
                }
                // An amount above the maximum is replaced by the maximum and shown in the field,
                // but the call still returns false so the user sees the corrected value before
                // submitting again.
                if (tempPrice > maxRefundPrice) {
                    tempPrice = maxRefundPrice;
                    ToastUtil.show(this, getString(R.string.apply_refund_max_price,
                            NumberUtils.formatDisplayPrice(maxRefundPrice)));
                    refundPrice = tempPrice;
                    refreshRefundPrice();
                    return false;
                } else {
                    refundPrice = tempPrice;
                    refreshRefundPrice();
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * Opens the status choices with the current status selected; the result goes to an
     * AfterSaleTypeDialogListener built with this activity.
     */
    final void showStatusDialog() {
        AfterSaleDialog dialog = new AfterSaleDialog(this);
        dialog.showStringItems(statusTexts, statusIndex, new AfterSaleTypeDialogListener(this));
        dialog.show();
    }

    /**
     * Opens the reason list with the current reason selected; the result goes to a
     * StatusDialogListener built with this activity.
     */
    final void showOptionDialog() {
        AfterSaleDialog dialog = new AfterSaleDialog(this);
        dialog.showListItems(statusOptions, optionIndex, new StatusDialogListener(this));
        dialog.show();
    }

    /**
     * Closes the loading dialog first, then shows an alert that cannot be cancelled and has only
     * one button, whose handler is a FailDialogListener.
     */
    final void showOperationFailedDialog() {
        dismissLoadingDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(ApplyAfterSaleActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage("操作失败，售后单数据有更新，请点击确定刷新查看");
        builder.setCancelable(false);
        builder.setNegativeButton("确定", new FailDialogListener(this));
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1000 and 1001 are handled the same way: on RESULT_OK the image list is
        // replaced by the serialized list in DATA_IMAGES and shown in the grid. Any other code
        // goes to the superclass.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                images = (List) data
                        .getSerializableExtra("DATA_IMAGES");
                imageGrid.setImages(images);
            }
        } else if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                images = (List) data.getSerializableExtra("DATA_IMAGES");
                imageGrid.setImages(images);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {

        // Back does not call the default handler; it finishes through finishWithResult, so the
        // caller receives RESULT_OK even if nothing was submitted.
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_after_sale);
        ScreenUtils.initWindow(this);
        // initViews must run before loadData, because it reads the deal id and mode extras that
        // loadData depends on.
        initViews();
        loadData();
    }

    /**
     * Declared here but assigned in initViews; it is the fixed quantity text that
     * updateStatusViews shows in place of the stepper.
     */
    private TextView applyNumText;

    /**
     * The one callback shared by every load, submit and upload task; like the other listener
     * fields, it is created during construction, before onCreate runs.
     */
    DataCallback callback = new ApplyTaskCallback(this);

    /**
     * Shared by the stepper buttons, the status and reason rows, the submit button and all three
     * type rows.
     */
    private View.OnClickListener clickListener = new ApplyClickListener(this);

}
