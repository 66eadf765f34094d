/*
 * Screen for loading a patch by hand. The text field holds either an http(s) URL or a path under
 * external storage, and the load button hands it to a new PatchLoader. The close button finishes
 * the activity.
 */
package com.branoro.mall.hotfix;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.branoro.mall.R;
import com.branoro.mall.base.ui.common.BaseActivity;

import java.io.File;

public class HotFixActivity extends BaseActivity {

    private Button loadButton, closeButton;
    private EditText fileNameInput;

    private void bindViews() {
        loadButton = (Button) findViewById(R.id.viewBtn2);
        closeButton = (Button) findViewById(R.id.viewBtn3);
        fileNameInput = (EditText) findViewById(R.id.fileName);

        loadButton.setOnClickListener(loadClickListener);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Set at construction, so it already exists when bindViews attaches it in onCreate.
     */
    private View.OnClickListener loadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String url = fileNameInput.getText().toString();
            // Blank input does nothing, and any text starting with "http", including "https", is
            // treated as a URL to download.
            if ("".equals(url)) {
                return;
            }
            if (url.startsWith("http")) {
                new PatchLoader(HotFixActivity.this).downloadPatch(url);
            } else {
                // Other input is taken as relative to the external storage root, so "patches/p1"
                // becomes "<root>/patches/p1"; a missing file shows a short toast instead of
                // loading.
                String rootPath = Environment.getExternalStorageDirectory() + "/";
                String filePath = rootPath + url;
                File patch = new File(filePath);
                if (patch.exists()) {
                    new PatchLoader(HotFixActivity.this).loadLocalPatch(filePath);
                } else {
                    Toast.makeText(HotFixActivity.this, "文件不存在", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotfix);
        bindViews();
    }

}
