/*
 * Shows the signed-in user's business-center summary, loaded from a remote function each time the
 * screen resumes. The result fills the avatar, nick name, LPP number and member count, and updates
 * the cached user objects. It also stores the codes and invite URL that the click handlers need
 * later. Failures are shown in the LoadView, and its reload callback runs the same fetch again.
 */
package cn.lanberen.usercenter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.entities.AVCustomUser;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.lib.view.NetworkErrorView;
import cn.lanberen.usercenter.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.usercenter.controller.BusinessController;
import cn.lanberen.usercenter.entities.BusinessEntity;
import cn.lanberen.usercenter.utils.ImageLoader1;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;

public class BusinessCenterActivity extends BaseActivity {
	private ImageView mIvAvatar;
	private LoadView mLoadView;
	private TextView mTvNickName;
	private TextView mTvGtsNo;
	private TextView mTvCount;
	/**
	 * The parent LPP code from the last successful load, or the value returned by the information
	 * screen. It is passed on to PersonInformationActivity.
	 */
	private String mInviteLppCode;
	public String mLppCode;
	private String mAvatar;
	/**
	 * Invite page address from the last successful load. While it is empty, the invite button does
	 * nothing.
	 */
	private String mInviteUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_center);
		initAppBarLayout();
		findView();
		initView();
		setEvent();
	}

	private void findView() {
		mTvNickName = (TextView) findViewById(R.id.tv_nick_name);
		mTvGtsNo = (TextView) findViewById(R.id.tv_gts_no);
		mTvCount = (TextView) findViewById(R.id.tv_count);
		mLoadView = (LoadView) findViewById(R.id.load_view);
		mIvAvatar = (ImageView) findViewById(R.id.iv_avatar);
	}

	private void initView() {
		mIvMessage.setVisibility(View.GONE);
		mIvPersonCenter.setVisibility(View.GONE);
		setTitle("创业中心");
	}

	private void setEvent() {
		mLoadView.setOnReloadListener(new LoadView.OnReloadListener() {
			@Override
			public void onReloadData() {
				// Reload uses the same path as onResume, so a retry refreshes every field and
				// cached value.
				getData();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching in onResume, not onCreate, means data is loaded again every time the screen
		// comes back to the front, including after the screens it opens.
		getData();
	}

	private void getData() {
		// This sets a global logging flag in LogUtils to true. It affects logging everywhere once
		// this screen has loaded.
		LogUtils.DEBUG=true;
		new BusinessController()
				.getEntrepreneurialCenterMsg(new FunctionCallback<AVBaseInfo<BusinessEntity>>() {


					@Override
					public void done(AVBaseInfo<BusinessEntity> avBaseInfo,
									 AVException e) {
						if (avBaseInfo != null && avBaseInfo.isSuccess()) {
							// State 1 marks the load as successful. Failures below use state 2,
							// with either a network error view or a message text.
							mLoadView.loadComplete(1, "");
							BusinessEntity entity = avBaseInfo.getResult();
							String avatar = entity.getHeadIcon();
							if (!TextUtils.isEmpty(avatar)) {
								ImageLoader1.getInstance().displayImage(avatar,
										mIvAvatar);
							}
							AVUser avUser = AVUser.getCurrentUser();
							if (avUser!=null){
								// Nick name and avatar are written into the current AVUser only
								// when they differ from what it already holds. A missing current
								// user skips this step.
								if (!TextUtils.equals(avUser.getString("nickName"),entity.getNickName())){
									avUser.put("nickName",entity.getNickName());
								}
								if (!TextUtils.equals(avUser.getString("avatar"),avatar)){
									avUser.put("avatar",avatar);
								}
							}
							mTvNickName.setText(entity.getNickName());
							mTvGtsNo.setText("LPP 号 ：" + entity.getLppCode());
							// The same LPP number is stored in the custom user singleton, so other
							// code reading it sees the latest value.
							AVCustomUser.getCustomUser().setGtsNo(entity.getLppCode());
							mTvCount.setText("" + entity.getMemberNum());
							mInviteLppCode = entity.getParentLppCode();
							mLppCode = entity.getLppCode();
							mAvatar = avatar;
							mInviteUrl = entity.getUrl();
						} else {
							// A network failure gets a dedicated error view. Any other failure
							// shows a message built from both the response and the exception,
							// because avBaseInfo may be null or unsuccessful.
							if (LeanCloudUtils.isNetworkError(e)) {

								mLoadView.loadComplete(2, new NetworkErrorView(getContext(), mLoadView),false);
							}else {
								String text = LeanCloudUtils.getErrorMessage(getContext(),avBaseInfo,e);
								mLoadView.loadComplete(2, text);
							}
						}
					}
				});
	}

	@Override
	public boolean onViewClick(View view) {
		int id = view.getId();
		if (id == R.id.tv_invite) {
			if (!TextUtils.isEmpty(mInviteUrl)){
				// Passes the avatar and invite URL cached by the last successful load.
				InviteClanActivity.startActivity(this,mAvatar,mInviteUrl);
			}
		} else if (id == R.id.rly_information) {
			PersonInformationActivity.startActivityForResult(this,mLppCode,mInviteLppCode);
		} else if (id == R.id.rly_clan_count) {
			Intent intent = new Intent(this, MyClanActivity.class);
			startActivity(intent);
		}
		// The base class's result is returned for every view, including the three handled here.
		return super.onViewClick(view);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted. The cached parent code is replaced only when the result
		// carries a non-empty invite code. The onResume that follows fetches again and overwrites
		// it with the server value on success.
		if (resultCode == RESULT_OK){
			String inviteLppCode = data.getStringExtra("invite_lpp_code");
			if (!TextUtils.isEmpty(inviteLppCode)){

				mInviteLppCode = inviteLppCode;
			}
		}

	}
}
