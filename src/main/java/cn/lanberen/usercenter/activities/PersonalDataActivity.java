/*
 * Shows the signed-in user's profile and lets them change the nickname, gender and avatar, writing
 * each change back to the current AVUser record on a worker thread. Taps are routed through
 * onClick by view id, and each edit dialog updates its label right away and then saves. The avatar
 * is a chain of three steps: a chooser offering the camera or the gallery, a square crop into a
 * file with an "s_" prefix, then a shrink and an asynchronous AVFile upload whose URL is stored as
 * "avatar". avatarPath and imgNewPath carry the file paths from one activity result to the next,
 * and are kept in the saved instance state so they survive recreation.
 */
package cn.lanberen.usercenter.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.base.BaseApplication;
import cn.lanberen.lib.utils.BitmapUtils;
import cn.lanberen.lib.utils.DateUtils;
import cn.lanberen.lib.utils.FileUtils;
import cn.lanberen.lib.utils.LibCommonUtils;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.usercenter.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.usercenter.fragment.SimpleEditTextFragment2;
import cn.lanberen.usercenter.fragment.SimpleEditTextFragment3;
import cn.lanberen.usercenter.utils.ImageLoader1;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;

import java.io.File;
import java.util.Date;

public class PersonalDataActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mIvHeadImg;
	private TextView mTvNiceName;
	private String TAG=PersonalDataActivity.class.getSimpleName();
	private TextView mTvNicename;
	private RelativeLayout mRlName;
	/**
	 * Camera output file, set whenever the chooser is built; a gallery image read through a
	 * content URI is also decoded into this same path.
	 */
	private String avatarPath;
	private TextView mTvGender;
	/**
	 * Output file of the crop step; the CROP result reads it, uploads it and deletes it after a
	 * successful upload.
	 */
	private String imgNewPath;
	private TextView mTvArea;
	private TextView mPhone;
	/**
	 * Request codes that onActivityResult uses to tell the chooser result apart from the crop
	 * result.
	 */
	private final int PHOTO=1,CROP=2;
	private TextView mTvGsdno;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The paths are restored before any result arrives, so a PHOTO or CROP result delivered to
		// a recreated screen still finds its files.
		if (savedInstanceState != null) {
			avatarPath = savedInstanceState.getString("avatar_path");
			imgNewPath = savedInstanceState.getString("img_new_path");
		}
		setContentView(R.layout.activity_personal_data);
		initActionBar();
		findView();
		initView();
		setEvent();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera writes to avatarPath and the crop to imgNewPath while this screen may be recreated.
		outState.putString("avatar_path", avatarPath);
		outState.putString("img_new_path", imgNewPath);
	}

	private void findView() {

		mTvNiceName = (TextView) findViewById(R.id.tv_nice_name);
		mIvHeadImg = (ImageView) findViewById(R.id.iv_head_img);
		// Binds the same tv_nice_name view as mTvNiceName, so text set through one field is what
		// the nickname dialog later reads through the other.
		mTvNicename = (TextView) findViewById(R.id.tv_nice_name);
		mRlName = (RelativeLayout) findViewById(R.id.rl_name);
		mTvGender = (TextView) findViewById(R.id.tv_gender);
		mTvGsdno= (TextView) findViewById(R.id.tv_gsdno);
		mTvArea= (TextView) findViewById(R.id.tv_area);
		mPhone = (TextView ) findViewById(R.id.tv_phone_number);
	}

	private void initView() {
		setTitle(R.string.user_infor);
		mIvMessage.setVisibility(View.GONE);
		mIvPersonCenter.setVisibility(View.GONE);


		AVUser user= AVUser.getCurrentUser();
		// With no signed-in user the screen shows a prompt and backs out, and none of the fields
		// are filled.
		if(user==null)
		{
			showToast(R.string.re_login);
			onBackPressed();
		}else{
			LogUtils.d("UserInforActivity",""+user.toString());
			mPhone.setText(LibCommonUtils.mobileFourHide(user.getMobilePhoneNumber()));
			if(!TextUtils.isEmpty(user.getString("nickName")))
			{
				mTvNicename.setText(user.getString("nickName"));
			}
			if(!TextUtils.isEmpty(user.getString("avatar"))) {
				ImageLoader1.getInstance().displayImage(user.getString("avatar"), mIvHeadImg);
			}
			// Gender codes 0, 1 and 2 map to labels; any other value leaves the label as the
			// layout set it.
			if(user.getInt("gender")==0){
				mTvGender.setText("男");
			}else if(user.getInt("gender")==1)
			{
				mTvGender.setText("女");
			}else if(user.getInt("gender")==2)
			{
				mTvGender.setText("未知");
			}
		}
	}
	private void setEvent() {
		mRlName.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.identity_val){
			startActivity(new Intent(this, IdentityValActivity.class));
		}else if(v.getId()==R.id.rl_check_sex)
		{
			// The gender dialog opens with the user's stored gender preselected.
			final SimpleEditTextFragment3 fragment3 = SimpleEditTextFragment3.getInstance(AVUser.getCurrentUser().getInt("gender"));
			fragment3.show(getSupportFragmentManager(),"showLockPassword");
			fragment3.setOnClickListener(new SimpleEditTextFragment3.OnClickListener() {
				@Override
				public void onConfirmClick(int type) {
					// A type of -1 means nothing was chosen; the dialog stays open so the user can
					// pick again.
					if(type==-1) {
						showToast(R.string.enter_isempty);
					}else{
						// Only types 0 and 1 change the label, but any non-negative type is stored
						// on the user and saved.
						if(type==0)
						{
							mTvGender.setText("男");
						}else if(type==1){
							mTvGender.setText("女");
						}
						AVUser user = AVUser.getCurrentUser();
						user.put("gender", type);
						updateInfor(user);
						LogUtils.d(TAG,""+type);
						fragment3.dismissAllowingStateLoss();
					}
				}
				@Override
				public void onCancelClick(int type) {
					fragment3.dismissAllowingStateLoss();
				}
			});
		}else if(v.getId()==R.id.rl_upload_avatar){
				// The gallery picker becomes the chooser's main intent, and the camera is added as
				// an extra option.
				Intent pickIntent = new Intent(Intent.ACTION_PICK);
				pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");

				// createCameraIntent sets avatarPath as a side effect, so the camera target exists
				// before the result comes back, whichever option the user picks.
				Intent chooser = createChooserIntent(
						createCameraIntent());
				chooser.putExtra(Intent.EXTRA_INTENT, pickIntent);
				startActivityForResult(chooser, PHOTO);

		}else if(v.getId()==R.id.rl_update_pwd)
		{
			Intent intent = new Intent(this,RetrievePwdActivity.class);
			intent.putExtra("title",R.string.update_pwd);
			startActivity(intent);
		}else if(v.getId()==R.id.btn_logout){
			BaseApplication.getInstance().reLogin();
		}else if(v.getId()==R.id.rl_name)
		{
			// The dialog is filled with the nickname as currently shown and limited to 24
			// characters.
			final SimpleEditTextFragment2 fragment = SimpleEditTextFragment2.getInstance(this,mTvNiceName.getText().toString());
			fragment.show(getSupportFragmentManager(),"showLockPassword");
			fragment.setLength(24);
			fragment.setOnClickListener(new SimpleEditTextFragment2.OnClickListener() {
				@Override
				public void onConfirmClick(final String content) {
					// Empty or whitespace-only input is rejected; the length check below runs on
					// the untrimmed text, so " a" (length 2) passes.
					if(TextUtils.isEmpty(content)||TextUtils.isEmpty(content.trim())) {
						showToast(R.string.enter_isempty);
					}else{
						if(content.length()<2)
						{
							showToast(R.string.input_prompt);
						}else{
							mTvNiceName.setText(content);
							AVUser user = AVUser.getCurrentUser();
							user.put("nickName",content);
							updateInfor(user);
							// Besides nickName, the username is set to the same text and saved on
							// its own thread; that save's failure is only printed.
							new Thread(new Runnable() {
								@Override
								public void run() {
									AVUser user = AVUser.getCurrentUser();
									user.setUsername(content);
									try {
										user.save();
									} catch (AVException e) {
										e.printStackTrace();
									}
								}
							}).start();
							fragment.dismissAllowingStateLoss();
						}
					}
				}

				@Override
				public void onCancelClick(String content) {
					fragment.dismissAllowingStateLoss();
				}
			});
		}
	}

	/**
	 * save() blocks, so it runs off the UI thread. A failure is shown as a toast; the label has
	 * already been updated.
	 */
	private void updateInfor(final AVUser avUser)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					avUser.save();
				} catch (final AVException e) {
					e.printStackTrace();
					// The toast is posted back to the UI thread because this code runs on the
					// worker thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LeanCloudUtils.showToast(getContext(), e);
						}
					});
				}
			}
		}).start();
	}

	/**
	 *
	 * @param requestCode 请求码
	 * @param resultCode 响应吗将传输给onActivityResult方法的第二个参数resultCode，以此来判断在请求码已经已知的情况下操作是否成功
	 * @param data 包含返回给调用者的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			case PHOTO:
				switch (resultCode){
					case RESULT_OK:
						// The camera writes straight to EXTRA_OUTPUT and may return no URI, in
						// which case the code falls back to avatarPath below.
						Uri result = data != null && resultCode == RESULT_OK ? data.getData() : null;
						String imgPath = null;
						if (result != null) {
							// A file URI already names a local path; any other scheme is read
							// through the ContentResolver and copied into avatarPath.
							if (result.getScheme().equals("file")) {
								imgPath = result.getPath();
							} else {
								ContentResolver cr = getContentResolver();
								try {
									BitmapFactory.Options options = new BitmapFactory.Options();
									// The first pass only reads the image size; a second stream is
									// opened because the first one has been used up.
									options.inJustDecodeBounds = true;
									BitmapFactory.decodeStream(cr.openInputStream(result), null, options);
									options.inJustDecodeBounds = false;
									int h = getResources().getDisplayMetrics().heightPixels;
									// The image is downsampled only when it is at least twice the
									// screen height, e.g. outHeight 4000 with h 1920 gives
									// inSampleSize 4000/1920 = 2.
									if (options.outHeight >= h * 2) {
										options.inSampleSize = options.outHeight / h;
									}
									Bitmap scanBitmap = BitmapFactory.decodeStream(cr.openInputStream(result), null, options);
									BitmapUtils.saveMyBitmap(scanBitmap, avatarPath);
									imgPath = avatarPath;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							imgPath = avatarPath;
						}

						if (TextUtils.isEmpty(imgPath)) {
							showToast("操作异常，请重新选择图片！");
							return;
						}
						// 截图前对新图片进行重命名
						String file = getFileName(imgPath);
						if (!TextUtils.isEmpty(file)) {
							imgNewPath = imgPath.replace(file, "s_" + file);
							if (TextUtils.isEmpty(imgNewPath)) {
								imgNewPath = imgPath;
							}
						} else {
							imgNewPath = imgPath;
						}

						File backFile = new File(imgPath);
						File newFile = new File(imgNewPath);
						// 裁剪图片
						crop(backFile, newFile);

						break;
					default:
						break;
				}
				break;
			case CROP:
				// 请求截图的结果
				if (resultCode == RESULT_OK) {
					if (TextUtils.isEmpty(imgNewPath)) {
						showToast("原图片异常，无法获取截图");
						return;
					}
					File newFile = new File(imgNewPath);
					if (!newFile.exists()) {
						showToast("图片异常，无法获取截图");
						return;
					}
					showDialog();
					try {
						// The crop is shrunk with BitmapUtils.reduce at 200 by 200 and written
						// back over the same file, so the upload sends the smaller image.
						Bitmap bitmap = BitmapUtils.reduce(imgNewPath, 200, 200, false);
						BitmapUtils.saveMyBitmap(bitmap, imgNewPath);
						// The remote file is always named "photo.jpg", whatever the local name is.
						final AVFile file = AVFile.withAbsoluteLocalPath("photo.jpg", imgNewPath);
						// Upload is asynchronous. The callback stores the URL on the user, deletes
						// the local crop file and closes the dialog; a failed upload only closes it.
						file.saveInBackground(new SaveCallback() {
							@Override
							public void done(AVException e) {
								if (e != null) {
									dismissDialog();
									showToast("上传图片失败");
									return;
								}
								AVUser user = AVUser.getCurrentUser();
								user.put("avatar",file.getUrl());
								updateInfor(user);
								ImageLoader1.getInstance().displayImage(file.getUrl(),mIvHeadImg);
								LogUtils.d(TAG,file.getUrl());
								File backFile = new File(imgNewPath);
								if (backFile.exists()) {
									backFile.delete();
								}
								dismissDialog();
							}
						});
					} catch (Exception e) {
						dismissDialog();
						e.printStackTrace();
						showToast("上传图片失败");
					}
				}
				break;
		}
	}

	/**
	 * The camera intents go in EXTRA_INITIAL_INTENTS; the caller adds the main EXTRA_INTENT
	 * afterwards.
	 */
	private Intent createChooserIntent(Intent... intents) {
		Intent chooser = new Intent(Intent.ACTION_CHOOSER);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
		chooser.putExtra(Intent.EXTRA_TITLE, getString(R.string.choice_photo));
		return chooser;
	}

	// 打开系统相机
	private Intent createCameraIntent() {
		Date date = new Date();
		// The file is named by the current time to the second, as yyyyMMddHHmmss.jpg, inside the
		// "photo" directory.
		String outPutImgName = DateUtils.formatDate(date.getTime(), "yyyyMMddHHmmss") + ".jpg";
		File tempFile = new File(FileUtils.getDirectory("photo"), outPutImgName);
		avatarPath = tempFile.getPath();
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent
				.putExtra("orientation", 0);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		return cameraIntent;
	}

	/**
	 * 裁剪
	 *
	 */
	public void crop(File backFile, File newFile) {
		// The crop is square (aspect 1:1) and return-data is false, so the result arrives as the
		// file at EXTRA_OUTPUT rather than in the Intent, and the CROP branch reads it from
		// imgNewPath.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(backFile), "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);//是否把截取后的图片返回

		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(newFile));      //存储路径
		intent.putExtra("noFaceDetection", true); // 关闭人脸检测
		startActivityForResult(intent, CROP);
	}

	/**
	 * 获取文件的名字
	 */
	public String getFileName(String pathandname) {
		// Returns the text between the last '/' and the last '.', or null when the path is empty
		// or lacks either character.
		String result = null;
		if (!TextUtils.isEmpty(pathandname)) {
			int start = pathandname.lastIndexOf("/");
			int end = pathandname.lastIndexOf(".");
			if (start != -1 && end != -1) {
				result = pathandname.substring(start + 1, end);
			}
		}
		return result;
	}
	/**
	 * Both branches set up the app bar layout; when a support action bar exists it gets an up
	 * button and a title, and the layout is then hidden.
	 */
	protected void initActionBar()
	{
		if (getSupportActionBar() != null) {
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(R.string.personal_information);
			initAppBarLayout();
			mAppBarLayout.setVisibility(View.GONE);
		}else{
			initAppBarLayout();
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean result =true;
		// The up button finishes the screen with RESULT_OK; every other item goes to the base
		// class.
		if(id==android.R.id.home){
			setResult(RESULT_OK);
			finish();
		}else{
			result=super.onOptionsItemSelected(item);
		}
		return result;
	}
}
