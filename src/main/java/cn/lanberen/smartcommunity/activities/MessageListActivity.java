/*
 * Shows the current user's messages as a paged RecyclerView list. getData fetches one page through
 * MessageController: a first page replaces the list, later pages append, and mPageEntity then
 * holds the page to ask for next. Pulling down reloads from the first page, and pulling up loads
 * mPageEntity. Pull-up is enabled only while fewer items are shown than the server's total.
 * Tapping an item opens MessageActivity with that message.
 */
package cn.lanberen.smartcommunity.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.entities.PageEntity;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.lib.view.NetworkErrorView;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.adapter.MessageAdapter;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.controller.MessageController;
import cn.lanberen.smartcommunity.entities.ListEntity;
import cn.lanberen.smartcommunity.entities.MessageEntity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;

public class MessageListActivity extends BaseActivity {
    private static final String TAG = MessageListActivity.class.getSimpleName();

    private SwipyRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private MessageAdapter mMessageAdapter;

    //Loading View控制器
    private LoadView mLoadView;

    /**
     * Page for the next pull-up load. getData adopts the requested page on success and increments
     * it only after a non-empty page, so an empty page is requested again next time.
     */
    private PageEntity mPageEntity = new PageEntity();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        initAppBarLayout();
        findView();
        initView();
        setEvent();
        // The initial load starts from a fresh PageEntity, the same one a pull-down uses.
        getData(new PageEntity());
    }

    /**
     * 查找视图
     */
    private void findView() {
        mRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.refresh_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLoadView = (LoadView) findViewById(R.id.load_view);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        setTitle(R.string.my_user_message);
        mIvPersonCenter.setVisibility(View.GONE);
        mIvPersonCenter.setVisibility(View.GONE);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty; getData fills it.
        mMessageAdapter = new MessageAdapter(this, new ArrayList<>());
        mRecyclerView.setAdapter(mMessageAdapter);
    }

    /**
     * 为各控件设置事件,例如 {@link View#setOnClickListener(View.OnClickListener)} 之类的事件
     */
    private void setEvent() {
        mRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Pull-down restarts from a fresh page. Pull-up passes mPageEntity itself, so the
                // increment in getData advances that same object.
                if(direction == SwipyRefreshLayoutDirection.TOP) {
                    getData(new PageEntity());
                } else {
                    getData(mPageEntity);
                }
            }
        });
        mLoadView.setOnReloadListener(new LoadView.OnReloadListener() {
            @Override
            public void onReloadData() {
                getData(new PageEntity());
            }
        });
        mMessageAdapter.setOnItemClickListener(new BaseAdapter1.OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder vh, int position) {
                // The adapter item is a MessageEntity, passed whole to MessageActivity, which
                // fetches its detail by id.
                MessageEntity messageEntity =
                        (MessageEntity) mMessageAdapter.getItem(position);
                MessageActivity.startActivity(getContext(), messageEntity);
            }
        });
    }

    private void getData(PageEntity pageEntity) {
        MessageController messageController = new MessageController();
        messageController.getMessageList(pageEntity, new FunctionCallback<AVBaseInfo<ListEntity<MessageEntity>>>() {
            @Override
            public void done(AVBaseInfo<ListEntity<MessageEntity>> listAVBaseInfo, AVException e) {
                if(listAVBaseInfo != null && listAVBaseInfo.isSuccess()) {
                    // Only a successful response commits the requested page; after a failed
                    // pull-down, mPageEntity keeps pointing at the old page.
                    mPageEntity = pageEntity;
                    // A first page clears the old items, so a pull-down replaces the list rather
                    // than adding to it.
                    if(mPageEntity.isFirstPage()) {
                        mMessageAdapter.clear();
                    }

                    mRefreshLayout.setRefreshing(false);
                    ListEntity<MessageEntity> listEntity = listAVBaseInfo.getResult();

                    ArrayList<MessageEntity> messageEntities = listEntity.getResult();
                    if(messageEntities != null && messageEntities.size() > 0) {
                        mMessageAdapter.addAll(messageEntities);
                        mPageEntity.increment();
                    }
                    // An empty list after a successful load shows the no-data text in the load
                    // view instead of the list.
                    if (mMessageAdapter.getItemCount() == 0) {
                        mLoadView.loadComplete(2, getString(R.string.no_data));
                    } else {
                        mLoadView.loadComplete(1, getString(R.string.no_data));
                    }
                    // Pull-up stays available until the shown count reaches the server total. With
                    // a total of 25, 20 items shown allows BOTH and 25 items shown allows only
                    // TOP.
                    if(mMessageAdapter.getItemCount() >= listEntity.getCount()){
                        mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                    } else {
                        mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                    }
                } else {
                    mRefreshLayout.setRefreshing(false);
                    // A failure with nothing shown replaces the list with an error view. When
                    // items are already shown, they stay, and the error appears only as a toast.
                    if(mMessageAdapter.getItemCount() == 0) {
                        if(LeanCloudUtils.isNetworkError(e)) {
                            mLoadView.loadComplete(2,
                                    new NetworkErrorView(getContext(), mLoadView), false);
                        } else {
                            String errorMessage = LeanCloudUtils.getErrorMessage(getContext(), listAVBaseInfo, e);
                            mLoadView.loadComplete(2, errorMessage);
                        }
                    } else {
                        LeanCloudUtils.showToast(getContext(), listAVBaseInfo, e);
                    }
                }
            }
        });
    }
}
