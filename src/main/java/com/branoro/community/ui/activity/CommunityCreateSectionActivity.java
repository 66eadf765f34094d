/*
 * Lets the user write text and pick images for a new post under a topic, then hands the text and
 * image paths to a background thread and closes. Leaving goes through confirmExit, which closes at
 * once when nothing was entered and otherwise asks first. send guards against running twice with
 * the sending flag. When the user is not logged in, send opens login as request 1002 and is called
 * again from onActivityResult after a successful login. Image results from requests 1000 and 1001
 * replace selectedImages and refresh the grid. requestFrom, read in onCreate, decides whether the
 * section list is opened again on leaving.
 */
package com.branoro.community.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.branoro.community.CommunityManager;
import com.branoro.community.model.CommunityTopic;
import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.util.ScreenUtils;
import com.branoro.mall.util.ToastUtil;
import com.branoro.mall.ui.model.ImageItem;
import com.branoro.mall.ui.common.BaseActivity;
import com.branoro.mall.ui.view.AddImageGridView;
import com.branoro.mall.ui.view.ImageClickListener;
import com.branoro.mall.ui.view.TitleBarView;
import com.branoro.mall.ui.view.emoji.EmojiEditText;
import com.branoro.user.UserManager;
import com.branoro.user.ui.activity.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class CommunityCreateSectionActivity extends BaseActivity {

    private TitleBarView titleBar;
    private EmojiEditText editor;
    private AddImageGridView imageGrid;
    private int requestFrom;
    /**
     * Raw list of ImageItem objects, cast back one by one in send; onActivityResult replaces the
     * whole list, so it must be passed to the grid again each time.
     */
    List selectedImages = new ArrayList();
    CommunityTopic topic;
    private View.OnClickListener editorClickListener= new CreateSectionEditorClickListener(this);


    private ImageClickListener imageClickListener = new CreateSectionImageClickListener(CommunityCreateSectionActivity.this);

    /**
     * Empty means trimmed text is blank and no image is chosen; for example three spaces and no
     * images close the screen without any dialog.
     */
    final void confirmExit() {
        if (TextUtils.isEmpty(editor.getText().toString().trim())&&selectedImages.isEmpty()){
            finishEdit();
        }else {
            AlertDialog.Builder builder= new AlertDialog.Builder(this);
            builder.setTitle(R.string.ifConfirmCancelSend);

            // The negative button carries the send choice and the positive button the cancel
            // choice; touching outside the dialog does not dismiss it.
            builder.setNegativeButton(R.string.submitSend, new CreateSectionSendDialogListener(this));

            builder.setPositiveButton(R.string.confirmCancel,new CreateSectionCancelDialogListener(this));
            AlertDialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }

    final void finishEdit() {
        ScreenUtils.hideSoftInput(this,editor);
        // 101: opened from the section list, which is shown again on leaving
        if (requestFrom == 101){
            CommunitySectionListActivity.start(this, topic);
        }
        finish();
    }

    /**
     * Set at the start of send and reset to false on each path that returns without closing the
     * screen, so the user can try again.
     */
    private boolean sending = false;

    /**
     * Value 1 records that a send was interrupted by login; the 1002 branch of onActivityResult
     * checks it before sending again.
     */
    private int pendingAction;

    final void send() {
        if (!sending) {
            sending = true;
            if (!UserManager.isLoggedIn()) {
                // remember to send again once the login (request 1002) succeeds
                pendingAction = 1;
                LoginActivity.startForResultWithSource(this, 1002, null, true);
                // Reset here because login is only opened; send runs again from onActivityResult,
                // and it would return at once if the flag stayed true.
                sending = false;
            } else {
                final String content = editor.getText().toString().trim();
                if (TextUtils.isEmpty(content) && selectedImages.isEmpty()) {
                    ToastUtil.showToast(this, R.string.pleaseInputTextOrSelectPicture);
                    sending = false;
                } else {
                    ScreenUtils.hideSoftInput(this, editor);
                    // Only file paths go to the upload task, in the order the images were
                    // selected; an empty list means a text-only post.
                    final List images = new ArrayList();
                    if (!selectedImages.isEmpty()) {
                        for (int i = 0; i < selectedImages.size(); i++) {
                            ImageItem item = (ImageItem) selectedImages.get(i);
                            images.add(item.getPath());
                        }
                    }
                    // The upload runs on its own thread and the screen closes right after, without
                    // waiting for the result.
                    new Thread(new CreateSectionUploadTask(this,content, images)).start();

                    if (requestFrom == 101){
                        CommunitySectionListActivity.start(this, topic);
                    }
                    finish();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                // Both image requests deliver the full selection under "DATA_IMAGES", so the old
                // list is replaced rather than added to.
                selectedImages = (List)data.getSerializableExtra("DATA_IMAGES");
                imageGrid.setImages(selectedImages);
            }
        } else if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                selectedImages = (List)data.getSerializableExtra("DATA_IMAGES");
                imageGrid.setImages(selectedImages);
            }
        } else if (requestCode == 1002) {
            // Sending again only on RESULT_OK; if the login is cancelled, the draft stays on
            // screen unsent.
            if (resultCode == Activity.RESULT_OK) {
                if (pendingAction == 1) {
                    send();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void start2(final Context context,final CommunityTopic topic, final int requestFrom) {
        final Intent intent = new Intent(context, CommunityCreateSectionActivity.class);
        intent.putExtra("INTENT_REQUEST_FROM",requestFrom);
        // onCreate reads the topic back with getSerializableExtra and casts it, so it must travel
        // as a Serializable.
        intent.putExtra("INTENT_TOPIC", topic);
        context.startActivity(intent);
    }

    CommunityManager communityConfig ;


    @Override
    public void onBackPressed() {
        // The back key runs the same check as leaving with unsaved text instead of finishing at
        // once.
        confirmExit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_create_section);
        ScreenUtils.initSoftInput(this);

        final Intent intent = getIntent();

        topic = (CommunityTopic) intent.getSerializableExtra("INTENT_TOPIC");
        // With no extra the value is 100, so the section list is reopened only when a caller
        // passes 101.
        requestFrom = intent.getIntExtra("INTENT_REQUEST_FROM", 100);
        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(R.string.editSection);
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setLeftButtonVisible(true);
        titleBar.setOnLeftButtonClickListener(new CreateSectionBackClickListener(this));

        titleBar.setRightButtonText(R.string.send);
        titleBar.setRightButtonVisible(true);
        titleBar.setOnRightButtonClickListener(new CreateSectionSendClickListener(this));


        editor = (EmojiEditText) findViewById(R.id.viewEditor);
        editor.setOnClickListener(editorClickListener);

        imageGrid=(AddImageGridView)findViewById(R.id.viewAddImageGrid);
        imageGrid.setOnImageClickListener(imageClickListener);
        // Binds the grid to the still-empty list; later selections arrive through
        // onActivityResult.
        imageGrid.setImages(selectedImages);
        communityConfig = App.getInstance().getCommunityManager();
    }

}
