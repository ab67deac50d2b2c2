/*
 * Shows the "about" screen: the app name, the version name, a hidden numeric version code, and an
 * update badge when a newer version is known. Taps on the update, terms and declaration rows go
 * through onClick, which either starts a version check or opens WebActivity with a type number. A
 * separate tap counter in onViewClick shows the hidden version code. The screen closes from the
 * action bar's home button.
 */
package cn.lanberen.usercenter.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanberen.lib.utils.LibCommonUtils;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.usercenter.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.usercenter.upgrade.CheckVersionController;
import cn.lanberen.usercenter.utils.CommonUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = AboutActivity.class.getSimpleName();

    private TextView mTvAppName;
    private TextView mTvAppVersion;    ///版本号
    private ImageView mIvUpdatePromptImg;   ///更新提示小红点
    private TextView mTvUpdatePrompt;     ///更新提示
    private RelativeLayout mRlAppUpdate;     ///检查更新
    private RelativeLayout mRlClause;
    private RelativeLayout mRlDeclara;
    private TextView mTvAppVersionCode;
    /**
     * Time of the previous icon tap. It is compared with the current time to decide whether a tap
     * continues the current run or starts a new one.
     */
    private long mLastClickTime;
    /**
     * Length of the current run of quick icon taps. The run grows on each tap and restarts at 1
     * after a slow tap.
     */
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // findView must run before initView, because initView writes into the views that findView
        // looks up. Reordering them would leave those fields null.
        initActionBar();
        findView();
        initView();
        setEvent();
    }

    private void findView() {
        mTvAppName = (TextView) findViewById(R.id.tv_app_name);
        mTvAppVersion = (TextView) findViewById(R.id.tv_app_version);
        mIvUpdatePromptImg = (ImageView) findViewById(R.id.iv_update_prompt_img);
        mTvUpdatePrompt = (TextView) findViewById(R.id.tv_update_prompt);
        mRlAppUpdate = (RelativeLayout) findViewById(R.id.rl_app_update);
        mRlClause = (RelativeLayout) findViewById(R.id.rl_clause);
        mRlDeclara = (RelativeLayout) findViewById(R.id.rl_declara);
        mTvAppVersionCode = (TextView) findViewById(R.id.tv_app_versioncode);
    }

    private void initView() {
        setTitle(R.string.center_about_us);
        mIvMessage.setVisibility(View.GONE);
        mIvPersonCenter.setVisibility(View.GONE);
        //显示
        mTvAppName.setText(getString(R.string.app_name));
        mTvAppVersion.setText("V" + LibCommonUtils.getVersionName(this));
        int appVersion = LibCommonUtils.getVersionCode(this);
        // The version code is shown in parentheses, for example "(42)", and starts hidden. Only
        // the icon-tap sequence in onViewClick makes it visible.
        mTvAppVersionCode.setText("(" + appVersion + ")");
        mTvAppVersionCode.setVisibility(View.GONE);
        // The badge and prompt text change only when the controller already reports a newer
        // version. Nothing here resets them, so the layout defaults stand otherwise.
        if (CheckVersionController.getInstance(this).isNewVersion()) {
            LogUtils.d(TAG, "has New Version");
            mTvUpdatePrompt.setText(getString(R.string.about_prompt_update));
            mIvUpdatePromptImg.setVisibility(View.VISIBLE);
        }
    }

    private void setEvent() {
        mRlAppUpdate.setOnClickListener(this);
        mRlClause.setOnClickListener(this);
        mRlDeclara.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_app_update) {
            // Passing true asks the controller to run a version check at the user's request. What
            // it shows in response is handled by the controller.
            CheckVersionController.getInstance(this).checkVersion(true);
        } else if (v.getId() == R.id.rl_clause) {
            Intent it = new Intent(this, WebActivity.class);
            // WebActivity reads the "type" extra to choose its content: 1 for the terms row and 2
            // for the declaration row.
            it.putExtra("type", 1);
            startActivity(it);
        } else if (v.getId() == R.id.rl_declara) {
            Intent it = new Intent(this, WebActivity.class);
            it.putExtra("type", 2);
            startActivity(it);
        } else if (v.getId() == R.id.rl_wechat_public_number) {
            CommonUtils.copy(this,getString(R.string.gsd_name));
            showToast("复制成功");
        } else if (v.getId() == R.id.rl_wechat_web_url) {
            // The page address is built by joining the prefix resource and the address resource,
            // then opened with a generic view intent. Any installed app that handles the URI can
            // respond.
            Uri uri = Uri.parse(getString(R.string.http_prefix) + getString(R.string.wechat_web_url));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @Override
    public boolean onViewClick(View view) {
        // 一秒内连续点击图标五次显示版本号
        if (view.getId() == R.id.iv_icon) {
            // Each tap is measured against the previous tap only, not against the first tap of the
            // run. With taps at 0, 400, 800, 1200 and 1600 ms, count goes 1 to 5 and the code
            // appears on the fifth tap. A pause of 1000 ms or more restarts at 1.
            if (System.currentTimeMillis() - mLastClickTime < 1000) {
                ++count;
            } else {
                count = 1;
            }
            mLastClickTime = System.currentTimeMillis();
            // The check is for exactly 5, so later taps (6, 7, and so on) do nothing more. The
            // code stays visible for the rest of this activity's life.
            if (count == 5){
                mTvAppVersionCode.setVisibility(View.VISIBLE);
            }
            return true;
        }
        return super.onViewClick(view);
    }

    protected void initActionBar() {
        // With a support action bar, home-as-up and the title are set on it and the base app bar
        // layout is hidden. Without one, the base layout stays as the visible bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.center_about_us);
            initAppBarLayout();
            mAppBarLayout.setVisibility(View.GONE);
        } else {
            initAppBarLayout();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home/up item simply finishes this screen instead of navigating to a
        // parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
