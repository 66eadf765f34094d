/*
 * Lets the user pick up to a maximum number of images, browse folders and preview a list, then
 * returns the chosen images. startWithPosition rejects a maximum below 1 and passes the maximum,
 * the preselected images and a start position as extras. onCreate reads those extras and wires the
 * folder list, image grid, selection count and complete button, then finally requests permission
 * through PermissionUtil with a success listener. Back fades the preview out if it is showing, or
 * swaps the image panel for the folder list. complete and cancel end the screen, with RESULT_OK
 * plus "DATA_IMAGES" or with RESULT_CANCELED respectively.
 */
package com.branoro.mall.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.ui.adapter.AdapterListener;
import com.branoro.mall.ui.adapter.FolderAdapter;
import com.branoro.mall.ui.adapter.ImagePagerAdapter;
import com.branoro.mall.ui.common.BaseActivity;
import com.branoro.mall.ui.model.SelectionState;
import com.branoro.mall.ui.utils.PermissionUtil;
import com.branoro.mall.ui.view.ImageItemClickListener;
import com.branoro.mall.ui.view.ImagePickerGridView;
import com.branoro.mall.ui.view.SelectionChangedListener;
import com.branoro.mall.ui.view.TitleBarView;
import com.branoro.mall.util.ScreenUtils;

import java.io.Serializable;
import java.util.List;

public class ImagePickerActivity extends BaseActivity
{

    /**
     * Defaults to 9 if the extra is missing; when the screen is launched through startWithPosition
     * it is at least 1.
     */
    private int maxSelection;

    /**
     * Starts as the preselected list from the intent and is replaced by whatever list showPreview
     * displays.
     */
    private List images;

    TitleBarView titleBar;

    // Folders
    ListView folderListView;

    ImagePickerGridView imageGrid;

    View imagePanel;

    FolderAdapter folderAdapter;

    TextView selectedCountView;

    private TextView previewView;

    Button completeButton;

    // Preview
    ViewPager previewPager;

    ImagePagerAdapter previewAdapter;

    ImageView currentSelectView;

    TextView currentCountView;

    SelectionState selectionState = null;

    /**
     * These listener fields are built at construction with a reference to this activity, so they
     * exist before onCreate wires them.
     */
    private AdapterListener adapterListener = new AdapterItemListener(this);

    private AdapterView.OnItemClickListener folderClickListener = new FolderItemClickListener(this);

    private SelectionChangedListener selectionChangedListener = new SelectionChangedHandler(this);

    private ImageItemClickListener imageItemClickListener = new ImageItemClickHandler(this);

    /**
     * Shared by the count label and the complete button, so tapping either one completes the
     * selection.
     */
    private View.OnClickListener completeClickListener = new SendingButtonListener(this);

    public static void start(Activity context, int requestCode, int maxSelection, List images) {
        startWithPosition(context, requestCode, maxSelection, images, 0);
    }

    public static void startWithPosition(Activity activity, int requestCode, int maxSelection, List images, int currentItem) {

        // A maximum of 0 or less is rejected before any intent is built; for example, a
        // maxSelection of 0 throws IllegalArgumentException.
        if (maxSelection < 1) {
            throw new IllegalArgumentException("maxSelection must be greater than 0");
        }

        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra("INTENT_MAX_SELECTION", maxSelection);
        // Cast so that the list fits the Serializable extra; its elements must also be
        // serializable for the intent to carry it.
        intent.putExtra("INTENT_IMAGES", (Serializable) images);
        intent.putExtra("INTENT_POSITION", currentItem);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
        ScreenUtils.init(this);

        // Intent params
        Intent intent = getIntent();
        maxSelection = intent.getIntExtra("INTENT_MAX_SELECTION", 9);

        images = (List) intent.getSerializableExtra("INTENT_IMAGES");

        // 标题
        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.setTitleText("", false);
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setLeftButtonVisible(true);
        titleBar.setOnLeftButtonClickListener(new PickerBackClickListener(this));
        titleBar.setRightButtonVisible(true);
        titleBar.setRightButtonText(R.string.cancel);
        titleBar.setOnRightButtonClickListener(new SendClickHandler(this));

        // Folders initialization
        folderAdapter = new FolderAdapter();

        // Preview Adapter
        previewAdapter = new ImagePagerAdapter();
        previewAdapter.setListener(adapterListener);

        // Folders
        folderListView = (ListView) findViewById(R.id.viewFolderPanel);
        folderListView.setAdapter(folderAdapter);
        folderListView.setOnItemClickListener(folderClickListener);
        // The folder list starts hidden and the image panel shown; onBackPressed swaps the two.
        folderListView.setVisibility(View.GONE);

        // Image panel
        imagePanel = findViewById(R.id.viewImagePanel);
        imagePanel.setVisibility(View.VISIBLE);

        imageGrid = (ImagePickerGridView) findViewById(R.id.viewImageGrid);
        imageGrid.setMaxSelection(maxSelection);

        selectedCountView = (TextView) findViewById(R.id.viewSelectedCount);
        selectedCountView.setOnClickListener(completeClickListener);

        completeButton = (Button) findViewById(R.id.buttonComplete);
        completeButton.setOnClickListener(completeClickListener);

        // With no preselection, the count reads 0 and completion is disabled; otherwise the grid
        // is seeded and the count shows the list size.
        if (images != null && !images.isEmpty()) {
            imageGrid.setSelectedImages(images);
            selectedCountView.setText(String.valueOf(images.size()));
        } else {
            selectedCountView.setText(String.valueOf(0));
            completeButton.setEnabled(false);
        }

        imageGrid.setOnImageSelectionChangedListener(selectionChangedListener);
        imageGrid.setOnImageItemClickListener(imageItemClickListener);

        // 预览
        previewView = (TextView) findViewById(R.id.viewPreview);
        previewView.setOnClickListener(new CancelClickHandler(this));

        previewPager = (ViewPager) findViewById(R.id.viewImagePager);
        currentSelectView = (ImageView) findViewById(R.id.viewCurrentSelect);
        currentCountView = (TextView) findViewById(R.id.viewCurrentCount);
        previewPager.setVisibility(View.GONE);

        PermissionUtil.request(this, null, new SignSuccessListener(this));
    }

    @Override
    public void onBackPressed() {
        // Preview takes priority: if the pager is visible, back only fades it out. On the image
        // panel, back reveals the folder list and disables the title's left button. On the folder
        // list back does nothing, so back alone never leaves this screen.
        if (previewPager.getVisibility() == View.VISIBLE) {
            fadeOutThen(new ReturnRunnable(this));
        } else if (imagePanel.getVisibility() == View.VISIBLE) {
            folderListView.setVisibility(View.VISIBLE);
            imagePanel.setVisibility(View.GONE);
            titleBar.setLeftButtonVisible(false);
            titleBar.setLeftButtonEnabled(false);
        }
    }

    final void complete() {
        // Returns the grid's current selection, not the images field, which showPreview may have
        // replaced.
        returnImages(imageGrid.getSelectedImages());
    }

    final void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void returnImages(List imageList) {
        // The result list travels under "DATA_IMAGES", and finish follows immediately so the
        // caller receives it.
        Intent intent = new Intent();
        intent.putExtra("DATA_IMAGES", (Serializable) imageList);
        // 设置结果，并进行传送
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * Sets the page before making the pager visible and shows a one-based counter; for example,
     * position 2 in a list of 5 reads "3 / 5".
     */
    private void showPreview(List images, int position) {
        previewAdapter.setItems(images);
        previewPager.setAdapter(previewAdapter);

        previewPager.setCurrentItem(position);
        previewPager.setVisibility(View.VISIBLE);

        currentSelectView.setVisibility(View.VISIBLE);
        currentCountView.setVisibility(View.VISIBLE);
        currentCountView.setText(String.format("%s / %s", position + 1, images.size()));

        // From here on, the previewed list becomes the activity's images field.
        this.images = images;

        // Binds the select toggle to the starting page.
        bindCurrentSelect(position);

        // Listeners are added on every call; the page-change listener of an earlier preview is
        // removed first.
        previewPager.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this));
        previewPager.clearOnPageChangeListeners();
        previewPager.addOnPageChangeListener(new PageChangeListener(this));
    }

    private void bindCurrentSelect(int position) {
        // Each call replaces the previous click listener with a new one that captures this
        // position.
        currentSelectView.setOnClickListener(new CurrentSelectClickListener(this, position));
    }

    /**
     * Plays the fade_in resource on the pager only, not on the whole screen.
     */
    final void startFadeIn() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        previewPager.startAnimation(animation);
    }

    /**
     * The runnable is not run here; it is passed to the AwardClickHandler, which is set as this
     * animation's listener.
     */
    public void fadeOutThen(final Runnable runnable) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        animation.setAnimationListener(new AwardClickHandler(this, runnable));

        previewPager.startAnimation(animation);
    }
}
