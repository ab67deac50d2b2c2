/*
 * Pages through a list of merchants in a ViewPager, one card per merchant showing name and intro,
 * with a tap opening MerchantActivity for that merchant's id. New data goes through two steps:
 * checkList filters an incoming batch against every merchant seen so far, and the caller then
 * hands the result to addAll, which appends and refreshes. Because getItemPosition always reports
 * POSITION_NONE, every notifyDataSetChanged makes the ViewPager destroy and re-create all live
 * pages.
 */
package cn.lanberen.smartcommunity.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.activities.MerchantActivity;
import cn.lanberen.smartcommunity.entities.MerchantEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class LocationPagerAdapter extends PagerAdapter {
    private static final String TAG = "LocationPagerAdapter";
    /**
     * Held by reference, so addAll and clearList change the caller's list as well.
     */
    private List<MerchantEntity> mList;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    //去重过滤用
    private HashSet<MerchantEntity> mHashSet;

    public LocationPagerAdapter(Context context, List<MerchantEntity> list) {
        mList = list;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mHashSet = new HashSet<>();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void startUpdate(View container) {

    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The page is added to the container here and returned as its own key, which
        // isViewFromObject matches by identity.
        final View view = mLayoutInflater.inflate(R.layout.item_merchant_center, null);
        container.addView(view);
        final TextView tvName = (TextView) view.findViewById(R.id.tv_goods_name);
        TextView tvInfo = (TextView) view.findViewById(R.id.tv_info);
        LinearLayout llyCenter = (LinearLayout) view.findViewById(R.id.lly_center);
        llyCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The merchant is looked up at tap time, using the position captured when the page
                // was built.
                MerchantActivity.startActivity(mContext, mList.get(position).getId());
            }
        });
        tvName.setText(mList.get(position).getName());
        tvInfo.setText(mList.get(position).getIntro());
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Returns only the merchants the set has not seen before, recording them as seen; it does not
     * change mList. Duplicates are judged by MerchantEntity's equals and hashCode, and an empty or
     * null batch, or a null mList, gives null instead of a list.
     */
    public List<MerchantEntity> checkList(List<MerchantEntity> list) {
        if (list == null || list.size() == 0) {
            LogUtils.d(TAG, "addAll list is empty !");
            return null;
        } else {
            List<MerchantEntity> needAddList = new ArrayList<>();
            if (mList == null) {
                return null;
            }
            for (int j = 0; j < list.size(); j++) {
                MerchantEntity merchantEntity = list.get(j);
                LogUtils.d(TAG, "merchantEntity = " + merchantEntity.getId().hashCode());
                //add returns false if there already is the same item
                if (mHashSet.add(merchantEntity)) {
                    needAddList.add(merchantEntity);
                    LogUtils.d(TAG, "add true = " + merchantEntity.getId().hashCode());
                }
            }
            return needAddList;
        }
    }

    public void addAll(List<MerchantEntity> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Empties the pages but not the seen set, so merchants added earlier are still filtered out by
     * checkList afterward.
     */
    public void clearList() {
        mList.clear();
        notifyDataSetChanged();
    }

    public List<MerchantEntity> getList() {
        return mList;
    }
}
