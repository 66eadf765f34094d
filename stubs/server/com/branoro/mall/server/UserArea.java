package com.branoro.mall.server;

import com.branoro.mall.server.ShopServer.Reply;
import com.branoro.mall.server.ShopServer.Req;

/** Stand-in endpoints: users and accounts (backend-api.md §3, the image captcha on w.shop.example). */
final class UserArea implements ShopApi.Area {
    @Override
    public Reply route(ShopApi api, Req r, long uid) throws Exception {
        return null;
    }
}
