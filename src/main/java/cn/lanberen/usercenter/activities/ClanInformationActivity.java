/*
 * Shows the details of one clan member, passed in as a Parcelable entity through the launch
 * intent. Use the static startActivity helper to build that intent. onCreate reads the entity
 * before filling the nick name, LPP code, bind time and invite entrance fields.
 */
package cn.lanberen.usercenter.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.lanberen.lib.utils.DateUtils;
import cn.lanberen.usercenter.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.usercenter.entities.ClanEntity;

public class ClanInformationActivity extends BaseActivity {
	private TextView mTvNickName;
	private TextView mTvLppCode;
	private TextView mTvBindTime;
	private TextView mTvInviteEntrance;
	private static final String KEY_CLAN_ENTITY = "clan_entity";
	private ClanEntity mClanEntity;

	/**
	 * Uses the key that initData reads back, so callers should launch through this method rather
	 * than building the intent themselves.
	 */
	public static void startActivity(Context context, ClanEntity entity) {
		Intent intent = new Intent(context, ClanInformationActivity.class);
		intent.putExtra(KEY_CLAN_ENTITY, entity);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clan_information);
		initAppBarLayout();
		findView();
		// initData must come before initView, which reads mClanEntity. If no entity was passed,
		// the text views keep their layout defaults.
		initData();
		initView();
	}

	private void findView() {
		mTvNickName = (TextView) findViewById(R.id.tv_nick_name);
		mTvLppCode = (TextView) findViewById(R.id.tv_gts_no);
		mTvBindTime = (TextView) findViewById(R.id.tv_bind_time);
		mTvInviteEntrance= (TextView) findViewById(R.id.tv_invite_entrance);
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mClanEntity = intent.getParcelableExtra(KEY_CLAN_ENTITY);
		}
	}

	private void initView() {
		setTitle("族员详情");
		mIvMessage.setVisibility(View.GONE);
		mIvPersonCenter.setVisibility(View.GONE);
		if (mClanEntity != null) {
			String nickName = mClanEntity.getNickName();
			if (TextUtils.isEmpty(nickName)){
				// An empty or null nick name is replaced by the no-nick-name string resource, so
				// the field is never blank.
				nickName = getString(R.string.no_nick_name);
			}
			String lppCode = mClanEntity.getLppCode();
			mTvNickName.setText(nickName);
			mTvLppCode.setText(lppCode);
			// The bind time is formatted as a four-digit year, month and day separated by dots.
			mTvBindTime.setText(DateUtils.formatDate(mClanEntity.getBindTime(), "yyyy.MM.dd"));
			String inviteEntrance  = mClanEntity.getInviteEntrance();
			mTvInviteEntrance.setText(inviteEntrance);
		}
	}

}
