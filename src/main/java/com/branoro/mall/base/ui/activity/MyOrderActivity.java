/*
 * Shows the user's orders split into five tabs (all, wait pay, wait ship, wait receive, wait
 * appraise) over a pager of OrderListFragment pages. Control runs both ways between the tabs and
 * the pager. A tab click moves the pager to that tab's page. The page-change listener then clears
 * every tab, highlights the selected one and pushes that page's status number (0 to 4) into its
 * fragment. The fragments are held in fields that the adapter fills as pages are created, and the
 * listener reads those fields. The tab views must therefore exist before the pager is set up.
 */
package com.branoro.mall.base.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.base.ui.common.BaseActivity;
import com.branoro.mall.base.ui.common.BaseFragment;
import com.branoro.mall.base.ui.fragment.OrderListFragment;
import com.branoro.mall.base.ui.utils.FragmentPagerAdapter;
import com.branoro.mall.base.ui.view.NoScrollViewPager;
import com.branoro.mall.base.ui.view.TitleBarView;
import com.branoro.mall.util2.ClickUtils;
import com.branoro.mall.util2.Logger;
import com.branoro.mall.util2.ScreenUtils;

public class MyOrderActivity extends BaseActivity {

    private static final String TAG = MyOrderActivity.class.getSimpleName();

    private TitleBarView titleBarView;

    /**
     * Tab labels; each has a cursor view below it and a page of the same index, 0 for all orders
     * up to 4 for wait appraise.
     */
    private TextView tabAllOrderText;
    private TextView tabWaitPayText;
    private TextView tabWaitShipText;
    private TextView tabWaitReceiveText;
    private TextView tabWaitAppraiseText;
    
    /**
     * Underline markers; only the cursor of the selected page is VISIBLE, the rest are GONE.
     */
    private View tabAllOrderCursor; 
    private View tabWaitPayCursor;
    private View tabWaitShipCursor;
    private View tabWaitReceiveCursor;
    private View tabWaitAppraiseCursor;

    private TabClickListener tabClickListener;

    private NoScrollViewPager orderPager;
    private OrderPagerAdapter pagerAdapter;

    /**
     * Each field stays null until the adapter builds its page, and is overwritten if the adapter
     * builds that page again; the page listener null-checks them for that reason.
     */
    private OrderListFragment allOrderFragment;
    private OrderListFragment waitPayFragment;
    private OrderListFragment waitShipFragment;
    private OrderListFragment waitReceiveFragment;
    private OrderListFragment waitAppraiseFragment;
       
    /**
     * Binds the title bar and the five tabs; must run before initViewPager, whose page listener
     * reads these views.
     */
    private void initTitleBarAndTabs() {
        titleBarView = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBarView.setTitleText(R.string.title_my_order);

        titleBarView.setLeftButtonIcon(R.drawable.icon_back);
        titleBarView.setLeftButtonVisible(true);
        titleBarView.setOnLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that ClickUtils reports as a double click are ignored, so a quick second
                // tap does not call finish a second time.
                if (!ClickUtils.isDoubleClick()) {
                    finish();
                }
            }
        });
     
        tabAllOrderText = (TextView) findViewById(R.id.tabAllOrderText);
        tabWaitPayText = (TextView) findViewById(R.id.tabWaitPayText);
        tabWaitShipText = (TextView) findViewById(R.id.tabWaitShipText);
        tabWaitReceiveText = (TextView) findViewById(R.id.tabWaitReceiveText);
        tabWaitAppraiseText = (TextView) findViewById(R.id.tabWaitAppraiseText);
        
        // Marks the first tab as selected up front, matching the pager's starting page 0.
        tabAllOrderText.setSelected(true);
        
        tabAllOrderCursor = findViewById(R.id.tabAllOrderCursor);
        tabWaitPayCursor = findViewById(R.id.tabWaitPayCursor);
        tabWaitShipCursor = findViewById(R.id.tabWaitShipCursor);
        tabWaitReceiveCursor = findViewById(R.id.tabWaitReceiveCursor);
        tabWaitAppraiseCursor = findViewById(R.id.tabWaitAppraiseCursor);

        // One listener serves all five tabs and tells them apart by view id.
        tabClickListener = new TabClickListener();
        tabAllOrderText.setOnClickListener(tabClickListener);
        tabWaitPayText.setOnClickListener(tabClickListener);
        tabWaitShipText.setOnClickListener(tabClickListener);
        tabWaitReceiveText.setOnClickListener(tabClickListener);
        tabWaitAppraiseText.setOnClickListener(tabClickListener);
    }

    private void initViewPager() {
        orderPager = (NoScrollViewPager) findViewById(R.id.product_detail_pager);
        orderPager.setNoScroll(false);
        // With five pages, a limit of 4 keeps every page within range of any current page: from
        // page 0, pages 1 to 4 are all within 4. So once built, no page is dropped for being too
        // far away.
        orderPager.setOffscreenPageLimit(4);
        pagerAdapter = new OrderPagerAdapter(getFragmentManager());
        orderPager.setAdapter(pagerAdapter);
        orderPager.addOnPageChangeListener(new OrderPageChangeListener());
        orderPager.setCurrentItem(0);
    }

    private class OrderPagerAdapter extends FragmentPagerAdapter {

        public OrderPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Builds a new fragment for the given page and stores it in the matching field so the page
         * listener can reach it. Only page 0 gets its status here; pages 1 to 4 get theirs in
         * onPageSelected. An index outside 0 to 4 returns null.
         */
        public BaseFragment createFragment(int index) {
        	OrderListFragment fragment = null;
            Logger.debug(TAG, "ContentPagerAdapter:getItem=" + index);
            switch(index){
                case 0:{
                	allOrderFragment = new OrderListFragment();
                	fragment = allOrderFragment;
                	allOrderFragment.setOrderStatus(0);
                }
                	break;
                	
                case 1:
                	waitPayFragment = new OrderListFragment();
                	fragment = waitPayFragment;
                	break;
                	
                case 2:
                	waitShipFragment = new OrderListFragment();
                	fragment = waitShipFragment;
                	break;
                	
                case 3:
                	waitReceiveFragment = new OrderListFragment();
                	fragment = waitReceiveFragment;
                	break;
                	
                case 4:
                	waitAppraiseFragment = new OrderListFragment();
                	fragment = waitAppraiseFragment;
                	break;
            }
            return fragment;
        }

        @Override
        public Fragment getItem(int index) {
            return this.createFragment(index);
        }

        @Override
        public int getCount() {
            // Five pages, one per tab and per status value 0 to 4.
            return 5;
        }
    }

    /**
     * Maps the clicked tab id to a page index. It only moves the pager; the tab highlight is
     * updated afterwards by OrderPageChangeListener.
     */
    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Logger.debug(TAG, "TabClickListener:viewId=" + view.getId());
            switch(view.getId()){
                case R.id.tabAllOrderText:
                	orderPager.setCurrentItem(0);
                    break;
                case R.id.tabWaitPayText:
                	orderPager.setCurrentItem(1);
                    break;
                case R.id.tabWaitShipText:
                	orderPager.setCurrentItem(2);
                    break;
                case R.id.tabWaitReceiveText:
                	orderPager.setCurrentItem(3);
                    break;
                case R.id.tabWaitAppraiseText:
                	orderPager.setCurrentItem(4);
                    break;
            }
        }
    }

    /**
     * Closes with RESULT_OK and an empty intent, so the caller learns of success but receives no
     * data.
     */
    public void finishWithResult() {
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        
        ScreenUtils.setTranslucentStatus(this);
        
        initTitleBarAndTabs();
        initViewPager();

    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * 根据当前页同步标签的选中状态
     * 
     */
    private class OrderPageChangeListener implements ViewPager.OnPageChangeListener{
        /**
         * Resets all five tabs first, so exactly one ends up selected; a position outside 0 to 4
         * leaves them all cleared. For example, swiping from page 1 to page 2 clears everything,
         * selects the wait ship label and cursor, and calls waitShipFragment.setOrderStatus(2) if
         * that page has been built.
         */
        @Override
        public void onPageSelected(int position) {
        	orderPager.setNoScroll(false);
            Logger.debug(TAG, "onPageSelected:position=" + position);
            tabAllOrderText.setSelected(false);
            tabAllOrderCursor.setVisibility(View.GONE);
            
            tabWaitPayText.setSelected(false);
            tabWaitPayCursor.setVisibility(View.GONE);
            
            tabWaitShipText.setSelected(false);
            tabWaitShipCursor.setVisibility(View.GONE);
            
            tabWaitReceiveText.setSelected(false);
            tabWaitReceiveCursor.setVisibility(View.GONE);
            
            tabWaitAppraiseText.setSelected(false);
            tabWaitAppraiseCursor.setVisibility(View.GONE);
            
            switch(position){
                case 0:
                	tabAllOrderText.setSelected(true);
                	tabAllOrderCursor.setVisibility(View.VISIBLE);

                	// The guard covers a page that the adapter has not created yet; that
                	// fragment's field is still null.
                	if (allOrderFragment != null) {
                		allOrderFragment.setOrderStatus(0);
                	}
                	break;
                case 1:
                	tabWaitPayText.setSelected(true);
                	tabWaitPayCursor.setVisibility(View.VISIBLE);

                	if (waitPayFragment != null) {
                		waitPayFragment.setOrderStatus(1);
                	}
                	break;

                case 2:
                	tabWaitShipText.setSelected(true);
                	tabWaitShipCursor.setVisibility(View.VISIBLE);

                	if (waitShipFragment != null) {
                		waitShipFragment.setOrderStatus(2);
                	}
                	break;
 
                case 3:
                	tabWaitReceiveText.setSelected(true);
                	tabWaitReceiveCursor.setVisibility(View.VISIBLE);

                	if (waitReceiveFragment != null) {
                		waitReceiveFragment.setOrderStatus(3);
                	}
                	break;
                	
                case 4:
                	tabWaitAppraiseText.setSelected(true);
                	tabWaitAppraiseCursor.setVisibility(View.VISIBLE);

                	if (waitAppraiseFragment != null) {
                		waitAppraiseFragment.setOrderStatus(4);
                	}
                	break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }
}
