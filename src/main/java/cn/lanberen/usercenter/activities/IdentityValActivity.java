/*
 * Identity-information screen. It sets up the action bar or the base app bar with the identity
 * title and hides the message and person-center icons. Any view routed to onClick gets the same
 * fixed toast, and the action bar's home item closes the screen.
 */
package cn.lanberen.usercenter.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import cn.lanberen.usercenter.R;
import cn.lanberen.smartcommunity.base.BaseActivity;

public class IdentityValActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_val);
        // initActionBar runs first, and initView sets the title again for the case where the base
        // app bar is the visible one.
        initActionBar();
        findView();
        initView();
        setEvent();
    }

    private void findView(){

    }

    private void initView(){
        setTitle(R.string.identity_infor);
        mIvMessage.setVisibility(View.GONE);
        mIvPersonCenter.setVisibility(View.GONE);
    }

    private void setEvent(){

    }

    @Override
    public void onClick(View v) {
        // The toast ignores which view was clicked, so every view sent here shows the same
        // message.
        showToast("开发中");
    }

    protected void initActionBar() {
        // With a support action bar, the base app bar layout is built but hidden. Without one, it
        // stays as the visible bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.identity_infor);
            initAppBarLayout();
            mAppBarLayout.setVisibility(View.GONE);
        } else {
            initAppBarLayout();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up item finishes the activity directly rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
