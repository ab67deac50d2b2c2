/*
 * Shows one complaint or repair record, identified by the id and type label that startActivityById
 * puts into the intent. initView fills the contact fields from the current user and asks
 * NeighborhoodController for the neighborhood name; initData builds the horizontal picture row,
 * sets the title and starts RepairController.feedDetail for the id. The detail response fills the
 * content and open time, appends picture strings to mList, which the adapter shares, and reveals
 * the reply section only when a reply exists. The load view's reload retries the same request with
 * the stored mId.
 */
package cn.lanberen.smartcommunity.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.entities.AVCustomUser;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.utils.DisplayUtil;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.lib.view.NetworkErrorView;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.adapter.ComplainRecordDetailAdapter;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.controller.NeighborhoodController;
import cn.lanberen.smartcommunity.controller.RepairController;
import cn.lanberen.smartcommunity.entities.AVNeighborhood;
import cn.lanberen.smartcommunity.entities.AVRepair;
import cn.lanberen.smartcommunity.view.SpacesItemDecoration;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;

import java.util.ArrayList;

public class ComplaintAndRepairRecordDetailActivity extends BaseActivity {

  /**
   * Key written by startActivityById and read back in initData; both sides use this field, so they
   * stay in step.
   */
  public static String EXTRA_ID = "id";

  public static String EXTRA_TYPE_STR = "string_type";

  private String TAG = ComplaintAndRepairRecordDetailActivity.class.getSimpleName();

  private LoadView mLoadView;

  private TextView mTvContent;

  private TextView mTvNickName;

  private TextView mTvPhone;

  private TextView mTvLocationContent;

  private TextView mTvOpenTime;

  private RelativeLayout mReply;

  private TextView mReplyTime;

  private TextView mReplyContent;

  /**
   * The adapter is built on this same list object, so getData appends into it and then notifies;
   * replacing the list would leave the adapter showing the old one.
   */
  private ArrayList<String> mList;

  private ComplainRecordDetailAdapter mAdapter;

  private RecyclerView mRecyclerView;

  /**
   * Kept so that a reload from the load view retries the same record.
   */
  private String mId;

  /**
   * 启动页面
   *
   * @param context 上下文
   * @param id 历史记录id
   */
  public static void startActivityById(Context context, String id, String str) {
    Intent intent = new Intent(context, ComplaintAndRepairRecordDetailActivity.class);
    intent.putExtra(EXTRA_ID, id);
    intent.putExtra(EXTRA_TYPE_STR, str);
    context.startActivity(intent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_complaint_add_praise_record_detail);
    initAppBarLayout();
    findView();
    initView();
    initData();
    setEvent();
  }

  /**
   * Only the neighborhood name is shown; on failure a toast appears and the location text keeps
   * its layout value.
   */
  private void getNhIdAddress(String mNhId) {

    NeighborhoodController.getNhDetail(mNhId, new FunctionCallback<AVBaseInfo<AVNeighborhood>>() {
      @Override public void done(AVBaseInfo<AVNeighborhood> info, AVException e) {
        if (info != null && info.isSuccess()) {
          mTvLocationContent.setText(info.getResult().getName());
        } else {
          LeanCloudUtils.showToast(getContext(), info, e);
        }
      }
    });
  }

  private void findView() {
    mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    mLoadView = (LoadView) findViewById(R.id.load_view);
    mTvNickName = (TextView) findViewById(R.id.tv_contact_content);
    mTvPhone = (TextView) findViewById(R.id.tv_contact_phone);
    mTvLocationContent= (TextView) findViewById(R.id.tv_location_content);
    mTvContent= (TextView) findViewById(R.id.tv_content);
    mTvOpenTime= (TextView) findViewById(R.id.tv_openTime);
    mReply= (RelativeLayout) findViewById(R.id.rely_reply);
    mReplyTime= (TextView) findViewById(R.id.tv_reply_time);
    mReplyContent= (TextView) findViewById(R.id.tv_reply_content);
    // The arrow beside the contact row is hidden, as this screen gives it no action.
    findViewById(R.id.iv_arrow_right).setVisibility(View.GONE);

  }

  private void setEvent() {
    mLoadView.setOnReloadListener(new LoadView.OnReloadListener() {
      @Override public void onReloadData() {
        getData(mId);
      }
    });
  }

  private void initView() {
    LinearLayoutManager manager = new LinearLayoutManager(this);
    // Pictures run in one horizontal row, and nested scrolling is turned off for it inside the
    // page's scrolling layout.
    manager.setOrientation(LinearLayoutManager.HORIZONTAL);
    mRecyclerView.setLayoutManager(manager);
    mRecyclerView.setNestedScrollingEnabled(false);

    AVUser mUser= AVUser.getCurrentUser();
    // Without a logged-in user there is no contact data to show, so the screen closes.
    if (mUser == null) {
      finish();
    } else {
      // Characters 3 to 6 of the number are masked. Example: 13812345678 becomes 138****5678. The
      // number must have at least 7 characters for substring(7).
      if(!TextUtils.isEmpty(mUser.getMobilePhoneNumber())){
        String phoneStr=mUser.getMobilePhoneNumber().substring(0,3)+"****"
          +mUser.getMobilePhoneNumber().substring(7);
        mTvPhone.setText(phoneStr);
      }
      AVCustomUser customUser = AVCustomUser.getCustomUser();
      mTvNickName.setText(customUser.getNickName());
      LogUtils.d(TAG, customUser.getNhId());
      // The neighborhood lookup runs only when the custom user has a neighborhood id.
      if (!TextUtils.isEmpty(customUser.getNhId())) {
        getNhIdAddress(customUser.getNhId());
      }
    }


  }

  private void initData() {
    mList = new ArrayList<>();
    mAdapter = new ComplainRecordDetailAdapter(this, mList);
    mRecyclerView.setAdapter(mAdapter);
    // 14 dp is converted to pixels once and used as both spacing values of the decoration.
    int space=DisplayUtil.dip2px(this,14.0F);
    mRecyclerView.addItemDecoration(new SpacesItemDecoration(space,space));
    if (getIntent() != null) {
      mId = getIntent().getStringExtra(EXTRA_ID);
      String str=getIntent().getStringExtra(EXTRA_TYPE_STR);
      if(!TextUtils.isEmpty(str)){
        // Example: str "Repair" gives the title "Repair详情".
        setTitle(str + "详情");
      }
      getData(mId);
    }
  }

  private void getData(String id) {
    // A null or empty id sends no request and shows the no-data state directly.
    if (TextUtils.isEmpty(id)) {
      mLoadView.loadComplete(2, getString(R.string.no_data));
    } else {
      RepairController.feedDetail(id, new FunctionCallback<AVBaseInfo<AVRepair>>() {
        @Override public void done(AVBaseInfo<AVRepair> avRepairAVBaseInfo, AVException e) {
          // A null result or an unsuccessful one is an error; a network failure gets a view that
          // offers reload, while other failures show the message LeanCloudUtils derives from the
          // result and exception.
          if (avRepairAVBaseInfo == null || !avRepairAVBaseInfo.isSuccess()) {
            if (LeanCloudUtils.isNetworkError(e)) {
              mLoadView
                  .loadComplete(2, new NetworkErrorView(getContext(), mLoadView),
                      false);
            } else {
              String errorMsg = LeanCloudUtils.getErrorMessage(getContext(), avRepairAVBaseInfo, e);
              mLoadView.loadComplete(2, errorMsg);
            }
          } else {
            mLoadView.loadComplete(1, "");
            mTvContent.setText(avRepairAVBaseInfo.getResult().getContent());
            mTvOpenTime.setText(avRepairAVBaseInfo.getResult().getOpenTime());
            // A null picture array leaves the row empty; otherwise each string is added in order
            // and the adapter is notified once at the end.
            String[] mStr=avRepairAVBaseInfo.getResult().getPicture();
            if(mStr!=null){
              int index=0;
              int total=mStr.length;
              for (index=0;index<total;index++){
                mList.add(mStr[index]);
              }
              mAdapter.notifyDataSetChanged();
            }
            // The reply section is made visible only for a non-empty reply; otherwise it keeps its
            // layout visibility.
            if(!TextUtils.isEmpty(avRepairAVBaseInfo.getResult().getReply())){
              mReply.setVisibility(View.VISIBLE);
              // Only the first ten characters of the reply time are shown, e.g. "abcdefghijkl"
              // shows "abcdefghij"; a shorter string would throw.
              mReplyTime.setText(avRepairAVBaseInfo.getResult().getReplyTime().substring(0,10));
              mReplyContent.setText(avRepairAVBaseInfo.getResult().getReply());
            }
          }
        }
      });
    }
  }

  @Override public void onClick(View v) {

  }
}
