package com.branoro.mall.server;

import com.branoro.mall.server.ShopServer.Reply;
import com.branoro.mall.server.ShopServer.Req;

/** Stand-in endpoints: after-sale applications and picture upload (backend-api.md §7). */
final class AfterSaleArea implements ShopApi.Area {
    @Override
    public Reply route(ShopApi api, Req r, long uid) throws Exception {
        return null;
    }
}
