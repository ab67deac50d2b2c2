/*
 * Shows a message detail screen filled with fixed placeholder text; nothing is read from the
 * intent or loaded from anywhere. No click has its own case in onClick, so every click falls to
 * the default.
 */
package cn.lanberen.time.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.lanberen.lib.annotation.BindView;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;

/**
 * 时光留言详情界面
 */
public class TimeMessageDetailActivity extends BaseActivity {
    private static final String TAG = TimeMessageDetailActivity.class.getSimpleName();
    @BindView(id = R.id.load_view)
    private LoadView mLoadView;
    @BindView(id = R.id.tv_send_target)
    private TextView mTvSendTarget;
    @BindView(id = R.id.tv_time)
    private TextView mTvTime;
    @BindView(id = cn.lanberen.youzan.R.id.tv_content)
    private TextView mTvContent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_message_detail);
        initAppBarLayout();
        initView();
        setEvent();
    }

    private void setEvent() {

    }

    private void initView() {
        setTitle(R.string.leaving_message_detail);
        mTvSendTarget.setText("电视机");
        mTvTime.setText("时间");
        mTvContent.setText("留言内容");
        // Called with the same arguments as the other time-message screens once their static
        // content is set.
        mLoadView.loadComplete(1, "");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }
}
