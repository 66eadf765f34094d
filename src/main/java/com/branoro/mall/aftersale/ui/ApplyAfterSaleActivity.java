/*
 * Runs the screen where a buyer applies for an after-sale request on a deal, modifies an existing
 * one, or changes its refund method. The launch intent picks one of three modes, onCreate loads
 * the matching server data, and the shared taskListener binds it into the views through
 * bindApplyData, which chooses the offered after-sale types, goods states and reasons. On submit
 * the form is validated, any local images are compressed and uploaded with one task each, and an
 * optional refund-alone check runs before the create, modify or change request is sent. Completed
 * submissions, and result errors whose code is not in DebugCodes.errorCodes, leave through
 * finishWithResult, which reports RESULT_OK.
 */
package com.branoro.mall.aftersale.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.mall.AppConstants;
import com.branoro.mall.R;
import com.branoro.mall.aftersale.model.AfterSaleApplyInfo;
import com.branoro.mall.aftersale.model.AfterSaleDetail;
import com.branoro.mall.aftersale.model.AfterSaleForm;
import com.branoro.mall.aftersale.model.ApplyReason;
import com.branoro.mall.aftersale.model.ReasonMap;
import com.branoro.mall.aftersale.request.ApplyInfoLoader;
import com.branoro.mall.aftersale.request.ChangeAfterSaleRequest;
import com.branoro.mall.aftersale.request.ChangeRefundRequest;
import com.branoro.mall.aftersale.request.CheckRefundAloneRequest;
import com.branoro.mall.aftersale.request.CreateAfterSaleRequest;
import com.branoro.mall.aftersale.request.GetAfterSaleInfoRequest;
import com.branoro.mall.aftersale.request.ModifyAfterSaleRequest;
import com.branoro.mall.base.datasource.UploadPicTask;
import com.branoro.mall.base.datasource.model.DebugCodes;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.ui.activity.ImagePickerActivity;
import com.branoro.mall.base.ui.activity.ImagePreviewActivity;
import com.branoro.mall.base.ui.activity.WebPageActivity;
import com.branoro.mall.base.ui.common.BaseActivity;
import com.branoro.mall.base.ui.model.NamedItem;
import com.branoro.mall.base.ui.view.AddImageGridViewWithDelete;
import com.branoro.mall.base.ui.view.KeyboardLayout;
import com.branoro.mall.base.ui.view.TitleBarView;
import com.branoro.mall.util2.BitmapUtils;
import com.branoro.mall.util2.ClickUtils;
import com.branoro.mall.util2.FileUtils;
import com.branoro.mall.util2.FileUtils2;
import com.branoro.mall.util2.Logger;
import com.branoro.mall.util2.NumberFormatUtils;
import com.branoro.mall.util2.ScreenUtils;
import com.branoro.mall.util2.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请售后
 */
public class ApplyAfterSaleActivity extends BaseActivity {

    /**
     * Tag passed to Logger so this screen's debug output can be filtered.
     */
    private static final String logTag = ApplyAfterSaleActivity.class.getSimpleName();

    //申请售后type
    /**只退款*/
    private static final int AfterSaleTypeRefund = 1;
    /**退货退款*/
    private static final int AfterSaleTypeChangeAndRefund = 2;
    /**仅退货,无退款*/
    private static final int AfterSaleTypeChange = 3;

    /**
     * Reasons offered for the current type and goods state, replaced by refreshReasonList; callers
     * check for null or empty before indexing into it.
     */
    private List<ApplyReason> applyReasons;

    private String dealId;
    private String afterSaleId;
    /**
     * Mode selector read by isApplyMode: 21 means a new application, and any other value means an
     * existing request is modified or re-submitted. initViews overwrites it from the intent with
     * the same default.
     */
    private int pageType = 21;
    /**
     * Upper bound for applyNum, taken from maxApplicationNum in apply mode or the detail's
     * itemCount otherwise; the plus button and checkApplyNum clamp to it.
     */
    private int maxApplyNum;
    /**最大可退金额*/
    private double maxRefundPrice;
    /**退款金额*/
    private double refundPrice;
    /**
     * Holds one of the three AfterSaleType constants once a type is selected; it starts at 0, so
     * the first select call always runs its body.
     */
    private int applyType;
    /**接收状态*/
    private int receiveState;
    /**
     * Labels offered in the goods-state dialog; productStatusIndex indexes into it, so the select
     * methods always set the two together.
     */
    private String[] tradeStates;
    /**商品的交易状态*/
    private int productStatusType;

    private ApplyInfoLoader applyInfoLoader;
    /**提交申请售后*/
    private CreateAfterSaleRequest submitApplyTask;
    /**修改申请售后*/
    private ModifyAfterSaleRequest modifyApplyTask;
    /**修改退款方式获取售后信息*/
    private ChangeRefundRequest changeRefundInfoTask;
    /**提交修改退款方式*/
    private ChangeAfterSaleRequest changeRefundSubmitTask;
    /**检查是否可以只退款*/
    private CheckRefundAloneRequest refundCheckTask;

    /**申请售后信息*/
    private AfterSaleApplyInfo afterSaleInfo;
    /**申请售后提交的数据*/
    private AfterSaleForm applyData;
    /**查看售后信息*/
    private AfterSaleDetail applyDetail;
    /**
     * Fresh copy of the request fetched at submit time in modify mode, compared by buyerId with
     * applyDetail before the modify request is sent.
     */
    private AfterSaleDetail newApplyDetail;

    /**要上传的图片数量*/
    private int imageCount;
    /**成功上传过的图片数量*/
    private int uploadedCount;

    /**
     * Starts at 1 and is kept between 1 and maxApplyNum by the plus and minus buttons and
     * checkApplyNum; updateRefundUI may overwrite it with maxApplyNum or the stored item count.
     */
    private int applyNum = 1;
    /**
     * Set in initViews from the mode (41, 33 or 34) and only passed on to CheckRefundAloneRequest.
     */
    private int applyRequestType;//提交申请的requestType
    /**
     * Index into tradeStates of the shown goods state; the status dialog compares it with the new
     * pick before updating it.
     */
    private int productStatusIndex = 0;
    /**
     * Index into applyReasons of the chosen reason; reset to 0 when the list is reloaded, except
     * in modify mode, where the stored reason is preselected.
     */
    private int reasonIndex = 0;
    /**
     * Set by onError when an upload fails; the upload loop in submitApply checks it before
     * starting each task, and each submit clears it first.
     */
    private boolean uploadFailed = false;
    private boolean isChangeRefund;//是否是已经申请售后后,修改退款方式

    private View bodyLayout;
    private TitleBarView titleBar;
    private ImageView applyNumMinusImage;
    private ImageView applyNumPlusImage;
    private EditText applyNumEdit;//修改申请信息数量控件
    private TextView applyNumText;
    private TextView maxApplyNumText;
    private TextView maxRefundPriceText;
    private EditText refundPriceEdit;//手动输入退款金额控件
    private TextView refundPriceText;
    private View applyNumLayout, refundPriceLayout;
    private EditText alipayAccountEdit;
    private EditText alipayAuthNameEdit;
    private EditText otherStateEdit;
    private LinearLayout applyTypeLayout;
    private View productStatusLayout;
    private View applyReasonLayout;
    private View refundAccountLayout;
    private TextView currProductStatusText;
    private TextView currApplyReasonText;
    private Button submitApplyBtn;
    private TextView tipText;
    private AddImageGridViewWithDelete imageGrid;
    /**
     * Picked images as local paths or remote URLs; names starting with "http" are treated as
     * already uploaded. Results from the picker and the preview replace the whole list.
     */
    private List<NamedItem> imageItems = new ArrayList<>();
    //申请售后类型选择视图
    private List<View> applyTypeViews;//控件集合
    /**
     * Selection markers of the three type cells, at the same indices as applyTypeViews: 0 refund
     * only, 1 refund and return, 2 return only.
     */
    private List<View> applyTypeSelectedViews;//控件集合

    /**
     * One callback shared by every request and upload this screen starts; it dispatches on the
     * concrete data source class, so each request type must stay a distinct class here.
     */
    private DataSourceListener taskListener = new DataSourceListener() {
        @Override
        public void onDataChanged(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType loadType) {
            // Result errors whose code is listed in DebugCodes.errorCodes keep the user on the
            // screen with a dialog showing dataSource.getLoadKey(); any other result error shows
            // that text as a toast and closes the screen.
            if (dataSource.hasError()) {
                int resultCode = dataSource.getResultCode();
                boolean isControlErr = false;
                for (int code : DebugCodes.errorCodes) {
                    if (resultCode == code) {
                        isControlErr = true;
                        break;
                    }
                }
                if (isControlErr) {
                    dismissLoading();
                    showErrorDialog(dataSource.getLoadKey());
                } else {
                    ToastUtils.showToast(ApplyAfterSaleActivity.this, dataSource.getLoadKey());
                    finishWithResult();
                }
            } else {
                if (dataSource instanceof ApplyInfoLoader) {
                    // Apply mode stores the loaded info before bindApplyData, which reads it.
                    afterSaleInfo = applyInfoLoader.createRequest();
                    bindApplyData();
                    dismissLoading();

                } else if (dataSource instanceof CreateAfterSaleRequest) {
                    ToastUtils.showToastRes(ApplyAfterSaleActivity.this, R.string.submit_success);
                    // The records page opened after a successful create is built from the deal id
                    // and the id returned by the create request.
                    String webUrl = "https://shop.example/service/after_sale/get_after_sale_records?"
                            + "appview=1&deal_id=" + dealId
                            + "&after_sale_id=" + submitApplyTask.getAfterSaleId();
                    WebPageActivity.start(ApplyAfterSaleActivity.this, webUrl);
                    finishWithResult();

                } else if (dataSource instanceof ModifyAfterSaleRequest) {
                    ToastUtils.showToastRes(ApplyAfterSaleActivity.this, R.string.modifySuccess);
                    finishWithResult();

                } else if (dataSource instanceof ChangeAfterSaleRequest) {
                    ToastUtils.showToastRes(ApplyAfterSaleActivity.this, R.string.tip_apply_submit_success);
                    finishWithResult();

                } else if (dataSource instanceof GetAfterSaleInfoRequest) {
                    // One request class serves two steps: with no detail yet this is the initial
                    // load in modify mode; otherwise submitRequest re-fetched it just before
                    // sending the modify.
                    if (applyDetail == null) {
                        applyDetail = ((GetAfterSaleInfoRequest) dataSource).createRequest();
                        dismissLoading();
                        bindApplyData();

                    } else {
                        newApplyDetail = ((GetAfterSaleInfoRequest) dataSource).createRequest();
                        // The modify is only sent when the stored buyerId is positive and equals
                        // the fresh one; otherwise an error dialog ends the screen. Example: a
                        // stored 0 always gets the dialog, while stored 7 against fresh 7
                        // proceeds.
                        if (applyDetail.buyerId > 0 && applyDetail.buyerId == newApplyDetail.buyerId) {
                            modifyApplyTask = new ModifyAfterSaleRequest(ApplyAfterSaleActivity.this,
                                    applyData, ApplyAfterSaleActivity.this.taskListener);
                            modifyApplyTask.load(BaseDataSource.LoadType.Network);
                        } else {
                            showModifyErrorDialog();
                        }
                    }

                } else if (dataSource instanceof ChangeRefundRequest) {
                    // Change-refund mode reuses applyDetail, so bindApplyData and the later submit
                    // steps treat this data like modify data.
                    applyDetail = ((ChangeRefundRequest) dataSource).createRequest();
                    bindApplyData();
                    dismissLoading();

                } else if (dataSource instanceof UploadPicTask) {
                    UploadPicTask uploadTask = (UploadPicTask) dataSource;
                    // The task's quality value carries the image's list index, set by
                    // setQuality(i) in submitApply, so the returned remote path lands in the
                    // matching imageUrls slot.
                    onImageUploaded(uploadTask.getQuality(), uploadTask.getRemotePath());

                } else if (dataSource instanceof CheckRefundAloneRequest) {
                    // True submits at once; false shows a dialog in which the user can still
                    // confirm or cancel.
                    boolean canRefundAlone = ((CheckRefundAloneRequest) dataSource).createRequest();
                    if (canRefundAlone) {
                        submitRequest();
                    } else {
                        dismissLoading();
                        showCheckRefundAloneDialog();
                    }
                }
            }
        }

        @Override
        public void onError(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType loadType, int errCode) {
            // onError only dismisses loading and shows a toast; the screen stays open so the user
            // can submit again.
            dismissLoading();
            if (dataSource instanceof UploadPicTask) {
                uploadFailed = true;
                ToastUtils.showToastRes(ApplyAfterSaleActivity.this, R.string.tip_upload_express_pic_err);

            } else {
                ToastUtils.showCustomToastRes(ApplyAfterSaleActivity.this, errCode);
            }
        }

    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps that ClickUtils.isDoubleClick reports as repeats are dropped before any
            // handling.
            if (ClickUtils.isDoubleClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.applyType1://只退款
                    selectRefundOnlyType();
                    break;

                case R.id.applyType2://退货退款
                    selectRefundAndReturnType();
                    break;

                case R.id.applyType3://仅退货
                    selectReturnGoodsType();
                    break;

                case R.id.productStatusLayout://商品状态
                    showProductStatusDialog();
                    break;

                case R.id.applyReasonLayout://申请原因
                    showReasonDialog();
                    break;

                case R.id.applyNumMinusImage://减少申请数量
                    // Minus stops at 1; each change recomputes the maximum refund through
                    // updateAmountViews(false), which also resets the refund to that new maximum.
                    if (applyNum > 1) {
                        applyNum--;
                        updateAmountViews(false);
                    } else {
                        ToastUtils.showToastRes(ApplyAfterSaleActivity.this, R.string.apply_num_minus_tip);
                    }
                    break;

                case R.id.applyNumPlusImage://增加申请数量
                    // Plus stops at maxApplyNum and shows the limit in the toast otherwise.
                    if (applyNum < maxApplyNum) {
                        applyNum++;
                        updateAmountViews(false);
                    } else {
                        ToastUtils.showToast(ApplyAfterSaleActivity.this,
                                getString(R.string.apply_num_plus_tip, maxApplyNum));
                    }
                    break;

                case R.id.submitApplyBtn:
                    submitApply();
                    break;

                default:
                    break;
            }
        }
    };

    private AddImageGridViewWithDelete.DeleteImageListener imageGridListener = new AddImageGridViewWithDelete.DeleteImageListener() {
        @Override
        public void onAddClick() {
            // Request code 1000 matches the picker branch in onActivityResult; the current list is
            // passed in so earlier picks are kept.
            ImagePickerActivity.launch(ApplyAfterSaleActivity.this, 1000, 3, imageItems);
        }

        @Override
        public void onImageClick(int index) {
            // Request code 1001 returns the possibly edited list through the preview branch of
            // onActivityResult.
            ImagePreviewActivity.launch(ApplyAfterSaleActivity.this, 1001, imageItems, index);
        }

        @Override
        public void onDeleteClick(int index) {
            // The grid is given the list again after removal so it shows the shorter list.
            imageItems.remove(index);
            imageGrid.setImages(imageItems);
        }

    };

    private KeyboardLayout.OnKeyboardStateChangedListener keyboardListener = new KeyboardLayout.OnKeyboardStateChangedListener() {
        @Override
        public void onKeyboardStateChanged(int stateChoice) {
            // Only state -2 triggers validation of both inputs, so typed values are clamped when
            // that state is reported; other states are ignored.
            switch (stateChoice) {
                case -2:
                    checkApplyNum();
                    checkRefundPrice();
                    break;
            }
        }
    };

    private TextWatcher otherStateWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            // Caps the note at 200 characters. Deleting inside afterTextChanged fires the watcher
            // again, but the length is then exactly 200, so it stops there; the cursor moves to
            // the end of the kept text.
            int length = s.toString().length();
            if (length > 200) {
                ToastUtils.showToastRes(ApplyAfterSaleActivity.this, R.string.tip_other_state_text_size);
                s.delete(200, length);
                otherStateEdit.setSelection(200);
            }
        }
    };

    private void showReasonDialog() {
        final AfterSaleDialog dialog = new AfterSaleDialog(ApplyAfterSaleActivity.this);
        // The dialog opens with reasonIndex preselected; a pick stores the new index and shows
        // that reason's text.
        dialog.showReasons(applyReasons, reasonIndex, new AfterSaleDialog.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(AfterSaleDialog dialog, int index, int cellType) {
                currApplyReasonText.setText(applyReasons.get(index).reasonText);
                reasonIndex = index;
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showModifyErrorDialog() {
        // Loading is dismissed first because this is reached during submit; the dialog can't be
        // cancelled, so its only exit is confirm, which closes the screen.
        dismissLoading();
        AlertDialog.Builder dialog = new AlertDialog.Builder(ApplyAfterSaleActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        dialog.setMessage(R.string.tip_modify_apply_err);
        dialog.setCancelable(false);
        dialog.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishWithResult();
            }
        });
        dialog.show();
    }

    private boolean checkApplyNum() {
        boolean result = true;
        String numString = applyNumEdit.getText().toString();
        // Empty text counts as 0 and is clamped up to 1 with a toast, and a value above the
        // maximum is clamped down. Example: with a maximum of 3, typing 5 gives 3 and the method
        // returns false.
        int num = (numString.length() == 0) ? 0 : Integer.valueOf(numString);
        if (num < 1) {
            ToastUtils.showToastRes(ApplyAfterSaleActivity.this, R.string.apply_num_minus_tip);
            num = 1;
            result = false;
        }
        if (num > maxApplyNum) {
            ToastUtils.showToast(ApplyAfterSaleActivity.this,
                    getString(R.string.apply_num_plus_tip, maxApplyNum));
            num = maxApplyNum;
            result = false;
        }

        // A changed value goes through updateAmountViews so the price limits follow; an unchanged
        // one only rewrites the text, which turns input such as "02" back into "2" and moves the
        // cursor to the end.
        if (num != applyNum) {
            applyNum = num;
            updateAmountViews(false);
        } else {
            applyNumEdit.setText(String.valueOf(applyNum));
            applyNumEdit.setSelection(applyNumEdit.getText().length());
        }
        return result;
    }

    private boolean checkRefundPrice() {
        boolean result = true;
        // The whole check is skipped while the editable price is GONE, which keeps the refund
        // price set elsewhere and returns true.
        if (refundPriceEdit.getVisibility() != View.GONE) {
            // Return-only requests carry no refund, so the price is forced to 0 without reading
            // the input.
            if (applyType == AfterSaleTypeChange) {
                refundPrice = 0;
                refreshRefundPriceText();
            } else {
                String priceStr = refundPriceEdit.getText().toString();
                // Empty text and a lone "." can't be parsed as an amount, so they are rejected and
                // the field is rewritten with the last accepted price.
                if (priceStr.length() == 0 || priceStr.equals(".")) {
                    ToastUtils.showToastRes(ApplyAfterSaleActivity.this, R.string.tip_write_refund_price_err);
                    refreshRefundPriceText();
                    result = false;
                } else {
                    double price = NumberFormatUtils.parseDouble(priceStr);
                    // A zero price is rejected only when a positive refund is possible.
                    if (maxRefundPrice > 0 && price == 0) {
                        ToastUtils.showToastRes(ApplyAfterSaleActivity.this, R.string.tip_write_refund_price_err);
                        refreshRefundPriceText();
                        result = false;
                    } else {
                        // Rejects more than two decimal places: for "1.234" the length 5 minus dot
                        // index 1 gives 4, above 3, while "1.23" gives 3 and passes.
                        int dotPosition = priceStr.indexOf(".");
                        if (priceStr.length() > 2 && dotPosition != -1
                                && priceStr.length() - dotPosition > 3) {
                            ToastUtils.showToastRes(ApplyAfterSaleActivity.this, R.string.tip_write_refund_price_err);
                            refreshRefundPriceText();
                            result = false;
                        } else {
                            // Input above the maximum is clamped and reported as failed, so
                            // submitApply stops and the user sees the corrected amount. Example:
                            // maximum 19.99, typed 25, field becomes 19.99.
                            if (price > maxRefundPrice) {
                                ToastUtils.showToast(ApplyAfterSaleActivity.this, getString(R.string.apply_refund_max_price, NumberFormatUtils.formatTwoDecimals(maxRefundPrice)));
                                refundPrice = maxRefundPrice;
                                refreshRefundPriceText();
                                result = false;
                            } else {
                                refundPrice = price;
                                refreshRefundPriceText();
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    private void refreshRefundPriceText() {
        // Shows refundPrice with two decimals and puts the cursor at the end.
        refundPriceEdit.setText(NumberFormatUtils.formatTwoDecimals(refundPrice));
        refundPriceEdit.setSelection(refundPriceEdit.getText().length());
    }

    /**
     * Builds the launch intent; the extra keys must match those read in initViews.
     */
    public static Intent createIntent(Context context, String dealId, int pageType,
                                      String afterSaleId, boolean isChangeRefund) {
        Intent intent = new Intent(context, ApplyAfterSaleActivity.class);
        intent.putExtra("deal_id", dealId);
        intent.putExtra("applyPageType", pageType);
        intent.putExtra("afterSaleId", afterSaleId);
        intent.putExtra("isChangeRefund", isChangeRefund);
        return intent;
    }

    private void initViews() {
        // 从前一个页面获取订单号
        Intent intent = getIntent();
        dealId = intent.getStringExtra("deal_id");
        pageType = intent.getIntExtra("applyPageType", 21);
        afterSaleId = intent.getStringExtra("afterSaleId");
        // All four extras are read before the title bar is set up, because the mode decides the
        // title, the button text and applyRequestType.
        isChangeRefund = intent.getBooleanExtra("isChangeRefund", false);
        Logger.debug(logTag, "deal_id=" + dealId);

        submitApplyBtn = (Button) findViewById(R.id.submitApplyBtn);
        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        // Change-refund is tested before pageType here, so it wins; elsewhere isApplyMode is
        // tested first.
        if (isChangeRefund) {
            titleBar.setTitleText(R.string.change_refund_after_sale);
            submitApplyBtn.setText(getString(R.string.change_refund_after_sale));
            applyRequestType = 41;

        } else if (isApplyMode()) {
            titleBar.setTitleText(R.string.apply_after_sale);
            submitApplyBtn.setText(getString(R.string.submit_apply));
            applyRequestType = 33;

        } else {
            titleBar.setTitleText(R.string.modify_after_sale);
            submitApplyBtn.setText(getString(R.string.submit_modify));
            applyRequestType = 34;
        }
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setLeftButtonVisible(true);
        // The title bar's back button, like the system back button, closes with RESULT_OK.
        titleBar.setOnLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });

        titleBar.setRightButtonIcon(R.drawable.after_sale_about);
        titleBar.setRightButtonVisible(true);
        titleBar.setOnRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String webUrl = "https://shop.example/service/after_sale/common_problem";
                WebPageActivity.start(ApplyAfterSaleActivity.this, webUrl);
            }
        });

        bodyLayout = findViewById(R.id.bodyLayout);
        applyNumMinusImage = (ImageView) findViewById(R.id.applyNumMinusImage);
        applyNumPlusImage = (ImageView) findViewById(R.id.applyNumPlusImage);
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

        // The type cells are wired in initApplyTypeViews; these are the other clickable views, all
        // routed through clickListener.
        applyNumMinusImage.setOnClickListener(clickListener);
        applyNumPlusImage.setOnClickListener(clickListener);
        productStatusLayout.setOnClickListener(clickListener);
        applyReasonLayout.setOnClickListener(clickListener);
        submitApplyBtn.setOnClickListener(clickListener);
        otherStateEdit.addTextChangedListener(otherStateWatcher);

        // Keyboard state changes drive the checks in keyboardListener.
        KeyboardLayout keyboardLayout = (KeyboardLayout) findViewById(R.id.viewKeyboardLayout);
        keyboardLayout.setOnKeyboardStateChangedListener(keyboardListener);

        initApplyTypeViews();

        imageGrid = (AddImageGridViewWithDelete) findViewById(R.id.viewAddImageGrid);
        imageGrid.setOnImageClickListener(imageGridListener);
        imageGrid.setImages(imageItems);

        tipText = (TextView) findViewById(R.id.viewTipText);
    }

    /**
     * Counts both uploaded and already-remote images; once the count reaches imageCount,
     * submission continues. Example: three images, one with an http name and two uploads, make
     * three calls, and the last triggers submitWithRefundCheck.
     */
    private void onImageUploaded(int index, String imageUrl) {
        uploadedCount++;
        // submitApply sized imageUrls to imageItems.size(), so index must be a position in that
        // list.
        applyData.imageUrls[index] = imageUrl;
        if (uploadedCount == imageCount) {
            submitWithRefundCheck();
        }
    }

    private void showErrorDialog(String message) {
        // A non-cancellable dialog whose only button dismisses it, keeping the screen open.
        final AfterSaleErrorDialog dialog = new AfterSaleErrorDialog(this);
        dialog.setMessage(message);
        dialog.setListener(new AfterSaleErrorDialog.OnKnowListener() {
            @Override
            public void onKnow() {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Recomputes the maximum refund from the fee for applyNum and refreshes the amount and count
     * views. initFlag true, used by updateRefundUI, keeps a non-zero refundPrice loaded from an
     * existing request; false resets it to the new maximum.
     */
    private void updateAmountViews(boolean initFlag) {
        // 退款金额
        if (isApplyMode()) {
            // feeFor's result is divided by 100.0 for display, the inverse of the ×100 in
            // submitApply: 1999 becomes 19.99. Apply mode always defaults the refund to this
            // maximum.
            maxRefundPrice = afterSaleInfo.feeFor(applyNum) / 100.0;
            refundPrice = maxRefundPrice;    //默认按最大退款金额退款
        } else {
            maxRefundPrice = applyDetail.feeFor(applyNum) / 100.0;
            if (!initFlag || refundPrice == 0) {
                refundPrice = maxRefundPrice;    //退款金额默认初始值
            }
        }

        maxRefundPriceText.setText(getString(R.string.apply_refund_max_price, NumberFormatUtils.formatTwoDecimals(maxRefundPrice)));
        refundPriceEdit.setText(NumberFormatUtils.formatTwoDecimals(refundPrice));
        refundPriceText.setText(NumberFormatUtils.formatTwoDecimals(refundPrice));

        // 申请数量
        applyNumEdit.setText(String.valueOf(applyNum));
        applyNumText.setText(String.valueOf(applyNum));
        applyNumEdit.setSelection(applyNumEdit.getText().length());

        // A button at its limit gets the alternative icon and is disabled: applyNum 1 disables
        // minus and applyNum equal to maxApplyNum disables plus, so with a maximum of 1 both are
        // off.
        if (applyNum <= 1) {
            applyNumMinusImage.setImageResource(R.drawable.product_detail_buy_minus_s_p);
            applyNumMinusImage.setEnabled(false);
        } else {
            applyNumMinusImage.setImageResource(R.drawable.product_detail_buy_minus_s);
            applyNumMinusImage.setEnabled(true);
        }

        if (applyNum >= maxApplyNum) {
            applyNumPlusImage.setImageResource(R.drawable.product_detail_plus_s_p);
            applyNumPlusImage.setEnabled(false);
        } else {
            applyNumPlusImage.setImageResource(R.drawable.product_detail_plus_s);
            applyNumPlusImage.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker (1000) and the preview (1001) both return the full updated list under
        // "DATA_IMAGES", which replaces imageItems; a cancelled result leaves the list as it was,
        // and other codes go to the base class.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                imageItems = (List<NamedItem>) data.getSerializableExtra("DATA_IMAGES");
                imageGrid.setImages(imageItems);
            }
        } else if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                imageItems = (List<NamedItem>) data.getSerializableExtra("DATA_IMAGES");
                imageGrid.setImages(imageItems);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void finishWithResult() {
        // Dismisses loading, reports RESULT_OK with an empty intent whatever the outcome, and
        // closes.
        dismissLoading();
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Hiding the account section also clears both fields, so values typed under an earlier type
     * choice are not submitted.
     */
    private void setRefundAccountVisible(boolean hasAlipay) {
        if (hasAlipay) {
            refundAccountLayout.setVisibility(View.VISIBLE);
        } else {
            refundAccountLayout.setVisibility(View.GONE);
            alipayAccountEdit.setText("");
            alipayAuthNameEdit.setText("");
        }
    }

    /**
     * Inflates three type cells from the same layout and gives each the id that clickListener
     * switches on; bindApplyData later adds only some of them to applyTypeLayout.
     */
    private void initApplyTypeViews() {
        applyTypeViews = new ArrayList<>();
        applyTypeSelectedViews = new ArrayList<>();
        View applyTypeCell1 = View.inflate(this, R.layout.layout_item_apply_type, null);
        TextView textNamedCell1 = (TextView) applyTypeCell1.findViewById(R.id.itemNameText);
        View selectedView1 = (View) applyTypeCell1.findViewById(R.id.selectedView);
        textNamedCell1.setText(getString(R.string.apply_type_refund1));

        View applyTypeCell2 = View.inflate(this, R.layout.layout_item_apply_type, null);
        TextView textNamedCell2 = (TextView) applyTypeCell2.findViewById(R.id.itemNameText);
        View selectedView2 = (View) applyTypeCell2.findViewById(R.id.selectedView);
        textNamedCell2.setText(getString(R.string.apply_type_refund2));

        View applyTypeCell3 = View.inflate(this, R.layout.layout_item_apply_type, null);
        TextView textNamedCell3 = (TextView) applyTypeCell3.findViewById(R.id.itemNameText);
        View selectedView3 = (View) applyTypeCell3.findViewById(R.id.selectedView);
        textNamedCell3.setText(getString(R.string.apply_type_refund3));

        applyTypeCell1.setId(R.id.applyType1);
        applyTypeCell2.setId(R.id.applyType2);
        applyTypeCell3.setId(R.id.applyType3);

        applyTypeCell1.setOnClickListener(clickListener);
        applyTypeCell2.setOnClickListener(clickListener);
        applyTypeCell3.setOnClickListener(clickListener);

        applyTypeViews.add(applyTypeCell1);
        applyTypeViews.add(applyTypeCell2);
        applyTypeViews.add(applyTypeCell3);

        applyTypeSelectedViews.add(selectedView1);
        applyTypeSelectedViews.add(selectedView2);
        applyTypeSelectedViews.add(selectedView3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and views must exist before requestApplyData, since its responses bind into
        // them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_after_sale);
        ScreenUtils.setDefaultStatusBarColor(this);
        initViews();
        requestApplyData();
    }

    /**
     * 请求申请售后相关数据
     */
    private void requestApplyData() {
        // Without a deal id nothing can be loaded; the screen closes through finish() rather than
        // finishWithResult, so no result is set.
        if (TextUtils.isEmpty(dealId)) {
            ToastUtils.showToastRes(ApplyAfterSaleActivity.this, R.string.tip_get_deal_id_err);
            finish();
        } else {
            showLoadingText("");
            // Picks the initial load by mode (apply info, change-refund info, or the existing
            // request's detail); each lands in taskListener and ends in bindApplyData.
            if (isApplyMode()) {
                applyInfoLoader = new ApplyInfoLoader(ApplyAfterSaleActivity.this, dealId, taskListener);
                applyInfoLoader.load(BaseDataSource.LoadType.Network);

            } else if (isChangeRefund) {
                changeRefundInfoTask = new ChangeRefundRequest(this, dealId,
                        afterSaleId, taskListener);
                changeRefundInfoTask.load(BaseDataSource.LoadType.Network);

            } else {
                GetAfterSaleInfoRequest request =
                        new GetAfterSaleInfoRequest(this, dealId, afterSaleId, taskListener);
                request.load(BaseDataSource.LoadType.Network);
            }
        }
    }

    /**
     * 将请求到的数据绑定到界面
     */
    private void bindApplyData() {
        // productStatusType and maxApplyNum are set first because the select methods and
        // updateRefundUI read them.
        if (isApplyMode()) {
            productStatusType = afterSaleInfo.tradeState;
            maxApplyNum = afterSaleInfo.maxApplicationNum;
        } else {
            if (isChangeRefund) {
                productStatusType = 4;
            } else {
                productStatusType = applyDetail.applyStatus;
            }
            maxApplyNum = applyDetail.itemCount;
            // The existing request's images go into the grid as their remote URLs, so submitApply
            // later treats them as already uploaded.
            if (applyDetail.imageUrls != null && applyDetail.imageUrls.length > 0) {
                imageItems.clear();
                for (int i = 0; i < applyDetail.imageUrls.length; i++) {
                    NamedItem item = new NamedItem(i, applyDetail.imageUrls[i]);
                    imageItems.add(item);
                }
                imageGrid.setImages(imageItems);
            }
        }
        // 构建选项
        switch (productStatusType) {
            case 2:
                showRefundOnlyType();
                break;
            case 3:
                showHasReceiveType();
                break;
            case 4:
                showTypeByStatus();
                break;
            default:
                break;
        }

        // 显示数据
        maxApplyNumText.setText(getString(R.string.apply_product_max_num, maxApplyNum));
        // The body is made visible only once data has been bound.
        bodyLayout.setVisibility(View.VISIBLE);
        updateRefundUI();
    }

    private void updateRefundUI() {
        // The refund amount is read-only text when the status is 2 or the deal is refund-only, and
        // editable otherwise.
        if (productStatusType == 2 || isRefundOnly()) {
            refundPriceEdit.setVisibility(View.GONE);
            refundPriceText.setVisibility(View.VISIBLE);
        } else {
            refundPriceEdit.setVisibility(View.VISIBLE);
            refundPriceText.setVisibility(View.GONE);
        }

        // When the count can't vary (status 2, a single item, or refund-only), the stepper is
        // hidden and the whole quantity is applied.
        if (productStatusType == 2
                || maxApplyNum == 1 || isRefundOnly()) {
            applyNumText.setVisibility(View.VISIBLE);
            applyNumLayout.setVisibility(View.GONE);
            applyNum = maxApplyNum;
        } else {
            applyNumText.setVisibility(View.GONE);
            applyNumLayout.setVisibility(View.VISIBLE);
        }

        // Modify and change-refund modes then restore the stored count, amount and text fields;
        // updateAmountViews(true) keeps that amount unless it is 0.
        if (!isApplyMode()) {
            applyNum = applyDetail.itemNum;
            refundPrice = applyDetail.createTime / 100.0;
            alipayAccountEdit.setText(applyDetail.alipayAccount);
            alipayAuthNameEdit.setText(applyDetail.alipayName);
            otherStateEdit.setText(applyDetail.description);
        }
        updateAmountViews(true);
        updateBottomTip();
    }

    private boolean isRefundOnly() {
        // Refund-only comes from isGiftCard in apply mode and from refundAlone otherwise; the
        // matching data must already be loaded.
        return isApplyMode() ? afterSaleInfo.isGiftCard : applyDetail.refundAlone;
    }

    private void updateBottomTip() {
        // The bottom tip depends only on isRefundOnly.
        if (isRefundOnly()) {
            tipText.setText(R.string.tip_bottom_text1);
        } else {
            tipText.setText(R.string.tip_bottom_text2);
        }
    }

    private void showRefundOnlyType() {
        // Status 2 offers only the refund-only cell.
        applyTypeLayout.addView(applyTypeViews.get(0));
        selectRefundOnlyType();
    }

    private void showHasReceiveType() {
        // Status 3 offers only the refund-and-return cell.
        applyTypeLayout.addView(applyTypeViews.get(1));
        selectRefundAndReturnType();
    }

    private void showTypeByStatus() {
        // Change-refund mode always offers only refund and return.
        if (isChangeRefund) {
            applyTypeLayout.addView(applyTypeViews.get(1));
            selectRefundAndReturnType();

        } else if (isApplyMode()) {    // 申请售后
            // 用券且现金与余额支付均为0时只显示仅退货
            if (afterSaleInfo.coupon && afterSaleInfo.tradePayment
                    + afterSaleInfo.remainderPayment == 0 && !afterSaleInfo.isGiftCard) {
                applyTypeLayout.addView(applyTypeViews.get(2));
                selectReturnGoodsType();

            } else {
                // Otherwise refund and return is offered and preselected, followed by a one-pixel
                // divider and, unless the deal is a gift card, the return-only cell.
                applyTypeLayout.addView(applyTypeViews.get(1));
                View divider = new View(this);
                divider.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));
                divider.setBackgroundColor(getResources().
                        getColor(R.color.appMenuItemColor));
                applyTypeLayout.addView(divider);
                if (!afterSaleInfo.isGiftCard) {
                    applyTypeLayout.addView(applyTypeViews.get(2));
                }
                selectRefundAndReturnType();
            }

        } else {    // 修改售后
            // In modify mode return only is the sole option when a coupon deal has totalFee plus
            // shippingFee of 0, or when the stored request is return-only and not refund-alone;
            // otherwise only refund and return is offered.
            if ((applyDetail.hasCoupon && (applyDetail.totalFee + applyDetail.shippingFee == 0))
                    || (applyDetail.afterSaleType == AfterSaleTypeChange
                    && !applyDetail.refundAlone)) {
                applyTypeLayout.addView(applyTypeViews.get(2));
                selectReturnGoodsType();
            } else {
                applyTypeLayout.addView(applyTypeViews.get(1));
                selectRefundAndReturnType();
            }
        }
    }

    private void selectRefundOnlyType() {
        // The guard makes a repeat tap on the chosen type a no-op, so the user's goods state and
        // reason are not reset.
        if (applyType != AfterSaleTypeRefund) {
            applyType = AfterSaleTypeRefund;
            // Refund only uses goods state 2 with the single not-received label and hides the
            // account fields.
            receiveState = 2;
            applyTypeSelectedViews.get(0).setVisibility(View.VISIBLE);
            tradeStates = new String[]{
                    getString(R.string.trade_state_no_receive)
            };
            refundPriceLayout.setVisibility(View.VISIBLE);
            setRefundAccountVisible(false);
            productStatusIndex = 0;
            refreshReasonList();
            refreshStateTexts();
        }
    }

    private void selectRefundAndReturnType() {
        if (applyType != AfterSaleTypeChangeAndRefund) {
            applyType = AfterSaleTypeChangeAndRefund;
            applyTypeSelectedViews.get(1).setVisibility(View.VISIBLE);
            applyTypeSelectedViews.get(2).setVisibility(View.GONE);

            // Status 4 offers only the received label (goods state 1); the account fields show
            // when maxRefundPrice is at least 0. On the first bind updateAmountViews has not run
            // yet, so maxRefundPrice is still 0 and the fields show.
            if (productStatusType == 4) {
                tradeStates = new String[]{
                        getString(R.string.trade_state_has_receive)
                };
                productStatusIndex = 0;
                receiveState = 1;
                if (maxRefundPrice >= 0) {
                    setRefundAccountVisible(true);
                } else {
                    setRefundAccountVisible(false);
                }
            } else {
                // Other statuses offer both labels, index 0 for goods state 2 and index 1 for
                // goods state 1, matching the mapping in showProductStatusDialog.
                tradeStates = new String[]{
                        getString(R.string.trade_state_no_receive),
                        getString(R.string.trade_state_has_receive)
                };
                setRefundAccountVisible(false);
                // When applying, or when the stored goods state is not 1, the default is "not
                // received". A modify whose stored state is 1 defaults to "received".
                if (isApplyMode() || applyDetail.refundState != 1) {
                    productStatusIndex = 0;
                    receiveState = 2;
                } else {
                    productStatusIndex = 1;
                    receiveState = 1;
                }
            }
            // refreshReasonList must run after receiveState is set, since both parts form the
            // reason key, and refreshStateTexts after it so the shown reason matches the new list.
            refundPriceLayout.setVisibility(View.VISIBLE);
            refreshReasonList();
            refreshStateTexts();
        }
    }

    private void selectReturnGoodsType() {
        if (applyType != AfterSaleTypeChange) {
            // Return only uses goods state 1 and hides the refund price section and the account
            // fields; checkRefundPrice sets the amount to 0 for this type when it runs.
            applyType = AfterSaleTypeChange;
            receiveState = 1;
            tradeStates = new String[]{
                    getString(R.string.trade_state_has_receive)
            };
            productStatusIndex = 0;
            applyTypeSelectedViews.get(2).setVisibility(View.VISIBLE);
            applyTypeSelectedViews.get(1).setVisibility(View.GONE);
            refundPriceLayout.setVisibility(View.GONE);
            setRefundAccountVisible(false);
            refreshReasonList();
            refreshStateTexts();
        }
    }

    private void refreshReasonList() {
        if (isApplyMode()) {
            // Reasons are looked up by the pair (applyType, receiveState); apply mode always
            // starts at the first reason.
            ReasonMap.ReasonKey key = new ReasonMap.ReasonKey(applyType, receiveState);
            applyReasons = afterSaleInfo.reasonMap.getReasons(key);
            reasonIndex = 0;

        } else {
            ReasonMap.ReasonKey key = new ReasonMap.ReasonKey(applyType, receiveState);
            applyReasons = applyDetail.reasonMap.getReasons(key);
            // Modify mode preselects the reason whose id matches the stored request's, falling
            // back to index 0 when none matches; a null list leaves reasonIndex unchanged.
            if (applyReasons != null) {
                reasonIndex = 0;
                for (int i = 0; i < applyReasons.size(); i++) {
                    ApplyReason applyReason = applyReasons.get(i);
                    if (applyDetail.reason.reasonId == applyReason.reasonId) {
                        reasonIndex = i;
                        break;
                    }
                }
            }
        }
    }

    private void refreshStateTexts() {
        // 刷新状态文字
        currProductStatusText.setText(tradeStates[productStatusIndex]);
        if (applyReasons != null && applyReasons.size() > 0) {
            currApplyReasonText.setText(applyReasons.get(reasonIndex).reasonText);
        }
    }

    private boolean isApplyMode() {
        // 21 is also the value used when the intent carries no page type.
        return pageType == 21;
    }

    private void submitApply() {
        // The count is validated before the price; a failure focuses the field the check may have
        // rewritten and stops the submit.
        if (!checkApplyNum()) {
            applyNumEdit.requestFocus();
            return;
        }
        if (!checkRefundPrice()) {
            refundPriceEdit.requestFocus();
            return;
        }

        // The form is rebuilt on each submit, so a retry reads the current field values.
        applyData = new AfterSaleForm();
        applyData.afterSaleId = afterSaleId;
        applyData.dealId = dealId;
        applyData.afterSaleType = applyType;
        // Yuan to cents, rounded to the nearest cent: 19.99 becomes 1999 (a cast would give
        // 1998).
        applyData.afterSaleFee = Math.round(refundPrice * 100);
        applyData.itemNum = applyNum;
        applyData.itemState = receiveState;

        // The reason stays null when no reasons are loaded for the current key.
        if (applyReasons != null && applyReasons.size() > 0) {
            applyData.reason = applyReasons.get(reasonIndex);
        }
        applyData.description = otherStateEdit.getText().toString();
        applyData.alipayAccount = alipayAccountEdit.getText().toString();
        applyData.alipayName = alipayAuthNameEdit.getText().toString();

        // Account and name are both required only while the account section is visible.
        if (refundAccountLayout.getVisibility() == View.VISIBLE //需填写支付宝账号和姓名
                && (TextUtils.isEmpty(applyData.alipayAccount)
                || TextUtils.isEmpty(applyData.alipayName))) {
            ToastUtils.showToastRes(ApplyAfterSaleActivity.this,
                    R.string.tip_write_alipay_account);
            alipayAccountEdit.requestFocus();
            return;
        }
        // Slots start empty and onImageUploaded fills them by index as each image finishes.
        if (!isImageListEmpty()) {
            applyData.imageUrls = new String[imageItems.size()];
        } else {
            applyData.imageUrls = new String[0];
        }
        //原因编号为5时必须上传图片
        if (applyData.reason != null&&applyData.reason.reasonId==5 && applyData.imageUrls.length == 0) {
            ToastUtils.showToastRes(this, R.string.tip_add_apply_reason_pic);
            return;
        }
        // Without images submission continues at once; otherwise it continues from onImageUploaded
        // after the last image.
        if (isImageListEmpty()) {
            showLoadingText("");
            submitWithRefundCheck();

        } else {
            // The counters are reset before any upload starts, so counts from an earlier attempt
            // can't trigger submission early.
            imageCount = imageItems.size();
            uploadedCount = 0;
            uploadFailed = false;
            showLoadingText("");
            //遍历图片集合，将本地照片上传到服务器
            for (int i = 0; i < imageItems.size(); i++) {
                if (uploadFailed) {
                    break;
                }
                String filePath = imageItems.get(i).getName();
                // Names starting with "http" are already remote and count as uploaded at once,
                // without a network call.
                if (filePath.startsWith("http")) {
                    onImageUploaded(i, filePath);
                } else {
                    // The list index prefixed to the file name gives each compressed copy its own
                    // path even when two picked files share a name; the copy goes to the app's
                    // Picture folder and the compressed path is what gets uploaded.
                    String oldName = i + "_" + FileUtils.getFileName(filePath);
                    String oldPath = FileUtils2.getExternalFilePath(
                            AppConstants.APP_DIR + "/Picture", oldName);
                    String newPath = BitmapUtils.compressImage(filePath, oldPath, 1500);
                    UploadPicTask task = new UploadPicTask(ApplyAfterSaleActivity.this, taskListener);
                    task.setFileName("image/jpeg").setFilePath(newPath).setQuality(i);
                    task.load(BaseDataSource.LoadType.Network);
                }
            }
        }
    }

    private boolean isImageListEmpty() {
        // A null list counts as empty.
        return imageItems == null || imageItems.isEmpty();
    }

    private void submitWithRefundCheck() {
        // The refund-alone check runs only when the loaded data allows it and the type is refund
        // only (1) or refund and return (2), or in change-refund mode; return-only submissions
        // skip it.
        boolean canChangeRefund = isApplyMode()
                ? afterSaleInfo.changeBuyMainItemFlag : applyDetail.canModify;
        canChangeRefund = canChangeRefund &&
                (applyData.afterSaleType == 1 || applyData.afterSaleType == 2 || isChangeRefund);
        if (canChangeRefund) {
            refundCheckTask = new CheckRefundAloneRequest(this, dealId, applyRequestType, applyData, taskListener);
            refundCheckTask.load(BaseDataSource.LoadType.Network);
        } else {
            submitRequest();
        }
    }

    private void showCheckRefundAloneDialog() {
        final CheckRefundAloneDialog dialog = new CheckRefundAloneDialog(ApplyAfterSaleActivity.this);

        // The dialog text comes from the loaded data: dealTypeText in apply mode and expressName
        // otherwise.
        dialog.setMessage(isApplyMode() ? afterSaleInfo.dealTypeText : applyDetail.expressName);

        dialog.setListener(new CheckRefundAloneDialog.OnRefundActionListener() {
            @Override
            public void onConfirm() {
                // Confirm submits whatever the check returned; cancel only closes the dialog and
                // leaves the form as it is.
                submitRequest();
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**各自提交对应申请*/
    private void submitRequest() {
        // isApplyMode is tested before isChangeRefund. Modify mode sends no request here: it
        // re-fetches the detail, and taskListener sends ModifyAfterSaleRequest after comparing
        // buyers.
        if (isApplyMode()) {
            submitApplyTask = new CreateAfterSaleRequest(this, applyData, taskListener);
            submitApplyTask.load(BaseDataSource.LoadType.Network);

        } else if (isChangeRefund) {
            changeRefundSubmitTask = new ChangeAfterSaleRequest(this, applyData, taskListener);
            changeRefundSubmitTask.load(BaseDataSource.LoadType.Network);

        } else {
            GetAfterSaleInfoRequest request =
                    new GetAfterSaleInfoRequest(this, dealId, afterSaleId, taskListener);
            request.load(BaseDataSource.LoadType.Network);
        }
    }

    /**选择对应商品状态*/
    private void showProductStatusDialog() {
        final AfterSaleDialog dialog = new AfterSaleDialog(ApplyAfterSaleActivity.this);
        // The dialog opens with the current state preselected.
        dialog.showOptions(tradeStates, productStatusIndex, new AfterSaleDialog.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(AfterSaleDialog dialog, int index, int cellType) {
                currProductStatusText.setText(tradeStates[index]);
                // Only the two-option list maps picks to goods states, index 0 to 2 and index 1 to
                // 1; a single-option list keeps receiveState.
                if (tradeStates.length > 1) {
                    if (index == 0) {
                        receiveState = 2;
                    } else if (index == 1) {
                        receiveState = 1;
                    }
                    // Reasons reload only when the pick differs from productStatusIndex, which
                    // still holds the old index until the end, and a change also resets the shown
                    // reason to the first one. Example: switching from 0 to 1 rebuilds the key
                    // with goods state 1.
                    if (productStatusIndex != index) {
                        refreshReasonList();
                    }

                    if (productStatusIndex != index && applyReasons != null &&
                            applyReasons.size() > 0) {
                        reasonIndex = 0;
                        currApplyReasonText.setText(applyReasons.get(reasonIndex).reasonText);
                    }
                }
                productStatusIndex = index;
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
