/*
 * Screen for trying out hot fixes: it inflates its layout, then hooks the two buttons to listener
 * objects that are given this activity. The text box is kept in the package-private fileName
 * field, so other classes in this package can read it.
 */
package com.branoro.hotfix;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.branoro.mall.R;
import com.branoro.mall.ui.common.BaseActivity;

/**
 * 提供方便测试热修复的UI
 */
public class HotFixActivity extends BaseActivity {


    private Button button2;
    private Button button3;
    EditText fileName;

    /**
     * Built during field initialisation, which runs before onCreate, so the listener already
     * exists when initViews attaches it to button2.
     */
    private View.OnClickListener button2ClickListener = new Button2ClickListener(this);

    private void initViews() {
        button2 = (Button) findViewById(R.id.viewBtn2);
        button3 = (Button) findViewById(R.id.viewBtn3);
        fileName = (EditText) findViewById(R.id.fileName);

        button2.setOnClickListener(button2ClickListener);

        button3.setOnClickListener(new Button3ClickListener(this));
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotfix);
        initViews();
    }
}
