/*
 * Shows the message record list from a fixed two-item list through TimeMessageAdapter in a
 * vertical RecyclerView. Tapping a row opens the detail screen without passing the row, and the
 * home-page entry opens a new compose screen. The adapter is created in initView, and setEvent
 * needs it, so onCreate's order of initView then setEvent matters.
 */
package cn.lanberen.time.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.annotation.BindView;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.time.adapter.TimeMessageAdapter;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import java.util.Arrays;

/**
 * 时光留言记录界面
 */
public class TimeMessageListActivity extends BaseActivity {
    private static final String TAG = TimeMessageListActivity.class.getSimpleName();
    @BindView(id = R.id.load_view)
    private LoadView mLoadView;
    @BindView(id = cn.lanberen.youzan.R.id.recycler_view)
    private RecyclerView mRecyclerView;
    @BindView(id = cn.lanberen.youzan.R.id.refresh_layout)
    private SwipyRefreshLayout mRefreshLayout;

    /**
     * Created in initView; setEvent would hit a null adapter if it ran first.
     */
    private TimeMessageAdapter mTimeMessageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_message_record);
        initAppBarLayout();
        initView();
        setEvent();
    }

    private void setEvent() {
        mTimeMessageAdapter.setOnItemClickListener(new BaseAdapter1.OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder holder, int position) {
                // No extras are passed, so every row opens the same placeholder detail screen.
                Intent intent = new Intent(getContext(), TimeMessageDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        setTitle(R.string.record);
        // Fixed list; the swipe-refresh layout is bound but no refresh listener is set here.
        mTimeMessageAdapter = new TimeMessageAdapter(getContext(), Arrays.asList("电机","df"));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mTimeMessageAdapter);
        mLoadView.loadComplete(1, "");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lly_home_page:
                Intent intent= new Intent(getContext(), TimeMessageActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
