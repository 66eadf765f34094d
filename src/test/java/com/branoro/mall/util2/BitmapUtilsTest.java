package com.branoro.mall.util2;

import static org.junit.Assert.assertEquals;

import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sample size that a shared image's thumbnail is decoded with. */
@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    @Test
    public void sampleSizeStopsOnceThePixelsFitTheCap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 1000;
        options.outHeight = 1000;
        // a quarter of each side leaves 250x250, under twice the 180x180 asked for
        assertEquals(4, BitmapUtils.calculateSampleSizeForBounds(options, 180, 180));
        options.outWidth = 4000; // a panorama keeps halving until its pixels fit
        options.outHeight = 250;
        assertEquals(4, BitmapUtils.calculateSampleSizeForBounds(options, 180, 180));
    }
}
