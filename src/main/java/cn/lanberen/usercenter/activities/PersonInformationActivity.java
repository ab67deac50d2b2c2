/*
 * Shows the user's own code and invite code, and lets the user enter an invite code when none is
 * set, passing the entry back to whoever opened the screen. Callers start it with
 * startActivityForResult, which fills the two extras that initData reads. initView then chooses
 * between a tappable invite row and a read-only one. A successful result from InputInviteActivity
 * updates the code, becomes this screen's own result and re-runs initView.
 */
package cn.lanberen.usercenter.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanberen.usercenter.R;
import cn.lanberen.smartcommunity.base.BaseActivity;

public class PersonInformationActivity extends BaseActivity {

    private TextView mTvLppCode;
    private TextView mTvInviteLppCode;
    private ImageView mIvArrow;
    public static final String KEY_INVITE_LPP_CODE = "invite_lpp_code";
    private static final String KEY_LPP_CODE = "lpp_code";
    private String mInviteLppCode;
    private String mLppCode;
    /**
     * Serves as the request code both for launching this screen and for launching
     * InputInviteActivity, so callers match this screen's result by this value.
     */
    public static final int REQUEST_INPUT_INVITE = 1;

    public static void startActivityForResult(Activity context, String lppCode, String inviteLppCode) {
        Intent intent = new Intent(context, PersonInformationActivity.class);
        intent.putExtra(KEY_INVITE_LPP_CODE, inviteLppCode);
        intent.putExtra(KEY_LPP_CODE, lppCode);
        context.startActivityForResult(intent, REQUEST_INPUT_INVITE);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_information);
        initAppBarLayout();
        findView();
        initData();
        initView();
    }

    private void findView(){
        mTvLppCode = (TextView) findViewById(R.id.tv_gts_no);
        mTvInviteLppCode = (TextView) findViewById(R.id.tv_invite);
        mIvArrow = (ImageView) findViewById(R.id.iv_arrow);
    }

    private void initData(){
        Intent intent = getIntent();
        if (intent != null){
            this.mInviteLppCode = intent.getStringExtra(KEY_INVITE_LPP_CODE);
            this.mLppCode = intent.getStringExtra(KEY_LPP_CODE);
        }
    }

    private void initView(){
        setTitle("个人详情");
        mTvLppCode.setText(mLppCode);
        // An empty or missing invite code makes the row open InputInviteActivity; otherwise the
        // code is shown in the highlight color and the arrow is hidden.
        if (TextUtils.isEmpty(mInviteLppCode)){
            mTvInviteLppCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(getContext(), InputInviteActivity.class), REQUEST_INPUT_INVITE);
                }
            });
        }else{
            mTvInviteLppCode.setTextColor(getResources().getColor(R.color.color_4f5b1c));
            mTvInviteLppCode.setText(mInviteLppCode);
            mIvArrow.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            // The returned intent must carry the new code under KEY_INVITE_LPP_CODE. Forwarding
            // that same intent hands it to the caller, and re-running initView switches the row to
            // the read-only look.
            mInviteLppCode = data.getStringExtra(KEY_INVITE_LPP_CODE);
            setResult(RESULT_OK, data);
            initView();
        }
    }
}
