/*
 * Feeds a list with an optional banner row followed by rows that each show two products side by
 * side. The constructor and setProducts pair the flat product list into rows through
 * mergeProducts. getCount decides from the banner list whether row 0 is a banner and stores that
 * in isShowBanner, which getItem, getItemViewType, getViewTypeCount and getView then read, so
 * getCount has to run first; ListView calls it before asking for views. getView tells recycled
 * banner views from product views by the kind of object in their tag, then fills the left card
 * and, if present, the right card. Each card's click runs CMDUtil with that product's command.
 */
package com.pelralia.peanutbaby.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelralia.peanutbaby.BannerLoop.BannerInfo;
import com.pelralia.peanutbaby.BannerLoop.CycleViewPager;
import com.pelralia.peanutbaby.BannerLoop.SetBannerData;
import com.pelralia.peanutbaby.Data.Product;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.CMDUtil;
import com.pelralia.peanutbaby.Util.xinutil.RegxUtil;
import com.pelralia.peanutbaby.customView.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class MarketProductsAdapter extends BaseAdapter {

    Context mContext;
    /**
     * Products grouped by mergeProducts into rows; every inner list holds one or two products, and
     * only the last row can hold one.
     */
    List<List<Product>> mMergeProducts;
    /**
     * Banner data for row 0; a null or empty list makes getCount hide the banner row.
     */
    List<BannerInfo> mBannerInfos;

    /**
     * View type ids returned by getItemViewType; TYPE_BANNER is used only for position 0 while a
     * banner is shown.
     */
    private final int TYPE_NORMAL = 0;
    private final int TYPE_BANNER = 1;

    /**
     * Number of view types when the banner is shown; getViewTypeCount reports one less when it is
     * hidden.
     */
    private final int TYPECOUNT = 2;

    /**
     * Written only by getCount and read by every position-mapping method. The initial true is
     * replaced on the first getCount call.
     */
    private boolean isShowBanner = true;

    OnProductItemClickListener mOnProductItemClickListener;

    public interface OnProductItemClickListener {

        public void onclick();
    }

    public void setOnProductItemClickListener(OnProductItemClickListener onProductItemClickListener) {
        mOnProductItemClickListener = onProductItemClickListener;
    }

    public MarketProductsAdapter() {
        super();
    }

    /**
     * Products are paired right away, so mProducts must not be null. The banner list is kept by
     * reference, so later changes to it show up on the next getCount.
     */
    public MarketProductsAdapter(List<Product> mProducts, List<BannerInfo> bannerInfos, Context mContext) {
        super();
        this.mMergeProducts = mergeProducts(mProducts);
        this.mBannerInfos = bannerInfos;
        this.mContext = mContext;
    }

    /**
     * Pairs consecutive products into two-item rows. For example, 5 products give
     * [[p0,p1],[p2,p3],[p4]], and 4 give [[p0,p1],[p2,p3]]. An empty list gives no rows, and a
     * null list throws NullPointerException at size().
     */
    private List<List<Product>> mergeProducts(List<Product> products) {

        List<List<Product>> mMergeProduct = new ArrayList<>();

        for (int i = 0; i < products.size(); i++) {
            List<Product> twoProducts = new ArrayList<>();
            twoProducts.add(products.get(i));
            // The pre-increment moves i onto the pair's second item, and the loop's own i++ then
            // steps past it, so i advances by two per row. When no second item exists, the
            // one-item row is added and the loop stops.
            if (++i >= products.size()) {
                mMergeProduct.add(twoProducts);
                break;
            } else {
                twoProducts.add(products.get(i));
                mMergeProduct.add(twoProducts);
            }
        }
        return mMergeProduct;
    }

    /**
     * Rebuilds all rows from the new list. This does not call notifyDataSetChanged, so the caller
     * must call it for the list to redraw.
     */
    public void setProducts(List<Product> products) {
        this.mMergeProducts = mergeProducts(products);
    }

    /**
     * The banner row appears or disappears only when getCount is next called, which needs
     * notifyDataSetChanged from the caller.
     */
    public void setBannerInfos(List<BannerInfo> bannerInfos) {
        this.mBannerInfos = bannerInfos;
    }

    @Override
    public int getCount() {
        // Recomputed on every count so the other methods agree with the current banner list. For
        // example, 3 product rows with banners give 4 positions, and without banners they give 3.
        if (mBannerInfos != null && mBannerInfos.size() != 0) {
            isShowBanner = true;
        } else {
            isShowBanner = false;
        }
        return isShowBanner ? mMergeProducts.size() + 1 : mMergeProducts.size();
    }

    @Override
    public Object getItem(int position) {

        // With a banner, position 0 yields the first BannerInfo and position 2 yields row 1.
        // Without a banner, position 2 yields row 2.
        return isShowBanner ? position == 0 ? mBannerInfos.get(0) : mMergeProducts.get(position - 1) : mMergeProducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        CycleViewPager cycleViewPager;

        switch (getItemViewType(position)) {
            case TYPE_BANNER:
                // A recycled view is reused for the banner only if its tag is a CycleViewPager. A
                // null view, or a product row whose tag is a ViewHolder, is replaced by a freshly
                // inflated banner layout.
                if (convertView == null || convertView.getTag() instanceof ViewHolder) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.banner_in_list, parent, false);
                    cycleViewPager = (CycleViewPager) convertView.findViewById(R.id.bannerLoop);
                    // The pager itself becomes the tag, which lets reuse skip findViewById and
                    // lets the TYPE_NORMAL branch recognise and reject banner views.
                    convertView.setTag(cycleViewPager);
                } else {
                    cycleViewPager = (CycleViewPager) convertView.getTag();
                }
                // Banner data is rebound on every call, using the listener held in
                // CycleViewPager's static field. The cast requires mBannerInfos to be an
                // ArrayList; any other List type throws ClassCastException.
                SetBannerData.setBannerData(mContext, (ArrayList<BannerInfo>) mBannerInfos, cycleViewPager, CycleViewPager.mCycleViewListener);

                break;
            case TYPE_NORMAL:
                // Mirror of the banner check: a view tagged with a CycleViewPager is never reused
                // as a product row, so a fresh row layout is inflated and its holder built.
                if (convertView == null || convertView.getTag() instanceof CycleViewPager) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_market, null);
                    viewHolder = new ViewHolder();

                    viewHolder.mCardBgLeft = (CardView) convertView.findViewById(R.id.card_bg_left);
                    viewHolder.mRlBgLeft = (RelativeLayout) convertView.findViewById(R.id.rl_bg_left);
                    viewHolder.mIvCommodityPicLeft = (SelectableRoundedImageView) convertView.findViewById(R.id.iv_commodity_pic_left);
                    viewHolder.mTvCommodityTitleLeft = (TextView) convertView.findViewById(R.id.tv_commodity_title_left);
                    viewHolder.mRlPriceLeft = (RelativeLayout) convertView.findViewById(R.id.rl_price_left);
                    viewHolder.mTv￥1Left = (TextView) convertView.findViewById(R.id.tv_￥1_left);
                    viewHolder.mTvBargainPriceLeft = (TextView) convertView.findViewById(R.id.tv_bargain_price_left);
                    viewHolder.mTv￥2Left = (TextView) convertView.findViewById(R.id.tv_￥2_left);
                    viewHolder.mTvPreviousPriceLeft = (TextView) convertView.findViewById(R.id.tv_previous_price_left);
                    viewHolder.mIvPinkageLeft = (ImageView) convertView.findViewById(R.id.iv_pinkage_left);
                    viewHolder.mIvLineLeft = (ImageView) convertView.findViewById(R.id.iv_line_left);
                    viewHolder.mRlAlreadyHaveLeft = (RelativeLayout) convertView.findViewById(R.id.rl_already_have_left);
                    viewHolder.mTvHaveLeft = (TextView) convertView.findViewById(R.id.tv_have_left);
                    viewHolder.mTvPurchaseNumLeft = (TextView) convertView.findViewById(R.id.tv_purchase_num_left);
                    viewHolder.mTvPeopleNumPinLeft = (TextView) convertView.findViewById(R.id.tv_people_num_pin_left);
                    viewHolder.mIvIsTrailLeft = (ImageView) convertView.findViewById(R.id.iv_is_trail_left);
                    viewHolder.mIvTitleIconLeft = (ImageView) convertView.findViewById(R.id.iv_title_icon_left);
                    viewHolder.mIvTitleIconRight = (ImageView) convertView.findViewById(R.id.iv_title_icon_right);

                    viewHolder.mRlLeftLeft = (RelativeLayout) convertView.findViewById(R.id.rl_left_left);
                    viewHolder.mTvLeftPinLeft = (TextView) convertView.findViewById(R.id.tv_left_pin_left);
                    viewHolder.mTvLeftDaysLeft = (TextView) convertView.findViewById(R.id.tv_left_days_left);
                    viewHolder.mTvDayLeft = (TextView) convertView.findViewById(R.id.tv_day_left);

                    viewHolder.mCardBgRight = (CardView) convertView.findViewById(R.id.card_bg_right);
                    viewHolder.mRlBgRight = (RelativeLayout) convertView.findViewById(R.id.rl_bg_right);
                    viewHolder.mIvCommodityPicRight = (SelectableRoundedImageView) convertView.findViewById(R.id.iv_commodity_pic_right);
                    viewHolder.mTvCommodityTitleRight = (TextView) convertView.findViewById(R.id.tv_commodity_title_right);
                    viewHolder.mRlPriceRight = (RelativeLayout) convertView.findViewById(R.id.rl_price_right);
                    viewHolder.mTv￥1Right = (TextView) convertView.findViewById(R.id.tv_￥1_right);
                    viewHolder.mTvBargainPriceRight = (TextView) convertView.findViewById(R.id.tv_bargain_price_right);
                    viewHolder.mTv￥2Right = (TextView) convertView.findViewById(R.id.tv_￥2_right);
                    viewHolder.mTvPreviousPriceRight = (TextView) convertView.findViewById(R.id.tv_previous_price_right);
                    viewHolder.mIvPinkageRight = (ImageView) convertView.findViewById(R.id.iv_pinkage_right);
                    viewHolder.mIvLineRight = (ImageView) convertView.findViewById(R.id.iv_line_right);
                    viewHolder.mRlAlreadyHaveRight = (RelativeLayout) convertView.findViewById(R.id.rl_already_have_right);
                    viewHolder.mTvHaveRight = (TextView) convertView.findViewById(R.id.tv_have_right);
                    viewHolder.mTvPurchaseNumRight = (TextView) convertView.findViewById(R.id.tv_purchase_num_right);
                    viewHolder.mTvPeopleNumPinRight = (TextView) convertView.findViewById(R.id.tv_people_num_pin_right);
                    viewHolder.mIvIsTrailRight = (ImageView) convertView.findViewById(R.id.iv_is_trail_right);

                    viewHolder.mRlLeftRight = (RelativeLayout) convertView.findViewById(R.id.rl_left_right);
                    viewHolder.mTvLeftPinRight = (TextView) convertView.findViewById(R.id.tv_left_pin_right);
                    viewHolder.mTvLeftDaysRight = (TextView) convertView.findViewById(R.id.tv_left_days_right);
                    viewHolder.mTvDayRight = (TextView) convertView.findViewById(R.id.tv_day_right);

                    viewHolder.ivDeledeLineLeft = (ImageView) convertView.findViewById(R.id.iv_delede_line_left);
                    viewHolder.ivDeledeLineRight = (ImageView) convertView.findViewById(R.id.iv_delede_line_right);

                    // Storing the holder in the tag lets later binds of this view skip all the
                    // findViewById lookups above.
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // Shifts past the banner row. With a banner, list position 3 maps to row 2;
                // without it the position is already the row index.
                position = isShowBanner ? position - 1 : position;

                List<Product> itemProducts = mMergeProducts.get(position);
                // Every row built by mergeProducts has at least one product, so index 0 always
                // exists.
                final Product productLeft = itemProducts.get(0);

                BasicTool.showInternetPic(viewHolder.mIvCommodityPicLeft, productLeft.getImageURL(), R.drawable.list_pic_load_failed);
                // With an icon URL the icon is shown and the title is padded with six leading
                // spaces. Without one the icon is made INVISIBLE, so it still keeps its layout
                // space, and the title is unpadded.
                if (productLeft.getIconURL() != null) {
                    viewHolder.mIvTitleIconLeft.setVisibility(View.VISIBLE);
                    BasicTool.showInternetPic(viewHolder.mIvTitleIconLeft, productLeft.getIconURL(), R.drawable.load_pic_small);
                    viewHolder.mTvCommodityTitleLeft.setText("      " + productLeft.getTitle());
                } else {
                    viewHolder.mIvTitleIconLeft.setVisibility(View.INVISIBLE);
                    viewHolder.mTvCommodityTitleLeft.setText(productLeft.getTitle());
                }
                // Each branch here sets visibility both ways because a recycled holder may still
                // show the state of the product it displayed before.
                if (productLeft.isPostage()) {
                    BasicTool.showDrawablePic(viewHolder.mIvPinkageLeft, R.drawable.pinkage);
                    viewHolder.mIvPinkageLeft.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mIvPinkageLeft.setVisibility(View.GONE);
                }
                // The purchase count is set for every product; the "try" branch below overwrites
                // it with the applicant number.
                viewHolder.mTvPurchaseNumLeft.setText("" + productLeft.getUseBuyNum());
                // A null type throws NullPointerException here. "try" products show the trial
                // badge, the remaining-days block and fixed price text, and hide the original
                // price and its strike line. All other types show both prices and hide the trial
                // parts.
                if (productLeft.getType().equals("try")) {
                    viewHolder.mIvIsTrailLeft.setVisibility(View.VISIBLE);
                    BasicTool.showDrawablePic(viewHolder.mIvIsTrailLeft, R.drawable.trail);
                    viewHolder.mRlLeftLeft.setVisibility(View.VISIBLE);
                    viewHolder.mTvBargainPriceLeft.setText("免费");
                    viewHolder.mTv￥2Left.setVisibility(View.GONE);
                    viewHolder.mTvPreviousPriceLeft.setVisibility(View.GONE);
                    viewHolder.ivDeledeLineLeft.setVisibility(View.GONE);
                    viewHolder.mTvLeftDaysLeft.setText("" + productLeft.getRemainDays());
                    viewHolder.mTvPurchaseNumLeft.setText("" + productLeft.getApplicantNum());
                    viewHolder.mTvPeopleNumPinLeft.setText("人申请");

                } else {
                    // The current price goes through RegxUtil.subZeroAndDot on its string form,
                    // while the original price is shown as its raw string.
                    viewHolder.mTvBargainPriceLeft.setText(RegxUtil.subZeroAndDot("" + productLeft.getPrice()));
                    viewHolder.mTvPreviousPriceLeft.setText("" + productLeft.getOriPrice());
                    viewHolder.mIvIsTrailLeft.setVisibility(View.GONE);
                    viewHolder.mRlLeftLeft.setVisibility(View.GONE);
                    viewHolder.mTv￥2Left.setVisibility(View.VISIBLE);
                    viewHolder.mTvPreviousPriceLeft.setVisibility(View.VISIBLE);
                    viewHolder.ivDeledeLineLeft.setVisibility(View.VISIBLE);
                    viewHolder.mTvPeopleNumPinLeft.setText("人购买");
                }

                // The listener is replaced on every bind, so a recycled card runs the command of
                // the product it now shows, captured in the final local.
                viewHolder.mCardBgLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        CMDUtil.cmdUtil(mContext, productLeft.getCmd());
                    }
                });
                // Only the last row can hold one product, when the total is odd. For example, with
                // 5 products row 2 hides the whole right card.
                if (itemProducts.size() == 2) {
                    viewHolder.mRlBgRight.setVisibility(View.VISIBLE);
                    final Product productRight = itemProducts.get(1);
                    // The right image uses the overload that also takes a loading drawable, next
                    // to the failure drawable that the left image gets.
                    BasicTool.showInternetPic(viewHolder.mIvCommodityPicRight, productRight.getImageURL(), R.drawable.load_pic_big, R.drawable.list_pic_load_failed);
                    if (productRight.getIconURL() != null) {
                        viewHolder.mIvTitleIconRight.setVisibility(View.VISIBLE);
                        BasicTool.showInternetPic(viewHolder.mIvTitleIconRight, productRight.getIconURL(), R.drawable.load_pic_small, R.drawable.load_pic_small);
                        viewHolder.mTvCommodityTitleRight.setText("      " + productRight.getTitle());
                    } else {
                        viewHolder.mIvTitleIconRight.setVisibility(View.INVISIBLE);
                        viewHolder.mTvCommodityTitleRight.setText(productRight.getTitle());
                    }
                    if (productRight.isPostage()) {
                        BasicTool.showDrawablePic(viewHolder.mIvPinkageRight, R.drawable.pinkage);
                        viewHolder.mIvPinkageRight.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.mIvPinkageRight.setVisibility(View.GONE);
                    }
                    viewHolder.mTvPurchaseNumRight.setText("" + productRight.getUseBuyNum());

                    // Same "try" versus priced split as the left card, applied to the right card's
                    // views.
                    if (productRight.getType().equals("try")) {
                        viewHolder.mIvIsTrailRight.setVisibility(View.VISIBLE);
                        BasicTool.showDrawablePic(viewHolder.mIvIsTrailRight, R.drawable.trail);
                        viewHolder.mRlLeftRight.setVisibility(View.VISIBLE);
                        viewHolder.mTvBargainPriceRight.setText("免费");
                        viewHolder.mTv￥2Right.setVisibility(View.GONE);
                        viewHolder.mTvPreviousPriceRight.setVisibility(View.GONE);
                        viewHolder.ivDeledeLineRight.setVisibility(View.GONE);
                        viewHolder.mTvLeftDaysRight.setText("" + productRight.getRemainDays());
                        viewHolder.mTvPurchaseNumRight.setText("" + productRight.getApplicantNum());
                        viewHolder.mTvPeopleNumPinRight.setText("人申请");
                    } else {
                        viewHolder.mTvBargainPriceRight.setText(RegxUtil.subZeroAndDot("" + productRight.getPrice()));
                        viewHolder.mTvPreviousPriceRight.setText("" + productRight.getOriPrice());
                        viewHolder.mIvIsTrailRight.setVisibility(View.GONE);
                        viewHolder.mRlLeftRight.setVisibility(View.GONE);
                        viewHolder.mTv￥2Right.setVisibility(View.VISIBLE);
                        viewHolder.mTvPreviousPriceRight.setVisibility(View.VISIBLE);
                        viewHolder.ivDeledeLineRight.setVisibility(View.VISIBLE);
                        viewHolder.mTvPeopleNumPinRight.setText("人购买");
                    }

                    // Replaced on each bind for the same recycling reason as the left card's
                    // listener.
                    viewHolder.mCardBgRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CMDUtil.cmdUtil(mContext, productRight.getCmd());
                        }
                    });
                } else {
                    viewHolder.mRlBgRight.setVisibility(View.GONE);
                }
                break;
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Reports 2 view types while a banner is shown and 1 otherwise, based on the flag set by
        // the latest getCount.
        return isShowBanner ? TYPECOUNT : TYPECOUNT - 1;
    }

    @Override
    public int getItemViewType(int position) {

        // Only position 0, and only while a banner is shown, is a banner; every other position is
        // a product row.
        return isShowBanner && position == 0 ? TYPE_BANNER : TYPE_NORMAL;
    }

    /**
     * Holds the row's child views so binding avoids repeated lookups. mIvTitleIconRight and
     * mIvLineRight sit among the left-side fields but are filled from the right card's ids in
     * getView.
     */
    public static class ViewHolder {
        //left
        public CardView        mCardBgLeft;
        public RelativeLayout  mRlBgLeft;
        public SelectableRoundedImageView      mIvCommodityPicLeft;
        public TextView        mTvCommodityTitleLeft;
        public RelativeLayout  mRlPriceLeft;
        public TextView        mTv￥1Left;
        public TextView        mTvBargainPriceLeft;
        public TextView        mTv￥2Left;
        public TextView        mTvPreviousPriceLeft;
        public ImageView       mIvPinkageLeft;
        public ImageView       mIvLineLeft;
        public RelativeLayout  mRlAlreadyHaveLeft;
        public TextView        mTvHaveLeft;
        public TextView        mTvPurchaseNumLeft;
        public TextView        mTvPeopleNumPinLeft;
        public ImageView       mIvIsTrailLeft;
        public ImageView        mIvTitleIconLeft;
        public ImageView        mIvTitleIconRight;


        public RelativeLayout mRlLeftLeft;
        public TextView mTvLeftPinLeft;
        public TextView mTvLeftDaysLeft;
        public TextView mTvDayLeft;

        public ImageView mIvLineRight;

        //right
        public CardView        mCardBgRight;
        public RelativeLayout  mRlBgRight;
        public SelectableRoundedImageView      mIvCommodityPicRight;
        public TextView        mTvCommodityTitleRight;
        public RelativeLayout  mRlPriceRight;
        public TextView        mTv￥1Right;
        public TextView        mTvBargainPriceRight;
        public TextView        mTv￥2Right;
        public TextView        mTvPreviousPriceRight;
        public ImageView       mIvPinkageRight;
        public RelativeLayout  mRlAlreadyHaveRight;
        public TextView        mTvHaveRight;
        public TextView        mTvPurchaseNumRight;
        public TextView        mTvPeopleNumPinRight;
        public ImageView       mIvIsTrailRight;

        public RelativeLayout mRlLeftRight;
        public TextView mTvLeftPinRight;
        public TextView mTvLeftDaysRight;
        public TextView mTvDayRight;


        public ImageView ivDeledeLineLeft;
        public ImageView ivDeledeLineRight;
    }
}
