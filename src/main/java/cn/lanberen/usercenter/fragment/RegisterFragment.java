/*
 * Runs a two-step phone sign-up screen: the user enters a phone number and password, the account
 * is registered through AVController, and the screen then switches to a verification step where a
 * six-digit SMS code is checked. onClick handles every button. The register and resend callbacks
 * both call startTiming when they succeed. startTiming runs a background thread that counts the
 * shared time field down and posts each tick to mHandler on the UI thread. That field is the only
 * link between the thread and the UI: setting it to -1 makes the loop exit. The text watchers only
 * recolor the register and validate buttons; they never enable or disable them.
 */
package cn.lanberen.usercenter.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanberen.leancloud.controller.AVController;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.base.BaseFragment;
import cn.lanberen.usercenter.R;
import cn.lanberen.usercenter.utils.CommonUtils;
import cn.lanberen.usercenter.utils.Judge;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.SignUpCallback;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {

	private Button mBtnSendVer;
	private EditText mEdVerCode;
	private EditText mEdPhone;
	private EditText mEdPwd;
	/**注册确认按钮*/
	private Button mBtnReg;
	
	private LinearLayout mLlTitle;
	private LinearLayout mLlTagInput;
	private LinearLayout mLlTagVal;
	private TextView mTvTagInput;
	private TextView mTvTagVal;
	private TextView mTvTiming;
	private TextView mTvPrompt;
	private Button mBtnValidate;
	private Button mBtnBefore;
	
	
	
	/**计时*/
	private int time;
	/**
	 * Created in onCreateView on the main thread, so runnables posted from the countdown thread
	 * run there; the countdown loop exits if it is still null.
	 */
	private Handler mHandler;
	private static final int REQUEST_CHOOSE_NEIGHBORHOOD = 1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login_register, null);
		initView(view);
		setEvent();
		// Created before any click can start a countdown, since startTiming is reached only from
		// button callbacks.
		mHandler = new Handler();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Ends the countdown loop, as btn_before does.
		time = -1;
	}
	
	private void initView(View viewMain){
		mLlTitle = (LinearLayout) viewMain.findViewById(R.id.ll_title);
		mTvTagInput = (TextView) viewMain.findViewById(R.id.tv_tag_input);
		mTvTagVal = (TextView) viewMain.findViewById(R.id.tv_tag_val);
		
		mEdPhone = (EditText) viewMain.findViewById(R.id.ed_phone);
		mEdPwd = (EditText) viewMain.findViewById(R.id.ed_pwd);
		mBtnReg = (Button) viewMain.findViewById(R.id.btn_reg);
		
		mLlTagInput = (LinearLayout) viewMain.findViewById(R.id.ll_tag_input);
		mLlTagVal = (LinearLayout) viewMain.findViewById(R.id.ll_tag_val);
		mTvPrompt = (TextView) viewMain.findViewById(R.id.tv_prompt);
		mEdVerCode = (EditText) viewMain.findViewById(R.id.ed_ver_code);
		mBtnSendVer = (Button) viewMain.findViewById(R.id.btn_send_ver);
		mTvTiming = (TextView) viewMain.findViewById(R.id.tv_timing);
		mBtnValidate = (Button) viewMain.findViewById(R.id.btn_validate);
		mBtnBefore = (Button) viewMain.findViewById(R.id.btn_before);
	}
	
	private void setEvent(){
		mBtnReg.setOnClickListener(this);
		mBtnValidate.setOnClickListener(this);
		mBtnSendVer.setOnClickListener(this);
		mBtnBefore.setOnClickListener(this);
		
		
		mEdPhone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				changeBtn();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		mEdPwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				changeBtn();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		
		mEdVerCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The validate button looks active only at exactly six characters, the same length
				// onClick requires; five or seven digits show login_btn_bg2.
				if(mEdVerCode.getText().length() == 6){
					mBtnValidate.setBackgroundResource(R.drawable.login_btn_bg);
				}else{
					mBtnValidate.setBackgroundResource(R.drawable.login_btn_bg2);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	}
	
	private void changeBtn(){
		// Register looks active once both fields are non-empty; the phone format and 4 to 12
		// password length are checked only on click.
		if(mEdPhone.getText().length() > 0 && mEdPwd.getText().length() > 0){
			mBtnReg.setBackgroundResource(R.drawable.login_btn_bg);
		}
		else{
			mBtnReg.setBackgroundResource(R.drawable.login_btn_bg2);
		}
	}

	/**
	 * Hides the send button, shows the timer and counts from 60 on a new thread; each pass
	 * decrements time, posts the new value as text, then sleeps one second, so the label runs from
	 * 59s down to 0s.
	 */
	private void startTiming(){
		mBtnSendVer.setVisibility(View.GONE);
		mTvTiming.setVisibility(View.VISIBLE);
		time = 60;
		new Thread(new Runnable() {

			@Override
			public void run() {
				while(true){
					// Exits both when the count reaches zero and when time was set to -1 elsewhere
					// to cancel it.
					if(time<=0){
						break;
					}
					if(mTvTiming == null){
						break;
					}
					if(mHandler == null){
						break;
					}
					time--;
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							// Reads time when the runnable runs, not when it was posted.
							mTvTiming.setText(String.valueOf(time)+"s");
						}
					});
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Only a count that ran out restores the send button; a cancelled count (-1)
				// leaves the timer views as they are.
				if(time == 0){
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							mTvTiming.setVisibility(View.GONE);
							mBtnSendVer.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		}).start();
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_reg){
			String pNum = mEdPhone.getText().toString();
			String pwd = mEdPwd.getText().toString();
			
			// Accepts a phone that Judge.isMobileNO approves and a password of 4 to 12 characters;
			// for example "abc" (length 3) fails and gets the length toast below.
			if(Judge.isMobileNO(pNum) && !pwd.equals("") && pwd.length() > 3 && pwd.length() < 13){
				showDialog();
				AVController.register(pNum, pwd, new SignUpCallback() {

					@Override
					public void done(AVException e) {
						dismissDialog();
						if(e == null){
							// Switches the header and tabs to the verification step, then shows
							// the prompt with the entered number.
							mLlTitle.setBackgroundResource(R.drawable.login_title_bg2);
							mTvTagInput.setTextColor(getResources().getColor(R.color.gray_ca));
							mTvTagVal.setTextColor(getResources().getColor(R.color.white));

							mLlTagInput.setVisibility(View.GONE);
							mLlTagVal.setVisibility(View.VISIBLE);
							
							mTvPrompt.setText(getString(R.string.ret_prompt_send) + mEdPhone.getText());
							showToast(getString(R.string.validate_code_send_to_look));
							startTiming();
						}else{
							LeanCloudUtils.showToast(mBaseActivity.getContext(), e);
						}
					}
				});
				
			}else{
				// A bad phone format is reported first; an empty password falls into the length
				// branch because its length is 0.
				if(!Judge.isMobileNO(pNum)){
					showToast("手机号格式不正确");
				}else if(pwd.length() > 12 || pwd.length() < 4){
					showToast("请输入密码4-12位");
				}
			}
			
			
			
			
			
		}
		else if(v.getId() == R.id.btn_validate ){
			final String verStr = mEdVerCode.getText().toString();
			
			// Only the length is checked here; whether the code is right is decided in the
			// verifyMobilePhone callback.
			if(!verStr.equals("") && verStr.length() == 6){
				showDialog();
				AVController.verifyMobilePhone(verStr, new AVMobilePhoneVerifyCallback() {
					
					@Override
					public void done(AVException e) {
						dismissDialog();
						if(e==null){
							// On success the installation is saved before the app moves on to the
							// main activity.
							LeanCloudUtils.saveInstallation();
							showToast("验证成功,账号已注册完成！");
							CommonUtils.goMainActivity(mBaseActivity);
						}else{
							LeanCloudUtils.showToast(mBaseActivity.getContext(), e);
						}
					}
				});
			}else{
				showToast("验证码位数错误");
			}
		}
		else if(v.getId() == R.id.btn_send_ver){
			showDialog();
			// Sends the code to the current phone field text as it is, and restarts the countdown
			// on success.
			AVController.requestMobilePhoneVerify(mEdPhone.getText().toString(), new RequestMobileCodeCallback() {
				
				@Override
				public void done(AVException e) {
					dismissDialog();
					if(e == null){
						showToast(getString(R.string.validate_code_send_to_look));
						startTiming();
					}else{
						LeanCloudUtils.showToast(mBaseActivity.getContext(), e);
					}
				}
			});
		}
		else if(v.getId() == R.id.btn_before){
			// Returns to the input step; time = -1 makes any running countdown thread exit.
			mLlTitle.setBackgroundResource(R.drawable.login_title_bg1);
			mTvTagInput.setTextColor(getResources().getColor(R.color.white));
			mTvTagVal.setTextColor(getResources().getColor(R.color.gray_ca));

			mLlTagInput.setVisibility(View.VISIBLE);
			mLlTagVal.setVisibility(View.GONE);
			time = -1;
		}
		else{
			showToast("default");
		}
		
	}

}
