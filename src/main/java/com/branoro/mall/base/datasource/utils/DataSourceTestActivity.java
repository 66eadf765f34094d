/*
 * Test screen for running four request types through the data-source layer. The spinner picks a
 * type by position. Each load button builds a fresh source of that type through
 * createDataSourceForType and loads it network only, local only, or local then network. Results
 * return through dataCallback, which dumps the request's data into outputView. Only one source is
 * held at a time: load and cleanCache abort the current one before going on.
 */
package com.branoro.mall.base.datasource.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.IndexConfigRequest;
import com.branoro.mall.base.datasource.PoolGoodsRequest;
import com.branoro.mall.base.datasource.RecommendGoodsRequest;
import com.branoro.mall.base.datasource.ServerTimeRequest;
import com.branoro.mall.base.datasource.model.GoodsItem;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.util2.ObjectDumper;
import com.branoro.mall.util2.ToastUtils;

import java.util.List;

public class DataSourceTestActivity extends Activity {

    /**
     * Spinner labels, whose order must match the switch in createDataSourceForType, because the
     * selected position, not the name, picks the class. Position 0 falls to the default branch and
     * builds IndexConfigRequest.
     */
    private static String[] CLASS_NAMES = new String[]{
            IndexConfigRequest.class.getSimpleName(),
            RecommendGoodsRequest.class.getSimpleName(),
            PoolGoodsRequest.class.getSimpleName(),
            ServerTimeRequest.class.getSimpleName()
    };

    /**
     * Static adapter over CLASS_NAMES; the position doubles as the item id, and each row is a
     * centered single-line TextView.
     */
    private static class NameAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return CLASS_NAMES.length;
        }

        @Override
        public Object getItem(int position) {
            return CLASS_NAMES[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            TextView text;
            if (convertView == null) {
                text = new TextView(context);
                text.setSingleLine();
                text.setGravity(Gravity.CENTER);
                text.setPadding(20, 20, 20, 20);
            } else {
                text = (TextView) convertView;
            }
            text.setText(CLASS_NAMES[position]);
            return text;
        }
    }

    private NameAdapter adapter = new NameAdapter();
    private Spinner sourceSpinner;
    private TextView outputView;

    /**
     * The one live source; it is aborted and then replaced on each load.
     */
    private BaseDataSource dataSource;
    /**
     * Holds the first goods item from the most recent recommend result; only showProducts sets it.
     */
    private GoodsItem selectedProduct;

    /**
     * One listener shared by all five buttons, dispatching on view id; any other id does nothing.
     */
    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.buttonNetworkOnly) {
                loadNetworkOnly();
            } else if (id == R.id.buttonLocalOnly) {
                loadLocalOnly();
            } else if (id == R.id.buttonLocalThenNetwork) {
                loadLocalThenNetwork();
            } else if (id == R.id.buttonCleanCache) {
                cleanCache();
            } else if (id == R.id.buttonCleanText) {
                cleanText();
            }
        }
    };

    /**
     * hasError is checked before the type checks, so a failed load of any type shows the result
     * code and load key instead of data. A source matching none of the four types shows nothing.
     */
    private DataSourceListener dataCallback = new DataSourceListener() {
        @Override
        public void onDataChanged(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType loadType) {
            if (dataSource.hasError()) {
                String text = String.format("errCode : %s, errMsg : %s",
                        dataSource.getResultCode(), dataSource.getLoadKey());
                showText(text);
            } else if (dataSource instanceof IndexConfigRequest) {
                showHome((IndexConfigRequest) dataSource);
            } else if (dataSource instanceof RecommendGoodsRequest) {
                showProducts((RecommendGoodsRequest) dataSource);
            } else if (dataSource instanceof PoolGoodsRequest) {
                showPool((PoolGoodsRequest) dataSource);
            } else if (dataSource instanceof ServerTimeRequest) {
                showServerTime((ServerTimeRequest) dataSource);
            }
        }

        @Override
        public void onError(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType loadType, int resultCode) {
            // Writes the code and load type to the output, then passes the same code to
            // ToastUtils.showCustomToastRes.
            showText("failed[" + resultCode + "] from " + loadType);
            ToastUtils.showCustomToastRes(DataSourceTestActivity.this, resultCode);
        }
    };

    /**
     * Because the source is rebuilt from the spinner on every press, a new spinner choice takes
     * effect on the next button press.
     */
    private void load(BaseDataSource.LoadType loadType) {
        cancelDataSource();
        dataSource = createDataSource();
        dataSource.load(loadType);
    }

    /**
     * Dumps the index request's affixes, categories and recommends with ObjectDumper, each after a
     * separator label.
     */
    private void showHome(IndexConfigRequest request) {
        showText("======== banners " + ObjectDumper.toDebugString(request.getAffixes())
                +  "======== categories " + ObjectDumper.toDebugString(request.getCategories())
                + "======== products " + ObjectDumper.toDebugString(request.getRecommends()));
    }

    private void showPool(PoolGoodsRequest request) {
        showText("======== pool\n" + ObjectDumper.toDebugString(request.getPool())
                + "\n======== products " + ObjectDumper.toDebugString(request.getSkus()));
    }

    private void showProducts(RecommendGoodsRequest request) {
        List list = request.getGoods();
        showText("======== products " + ObjectDumper.toDebugString(list));
        // An empty list leaves any earlier selectedProduct in place.
        if (!list.isEmpty()) {
            selectedProduct = (GoodsItem) list.get(0);
        }
    }

    private void showServerTime(ServerTimeRequest request) {
        showText("======== server time : " + request.getServerTime());
    }

    private void showText(String text) {
        // Caps output at 10000 characters: a 25000-character dump shows only its first 10000.
        if (text.length() > 10000) {
            text = text.substring(0, 10000);
        }
        outputView.setText(text);
    }

    private void loadNetworkOnly() {
        load(BaseDataSource.LoadType.Network);
    }

    private void loadLocalOnly() {
        load(BaseDataSource.LoadType.Local);
    }

    private void loadLocalThenNetwork() {
        load(BaseDataSource.LoadType.LocalAndNetwork);
    }

    private BaseDataSource createDataSource() {
        // The position selects the type, so it relies on CLASS_NAMES and the switch staying in the
        // same order.
        int type = sourceSpinner.getSelectedItemPosition();
        return createDataSourceForType(type, this, dataCallback);
    }

    private void cleanCache() {
        // Aborts any current source and reuses it if one exists, building one for the spinner's
        // choice only when none does, then calls reload on it.
        cancelDataSource();
        if (dataSource == null) dataSource = createDataSource();
        dataSource.reload();
    }

    private void cleanText() {
        outputView.setText("");
    }

    private void cancelDataSource() {
        if (dataSource != null) dataSource.abort();
    }

    /**
     * 1 and 2 choose recommend and pool, 3 chooses server time, anything else gives the index
     * request.
     */
    public BaseDataSource createDataSourceForType(int type, Context context, DataSourceListener callback) {
        BaseDataSource source;
        switch (type) {
            case 1:
                source = new RecommendGoodsRequest(context, callback);
                break;
            case 2:
                // PoolGoodsRequest takes an extra int argument, fixed at 10 here.
                source = new PoolGoodsRequest(context, 10, callback);
                break;
            case 3:
                source = new ServerTimeRequest(context, callback);
                break;
            default:
                source = new IndexConfigRequest(context, callback);
                break;
        }
        return source;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity_data_source);
        sourceSpinner = (Spinner) findViewById(R.id.viewSpinner);
        sourceSpinner.setAdapter(adapter);
        findViewById(R.id.buttonNetworkOnly).setOnClickListener(buttonListener);
        findViewById(R.id.buttonLocalOnly).setOnClickListener(buttonListener);
        findViewById(R.id.buttonLocalThenNetwork).setOnClickListener(buttonListener);
        findViewById(R.id.buttonCleanCache).setOnClickListener(buttonListener);
        findViewById(R.id.buttonCleanText).setOnClickListener(buttonListener);
        // Every button and the spinner are wired in onCreate, before any click can reach the
        // listeners that write to outputView.
        outputView = (TextView) findViewById(R.id.viewOutput);
    }
}
