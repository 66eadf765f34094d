/*
 * Static helpers for a community post screen: a share picker that sends a section to Weibo, QQ,
 * Qzone or WeChat, a confirm dialog that deletes a section, and checks that compare the logged-in
 * user with a section or a comment. Each share target gets the section's title, content and a web
 * link built from its id and topic id, and reports back through its own callback object. A
 * successful share on any target shows a toast and then starts a network load of
 * SectionShareCountSource with the caller's listener, so the caller hears about shares only
 * through that listener. The author checks read UserManager.getUserInfo() on each call and treat a
 * missing user as not the author.
 */
package com.branoro.mall.community.ui.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.ui.dialog.ShareSelectDialog;
import com.branoro.mall.community.action.DeleteSectionRequest;
import com.branoro.mall.community.action.SectionShareCountSource;
import com.branoro.mall.community.model.CommentInfo;
import com.branoro.mall.community.model.Section;
import com.branoro.mall.social.wechat.WechatShare;
import com.branoro.mall.social.weibo.WeiboShare;
import com.branoro.mall.social.weibo.api.ShareCallback;
import com.branoro.mall.user.UserManager;
import com.branoro.mall.user.model.UserInfo;
import com.branoro.mall.util2.ToastUtils;
import com.branoro.wxsdk.share.WxShareListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class PostActions {

    /**
     * Does nothing when section is null; otherwise the link is built once and reused by every
     * share target.
     */
    public static void showShareDialog(final Activity activity, final Section section, final String avatar, final DataSourceListener listener) {
        if (section != null) {
            // Both ids are inserted through %s, so each goes in by its string form, and a null id
            // becomes the text "null".
            final String link = String.format("https://w.shop.example/community/web_community/index?sectionid=%s&topicid=%s&regsrc=21.21007.21007011", section.id, section.topicId);
            final ShareSelectDialog dialog = new ShareSelectDialog(activity);
            dialog.setShareSelectListener(new ShareSelectDialog.ShareSelectListener() {
                // On a Weibo failure, a null or empty message falls back to the generic
                // share-failed text. Success shows a toast and refreshes the share count, while
                // cancel only shows a toast.
                private ShareCallback weiboListener = new ShareCallback() {
                    @Override
                    public void onFailure(int errCode, String msg) {
                        if (TextUtils.isEmpty(msg)) {
                            msg = activity.getString(R.string.shareFailed);
                        }
                        ToastUtils.showToast(activity, msg);
                    }

                    @Override
                    public void onSuccess() {
                        ToastUtils.showToastRes(activity, R.string.shareSuccess);
                        new SectionShareCountSource(activity, section.id, listener).load(BaseDataSource.LoadType.Network);
                    }

                    @Override
                    public void onCancel() {
                        ToastUtils.showToastRes(activity, R.string.shareCancel);
                    }
                };

                // Every WeChat error shows the same unknown-error text, and errCode and error are
                // never displayed.
                private WxShareListener wxListener = new WxShareListener() {

                    @Override
                    public void onSuccess() {
                        ToastUtils.showToastRes(activity, R.string.shareSuccess);
                        new SectionShareCountSource(activity, section.id, listener).load(BaseDataSource.LoadType.Network);
                    }

                    @Override
                    public void onError(int errCode, String error) {
                        ToastUtils.showToastRes(activity, R.string.shareErrCodeUnknown);
                    }

                    @Override
                    public void onCancel() {
                        ToastUtils.showToastRes(activity, R.string.shareCancel);
                    }
                };

                // The QQ and Qzone targets share this listener.
                private IUiListener qqListener = new IUiListener() {

                    @Override
                    public void onCancel() {
                        ToastUtils.showToastRes(activity, R.string.shareCancel);
                    }

                    @Override
                    public void onComplete(Object response) {
                        // The response is cast to JSONObject, and a missing ret reads as -1, so
                        // only an explicit ret of 0 counts as success. Any other value, such as 1
                        // or no ret at all, ends silently with no toast and no count refresh.
                        JSONObject obj = (JSONObject) response;
                        int ret = obj.optInt("ret", -1);
                        if (ret == 0) {
                            ToastUtils.showToastRes(activity, R.string.shareSuccess);
                            new SectionShareCountSource(activity, section.id, listener).load(BaseDataSource.LoadType.Network);
                        }
                    }

                    @Override
                    public void onError(UiError error) {
                        // The SDK's error message is shown as it is, without the fallback text
                        // that the Weibo path uses.
                        String message = error.errorMessage;
                        ToastUtils.showToast(activity, message);
                    }
                };

                @Override
                public void onSinaWeiboClick(ShareSelectDialog m) {
                    // Each click handler dismisses the picker first, so the dialog closes even
                    // when the chosen app is missing and nothing else happens.
                    m.dismiss();
                    final WeiboShare weiboShare = App.getInstance().getWeiboManager();
                    // When Weibo is not installed, the click ends with no share and no message.
                    if (weiboShare.isInstalled()) {
                        weiboShare.shareByFields(activity, section.title, link, section.content, avatar, weiboListener);
                    }

                }

                @Override
                public void onQZoneClick(ShareSelectDialog m) {
                    m.dismiss();
                    // The QQ targets send section.getCoverUrl() as the image. The Weibo and WeChat
                    // targets send the avatar argument instead.
                    App.getInstance().getShareManager().shareToQzoneByFields(activity, section.title, link, section.content, section.getCoverUrl(), qqListener);
                }

                @Override
                public void onQQClick(ShareSelectDialog m) {
                    m.dismiss();
                    // The QQ and Qzone targets are called here without the installed check that
                    // the Weibo and WeChat targets make.
                    App.getInstance().getShareManager().shareToQqByFields(activity, section.title, link, section.content, section.getCoverUrl(), qqListener);
                }

                @Override
                public void onWeChatTimelineClick(ShareSelectDialog m) {
                    m.dismiss();
                    final WechatShare wxShare = App.getInstance().getSocialManager();

                    // Sharing to the timeline needs both checks to pass, and failing either one
                    // ends silently.
                    if (wxShare.isInstalled()) {
                        if (wxShare.isTimelineSupported()) {
                            wxShare.shareFieldsToTimeline(section.title, link, section.content, avatar, wxListener);
                        }
                    }
                }

                @Override
                public void onWeChatSessionClick(ShareSelectDialog m) {
                    m.dismiss();
                    final WechatShare wxShare = App.getInstance().getSocialManager();
                    if (wxShare.isInstalled()) {
                        wxShare.shareFieldsToSession(section.title, link, section.content, avatar, wxListener);
                    }
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show();
        }
    }

    /**
     * Returns true only when a user is logged in and the user's version field equals the section's
     * time field. With no user it returns false before touching section, but with a user present a
     * null section throws.
     */
    public static boolean isPostAuthor(Section section) {
        UserInfo user = UserManager.getUserInfo();
        return !(user == null || user.version != section.time);
    }

    /**
     * Shows a light Holo dialog asking whether to delete the post; the outcome of the delete
     * request goes to listener.
     */
    public static void showDeleteDialog(final Context context, final Section section, final DataSourceListener listener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(R.string.ifDeletePost);
        // The negative button carries the confirm label, and clicking it sends
        // DeleteSectionRequest with the section's id and topic id over the network.
        builder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                new DeleteSectionRequest(context, section.id, section.topicId, listener).load(BaseDataSource.LoadType.Network);
            }
        });

        // The positive button carries the cancel label and only closes the dialog.
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });

        AlertDialog dialog = builder.create();
        // A tap outside the dialog no longer closes it, but the back key still can, because the
        // builder leaves the dialog cancelable.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static boolean hasMultipleSections() {
        // getPosts is called with -1 for both arguments, and the method is true only for two or
        // more posts: a list of 2 gives true, while a list of 1 or 0 gives false.
        return App.getInstance().getDatabase().getPosts(-1, -1).size() > 1;
    }

    /**
     * Returns false for a null comment or when no user is logged in. Otherwise it is true only
     * when the user's version field equals the comment's uin.
     */
    public static boolean isCommentAuthor(CommentInfo info) {
        boolean is = false;
        if (info != null) {
            final UserInfo user = UserManager.getUserInfo();
            if (user != null && user.version == info.uin) {
                is = true;
            }
        }
        return is;
    }
}
