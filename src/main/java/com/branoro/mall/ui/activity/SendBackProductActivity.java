/*
 * Collects the return-shipping details for an after-sale order: a courier picked from a loaded
 * list (or typed when the free-text field is shown), a tracking number, an optional refund amount
 * and at least one proof image. submit checks these inputs in turn, builds a SendBackRequest, then
 * compresses each image and starts an upload tagged with its index. onImageUploaded stores each
 * returned URL in that slot and, once the uploaded count reaches the number of images, sends the
 * request through SendBackUploader. The request, imageCount and uploadedCount are shared between
 * submit and onImageUploaded, so every submit rebuilds or resets them before any upload starts.
 */
package com.branoro.mall.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.mall.AppConfig;
import com.branoro.mall.R;
import com.branoro.mall.datasource.ExpressCompanyLoader;
import com.branoro.mall.datasource.ImageUploadRequest;
import com.branoro.mall.datasource.SendBackUploader;
import com.branoro.mall.datasource.base.LoadType;
import com.branoro.mall.datasource.base.DataCallback;
import com.branoro.mall.datasource.model.ExpressCompany;
import com.branoro.mall.datasource.model.SendBackRequest;
import com.branoro.mall.utils.AppLogger;
import com.branoro.mall.utils.BitmapRecycler;
import com.branoro.mall.utils.FileNameUtils;
import com.branoro.mall.utils.FileUtil;
import com.branoro.mall.utils.NumberUtils;
import com.branoro.mall.utils.ScreenUtils;
import com.branoro.mall.utils.ToastUtil;
import com.branoro.mall.ui.model.ImageItem;
import com.branoro.mall.ui.common.BaseActivity;
import com.branoro.mall.ui.view.AddImageGridViewWithDelete;
import com.branoro.mall.ui.view.ImageGridClickListener;
import com.branoro.mall.ui.view.KeyboardLayout;
import com.branoro.mall.ui.view.KeyboardStateListener;
import com.branoro.mall.ui.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 寄回物流
 */
public class SendBackProductActivity extends BaseActivity {
    private static final String TAG = SendBackProductActivity.class.getSimpleName();

    /**
     * Read from the "deal_id" extra in initViews and copied into every SendBackRequest.
     */
    private String dealId;

    private String afterSaleId;

    private TitleBarView titleBar;

    View expressCompanyLayout;

    private View expressCompanyDivider;

    TextView expressCompanyText;

    private EditText expressCompanyEdit;

    private EditText expressNumberEdit;

    private EditText expressPriceEdit;

    private Button submitButton;

    AddImageGridViewWithDelete imageGrid;

    /**
     * Raw list of ImageItem bound to the grid; onActivityResult replaces it as a whole, and submit
     * refuses to proceed while it is empty.
     */
    List images = new ArrayList();

    /**
     * Null until loadExpressCompanies sets an empty list; updateExpressCompany, showCompanyDialog
     * and submit all treat null or empty as a load error.
     */
    List expressCompanies;

    /**
     * Index into expressCompanies shared by the dialog's checked item, the label text and the
     * company id sent on submit; 0 makes the first company the default.
     */
    int selectedCompanyIndex = 0;

    private SendBackRequest request;

    /**
     * Fixed at submit to the image count and compared with uploadedCount to decide when the final
     * request goes out.
     */
    private int imageCount;

    private int uploadedCount;

    /**
     * Checked before each upload in submit's loop and reset to false at the start of every submit.
     */
    boolean uploadCancelled = false;

    /**
     * Mirrors the free-text company field's visibility; when true, submit requires a typed name
     * and sends it instead of the list entry's name, while still sending the selected entry's id.
     */
    private boolean expressCompanyVisible = false;

    /**
     * 退款金额
     */
    private double refundAmount = 0.00;

    /**
     * One callback instance is handed to ExpressCompanyLoader, to every ImageUploadRequest and to
     * SendBackUploader.
     */
    DataCallback uploadCallback = new SendBackUploadCallback(this);

    private View.OnClickListener clickListener = new ExpressCompanyClickListener(this);

    private KeyboardStateListener keyboardListener = new SendBackKeyboardListener(this);

    private ImageGridClickListener imageClickListener = new SendBackImageClickListener(this);

    /**
     * The extra keys here must match the ones initViews reads back.
     */
    public static Intent createIntent(Context context, String dealId, String afterSaleId) {
        Intent intent = new Intent(context, SendBackProductActivity.class);
        intent.putExtra("deal_id", dealId);
        intent.putExtra("afterSaleId", afterSaleId);
        return intent;
    }

    /**
     * Uses findViewById, so it only works after setContentView has run in onCreate.
     */
    private void initViews() {
        Intent intent = getIntent();
        dealId = intent.getStringExtra("deal_id");
        afterSaleId = intent.getStringExtra("afterSaleId");
        AppLogger.debug(TAG, "deal_id=" + dealId);

        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(R.string.post_back_product);
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setLeftButtonVisible(true);
        titleBar.setOnLeftButtonClickListener(new TitleBarLeftClickListener(this));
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

        // 监听软键盘状态
        KeyboardLayout keyboardLayout = (KeyboardLayout) findViewById(R.id.viewKeyboardLayout);
        keyboardLayout.setOnKeyboardStateChangedListener(keyboardListener);

        imageGrid = (AddImageGridViewWithDelete) findViewById(R.id.viewAddImageGrid);
        imageGrid.setOnImageClickListener(imageClickListener);
        // The grid starts bound to the initially empty images list.
        imageGrid.setImages(images);
    }

    /**
     * 单张图片上传完成之后的处理
     *
     * @param index    图片的索引
     * @param imageUrl 图片的URL
     */
    private void onImageUploaded(int index, String imageUrl) {
        // Stores the URL at the image's own index, so request.imageUrls follows the order of
        // images even when uploads finish out of order; with 3 images finishing as 2, 0, 1, the
        // third call sends the request. It counts calls rather than distinct indices.
        AppLogger.debug(TAG, "处理图片：index:" + index + ",imageUrl:" + imageUrl);
        uploadedCount++;
        request.imageUrls[index] = imageUrl;
        if (uploadedCount == imageCount) {
            // 图片上传完毕之后，提交申请
            AppLogger.debug(TAG, "上传完成");
            // request is only non-null once submit has built it.
            new SendBackUploader(this, request, uploadCallback).load(LoadType.Network);
        }
    }

    /**
     * Keeps expressCompanyVisible in step with the divider and layout, because submit reads the
     * flag rather than the views.
     */
    private void setExpressCompanyVisible(boolean visible) {
        if (visible) {
            expressCompanyVisible = true;
            expressCompanyDivider.setVisibility(View.VISIBLE);
            expressCompanyLayout.setVisibility(View.VISIBLE);
        } else {
            expressCompanyVisible = false;
            expressCompanyDivider.setVisibility(View.GONE);
            expressCompanyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up views, and views must exist before the
        // load result arrives.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_back_product);
        ScreenUtils.setImmersive(this);
        initViews();
        loadExpressCompanies();
    }

    /**
     * Replaces the company list with an empty one and shows the loading text before the network
     * load starts.
     */
    private void loadExpressCompanies() {
        expressCompanies = new ArrayList();
        showLoadingText("");
        new ExpressCompanyLoader(this, uploadCallback).load(LoadType.Network);
    }

    /**
     * Hides the free-text company field and shows the name at selectedCompanyIndex; an empty or
     * missing list only shows the error toast.
     */
    final void updateExpressCompany() {
        setExpressCompanyVisible(false); // 隐藏快递公司输入框
        if (expressCompanies != null && !expressCompanies.isEmpty()) {
            expressCompanyText.setText(((ExpressCompany) expressCompanies.get(selectedCompanyIndex)).name);
        }
        else {
            ToastUtil.show(this, "获取快递公司错误");
        }
    }

    final void showCompanyDialog() {
        if (expressCompanies != null && !expressCompanies.isEmpty())
        {
            // Names are built in list order, so a position picked in the dialog is the same index
            // in expressCompanies.
            String[] names = new String[expressCompanies.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = ((ExpressCompany) expressCompanies.get(i)).name;
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setSingleChoiceItems(names, selectedCompanyIndex,
                    new CompanySingleChoiceListener(this, names));
            dialog.show();
        } else {
            ToastUtil.show(this, "获取快递公司错误");
        }
    }

    /**
     * Checks run in this order: typed company (only while its field is shown), tracking number,
     * refund price, images. The first failure stops with a toast, or with focus on the price
     * field, and nothing is uploaded.
     */
    final void submit() {
        String expressCompany = expressCompanyEdit.getText().toString();
        if (expressCompanyVisible && TextUtils.isEmpty(expressCompany))
        {
            ToastUtil.show(this, "请输入快递公司名");
        } else {
            String expressNumber = expressNumberEdit.getText().toString();
            if (TextUtils.isEmpty(expressNumber)) {
                ToastUtil.show(this, "请输入快递单号");
            } else if (!validateRefundPrice()) {
                expressPriceEdit.requestFocus();
            } else if (images.size() == 0) {
                ToastUtil.show(this, "请添加物流单凭证");
            } else
            {
                // 先提交图片，图片提交完毕之后再提交物流信息
                request = new SendBackRequest();
                request.dealId = dealId;
                request.afterSaleId = afterSaleId;

                // Even with valid input, nothing is sent while the company list is empty, because
                // the company id comes from it.
                if (expressCompanies != null && !expressCompanies.isEmpty())
                {
                    request.expressCompanyId = (((ExpressCompany)expressCompanies.get(this.selectedCompanyIndex)).id);
                    if (expressCompanyVisible)
                    {
                        request.expressCompanyName = expressCompany;
                    } else {
                        request.expressCompanyName = (((ExpressCompany)expressCompanies.get(this.selectedCompanyIndex)).name);
                    }
                    request.expressNumber = expressNumber;
                    // Converts yuan to whole fen by rounding, for example 12.34 becomes 1234.
                    // Rounding keeps a double such as 12.339999 at 1234.
                    request.refundAmount = Math.round(refundAmount * 100.0D);
                    // imageCount and uploadedCount are reset before any upload starts, so
                    // completions from this round compare against fresh values.
                    imageCount = images.size();
                    showLoadingText("");
                    // Sized to the image count so each upload fills its own slot by index.
                    request.imageUrls = new String[images.size()];
                    uploadedCount = 0;
                    uploadCancelled = false;

                    // Once uploadCancelled is set, no further uploads start; uploads already
                    // started are not stopped here.
                    for (int i = 0; (i < images.size()) && (!uploadCancelled); i++)
                    {
                        String filePath = ((ImageItem)images.get(i)).getPath();
                        // The index prefix turns "a.jpg" at position 0 into "0_a.jpg".
                        String dstFileName = i + "_" + FileNameUtils.getFileName(filePath);
                        // Each image is compressed into the cache Picture folder under its own
                        // file name, prefixed with its index, before upload. Two source images
                        // with the same file name map to different cache paths.
                        String dstFilePath = BitmapRecycler.compressTo(filePath, FileUtil.joinPath(AppConfig.cacheDir + "/Picture", dstFileName), 1500);
                        ImageUploadRequest imageRequest = new ImageUploadRequest(this, uploadCallback);
                        // The index travels with the upload so the completion can place the URL in
                        // the matching slot.
                        imageRequest.setMimeType("image/jpeg").setFilePath(dstFilePath).setIndex(i);
                        imageRequest.load(LoadType.Network);
                    }
                } else {
                    ToastUtil.show(this, "获取快递公司错误");
                }
            }
        }
    }

    /**
     * 验证退款金额
     *
     * @return 退款金额合法性
     */
    final boolean validateRefundPrice() {
        // Empty input is accepted and leaves refundAmount at its last value, 0 by default.
        String price = expressPriceEdit.getText().toString();
        if (price.length() != 0)
        {
            // 只有一个小数点
            if (price.equals("."))
            {
                ToastUtil.show(this, "请填写正确的退款金额");
                formatPriceInput();
                return false;
            }
            // The value is parsed first but stored only after the decimal-places check passes.
            double amount = NumberUtils.parsePrice(price);
            int index = price.indexOf(".");
            // Rejects more than two digits after the point: "12.345" has length 6 and the point at
            // 2, giving 4 > 3 and rejection, while "12.34" gives 3 and passes; ".123" gives 4 and
            // is rejected.
            if ((price.length() > 2) && (index != -1) && (price.length() - index > 3))
            {
                ToastUtil.show(this, "请填写正确的退款金额");
                // On rejection the field is rewritten from the last accepted refundAmount,
                // discarding the bad text.
                formatPriceInput();
                return false;
            }
            refundAmount = amount;
            // On acceptance the field is reformatted from the stored amount.
            formatPriceInput();
        }
        return true;
    }

    private void formatPriceInput()
    {
        expressPriceEdit.setText(NumberUtils.formatPrice(refundAmount));
        // Moves the cursor to the end of the rewritten text.
        expressPriceEdit.setSelection(expressPriceEdit.getText().length());
    }

    final void exitPage() {
        removeAllCallbacks();
        // Returns RESULT_OK with an empty intent whether or not anything was submitted; the back
        // key also comes through here.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1000 and 1001 are handled the same way: on RESULT_OK the DATA_IMAGES list
        // replaces images and is rebound to the grid, while a cancelled result keeps the current
        // list. Other codes go to the superclass.
        if (requestCode == 1000)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                images = ((List) data.getSerializableExtra("DATA_IMAGES"));
                imageGrid.setImages(images);
            }
        }
        else if (requestCode == 1001)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                images = ((List) data.getSerializableExtra("DATA_IMAGES"));
                imageGrid.setImages(images);
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed()
    {
        exitPage();
    }
}
