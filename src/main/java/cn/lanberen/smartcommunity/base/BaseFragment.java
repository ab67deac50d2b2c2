/*
 * Gives fragments the same toolbar setup as the app's base activity, reading the views from the
 * fragment's own inflated root view, and adds helpers that push fragments onto the host activity's
 * back stack. initAppBarLayout must run on that view before setTitle is used, since setTitle
 * writes into the TextView cached there.
 */
package cn.lanberen.smartcommunity.base;

import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanberen.smartcommunity.R;

public class BaseFragment extends cn.lanberen.lib.base.BaseFragment {
    protected ImageView mIvBack;
    protected TextView mTvTitle;
    protected AppBarLayout mAppBarLayout;
    protected Toolbar mToolbar;
    protected ImageView mIvPersonCenter;
    protected ImageView mIvMessage;
    protected TextView mTextView1;

    protected void initAppBarLayout(View view) {
        mIvBack = (ImageView) view.findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon acts on the host activity (mBaseActivity from the library base
                // class), so a tap pops the activity's fragment back stack or finishes the
                // activity, rather than being handled inside this fragment.
                mBaseActivity.mClickBackMills = System.currentTimeMillis();
                mBaseActivity.onBackPressed();
            }
        });
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mIvPersonCenter = (ImageView) view.findViewById(R.id.iv_person_center);
        mIvMessage = (ImageView) view.findViewById(R.id.iv_message);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mAppBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar_layout);
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
        }
        mTextView1 = (TextView) view.findViewById(R.id.text_view1);
    }

    public void setTitle(CharSequence title) {
        mTvTitle.setText(title);
    }

    public void setTitle(int titleId) {
        mTvTitle.setText(titleId);
    }

    /**
     * Adds on top of the container's current content and records the transaction under the
     * fragment's simple class name, so back pops it; commitAllowingStateLoss lets the commit
     * proceed even after the activity has saved its state, at the cost of the change being lost if
     * that state is restored.
     */
    public void addFragment(int containerID, Fragment fragment) {
        mBaseActivity.getSupportFragmentManager()
                .beginTransaction()
                .add(containerID, fragment)
                .addToBackStack(fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Like addFragment, but the fragment replaces whatever is shown in the container and is put
     * on the back stack.
     */
    public void replaceFragment(int containerID, Fragment fragment) {
        mBaseActivity.getSupportFragmentManager()
                .beginTransaction()
                .replace(containerID, fragment)
                .addToBackStack(fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }
}
