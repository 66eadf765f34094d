/*
 * Test screen that runs one data-source loader at a time. The spinner position chooses what
 * createLoader builds: 1 gives products, 2 a pool, 3 collect, 4 server time, and anything else
 * banners. Each load cancels the current loader and builds a fresh one. The show methods turn a
 * loader's data into text for outputView. showProducts remembers the first product, and a later
 * collect load uses it to toggle that product's collected state.
 */
package com.branoro.mall.datasource.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.datasource.BannerDataSource;
import com.branoro.mall.datasource.CollectDataSource;
import com.branoro.mall.datasource.PoolDataSource;
import com.branoro.mall.datasource.ProductDataSource;
import com.branoro.mall.datasource.ServerTimeDataSource;
import com.branoro.mall.datasource.base.DataCallback;
import com.branoro.mall.datasource.base.DataSourceLoader;
import com.branoro.mall.datasource.base.LoadType;
import com.branoro.mall.datasource.model.ProductItem2;
import com.branoro.mall.utils.ListUtils;

import java.util.List;

public class DataSourceTestActivity extends Activity {

    /**
     * The order here lines up with the cases of createLoader: index 0 is banner (the default
     * case), 1 product, 2 pool, 3 collect and 4 server time.
     */
    static String[] classNames = new String[]{BannerDataSource.class.getSimpleName(),
            ProductDataSource.class.getSimpleName(), PoolDataSource.class.getSimpleName(),
            CollectDataSource.class.getSimpleName(), ServerTimeDataSource.class.getSimpleName()};

    private ProductListAdapter adapter = new ProductListAdapter();
    /**
     * All five buttons share this one listener.
     */
    private View.OnClickListener buttonListener = new ClearClickListener(this);
    private DataCallback loadCallback = new LoadCallbackImpl(this);

    private Spinner modeSpinner;
    private TextView outputView;
    private DataSourceLoader loader;
    private ProductItem2 selectedProduct;

    private void loadWithMode(LoadType mode) {
        // The old loader is cancelled before the field is overwritten, so its results cannot
        // arrive after the new load starts. The spinner is read again on every load, so a new
        // selection takes effect on the next button press.
        stopLoader();
        loader = createSelectedLoader();
        loader.load( mode);
    }

    private void showProducts(ProductDataSource source) {
        List products = source.getProducts();
        appendOutput("======== products " + ListUtils.describe(products));

        if (!products.isEmpty()) {
            // This product is the one that a collect load (case 3 of createLoader) later toggles.
            selectedProduct = (ProductItem2) products.get(0);
        }
    }

    private void showServerTime(ServerTimeDataSource source) {
        appendOutput("======== server time : " + source.getServerTime());
    }

    private void showCollectResult(CollectDataSource source) {
        // The collected flag changes only when the response is for the product that is still
        // selected. A result for a different id only logs the success line.
        if (selectedProduct != null && source.getProductId() == selectedProduct.id) {
            selectedProduct.collected = source.isCollected();
        }
        appendOutput("======== collect/discollect success");
    }

    private void showBanners(BannerDataSource source) {

        appendOutput("======== banners " + ListUtils.describe(source.getBanners())
                + "======== categories " + ListUtils.describe(source.getCategories())
                + "======== products " + ListUtils.describe(source.getProducts()));
    }

    private void showPool(PoolDataSource source) {
        appendOutput("======== pool\n" + ListUtils.describe(source.getPool())
                + "\n======== products " + ListUtils.describe(source.getProducts()));
    }

    private void appendOutput(String data) {
        // The view's text is replaced, not added to, and long data is cut. For example, a
        // 12000-character string shows only characters 0 to 9999.
        if (data.length() > 10000) {
            data = data.substring(0, 10000);
        }
        outputView.setText(data);
    }

    final void loadNetwork() {
        loadWithMode(LoadType.Network);
    }

    final void loadLocal() {
        loadWithMode( LoadType.Local);
    }

    final void loadLocalAndNetwork() {
        loadWithMode( LoadType.LocalAndNetwork);
    }

    private DataSourceLoader createSelectedLoader() {
        return createLoader(modeSpinner.getSelectedItemPosition(),
                this, loadCallback);
    }

    final void reload() {
        // Cancels the current loader and creates one only if none exists yet, then clears its
        // cache. No load is started here.
        stopLoader();
        if (this.loader == null) {
            loader = createSelectedLoader();
        }
        loader.clearCache();
    }

    final void clearOutput() {
        outputView.setText("");
    }

    private void stopLoader() {
        if (this.loader != null) {
            this.loader.cancel();
        }
    }

    /**
     * Also depends on instance state: this.loader and selectedProduct are used by case 3.
     */
    public DataSourceLoader createLoader(int loaderType, Context context,
                                         DataCallback callback) {
        DataSourceLoader result;
        switch (loaderType) {
            case 1:
                result = new ProductDataSource(context, callback);
                break;
            case 2:
                result = new PoolDataSource(context, 10, callback);
                break;
            case 3:
                // An existing collect loader is reused and not rebuilt. In that case the context
                // and callback passed in are ignored.
                CollectDataSource collectDataSource = this.loader instanceof CollectDataSource ?
                        (CollectDataSource) this.loader : new CollectDataSource(context, callback);
                result = collectDataSource;
                if (this.selectedProduct != null) {
                    // The request asks for the opposite of the current state. For example, if
                    // product 42 has collected false, the parameters become (42, true). With no
                    // product loaded, the parameters are (0, true).
                    collectDataSource.setCollectParams(this.selectedProduct.id, !this.selectedProduct.collected);
                } else {
                    collectDataSource.setCollectParams(0L, true);
                }
                break;
            case 4:
                result = new ServerTimeDataSource(context, callback);
                break;
            default:
                result = new BannerDataSource(context, callback);
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity_data_source);

        modeSpinner = (Spinner) findViewById(R.id.viewSpinner);
        // The spinner only reads its position from this adapter. createLoader maps that position
        // to a loader.
        modeSpinner.setAdapter(adapter);

        findViewById(R.id.buttonNetworkOnly).setOnClickListener(buttonListener);
        findViewById(R.id.buttonLocalOnly).setOnClickListener(buttonListener);
        findViewById(R.id.buttonLocalThenNetwork).setOnClickListener(buttonListener);
        findViewById(R.id.buttonCleanCache).setOnClickListener(buttonListener);
        findViewById(R.id.buttonCleanText).setOnClickListener(buttonListener);

        outputView = (TextView) findViewById(R.id.viewOutput);
    }
}
