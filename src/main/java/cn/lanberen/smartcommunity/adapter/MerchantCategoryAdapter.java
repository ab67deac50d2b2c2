/*
 * Shows the first-level category list and, through the second-level adapter passed in, drives
 * which subcategories appear. Selection is held as an item id; rebinding the row whose id matches
 * highlights it and starts a load of its subcategories. When the load returns, the response
 * callback rebuilds the shared second-level list as a placeholder entry followed by the results.
 * It then decides the tick state and marks the row whose name matches the hosting activity's
 * store. The shared state is mSelectedPositionId, which the callback reads to drop stale replies,
 * and isFirst, which forces the tick on once.
 */
package cn.lanberen.smartcommunity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.entities.AVCustomUser;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.activities.MerchantListActivity;
import cn.lanberen.smartcommunity.controller.HomeController;
import cn.lanberen.smartcommunity.entities.LppStoreEntity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类1Adapter(分类：产品，服务等)
 */

public class MerchantCategoryAdapter extends BaseAdapter1<LppStoreEntity> {
    private static final String TAG = "MerchantCategoryAdapter";

    private static final int CONTENT_LPP_STORE = 1;
    private MerchantCategoryTwoAdapter mCategoryTwoAdapter;

    /**
     * Position of the row last bound as selected; it is written only in onBindViewHolder, so it
     * changes only after that row is bound.
     */
    private int mSelectedPosition;
    /**
     * Id of the selected category, compared with each row's id. It starts empty, so a row whose id
     * is empty counts as selected before setSelectedPositionId is called.
     */
    private String mSelectedPositionId = "";
    /**
     * Stays true until the first successful, non-empty load, which uses it to force the
     * second-level tick on once.
     */
    private boolean isFirst = true;

    /**
     * The second-level adapter is cleared and refilled from this adapter, so its list is shared
     * state between the two.
     */
    public MerchantCategoryAdapter(Context context, ArrayList<LppStoreEntity> list, MerchantCategoryTwoAdapter categoryTwoAdapter) {
        super(context, list);
        this.mCategoryTwoAdapter = categoryTwoAdapter;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(mLayoutInflater.inflate(R.layout.item_goods_category_class_one, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        RelativeLayout rlyMerchantCategory = holder.getView(R.id.rly_merchant_category);
        LppStoreEntity item = mList.get(position);
        // Selection is matched by id, so the highlight follows whichever position holds that id
        // after the list changes.
        boolean isSelected = TextUtils.equals(item.getId(), mSelectedPositionId);
        if (isSelected) {
            // Every bind of the selected row issues a new load, for example when it scrolls back
            // into view or after notifyDataSetChanged.
            changeThreeMenu(String.valueOf(item.getId()), position);
            mSelectedPosition = position;
            rlyMerchantCategory.setBackgroundResource(R.color.white_f7);
        } else {
            rlyMerchantCategory.setBackgroundResource(R.color.white);
        }
        rlyMerchantCategory.setSelected(isSelected);

        TextView tvName = holder.getView(R.id.tv_name);
        tvName.setText(item.getName());
    }

    /**
     * Stores the id and rebinds all rows, so the matching row is highlighted and its subcategories
     * are loaded during its bind.
     */
    public void setSelectedPositionId(String selectedPosition) {
        this.mSelectedPositionId = selectedPosition;
        notifyDataSetChanged();
    }

    public String getSelectedPositionId() {
        return mSelectedPositionId;
    }

    @Override
    public boolean addAll(List list) {
        boolean isList = false;
        if (list == null || list.size() == 0) {
            LogUtils.d(TAG, "addAll list is empty !");
            return isList;
        }
        if (mList == null) {
            mList = list;
            isList = true;
            notifyDataSetChanged();
        } else {
            mList.addAll(list);
            notifyDataSetChanged();
        }
        return isList;
    }

    private void changeThreeMenu(final String type, final int pos) {
        final AVCustomUser user = AVCustomUser.getCustomUser();
        // An empty id sends no request; the second-level list is reduced to a single placeholder
        // entry with an empty id.
        if (TextUtils.isEmpty(type)) {
            mCategoryTwoAdapter.clear();
            LppStoreEntity storeEntity = new LppStoreEntity();
            storeEntity.setId("");
            storeEntity.setName("全部");
            mCategoryTwoAdapter.getList().add(storeEntity);
            mCategoryTwoAdapter.notifyDataSetChanged();
        } else {
            // The reply arrives later, after the selection may already have moved to another row.
            new HomeController().getMenuList(3, type, 1, false, user.getNhId(), new FunctionCallback<AVBaseInfo<ArrayList<LppStoreEntity>>>() {
                @Override
                public void done(AVBaseInfo<ArrayList<LppStoreEntity>> avBaseInfo, AVException e) {
                    // A response for a category that is no longer selected is ignored.
                    if (!TextUtils.equals(type, String.valueOf(mSelectedPositionId))) {
                        return;
                    }

                    // A null or failed reply shows a toast through LeanCloudUtils and leaves the
                    // second-level list as it was.
                    if (avBaseInfo == null || !avBaseInfo.isSuccess()) {
                        LeanCloudUtils.showToast(mContext, avBaseInfo, e);
                        return;
                    }
                    List<LppStoreEntity> entities = avBaseInfo.getResult();
                    // An empty result also returns early, so the entries from the previous
                    // selection stay visible.
                    if (entities == null || entities.size() <= 0) {
                        return;
                    }
                    // The rebuild runs in a fixed order: clear, then the placeholder carrying the
                    // first result's parent category, then the results. This keeps the placeholder
                    // at row 0.
                    mCategoryTwoAdapter.clear();
                    LppStoreEntity storeEntity = new LppStoreEntity();
                    storeEntity.setId("");
                    storeEntity.setName("全部");
                    String parentCategory = entities.get(0).getParentCategory();
                    if (TextUtils.isEmpty(type)) {
                        mCategoryTwoAdapter.getList().add(storeEntity);
                    } else {
                        storeEntity.setParentCategory(parentCategory);
                        mCategoryTwoAdapter.getList().add(storeEntity);
                    }

                    // The tick is enabled only if the second-level parent position equals the row
                    // that started this request. For example, parent 0 and pos 2 give false.
                    int position = mCategoryTwoAdapter.getParentPosition();
                    LogUtils.d(TAG,"equals = " + mSelectedPosition + ",parent = " + position);
                    if( position == pos ){
                        mCategoryTwoAdapter.setSelected(true);
                    } else {
                        mCategoryTwoAdapter.setSelected(false);
                    }
                    // The first successful load overrides the comparison above and turns the tick
                    // on.
                    if (isFirst) {
                        isFirst = false;
                        mCategoryTwoAdapter.setSelected(true);
                    }
                    mCategoryTwoAdapter.addAll(entities);
                    // mContext must be a MerchantListActivity. Its store name picks the ticked row
                    // by name, and this call also refreshes the list.
                    String name = ((MerchantListActivity) mContext).getAVLppStore().getName();
                    mCategoryTwoAdapter.setSelectedPosition(name);
                }
            });
        }
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }
}
