/*
 * Shows one message in detail. The caller passes a MessageEntity as a Parcelable extra, and its id
 * is used to fetch the full message. The result picks OperationMessageFragment for types 17 and
 * 11, or MessageFragment for any other type, and that fragment is added into fly_container.
 * mLoadView reports the outcome, and its reload repeats the fetch.
 */
package cn.lanberen.smartcommunity.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.lib.view.NetworkErrorView;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.controller.MessageController;
import cn.lanberen.smartcommunity.entities.MessageEntity;
import cn.lanberen.smartcommunity.fragment.MessageFragment;
import cn.lanberen.smartcommunity.fragment.OperationMessageFragment;
import cn.lanberen.smartcommunity.utils.CommonUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

public class MessageActivity extends BaseActivity {
    /**
     * Extra key under which startActivity stores the message and initData reads it back.
     */
    public static final String KEY_MESSAGE = "message";

    //Loading View控制器
    private LoadView mLoadView;
    private MessageController mMessageController;
    private MessageEntity mMessageEntity;

    public static void startActivity(Context context, MessageEntity messageEntity) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra(KEY_MESSAGE, messageEntity);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // The controller must exist before initData, which calls getData. initView follows
        // initData because the title depends on the message read there.
        mMessageController = new MessageController();
        initAppBarLayout();
        findView();
        initData();
        initView();
        setEvent();
    }

    /**
     * 查找视图
     */
    private void findView() {
        mLoadView = (LoadView) findViewById(R.id.load_view);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // With no message the type is -1; this happens when initData has finished the activity,
        // because onCreate still goes on to run initView.
        setTitle(CommonUtils.getMessageType(getContext(), mMessageEntity != null ? mMessageEntity.getType() : -1));
    }

    /**
     * 初始化数据,从Intent中读取消息,没有消息时关闭页面
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mMessageEntity = intent.getParcelableExtra(KEY_MESSAGE);
            // Without a message there is no id to fetch, so the activity closes; onCreate's later
            // steps still run.
            if (null == mMessageEntity) {
                finish();
            } else {
                getData();
            }
        }
    }

    /**
     * 为各控件设置事件,例如 {@link View#setOnClickListener(View.OnClickListener)} 之类的事件
     */
    private void setEvent() {
        mLoadView.setOnReloadListener(new LoadView.OnReloadListener() {
            @Override
            public void onReloadData() {
                getData();
            }
        });
    }

    private void getData() {
        // Replaces the passed-in entity with the server's copy. The title set in initView uses the
        // passed type, while the fragment gets the fetched detail.
        mMessageController.getInformationDetail(mMessageEntity.getId(), new FunctionCallback<AVBaseInfo<MessageEntity>>() {
            @Override
            public void done(AVBaseInfo<MessageEntity> avBaseInfo, AVException e) {
                if (avBaseInfo != null && avBaseInfo.isSuccess()) {
                    mMessageEntity = avBaseInfo.getResult();
                    mLoadView.loadComplete(1, null);
                    Fragment fragment;
                    if (mMessageEntity.getType() == 17 || mMessageEntity.getType() == 11) { //运营类消息
                        fragment = OperationMessageFragment.getInstance(mMessageEntity);
                    } else {
                        fragment = MessageFragment.getInstance(mMessageEntity);
                    }
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // The response can arrive after the activity is gone, and the destroyed check
                    // then skips the add. commitAllowingStateLoss allows the commit even after the
                    // state has been saved.
                    if (!fragmentManager.isDestroyed()) {
                        fragmentManager.beginTransaction().add(R.id.fly_container, fragment).commitAllowingStateLoss();
                    }
                } else if (LeanCloudUtils.isNetworkError(e)) {
                    mLoadView.loadComplete(2,
                            new NetworkErrorView(getContext(), mLoadView), false);
                } else {
                    String errorMessage = LeanCloudUtils.getErrorMessage(getContext(), avBaseInfo, e);
                    mLoadView.loadComplete(2, errorMessage);
                }
            }
        });
    }
}
