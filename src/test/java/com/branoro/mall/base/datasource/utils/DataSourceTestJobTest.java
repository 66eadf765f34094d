/*
 * Drives the data source bench screen against a ShopServer that starts once for the class. The
 * test picks a request in the spinner, runs it network-only, clears the output, runs it
 * local-only, and waits each time for the parsed result to be printed. The cached run must again
 * name a product the server holds, so the cache has to contain the network answer.
 */
package com.branoro.mall.base.datasource.utils;

import static com.branoro.mall.message.JobSupport.until;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.server.ShopServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data source bench runs a home request from the network, then from the cache, and prints what it parsed; the server time request likewise. */
@RunWith(RobolectricTestRunner.class)
public class DataSourceTestJobTest {
    private static ShopServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShopServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Test
    public void recommendRequestFromNetworkThenCache() throws Exception {
        Activity bench = Robolectric.buildActivity(DataSourceTestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DataSourceTestActivity.class)).setup().get();
        ((Spinner) bench.findViewById(R.id.viewSpinner)).setSelection(1);
        TextView output = (TextView) bench.findViewById(R.id.viewOutput);
        bench.findViewById(R.id.buttonNetworkOnly).performClick();
        until(() -> output.getText().toString().startsWith("======== products") && namesAProduct(output));
        // Clearing first stops the next wait from passing on the network run's leftover text.
        bench.findViewById(R.id.buttonCleanText).performClick();
        bench.findViewById(R.id.buttonLocalOnly).performClick();
        until(() -> output.getText().toString().startsWith("======== products") && namesAProduct(output));

        ((Spinner) bench.findViewById(R.id.viewSpinner)).setSelection(3); // the fourth name, the server time
        bench.findViewById(R.id.buttonNetworkOnly).performClick();
        until(() -> output.getText().toString().startsWith("======== server time : "));
    }

    /**
     * Ties the printout to the server's own data by searching it for each product's model field.
     */
    private static boolean namesAProduct(TextView output) {
        for (JSONObject p : server.api.products.values()) if (output.getText().toString().contains(p.optString("model"))) return true;
        return false;
    }
}
