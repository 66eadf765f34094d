/*
 * Screen where a buyer enters return shipping details for an after-sale case: courier, tracking
 * number, fee and at least one photo. On create it loads the courier list from the network,
 * falling back to local data on failure. Submit validates input, fills a Shop payload and starts
 * one compress-and-upload task per photo. Only when the success count reaches the photo count does
 * onImageUploaded send SendBackAfterSaleRequest, whose success closes the screen. One
 * DataSourceListener handles every task by type, and uploadedCount, imageCount and sendBackParams
 * are shared between submit and that callback.
 */
package com.branoro.mall.aftersale.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.mall.AppConstants;
import com.branoro.mall.R;
import com.branoro.mall.aftersale.request.SendBackAfterSaleRequest;
import com.branoro.mall.base.datasource.LogisticsTask;
import com.branoro.mall.base.datasource.UploadPicTask;
import com.branoro.mall.base.datasource.model.ServerTime;
import com.branoro.mall.base.datasource.model.Shop;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.ui.activity.ImagePickerActivity;
import com.branoro.mall.base.ui.activity.ImagePreviewActivity;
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

public class SendBackProductActivity extends BaseActivity {

    private static final String TAG = SendBackProductActivity.class.getSimpleName();

    /**
     * Chosen photos; replaced wholesale by lists returned from the picker and preview screens, and
     * its size at submit fixes how many uploads must succeed.
     */
    private List<NamedItem> images = new ArrayList<>();
    /**
     * Index into expressCompanies of the chosen courier; starts at 0, so the first entry is used
     * until the user picks another.
     */
    private int selectedCompanyIndex = 0;
    private List<ServerTime> expressCompanies;
    /**
     * Reset at each submit and set when an upload reports an error; the submit loop stops starting
     * uploads while it is true.
     */
    private boolean uploadFailed = false;
    /**
     * True when the chosen courier needs a typed name; submit then requires that name and sends it
     * instead of the list label.
     */
    private boolean customExpressNameVisible = false;

    /**
     * Last fee accepted by checkPrice; stays 0.0 if the field is left empty, so an empty fee
     * submits 0.
     */
    private double expressPrice = 0.0;
    /**
     * uploadedCount counts successful uploads of the current submit and imageCount is the target;
     * the request goes out when they become equal.
     */
    private int uploadedCount;
    private int imageCount;

    /**
     * Payload built in submit; Shop fields carry the send-back values: id the deal id, name the
     * after-sale id, level the courier code, logoUrl the courier name, address the tracking
     * number, createTime the fee in cents and tags the photo URLs.
     */
    private Shop sendBackParams;
    private TitleBarView titleBar;
    private TextView expressCompanyText;
    private EditText expressNumberEdit;
    private EditText expressPriceEdit;
    private Button submitButton;

    private View expressCompanyLayout;
    private View expressCompanyDivider;
    private EditText expressCompanyEdit;

    private AddImageGridViewWithDelete imageGrid;

    /**
     * Both come from the intent extras written by createIntent.
     */
    private String dealId;
    private String afterSaleId;


    private DataSourceListener requestCallback = new DataSourceListener() {
        @Override
        public void onDataChanged(BaseDataSource task, @NonNull BaseDataSource.LoadType loadType) {
            // A successful upload keeps the loading indicator up, since more uploads or the final
            // request are still pending; any other task, or any task with an error, hides it.
            if (!(task instanceof UploadPicTask) || task.hasError()) {
                dismissLoading();
            }
            if (!task.hasError()) {
                if (task instanceof LogisticsTask) {
                    expressCompanies = ((LogisticsTask) task).getLogisticsList();
                    onExpressCompaniesLoaded();
                } else if (task instanceof UploadPicTask) {
                    UploadPicTask uploadTask = (UploadPicTask) task;
                    // setQuality(i) in submit stores the image's slot index, and getQuality
                    // appears to hand it back here as count, so each returned URL lands in its
                    // matching pictureUrls slot whatever order the uploads finish in.
                    onImageUploaded(uploadTask.getQuality(), uploadTask.getRemotePath());
                } else if (task instanceof SendBackAfterSaleRequest) {
                    ToastUtils.showToastRes(SendBackProductActivity.this, R.string.submit_success);
                    finishWithResult();
                }
            } else {
                if (task instanceof LogisticsTask && loadType == BaseDataSource.LoadType.Network) {
                    // When the network list fails, the company list is retried from local data
                    // with the same callback. A failed local load is not retried.
                    new LogisticsTask(SendBackProductActivity.this, requestCallback).load(BaseDataSource.LoadType.Local);
                }
                // The toast text is the failed task's load key.
                ToastUtils.showToast(SendBackProductActivity.this, task.getLoadKey());
            }
        }

        @Override
        public void onError(BaseDataSource task, @NonNull BaseDataSource.LoadType loadType, int errorCode) {
            dismissLoading();
            if (task instanceof UploadPicTask) {
                // An upload that failed never calls onImageUploaded, so uploadedCount cannot reach
                // imageCount in this batch and the send-back request is not sent.
                uploadFailed = true;
                ToastUtils.showToastRes(SendBackProductActivity.this, R.string.tip_upload_pic_err);
            } else if (task instanceof LogisticsTask && loadType == BaseDataSource.LoadType.Network) {
                new LogisticsTask(SendBackProductActivity.this, requestCallback).load(BaseDataSource.LoadType.Local);
                ToastUtils.showCustomToastRes(SendBackProductActivity.this, errorCode);
            } else {
                ToastUtils.showCustomToastRes(SendBackProductActivity.this, errorCode);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps for which ClickUtils.isDoubleClick returns true are ignored for both the
            // courier picker and submit.
            if (!ClickUtils.isDoubleClick()) {
                switch (v.getId()) {
                    case R.id.expressCompanyText:
                        showExpressCompanyDialog();
                        break;
                    case R.id.submitBtn:
                        submit();
                        break;
                }
            }
        }
    };
    private KeyboardLayout.OnKeyboardStateChangedListener keyboardListener = new KeyboardLayout.OnKeyboardStateChangedListener() {
        @Override
        public void onKeyboardStateChanged(int state) {
            switch (state) {
                // State -2 runs checkPrice, so the fee is validated and reformatted without
                // waiting for submit; every other state is ignored.
                case -2:
                    checkPrice();
                    break;
            }
        }
    };

    /**
     * The extra keys "deal_id" and "afterSaleId" must match those read in initViews.
     */
    public static Intent createIntent(Context context, String dealId, String afterSaleId) {
        Intent intent = new Intent(context, SendBackProductActivity.class);
        intent.putExtra("deal_id", dealId);
        intent.putExtra("afterSaleId", afterSaleId);
        return intent;
    }

    private void initViews() {
        dealId = getIntent().getStringExtra("deal_id");
        afterSaleId = getIntent().getStringExtra("afterSaleId");
        Logger.debug(TAG, "deal_id=" + dealId);

        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(R.string.post_back_product);
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setLeftButtonVisible(true);
        titleBar.setOnLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow, like the back key, finishes with RESULT_OK even when nothing was
                // submitted.
                finishWithResult();
            }
        });
        titleBar.setRightButtonVisible(false);


        expressCompanyText = (TextView) findViewById(R.id.expressCompanyText);
        expressNumberEdit = (EditText) findViewById(R.id.expressNumberEdit);
        expressPriceEdit = (EditText) findViewById(R.id.expressPriceEdit);
        submitButton = (Button) findViewById(R.id.submitBtn);

        expressCompanyLayout = findViewById(R.id.expressCompanyLayout);
        expressCompanyDivider = findViewById(R.id.expressCompanyDivider);
        expressCompanyEdit = (EditText) findViewById(R.id.expressCompanyEdit);

        expressCompanyText.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);

        KeyboardLayout keyboardLayout = (KeyboardLayout) findViewById(R.id.viewKeyboardLayout);
        keyboardLayout.setOnKeyboardStateChangedListener(keyboardListener);

        imageGrid = (AddImageGridViewWithDelete) findViewById(R.id.viewAddImageGrid);
        imageGrid.setOnImageClickListener(imageGridListener);
        // The grid gets the current list; because onActivityResult and onDeleteClick replace or
        // change images, each calls setImages again.
        imageGrid.setImages(images);

    }

    /**
     * Runs once per successful upload; the upload that makes uploadedCount reach imageCount sends
     * the request, e.g. with three photos the third success sends it whichever finishes last.
     */
    private void onImageUploaded(int count, String url) {
        uploadedCount++;
        sendBackParams.tags[count] = url;

        if (uploadedCount == imageCount) {
            SendBackAfterSaleRequest sendBackTask = new SendBackAfterSaleRequest(this, sendBackParams, requestCallback);
            sendBackTask.load(BaseDataSource.LoadType.Network);
        }
    }

    /**
     * Keeps the typed-name row's visibility and the flag that submit reads in step.
     */
    private void setExpressNameVisible(boolean visible) {
        if (visible) {
            customExpressNameVisible = true;
            expressCompanyDivider.setVisibility(View.VISIBLE);
            expressCompanyLayout.setVisibility(View.VISIBLE);

        } else {
            customExpressNameVisible = false;
            expressCompanyDivider.setVisibility(View.GONE);
            expressCompanyLayout.setVisibility(View.GONE);
        }
    }

    private void loadExpressCompanies() {
        // The list is emptied first, so a pick before loading finishes sees an empty list and
        // shows the error toast.
        expressCompanies = new ArrayList<>();
        showLoadingText("");
        LogisticsTask task = new LogisticsTask(this, requestCallback);
        task.load(BaseDataSource.LoadType.Network);
    }

    private void onExpressCompaniesLoaded() {
        // Hides the typed-name row and shows the name at selectedCompanyIndex, which is 0 on first
        // load.
        setExpressNameVisible(false);
        if (expressCompanies == null || expressCompanies.isEmpty()) {
            ToastUtils.showToastRes(this, R.string.tip_get_express_company_err);
        } else {
            expressCompanyText.setText(expressCompanies.get(selectedCompanyIndex).message);
        }
    }

    private void showExpressCompanyDialog() {
        if (expressCompanies == null || expressCompanies.isEmpty()) {
            ToastUtils.showToastRes(this, R.string.tip_get_express_company_err);
            return;
        }

        // Labels are rebuilt from the current list each time, so a reload is reflected; the
        // current choice is pre-checked.
        final String[] names = new String[expressCompanies.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = expressCompanies.get(i).message;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setSingleChoiceItems(names, selectedCompanyIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedCompanyIndex = which;
                // 203: company not in the list, the name is typed in by hand
                if (expressCompanies.get(selectedCompanyIndex).code == 203) {
                    setExpressNameVisible(true);
                } else {
                    setExpressNameVisible(false);
                }
                expressCompanyText.setText(names[selectedCompanyIndex]);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Checks run in order and stop at the first failure: typed courier name (only when shown),
     * tracking number, fee, at least one photo, loaded courier list. A failed check shows a toast
     * and returns before any upload starts.
     */
    private void submit() {
        String expressName = expressCompanyEdit.getText().toString();

        if (customExpressNameVisible && TextUtils.isEmpty(expressName)) {
            ToastUtils.showToastRes(this, R.string.tip_write_express_name);
            return;
        }
        String expressNumber = expressNumberEdit.getText().toString();

        if (TextUtils.isEmpty(expressNumber)) {
            ToastUtils.showToastRes(this, R.string.tip_write_express_no);
            return;
        }
        // checkPrice also stores the parsed value in expressPrice, which the fee below uses.
        if (!checkPrice()) {
            expressPriceEdit.requestFocus();
            return;
        }

        if (images.size() == 0) {
            ToastUtils.showToastRes(this, R.string.tip_add_express_pic);
            return;
        }

        // A fresh payload is built on each submit, so a retry starts with an empty tags array
        // instead of URLs from the previous attempt.
        sendBackParams = new Shop();
        sendBackParams.id = dealId;
        sendBackParams.name = afterSaleId;

        if (expressCompanies == null || expressCompanies.isEmpty()) {
            ToastUtils.showToastRes(this, R.string.tip_get_express_company_err);
            return;
        }

        sendBackParams.level = expressCompanies.get(selectedCompanyIndex).code;

        if (customExpressNameVisible) {
            sendBackParams.logoUrl = expressName;
        } else {
            sendBackParams.logoUrl = expressCompanies.get(selectedCompanyIndex).message;
        }
        sendBackParams.address = expressNumber;
        // The fee is stored in cents, e.g. 12.5 becomes 1250. It is rounded, so a value such as
        // 0.29, which is stored slightly below 0.29 in a double, becomes 29, not 28.
        sendBackParams.createTime = Math.round(expressPrice * 100);

        // imageCount, tags and both counters are set before the first upload starts, since each
        // success callback compares against them.
        imageCount = images.size();
        showLoadingText("");
        sendBackParams.tags = new String[images.size()];
        uploadedCount = 0;
        uploadFailed = false;
        for (int i = 0; i < images.size() && !uploadFailed; i++) {
            String imageName = images.get(i).getName();
            // Prefixing the index keeps copies of two photos with the same file name from
            // overwriting each other in the picture folder.
            String name = i + "_" + FileUtils.getFileName(imageName);
            String imagePath = FileUtils2.getExternalFilePath(AppConstants.APP_DIR + "/Picture", name);
            // Each image is compressed to a copy in the app's picture folder; the 1500 is handed
            // to compressImage and the copy is uploaded, not the original file.
            String compressImagePath = BitmapUtils.compressImage(imageName, imagePath, 1500);
            UploadPicTask uploadTask = new UploadPicTask(this, requestCallback);
            uploadTask.setFileName("image/jpeg").setFilePath(compressImagePath).setQuality(i);
            uploadTask.load(BaseDataSource.LoadType.Network);
        }
    }

    /**
     * Returns false and restores the last accepted fee when the input is "." alone or has more
     * than two digits after the point: "12.345" has length 6 with the point at 2, and 6 - 2 = 4 is
     * over 3, so it is rejected, while "12.34" gives 3 and passes. An empty field passes without
     * changing expressPrice.
     */
    private boolean checkPrice() {
        String input = expressPriceEdit.getText().toString();
        if (input.length() != 0) {
            if (input.equals(".")) { // 纯小数点
                ToastUtils.showToastRes(this, R.string.tip_write_refund_price_err);
                refreshPriceText();
                return false;
            } else {
                // Parsed before the decimal check but stored only once the check passes.
                double price = NumberFormatUtils.parseDouble(input);
                int pos = input.indexOf(".");
                if (input.length() > 2 && pos != -1 && input.length() - pos > 3) {
                    ToastUtils.showToastRes(this, R.string.tip_write_refund_price_err);
                    refreshPriceText();
                    return false;
                }
                expressPrice = price;
                refreshPriceText();
            }
        }
        return true;
    }

    private void refreshPriceText() {
        // Rewrites the field with the trimmed form of expressPrice and puts the cursor at its end.
        expressPriceEdit.setText(NumberFormatUtils.toTrimmedString(expressPrice));
        expressPriceEdit.setSelection(expressPriceEdit.getText().length());
    }

    private AddImageGridViewWithDelete.DeleteImageListener imageGridListener = new AddImageGridViewWithDelete.DeleteImageListener() {
        @Override
        public void onAddClick() {
            // 1000 and 1001 are the request codes matched in onActivityResult; the current list is
            // passed so existing choices carry over.
            ImagePickerActivity.launch(SendBackProductActivity.this, 1000, 3, images);
        }

        @Override
        public void onImageClick(int position) {
            ImagePreviewActivity.launch(SendBackProductActivity.this, 1001, images, position);
        }

        @Override
        public void onDeleteClick(int position) {
            // Removes the photo from the list and hands the grid the updated list.
            images.remove(position);
            imageGrid.setImages(images);
        }
    };

    /**
     * Reports RESULT_OK with an empty intent both after a successful submit and on back, so the
     * caller cannot tell these apart by result code.
     */
    private void finishWithResult() {
        dismissLoading();
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker and preview both return the full updated list under "DATA_IMAGES", which replaces
        // images; a cancelled result leaves it unchanged.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                images = (List<NamedItem>) data.getSerializableExtra("DATA_IMAGES");
                imageGrid.setImages(images);
            }
        } else if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                images = (List<NamedItem>) data.getSerializableExtra("DATA_IMAGES");
                imageGrid.setImages(images);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_back_product);
        ScreenUtils.setDefaultStatusBarColor(this);
        initViews();
        // The courier list is requested on every create, after the views exist, because its
        // callback writes to expressCompanyText.
        loadExpressCompanies();
    }

}
