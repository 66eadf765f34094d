/*
 * Feeds a RecyclerView with a profile header, one row per menu section, and a trailing blank
 * divider. Row types come from the position and from each section's style. onBindViewHolder hands
 * the matching section, or the user info for the header, to an inner holder. The holders rebuild
 * their child views on every bind and send taps to the MeActionListener held by the adapter,
 * reading the adapter's userInfo and listener fields at the moment of the tap. setUserInfo and
 * setMenuGroups replace the state and redraw every row.
 */
package com.branoro.mall.user.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branoro.mall.R;
import com.branoro.mall.base.ui.view.CircleImageView;
import com.branoro.mall.user.mine.MineItem;
import com.branoro.mall.user.mine.MineSection;
import com.branoro.mall.user.model.UserInfo;
import com.branoro.mall.user.ui.view.UserMenuItemView;
import com.branoro.mall.util2.BitmapUtils;
import com.branoro.mall.util2.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class MeAdapter extends RecyclerView.Adapter {

    /**
     * The adapter's own copy of the sections. Row p, from 1 to size, shows menuGroups.get(p - 1),
     * and setMenuGroups replaces the contents rather than the list object.
     */
    private final List<MineSection> menuGroups = new ArrayList<>();
    /**
     * Null means no user is signed in, and the profile row then shows its signed-out layout.
     */
    private UserInfo userInfo;
	/**
	 * Every holder's click handlers read this at tap time, so a listener set after binding still
	 * gets clicks. Taps are ignored while it is null.
	 */
	private MeActionListener listener;
	/*子布局类型*/
    private static final int PROFILE_TYPE = 1;
    /**
     * Each of these row types selects one holder class in onCreateViewHolder.
     */
    private static final int ORDER_STATUS_TYPE = 2;
    private static final int ALL_ROLE_ITEM_TYPE = 3;
    private static final int MENU_LIST_TYPE = 4;
    private static final int DIVIDER_TYPE = 5;

    /**
     * onItemClick serves section items and the all-orders header. onUserInfoClick serves the
     * avatar, the nickname or the signed-out row. onLinkClick serves the VIP area and receives
     * userInfo.remark.
     */
    public interface MeActionListener {
        void onItemClick(MineItem item);
        void onUserInfoClick(UserInfo userInfo);
        void onLinkClick(String link);
    }

    /**
     * Counts one profile row, every section and one trailing divider, so 3 sections give 5 rows.
     */
    @Override
    public int getItemCount() {
        // With no sections only the profile row is shown, and there is no trailing divider.
        if(menuGroups.isEmpty()){
            return 1;
        }
        /*根据项数分类来获取总item个数*/
        return menuGroups.size() + 1 + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the profile and the last position the divider. Every position
        // between maps to section position - 1, so with 3 sections position 2 reads
        // menuGroups.get(1).
        if(position == 0){
            return PROFILE_TYPE;
        }else if(position == getItemCount() - 1){
            return DIVIDER_TYPE;
        }else{
            /*获取menuGroups中第position-1项类型*/
            int type = menuGroups.get(position - 1).style;
            // Any section style other than 0, 1 or 2 shows as a blank divider row.
            switch (type){
                case 0:
                    return ORDER_STATUS_TYPE;
                case 1:
                    return ALL_ROLE_ITEM_TYPE;
                case 2:
                    return MENU_LIST_TYPE;
                default:
                    return DIVIDER_TYPE;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        Context context = parent.getContext();
        if(viewType == PROFILE_TYPE){
            // Layouts are inflated without a parent, so attributes on their root view are not
            // applied as RecyclerView layout params.
            View v = View.inflate(context, R.layout.layout_item_me_profile, null);
            holder = new ProfileHolder(v);
        }else if(viewType == ORDER_STATUS_TYPE){
            View v = View.inflate(context, R.layout.layout_item_title_and_sub_item, null);
            holder = new OrderStatusHolder(v);
        }else if(viewType == ALL_ROLE_ITEM_TYPE){
            View v = View.inflate(context, R.layout.layout_item_me_sub_item, null);
            holder = new SubItemHolder(v);
        }else if(viewType == DIVIDER_TYPE){
            View v = View.inflate(context, R.layout.layout_block_divider, null);
            holder = new DividerHolder(v);
        }else if(viewType == MENU_LIST_TYPE){
            View v = View.inflate(context, R.layout.layout_item_me_menu_list, null);
            holder = new MenuListHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position with the same rules onCreateViewHolder used, so
        // each cast below matches the holder created for that type.
        int viewType = getItemViewType(position);
        if(viewType == PROFILE_TYPE){
            ProfileHolder ph = (ProfileHolder)holder;
            ph.bind(userInfo);
        }else if(viewType == ORDER_STATUS_TYPE){
            OrderStatusHolder osh = (OrderStatusHolder)holder;
            osh.bind(menuGroups.get(position - 1));
        }else if(viewType == ALL_ROLE_ITEM_TYPE){
            SubItemHolder sih = (SubItemHolder)holder;
            sih.bind(menuGroups.get(position - 1));
        }else if(viewType == MENU_LIST_TYPE){
            MenuListHolder mlh = (MenuListHolder)holder;
            mlh.bind(menuGroups.get(position - 1));
        }else if(viewType == DIVIDER_TYPE){
            DividerHolder dh = (DividerHolder)holder;
            // Both lines are made invisible rather than gone, so the divider keeps its full height
            // as blank space.
            dh.setTopVisible(false);
            dh.setBottomVisible(false);
        }
    }

    public void setUserInfo(UserInfo userInfo) {
        // Only the header depends on userInfo, but notifyDataSetChanged rebinds every row, which
        // also rebuilds the child views of the section rows.
        this.userInfo = userInfo;
        notifyDataSetChanged();
    }

    public void setListener(MeActionListener listener) {
        this.listener = listener;
    }

    public void setMenuGroups(List<MineSection> groupsList) {
        // The list is cleared before copying, so a null or empty argument leaves only the profile
        // row. The caller's list object is not kept.
        this.menuGroups.clear();
        if (groupsList != null && !groupsList.isEmpty()) {
            this.menuGroups.addAll(groupsList);
        }
        notifyDataSetChanged();
    }

    /*个人信息点击事件添加*/
    private class ProfileHolder extends RecyclerView.ViewHolder{
        private CircleImageView avatarView;
        private TextView memberText;		/*会员标志*/
        private TextView nicknameText;		/*用户昵称*/
        private ImageView vipLevelImage;	/*vip等级*/
        private View vipLayout;

        /**
         * One handler serves the avatar, the nickname and the VIP area, and tells the VIP area
         * apart by its view id. The whole row is made clickable only in the signed-out branch of
         * bind.
         */
        public ProfileHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.viewHead);
            memberText = (TextView) itemView.findViewById(R.id.viewInnerMember);
            nicknameText = (TextView) itemView.findViewById(R.id.viewNickname);
            vipLevelImage = (ImageView) itemView.findViewById(R.id.viewVipLevel);
            vipLayout = itemView.findViewById(R.id.vipLevelLayout);
            avatarView.setBorderWidth(2);
            avatarView.setBorderColor(itemView.getContext().getResources().getColor(R.color.appWhiteColor));
            // The member badge starts hidden with no width limit on the nickname until bind knows
            // the verification state.
            setMemberVisible(itemView.getContext(), false);
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        if (view.getId() == R.id.vipLevelLayout) {
                            // This reads the adapter's userInfo field at tap time, not the user
                            // that was passed to bind.
                            listener.onLinkClick(userInfo.remark);
                        } else {
                            listener.onUserInfoClick(userInfo);
                        }
                    }
                }
            };
            avatarView.setOnClickListener(clickListener);
            nicknameText.setOnClickListener(clickListener);
            vipLayout.setOnClickListener(clickListener);
        }

        /**
         * When the badge is shown, the nickname is capped to a dimension so both fit on the line.
         * Otherwise Integer.MAX_VALUE lifts the cap.
         */
        private void setMemberVisible(Context context, boolean visible) {
            if (visible) {
                memberText.setVisibility(View.VISIBLE);
                int maxWidth = context.getResources().getDimensionPixelSize(R.dimen.personalLoginTextMaxWidth);
                nicknameText.setMaxWidth(maxWidth);
            } else {
                memberText.setVisibility(View.GONE);
                nicknameText.setMaxWidth(Integer.MAX_VALUE);
            }
        }

        private View.OnClickListener clickListener;
        public void bind(UserInfo user) {
            Context context = itemView.getContext();
            if (user != null) {
                /*判断头像图片URL存不存在*/
                if (TextUtils.isEmpty(user.avatarUrl)) {
                    // The default head is also loaded through Glide, which replaces any request
                    // still pending on this recycled image view.
                    Glide.with(context)
                        .load(Integer.valueOf(R.drawable.icon_head2))
                        .into(avatarView);
                } else {
                    Glide.with(context)
                        .load(user.avatarUrl)
                        .placeholder(R.drawable.icon_head2)
                        .dontAnimate()
                        .into(avatarView);
                }
                /*判断用户昵称存不存在，不存在则设为手机*/
                if (TextUtils.isEmpty(user.nickname)) {
                    nicknameText.setText(user.mobile);
                } else {
                    nicknameText.setText(user.nickname);
                }
                setMemberVisible(context, user.isVerified());

                // user.age selects one of five level images. Values above 4 or below 0 fall to the
                // default and show the level 4 image, so 7 shows level 4.
                switch (user.age) {
                    case 0:
                        vipLevelImage.setImageResource(R.drawable.vip_level_0);
                        break;
                    case 1:
                        vipLevelImage.setImageResource(R.drawable.vip_level_1);
                        break;
                    case 2:
                        vipLevelImage.setImageResource(R.drawable.vip_level_2);
                        break;
                    case 3:
                        vipLevelImage.setImageResource(R.drawable.vip_level_3);
                        break;
                    case 4:
                        vipLevelImage.setImageResource(R.drawable.vip_level_4);
                        break;
                    default:
                        vipLevelImage.setImageResource(R.drawable.vip_level_4);
                        break;
                }
                vipLevelImage.setVisibility(View.VISIBLE);
                vipLayout.setVisibility(View.VISIBLE);
                // Taps then come only from the avatar, the nickname and the VIP area, each of
                // which carries the shared handler.
                itemView.setOnClickListener(null); //去除整个区域的监听
            } else {
                Glide.with(context)
                    .load(Integer.valueOf(R.drawable.icon_head2))
                    .into(avatarView);
                nicknameText.setText(context.getString(R.string.user_nickname_no_login));
                // INVISIBLE keeps the space of the VIP views, so the header layout does not shift
                // between the signed-in and signed-out states.
                vipLevelImage.setVisibility(View.INVISIBLE);
                vipLayout.setVisibility(View.INVISIBLE);
                memberText.setVisibility(View.GONE);
                // In the signed-out state the whole row calls onUserInfoClick with the adapter's
                // userInfo, which is null here because bind was given that same field.
                itemView.setOnClickListener(clickListener);
            }
        }
    }

    /*全部订单的点击事件*/
    private class OrderStatusHolder extends RecyclerView.ViewHolder{
        private View allOrderLayout;
        /**
         * One LayoutParams instance is shared by every status cell in the row, so the width set in
         * bind applies to all of them.
         */
        private LinearLayout.LayoutParams itemParams;
        private RelativeLayout.LayoutParams statusParams;

        private LinearLayout statusLayout;
        private TextView descText;
        private TextView titleText;

        /**
         * The first value from ScreenUtils.getScreenSize, read once when the holder is created and
         * split evenly across the cells.
         */
        private int screenWidth = 0;

        public OrderStatusHolder(View itemView) {
            super(itemView);
            allOrderLayout = itemView.findViewById(R.id.allOrderLayout);
            statusLayout = (LinearLayout) itemView.findViewById(R.id.orderStatusLayout);
            descText = (TextView) itemView.findViewById(R.id.allOrderDesc);
            titleText = (TextView) itemView.findViewById(R.id.allOrderTitle);
            screenWidth = ScreenUtils.getScreenSize(itemView.getContext())[0];
            itemParams = new LinearLayout.LayoutParams(-2, -2);
        }

        private void bindOrderItem(View itemView, MineItem item) {
            ImageView orderStatusImage = (ImageView) itemView.findViewById(R.id.orderStatusImage);
            TextView numStatusText = (TextView) itemView.findViewById(R.id.numStatusText);
            TextView orderStatusText = (TextView) itemView.findViewById(R.id.orderStatusText);
            TextView redPointText = (TextView) itemView.findViewById(R.id.redPointText);

            Glide.with(itemView.getContext())
                .load(item.icon)
                .placeholder(R.color.transparent)
                .dontAnimate()
                .dontTransform()
                .into(orderStatusImage);

            // States 1 and 3 show the flag text as a count badge and hide the red dot. State 2
            // shows only the red dot. Any other state leaves the freshly inflated cell as it is.
            if (item.flag.state == 1 || item.flag.state == 3) {
                statusParams = (RelativeLayout.LayoutParams) numStatusText.getLayoutParams();
                // With empty flag text the badge stays as inflated, but the red dot is still
                // hidden below.
                if(!TextUtils.isEmpty(item.flag.text)){
                    numStatusText.setText(item.flag.text);
                    numStatusText.setVisibility(View.VISIBLE);
                    // A longer badge is pulled right by a negative margin of 2 dp per character
                    // plus 4. For example, "12" gives -8 dp and "99+" gives -10 dp, while a single
                    // character keeps margin 0.
                    int width = item.flag.text.length();
                    if (width > 1) {
                        statusParams.rightMargin = -BitmapUtils.dpToPx(itemView.getContext(), width * 2 + 4);
                    } else {
                        statusParams.rightMargin = 0;
                    }
                    numStatusText.setLayoutParams(statusParams);
                }
                redPointText.setVisibility(View.GONE);
            } else if (item.flag.state == 2) {
                redPointText.setVisibility(View.VISIBLE);
            }
            orderStatusText.setText(item.title);

            itemView.setLayoutParams(itemParams);
            bindClick(itemView, item);
        }

        /**
         * Each tap passes its own item to onItemClick. The listener is looked up at tap time, not
         * when binding.
         */
        private void bindClick(View itemView, final MineItem item) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
        }

        public void bind(MineSection group) {
            // An empty section returns early and leaves whatever the holder showed before
            // unchanged.
            int count = group.items.size();
            if(count < 1){
                return;
            }
            if(count > 5){count = 5;} /*最多显示5项*/

            if(!TextUtils.isEmpty(group.title)){
                titleText.setText(group.title);
            }else{
                titleText.setText(itemView.getContext().getResources().getString(R.string.user_all_order));
            }
            if(!TextUtils.isEmpty(group.description)){
                descText.setText(group.description);
            }else{
                descText.setText(itemView.getContext().getResources().getString(R.string.user_view_details));
            }

            // Cells are rebuilt from scratch on every bind, so the old ones are removed first to
            // stop a recycled row from growing.
            statusLayout.removeAllViews();
            // The cells share the width equally: a width of 1080 with 4 items gives 270 each, and
            // integer division drops any remainder.
            itemParams.width = screenWidth/count;

            for(int i = 0; i<count; i++){
                View v = View.inflate(itemView.getContext(), R.layout.view_title_and_sub_item, null);
                bindOrderItem(v, group.items.get(i));
                statusLayout.addView(v);
            }

            /*绑定相关到全部订单*/
            MineItem allItem = new MineItem();
            // A synthetic item sends a tap on the header through onItemClick like a cell. It
            // carries the section's login requirement and link, with needCallback turned off.
            allItem.needLogin = group.needLogin;
            allItem.link = group.link;
            allItem.needCallback = false;
            bindClick(allOrderLayout, allItem);
        }
    }

    /*各项子显示项分布添加点击事件*/
    private class SubItemHolder extends RecyclerView.ViewHolder{
        private LinearLayout.LayoutParams infoParams;
        /**
         * Shared by every cell in the row, like the order row's params, and given its width in
         * bind before the cells are added.
         */
        private LinearLayout.LayoutParams itemParams;
        private RelativeLayout.LayoutParams numStatusParams;

        private LinearLayout container;
        private int screenWidth = 0;

        public SubItemHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.myInfoLayout);
            screenWidth = ScreenUtils.getScreenSize(itemView.getContext())[0];
            itemParams = new LinearLayout.LayoutParams(-2, -2);
        }

        private void bindSubItem(View itemView, MineItem item){
            TextView numText = (TextView) itemView.findViewById(R.id.myInfoNumText);
            TextView unitText = (TextView) itemView.findViewById(R.id.myInfoUnitText);
            TextView myInfoText = (TextView) itemView.findViewById(R.id.infoNameText);

            TextView redPointText = (TextView) itemView.findViewById(R.id.redPointText);
            TextView numStatusText = (TextView) itemView.findViewById(R.id.numStatusText);
            RelativeLayout infoLayout = (RelativeLayout) itemView.findViewById(R.id.subItemInfoLayout);

            // The description holds the number shown in the cell, and an empty description shows
            // 0.
            String count = item.description;
            numText.setText(TextUtils.isEmpty(count) ? "0" : count);

            infoParams = (LinearLayout.LayoutParams) infoLayout.getLayoutParams();
            // The info block's right margin grows with the unit length: 6 dp for one character
            // plus 3 dp for each extra character, so a three-character unit gives 12 dp. No unit
            // gives 0.
            if(TextUtils.isEmpty(item.unit)){
                unitText.setText("");
                infoParams.rightMargin = 0;
            }else {
                unitText.setText(item.unit);
                if(item.unit.length() > 1){
                    infoParams.rightMargin = BitmapUtils.dpToPx(itemView.getContext(), 6 + 3 * (item.unit.length() - 1) );
                }else {
                    infoParams.rightMargin = BitmapUtils.dpToPx(itemView.getContext(), 6);
                }
            }
            infoLayout.setLayoutParams(infoParams);
            myInfoText.setText(item.title);

            // States 1 and 3 show the flag text as a badge, and state 2 shows the red dot. Other
            // states keep the inflated defaults.
            if (item.flag.state == 1 || item.flag.state == 3) {
                numStatusParams = (RelativeLayout.LayoutParams) numStatusText.getLayoutParams();
                if(!TextUtils.isEmpty(item.flag.text)){
                    numStatusText.setText(item.flag.text);
                    numStatusText.setVisibility(View.VISIBLE);
                    int length = item.flag.text.length();
                    // A badge longer than two characters shifts by -(8 + 3 x length) dp, so "100"
                    // gives -17 dp. Shorter badges use -8 dp.
                    if(length > 2){
                        numStatusParams.rightMargin = -BitmapUtils.dpToPx(itemView.getContext(), 8 + 3 * length);
                    }else{
                        numStatusParams.rightMargin = - BitmapUtils.dpToPx(itemView.getContext(), 8);
                    }
                    numStatusText.setLayoutParams(numStatusParams);
                }
            } else if (item.flag.state == 2) {
                redPointText.setVisibility(View.VISIBLE);
            }

            itemView.setLayoutParams(itemParams);
            bindClick(itemView, item);
        }

        private void bindClick(View itemView, final MineItem item) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
        }

        public void bind(MineSection group) {
            /*如果子项个数不够5个则按正常显示，多于5个就只显示前5个*/
            int count = group.items.size();
            if(count < 1){return;}
            if(count > 5){
                count = 5;
            }
            // Old cells are removed before the capped number is inflated, so 7 items show the
            // first 5, each a fifth of the width.
            container.removeAllViews();
            itemParams.width = screenWidth/count;

            for (int i = 0; i < count; i++) {
                View v = View.inflate(itemView.getContext(), R.layout.view_me_menu_sub_item, null);
                bindSubItem(v, group.items.get(i));
                container.addView(v);
            }
        }
    }

    /*菜单列表项点击事件*/
    private class MenuListHolder extends RecyclerView.ViewHolder {

        private LinearLayout menuLayout;
        public MenuListHolder(View itemView) {
            super(itemView);
            menuLayout = (LinearLayout) itemView.findViewById(R.id.menuListLayout);
        }

        private void bindItemClick(View menuItemView, final MineItem item) {
            menuItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
        }

        /**
         * Unlike the grid rows there is no cap here: every item becomes a new UserMenuItemView
         * stacked in menuLayout.
         */
        public void bind(MineSection group) {
            menuLayout.removeAllViews();
            UserMenuItemView menuItemView;
            int length = group.items.size();

            for (int i = 0; i < length; i++) {
                MineItem item = group.items.get(i);
                menuItemView = new UserMenuItemView(itemView.getContext());

                // Only absolute http or https addresses are loaded as icons. Any other value, null
                // included, makes no icon request.
                if (item.icon != null && (item.icon.startsWith("http://")
                    || item.icon.startsWith("https://"))) {
                    menuItemView.loadIcon(item.icon, R.color.transparent);
                }

                menuItemView.setTitle(item.title);
                menuItemView.setMenuDescText(item.description);

                // Every row except the last gets a divider, so a section with one item shows none.
                if (i < length - 1) {
                    menuItemView.setDividerVisible(true);
                } else { /*最后一项特殊处理 */
                    menuItemView.setDividerVisible(false);
                }

                // State 3 puts the flag text in the right-hand dot and blanks the description set
                // above. Other states keep the description.
                if (item.flag.state == 3) {
                    menuItemView.setDotRightVisible(true);
                    menuItemView.setDotRightText(item.flag.text);
                    menuItemView.setMenuDescText("");
                }
                menuLayout.addView(menuItemView);

                bindItemClick(menuItemView, item);
            }
        }
    }

    /*分割线*/
    private class DividerHolder extends RecyclerView.ViewHolder{
        private View topLine;
        private View bottomLine;

        public DividerHolder(View itemView) {
            super(itemView);
            topLine = itemView.findViewById(R.id.viewLineTop);
            bottomLine = itemView.findViewById(R.id.viewLineBottom);
        }

        /**
         * Uses INVISIBLE rather than GONE, so a hidden line keeps its space in the layout.
         */
        public void setTopVisible(boolean visible){
            if(visible){
                topLine.setVisibility(View.VISIBLE);
            }else{
                topLine.setVisibility(View.INVISIBLE);
            }
        }

        public void setBottomVisible(boolean visible){
            if(visible){
                bottomLine.setVisibility(View.VISIBLE);
            }else {
                bottomLine.setVisibility(View.INVISIBLE);
            }
        }
    }

}
