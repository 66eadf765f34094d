package com.branoro.mall.server;

import com.branoro.mall.server.ShopServer.Reply;
import com.branoro.mall.server.ShopServer.Req;

/** Stand-in endpoints: welcome dialog, update and push related endpoints (backend-api.md §4, §9). */
final class MessageArea implements ShopApi.Area {
    @Override
    public Reply route(ShopApi api, Req r, long uid) throws Exception {
        return null;
    }
}
