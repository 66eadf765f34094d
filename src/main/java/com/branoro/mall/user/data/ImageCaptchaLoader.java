/*
 * Builds captcha image addresses and loads a captcha image into a view. buildCaptchaUrl only
 * returns an address that carries the mobile number as one query pair. loadCaptcha sends the scene
 * as a parameter and a session cookie as a header, and Glide fetches the image and shows it.
 */
package com.branoro.mall.user.data;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.LazyHeaders;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.KeyValueList;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.user.model.PayPasswordAction;
import com.branoro.mall.util.glide.UrlWithHeaders;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ImageCaptchaLoader {

    /**
     * Returns the joined address without fetching anything, with the mobile value passed in
     * unchanged as the only query pair.
     */
    public static String buildCaptchaUrl(String mobile) {
        final List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("mobile", mobile));
        return UrlUtils.joinUrl("https://w.shop.example", "/my/index/getimageverifycode", pairs);
    }

    /**
     * 加载图片验证码
     *
     * @param context 当前上下文
     * @param type    验证码场景
     * @param imageView 加载图片的 imageView
     */
    public static void loadCaptcha(Context context, PayPasswordAction type, ImageView imageView) {
        final String url = UrlUtils.joinUrl("https://w.shop.example", "/next/user_assist/getimagevc", null);
        // The cookie is rebuilt from the stored setting on every call, so a changed setting is
        // used on the next load.
        String cookie = "midea_mk=" + BaseDataSource.getSetting("midea_mk") + ";";
        LazyHeaders headers = new LazyHeaders.Builder()
            .addHeader("Cookie", cookie)
            .build();
        KeyValueList<String, String> parameters = new KeyValueList<>();
        parameters.put("scene", type.action);
        UrlWithHeaders urlWithHeaders = new UrlWithHeaders(url, parameters, headers);

        // Disk and memory caching are both off, so each call fetches a new captcha image instead
        // of showing one cached for the same request.
        Glide.with(context)
            .load(urlWithHeaders)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .into(imageView);
    }
}
