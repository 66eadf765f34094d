package com.branoro.mall.server;

import com.branoro.mall.server.ShopServer.Reply;
import com.branoro.mall.server.ShopServer.Req;

/** Stand-in endpoints: community topics, posts, comments, likes, reports, sign-in (backend-api.md §8). */
final class CommunityArea implements ShopApi.Area {
    @Override
    public Reply route(ShopApi api, Req r, long uid) throws Exception {
        return null;
    }
}
