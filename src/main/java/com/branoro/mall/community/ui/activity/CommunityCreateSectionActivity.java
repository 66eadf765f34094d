/*
 * Screen for composing a post of text and picked images under the Topic passed in the launch
 * Intent. The title bar's send button and the back-press dialog both go through submitSection. For
 * a signed-out user it opens the login screen, and onActivityResult resumes the submit when login
 * succeeds. The image list is owned here and replaced whole by whatever the picker or preview
 * screen returns, then pushed to the grid. The post is created on a background thread through the
 * app's CommunityManager, and the screen finishes at once without waiting for that call.
 */
package com.branoro.mall.community.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.base.tracking.StatisticManager;
import com.branoro.mall.base.ui.activity.ImagePickerActivity;
import com.branoro.mall.base.ui.activity.ImagePreviewActivity;
import com.branoro.mall.base.ui.common.BaseActivity;
import com.branoro.mall.base.ui.model.NamedItem;
import com.branoro.mall.base.ui.view.AddImageGridView;
import com.branoro.mall.base.ui.view.TitleBarView;
import com.branoro.mall.base.ui.view.emoji.EmojiEditText;
import com.branoro.mall.community.CommunityManager;
import com.branoro.mall.community.model.Topic;
import com.branoro.mall.user.UserManager;
import com.branoro.mall.user.ui.activity.LoginActivity;
import com.branoro.mall.util2.Analytics;
import com.branoro.mall.util2.ClickUtils;
import com.branoro.mall.util2.ScreenUtils;
import com.branoro.mall.util2.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建帖子. 可以从话题创建。
 */
public class CommunityCreateSectionActivity extends BaseActivity {
    /**
     * Request codes let onActivityResult tell the three child screens apart, so they must differ
     * from each other.
     */
    private static final int REQUEST_CODE_OF_IMAGE_PICER = 1000;
    private static final int REQUEST_CODE_OF_IMAGE_PREVIEW = 1001;
    private static final int REQUEST_CODE_OF_LOGIN = 1002;
    /**
     * Marker stored in loginStep so that only a login started by submitSection resumes the submit
     * on return.
     */
    private static final int FROM_IMAGE_GRID = 1;

    /**
     * Read from the Intent in onCreate; its id and name are sent with the post, and it is handed
     * to the section list on close.
     */
    private Topic topic;
    /**
     * Launch origin from the Intent, defaulting to 100; only the value 101 opens the topic's
     * section list when this screen closes or sends.
     */
    private int requestFrom;

    private TitleBarView titleBar;
    private EmojiEditText editor;
    private AddImageGridView imageGrid;
    /**
     * Current selection; handed to the picker and preview screens and replaced by the list they
     * return, so the grid must be rebound whenever it changes.
     */
    private List<NamedItem> images = new ArrayList<>();
    private CommunityManager communityService;
    private int loginStep;
    /**
     * Re-entry guard for submitSection; every early return clears it so a later tap or the
     * post-login retry can run.
     */
    private boolean submitting = false;

    private AddImageGridView.ImageClickListener imageListener = new AddImageGridView.ImageClickListener() {
        @Override
        public void onAddClick() {
            // Passes 9 and the current selection; the chosen list comes back in onActivityResult
            // under REQUEST_CODE_OF_IMAGE_PICER.
            ImagePickerActivity.launch(CommunityCreateSectionActivity.this, REQUEST_CODE_OF_IMAGE_PICER, 9, images);
        }

        @Override
        public void onImageClick(int position) {
            // The preview screen can change the selection; its returned list replaces images in
            // onActivityResult.
            ImagePreviewActivity.launch(CommunityCreateSectionActivity.this, REQUEST_CODE_OF_IMAGE_PREVIEW, images, position);
        }
    };

    private View.OnClickListener editorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the editor view uses this listener, and a tap on it just logs two analytics
            // events.
            switch (view.getId()) {
                case R.id.viewEditor:
                    Analytics.onEvent(CommunityCreateSectionActivity.this, "COMMUNITY_CONTENT_PAGE_WRITE_TEXT");
                    StatisticManager.logEvent(CommunityCreateSectionActivity.class, "COMMUNITY_CREATE_SECTION_WRITE_TEXT");
                    break;
            }
        }
    };

    /**
     * Checks run in order: login first, then empty content, so nothing is sent for a signed-out
     * user or an empty post.
     */
    private void submitSection() {
        if (submitting) {
            return;
        }
        submitting = true;

        // What : 当打开发布内容页时，若检测到未登录状态，则进入登陆页面。成功登陆后，也正式提交帖子
        if (!UserManager.isLoggedIn()) {
            // Tells onActivityResult that this login came from a submit, so a successful login
            // calls submitSection again.
            loginStep = FROM_IMAGE_GRID;
            LoginActivity.startForResultWithSource(this, REQUEST_CODE_OF_LOGIN, null, true);
            // Cleared before returning so the retry after login is not blocked by the guard.
            submitting = false;
            return;
        }

        // Whitespace-only text counts as empty; a post needs non-empty trimmed text or at least
        // one image.
        final String text = editor.getText().toString().trim();
        if (TextUtils.isEmpty(text) && images.isEmpty()) {
            ToastUtils.showToastRes(this, R.string.pleaseInputTextOrSelectPicture);
            submitting = false;
            return;
        }
        ScreenUtils.hideSoftInput(this, editor);

        // Each NamedItem's name is what gets sent as an image URL; with no images an empty list is
        // sent.
        final List<String> imageUrls = new ArrayList<String>();
        if (!images.isEmpty()) {
            for (int i = 0; i < images.size(); i++) {
                imageUrls.add(images.get(i).getName());
            }
        }

        // createTask runs off the main thread; text and imageUrls are final so the Runnable can
        // capture them, and finish() below does not wait for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                communityService.createTask(topic.id, topic.name, text, imageUrls, 0);
            }
        }).start();

        if (requestFrom == 101) {
            CommunitySectionListActivity.start(this, topic);
        }
        finish();
    }

    public static void start(Context context, Topic topic, int requestFrom) {
        Intent intent = new Intent(context, CommunityCreateSectionActivity.class);
        intent.putExtra("INTENT_REQUEST_FROM", requestFrom);
        intent.putExtra("INTENT_TOPIC", topic);
        context.startActivity(intent);
    }

    /**
     * Both back paths land here; a draft with trimmed text or any image asks first, an empty one
     * closes at once.
     */
    private void handleBackPress() {
        String text = editor.getText().toString().trim();
        if (!TextUtils.isEmpty(text) || !images.isEmpty()) {
            // What : 当有输入或有选择图片时，弹出提示框。
            AlertDialog.Builder builder = new AlertDialog.Builder(this, 3);
            builder.setMessage(R.string.ifConfirmCancelSend);
            builder.setNegativeButton(R.string.confirmCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    closeEditor();
                }
            });
            // Choosing send here goes through the same login and empty checks as the title-bar
            // send button.
            builder.setPositiveButton(R.string.submitSend, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitSection();
                }
            });
            AlertDialog dialog = builder.create();
            // Touching outside does not dismiss the dialog, so the user picks one of the two
            // buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        } else {
            closeEditor();
        }
    }

    /**
     * Discards the draft; neither the editor text nor the images are kept.
     */
    private void closeEditor() {
        ScreenUtils.hideSoftInput(this, editor);

        // 返回该话题的帖子列表
        if (requestFrom == 101) {
            CommunitySectionListActivity.start(this, topic);
        }

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker and preview both return the full new selection under DATA_IMAGES, which replaces
        // images rather than merging; a cancelled result keeps the old list.
        if (requestCode == REQUEST_CODE_OF_IMAGE_PICER) {
            if (resultCode == RESULT_OK) {
                images = (List<NamedItem>) data.getSerializableExtra("DATA_IMAGES");
                imageGrid.setImages(images);
            }
        } else if (requestCode == REQUEST_CODE_OF_IMAGE_PREVIEW) {
            if (resultCode == RESULT_OK) {
                images = (List<NamedItem>) data.getSerializableExtra("DATA_IMAGES");
                imageGrid.setImages(images);
            }
        } else if (requestCode == REQUEST_CODE_OF_LOGIN) {
            // Only a successful login begun by submitSection re-runs it, and the submit then
            // repeats every check.
            if (resultCode == RESULT_OK && loginStep == FROM_IMAGE_GRID) {
                submitSection();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_create_section);
        ScreenUtils.setDefaultStatusBarColor(this);

        // Arguments
        Intent intent = getIntent();
        topic = (Topic) intent.getSerializableExtra("INTENT_TOPIC");
        // 100 when the extra is absent; only 101 triggers the section-list jump.
        requestFrom = intent.getIntExtra("INTENT_REQUEST_FROM", 100);

        // View
        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(R.string.editSection);
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setLeftButtonVisible(true);
        titleBar.setOnLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickUtils.isDoubleClick filters rapid repeat taps before acting.
                if (!ClickUtils.isDoubleClick()) {
                    handleBackPress();
                }
            }
        });
        titleBar.setRightButtonText(R.string.send);
        titleBar.setRightButtonVisible(true);
        titleBar.setOnRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickUtils.isDoubleClick()) {
                    // The events are logged after submitSection returns, whether or not it sent
                    // anything.
                    submitSection();
                    Analytics.onEvent(CommunityCreateSectionActivity.this, "COMMUNITY_CONTENT_PAGE_PUBLISH");
                    StatisticManager.logEvent(CommunityCreateSectionActivity.class, "COMMUNITY_CREATE_SECTION_SEND");
                }
            }
        });
        editor = (EmojiEditText) findViewById(R.id.viewEditor);
        editor.setOnClickListener(editorClickListener);
        imageGrid = (AddImageGridView) findViewById(R.id.viewAddImageGrid);
        imageGrid.setOnImageClickListener(imageListener);
        imageGrid.setImages(images);

        // 帖子管理service
        communityService = App.getInstance().getCommunityManager();
    }
}
