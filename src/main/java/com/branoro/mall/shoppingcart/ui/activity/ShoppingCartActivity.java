/*
 * Hosts the shopping cart screen as its own activity. onCreate either adds the cart fragment right
 * away or first sends the user to login with request code 2. onActivityResult closes that loop: a
 * RESULT_OK login raises the app-wide refresh flag and adds the fragment, and any other result
 * finishes the activity, so the cart body is only filled for a logged-in user.
 */
package com.branoro.mall.shoppingcart.ui.activity;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.base.ui.common.BaseActivity;
import com.branoro.mall.shoppingcart.ui.fragment.ShoppingCartFragment;
import com.branoro.mall.user.UserManager;
import com.branoro.mall.user.ui.activity.LoginActivity;
import com.branoro.mall.util2.ScreenUtils;

public class ShoppingCartActivity extends BaseActivity {
    private void addCartFragment() {
        ShoppingCartFragment shoppingCartFragment = new ShoppingCartFragment();
        Bundle bundle = new Bundle();
        // The key showBack must match the one the fragment reads from its arguments.
        bundle.putBoolean("showBack", true);
        shoppingCartFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // Not on the back stack, so Back closes the activity instead of leaving an empty body.
        fragmentTransaction.add(R.id.bodyLayout, shoppingCartFragment);
        fragmentTransaction.commit();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ShoppingCartActivity.class));
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, ShoppingCartActivity.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 matches the one passed to LoginActivity.startForResult in onCreate; other
        // request codes only reach super.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                App.getInstance().getAppUtils().setNeedRefresh(true);
                addCartFragment();
            } else {
                // Login did not succeed, so the screen closes instead of staying with an empty
                // body.
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is intentionally not saved.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);
        ScreenUtils.setDefaultStatusBarColor(this);

        if (!UserManager.isLoggedIn()) {
            LoginActivity.startForResult(this, 2, "");
        } else {
            addCartFragment();
        }
    }
}
