package com.branoro.mall.server;

import com.branoro.mall.server.ShopServer.Reply;
import com.branoro.mall.server.ShopServer.Req;

/** Stand-in endpoints: the web pages the app fetches itself and the order pages (backend-api.md §6.3, §10). */
final class WebArea implements ShopApi.Area {
    @Override
    public Reply route(ShopApi api, Req r, long uid) throws Exception {
        return null;
    }
}
