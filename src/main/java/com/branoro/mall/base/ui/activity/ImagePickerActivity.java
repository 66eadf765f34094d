/*
 * Lets the user pick images from the device's albums and hands the chosen ones back to the calling
 * activity. The screen has three stacked layers: a folder list, an image panel holding the
 * selection grid, and a full-screen pager preview drawn over the panel. onCreate reads the
 * selection limit and any preselected images from the intent, wires the title bar, grid and
 * buttons, then loads albums asynchronously through MediaLoader to fill the folder list and the
 * grid. Back steps down from pager to panel to folder list and never finishes the activity itself.
 * Leaving goes through completeSelection, which returns the grid's selection under "DATA_IMAGES",
 * or through cancel.
 */
package com.branoro.mall.base.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.base.ui.adapter.ImageFolderAdapter;
import com.branoro.mall.base.ui.adapter.ImagePagerAdapter;
import com.branoro.mall.base.ui.common.BaseActivity;
import com.branoro.mall.base.ui.model.CategoryGroup;
import com.branoro.mall.base.ui.model.NamedItem;
import com.branoro.mall.base.ui.utils.MediaLoader;
import com.branoro.mall.base.ui.view.ImagePickerGridView;
import com.branoro.mall.base.ui.view.TitleBarView;
import com.branoro.mall.util2.ClickUtils;
import com.branoro.mall.util2.ScreenUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 图片选择界面
 *
 */
public class ImagePickerActivity extends BaseActivity {

    private TitleBarView titleBar;
    private ImageFolderAdapter folderAdapter;
    private ImagePagerAdapter pagerAdapter;

    private ListView folderList;
    private View imagePanel;
    private TextView selectedCountView;
    private Button completeButton;
    private TextView previewView;
    private ImagePickerGridView imageGrid;

    private ViewPager imagePager;
    private ImageView currentSelectView;
    private TextView currentCountView;

    /**
     * Starts as the preselected list from the intent; showPreview later replaces it with whatever
     * list the preview is showing.
     */
    private List<NamedItem> images;
    /**
     * Read from the intent in onCreate, defaulting to 9 when the extra is absent, and handed to
     * the grid as its selection limit.
     */
    private int maxSelection;

    /**
     * Stays null until a folder is tapped or the album load picks one; onAlbumsLoaded swaps it for
     * the matching instance from a fresh load.
     */
    private CategoryGroup currentFolder = null; // 当前文件夹

    /**
     * Tapping a page in the preview behaves like back, so it fades the pager out instead of
     * leaving the screen.
     */
    private ImagePagerAdapter.OnItemClickListener pagerListener = new ImagePagerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(NamedItem item) {
            onBackPressed();
        }
    };

    private AdapterView.OnItemClickListener folderItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The grid's selection is cleared before the new folder's items are set, so the folder
            // switch does not carry over the previous picks.
            currentFolder = (CategoryGroup) folderAdapter.getItem(position);
            imageGrid.clearSelection();
            imageGrid.setImages(currentFolder.getItems());

            folderList.setVisibility(View.GONE);
            imagePanel.setVisibility(View.VISIBLE);

            // The left button is turned back on here because back from the image panel returns to
            // the folder list.
            titleBar.setLeftButtonVisible(true);
            titleBar.setLeftButtonEnabled(true);
        }
    };

    private ImagePickerGridView.OnImageSelectionChangedListener selectionChangedListener = new ImagePickerGridView.OnImageSelectionChangedListener() {

        @Override
        public boolean onSelectionChanged(NamedItem imageItem, int position,
                boolean newState) {
            // The count is re-read from the grid on every change rather than adjusted by one, so
            // the label always matches the grid.
            int count = imageGrid.getSelectedImageCount();
            selectedCountView.setText(String.valueOf(count));

            // Complete is usable only while at least one image is selected.
            completeButton.setEnabled(count > 0);
            return true;
        }
    };

    private ImagePickerGridView.OnImageItemClickListener imageItemClickListener = new ImagePickerGridView.OnImageItemClickListener() {
        @Override
        public void onItemClick(NamedItem imageItem, int position, boolean newState) {
            // The preview pages through the selected images only, opening at the position the grid
            // reports for the tapped item.
            List<NamedItem> selectImages = imageGrid.getSelectedImages();
            showPreview(selectImages, position);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Tapping the count label has the same effect as the complete button.
            switch (v.getId()) {
                case R.id.viewSelectedCount:
                case R.id.buttonComplete: {
                    completeSelection();
                    break;
                }
            }
        }
    };

    /**
     * 启动图片选择界面
     * @param activity 源Activity
     * @param requestCode 请求码
     * @param maxSelection 最大可选择数量
     * @param images 预先选择的图片列表
     */
    public static void launch(Activity activity, int requestCode, int maxSelection,
            List<NamedItem> images) {
        // Opens with the preview position 0.
        launch(activity, requestCode, maxSelection, images, 0);
    }

    public static void launch(Activity activity, int requestCode, int maxSelection,
            List<NamedItem> images, int position) {
        // A limit below 1 would leave nothing selectable, so it is rejected before the activity
        // starts.
        if (maxSelection < 1) {
            throw new IllegalArgumentException("maxSelection "
                    + "must be greater than 0");
        }
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra("INTENT_MAX_SELECTION", maxSelection);
        // The list is put into the intent as Serializable, so its runtime type must implement
        // Serializable or the cast throws.
        intent.putExtra("INTENT_IMAGES", (Serializable) images);
        intent.putExtra("INTENT_POSITION", position);
        activity.startActivityForResult(intent, requestCode);
    }

    private void finishWithResult(List<NamedItem> images) {
        Intent intent = new Intent();
        // Callers read the chosen images back from the result intent under "DATA_IMAGES".
        intent.putExtra("DATA_IMAGES", (Serializable) images);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Opens the pager over the image panel at the given index and shows the check icon and a
     * counter; for position 2 in five images the counter reads "3 / 5".
     */
    private void showPreview(List<NamedItem> images, int position) {
        pagerAdapter.setItems(images);
        imagePager.setAdapter(pagerAdapter);
        imagePager.setCurrentItem(position);
        imagePager.setVisibility(View.VISIBLE);
        currentSelectView.setVisibility(View.VISIBLE);
        currentCountView.setVisibility(View.VISIBLE);
        currentCountView.setText(String.format("%s / %s", position + 1, images.size()));
        this.images = images;
        bindCheckButton(position);
        // The pre-draw listener removes itself before fading in, so the fade runs once, on the
        // first frame after the pager becomes visible and is laid out.
        imagePager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                imagePager.getViewTreeObserver().removeOnPreDrawListener(this);
                fadeInPager();
                return true;
            }
        });
        // Old page listeners are dropped first because showPreview can run many times in one
        // session, and each call would otherwise add another listener.
        imagePager.clearOnPageChangeListeners();
        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // During a swipe the check icon follows the page reported at the left edge, looked
                // up in the grid's selection.
                NamedItem item = (NamedItem) pagerAdapter.getItems().get(arg0);
                boolean isChecked = imageGrid.isImageSelected(item);
                currentSelectView.setImageResource(isChecked ? R.drawable.image_picker_checked : R.drawable.image_picker_unchecked);
            }

            @Override
            public void onPageSelected(int arg0) {
                currentCountView.setText(String.format("%s / %s", arg0 + 1, pagerAdapter.getItems().size()));
                // The check button is rebound so that a tap toggles the page now in view.
                bindCheckButton(arg0);
            }
        });
    }

    private void completeSelection() {
        finishWithResult(imageGrid.getSelectedImages());
    }

    /**
     * The position is captured in a new listener each time, so calling this again replaces the
     * previous target page.
     */
    private void bindCheckButton(final int position) {
        currentSelectView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NamedItem item = (NamedItem) pagerAdapter.getItems().get(position);
                boolean isChecked = imageGrid.isImageSelected(item);
                // The grid is the one store of selection state; the pager adapter is notified
                // afterwards so its pages reflect the change.
                imageGrid.setImageSelected(item, !isChecked);
                pagerAdapter.notifyDataSetChanged();
                currentSelectView.setImageResource(!isChecked ? R.drawable.image_picker_checked : R.drawable.image_picker_unchecked);
            }
        });
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The action runs only when the fade ends, so callers can hide views after the animation has
     * finished.
     */
    public void fadeOutPager(final Runnable action) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                action.run();
            }
        });
        imagePager.startAnimation(animation);
    }

    private void fadeInPager() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        imagePager.startAnimation(animation);
    }

    @Override
    public void onBackPressed() {
        // The topmost visible layer is closed first: an open preview fades out, otherwise the
        // image panel gives way to the folder list; with only the folder list showing, nothing
        // happens.
        if (imagePager.getVisibility() == View.VISIBLE) {
            fadeOutPager(new Runnable() {
                @Override
                public void run() {
                    // The check icon and counter are hidden with the pager because they belong to
                    // the preview.
                    imagePager.setVisibility(View.GONE);
                    currentSelectView.setVisibility(View.GONE);
                    currentCountView.setVisibility(View.GONE);
                }
            });
        } else if (imagePanel.getVisibility() == View.VISIBLE) {
            folderList.setVisibility(View.VISIBLE);
            imagePanel.setVisibility(View.GONE);

            // On the folder list there is no lower layer to return to, so the left button is
            // hidden and disabled.
            titleBar.setLeftButtonVisible(false);
            titleBar.setLeftButtonEnabled(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
        ScreenUtils.setDefaultStatusBarColor(this);

        Intent intent = getIntent();
        maxSelection = intent.getIntExtra("INTENT_MAX_SELECTION", 9);
        images = (List<NamedItem>) intent.getSerializableExtra("INTENT_IMAGES");

        // 标题栏
        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.setTitleText("", false);
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setLeftButtonVisible(true);
        titleBar.setOnLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are ignored, so one burst triggers a single back step.
                if(ClickUtils.isDoubleClick()){
                    return;
                }
                onBackPressed();
            }
        });
        titleBar.setRightButtonVisible(true);
        titleBar.setRightButtonText(R.string.cancel);
        titleBar.setOnRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickUtils.isDoubleClick()){
                    return;
                }
                cancel();
            }
        });

        folderAdapter = new ImageFolderAdapter();
        pagerAdapter = new ImagePagerAdapter();
        pagerAdapter.setOnItemClickListener(pagerListener);

        folderList = (ListView) findViewById(R.id.viewFolderPanel);
        folderList.setAdapter(folderAdapter);
        folderList.setOnItemClickListener(folderItemClickListener);
        // The screen opens on the image panel with the folder list hidden; the grid is filled once
        // albums finish loading.
        folderList.setVisibility(View.GONE);

        imagePanel = (View) findViewById(R.id.viewImagePanel);
        imagePanel.setVisibility(View.VISIBLE);

        imageGrid = (ImagePickerGridView) findViewById(R.id.viewImageGrid);
        imageGrid.setMaxSelection(maxSelection);

        selectedCountView = (TextView) findViewById(R.id.viewSelectedCount);
        selectedCountView.setOnClickListener(clickListener);

        completeButton = (Button) findViewById(R.id.buttonComplete);
        completeButton.setOnClickListener(clickListener);

        // 已选择图片
        if (images == null || images.isEmpty()) {
            selectedCountView.setText(String.valueOf(0));
            completeButton.setEnabled(false);
        } else {
            // Preselected images are placed in the grid and all marked selected, and the label
            // shows their count.
            imageGrid.setImagesAndSelectAll(images);
            selectedCountView.setText(String.valueOf(images.size()));
        }

        imageGrid.setOnImageSelectionChangedListener(selectionChangedListener);
        imageGrid.setOnImageItemClickListener(imageItemClickListener);

        previewView = (TextView) findViewById(R.id.viewPreview);
        previewView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<NamedItem> selectedImages = imageGrid.getSelectedImages();
                // The preview button opens only when something is selected, starting from the
                // first selected image.
                if (selectedImages != null && !selectedImages.isEmpty()) {
                    showPreview(selectedImages, 0);
                }
            }
        });

        imagePager = (ViewPager) findViewById(R.id.viewImagePager);
        currentSelectView = (ImageView) findViewById(R.id.viewCurrentSelect);
        currentCountView = (TextView) findViewById(R.id.viewCurrentCount);
        // The pager starts hidden; showPreview is the only place that makes it visible.
        imagePager.setVisibility(View.GONE);

        MediaLoader.loadAlbums(this, null, new MediaLoader.FolderLoadListener() {

            @Override
            public void onAlbumsLoaded(List<CategoryGroup> folders) {
                folderAdapter.setItems(folders);

                // When a folder is already current, the equal folder in the new list replaces it
                // so the grid uses fresh items; with no match the old instance is kept.
                if (currentFolder != null) {
                    int size = folders.size();
                    for (int i = 0; i < size; i++) {
                        CategoryGroup folder = folders.get(i);
                        if (currentFolder.equals(folder)) {
                            currentFolder = folder;
                            break;
                        }
                    }
                } else if (folders.isEmpty()) {
                    return;
                } else {
                    // Otherwise the first album becomes the current folder.
                    currentFolder = folders.get(0);
                }
                // The grid's contents are replaced by the current folder's items.
                imageGrid.setImages(currentFolder.getItems());
            }
        });
    }

}
