/*
 * Extends the library base activity with shared toolbar handling for this app: initAppBarLayout
 * looks up the title bar views by id and wires the back icon, and setTitle and
 * setTextViewVisibility then act on those cached views. It also overrides the base class's
 * progress dialog factory to use a custom layout, and offers a reusable delete confirmation
 * dialog.
 */
package cn.lanberen.smartcommunity.base;

import android.app.AlertDialog;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanberen.lib.fragment.DefaultConfirmFragment;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.widget.CustomProgressDialog;

public class BaseActivity extends cn.lanberen.lib.base.BaseActivity {
    protected ImageView mIvBack;
    protected TextView mTvTitle;
    protected AppBarLayout mAppBarLayout;
    protected Toolbar mToolbar;
    protected ImageView mIvPersonCenter;
    protected ImageView mIvMessage;
    protected TextView mTextView1;

    /**
     * Call this before setTitle or setTextViewVisibility, because those methods use the views found
     * here. The layout must contain iv_back, or setOnClickListener below throws.
     */
    protected void initAppBarLayout() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stamps the inherited mClickBackMills with the tap time before onBackPressed
                // runs, so code reading that field during back handling sees this tap.
                mClickBackMills = System.currentTimeMillis();
                onBackPressed();
            }
        });
        // These lookups are not null-checked; an id missing from the layout leaves its field null,
        // and a later setTitle or setTextViewVisibility call on it throws NullPointerException.
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIvPersonCenter = (ImageView) findViewById(R.id.iv_person_center);
        mIvMessage = (ImageView) findViewById(R.id.iv_message);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
        }
        mTextView1 = (TextView) findViewById(R.id.text_view1);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Both title overrides write into the toolbar's own TextView rather than the framework
        // window title.
        mTvTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        mTvTitle.setText(titleId);
    }

    @Override
    protected AlertDialog createProgressDialog() {
        return new CustomProgressDialog(BaseActivity.this, R.layout.dialog_progress_layout);
    }

    /**
     * Switches the toolbar to text mode: text_view1 becomes visible and both icons are set to
     * GONE, so they also give up their layout space.
     */
    public void setTextViewVisibility() {
        mTextView1.setVisibility(View.VISIBLE);
        mIvPersonCenter.setVisibility(View.GONE);
        mIvMessage.setVisibility(View.GONE);
    }

	public DefaultConfirmFragment showDeleteDialog() {
		// Returning the fragment lets the caller keep a reference to the shown dialog; the tag
		// showDeleteDialog identifies it in the support fragment manager.
		DefaultConfirmFragment confirm = new DefaultConfirmFragment();
		confirm.setText("温馨提示", "你确定要删除吗？", getString(R.string.cancel),
				getString(R.string.confirm));
		confirm.show(getSupportFragmentManager(), "showDeleteDialog");
		return confirm;
	}

}
