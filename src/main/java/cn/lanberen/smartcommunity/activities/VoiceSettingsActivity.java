/*
 * Shows and edits the voice number set for each of nine alarm slots of one device, where slot 0
 * stands for all slots. Values are stored as ints in the preference file "alarm_voice_save" under
 * the keys "av_" + deviceId + "_" + slot. initView reads each slot and labels its row. A row tap
 * stores the slot in choiceNo and opens VoiceChoiceActivity, whose result goes through
 * onActivityResult into update to be saved and shown. choiceNo is the loop counter while loading
 * and the selected slot afterwards.
 */
package cn.lanberen.smartcommunity.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.utils.PreferenceUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;

public class VoiceSettingsActivity extends BaseActivity implements
		View.OnClickListener {
	private final String TAG = "VoiceSettingsActivity";
	private TextView mTvVoice0;
	private TextView mTvVoice1;
	private TextView mTvVoice2;
	private TextView mTvVoice3;
	private TextView mTvVoice4;
	private TextView mTvVoice5;
	private TextView mTvVoice6;
	private TextView mTvVoice7;
	private TextView mTvVoice8;
	/**
	 * Request code used to start VoiceChoiceActivity and to recognise its result.
	 */
	private final int result = 1;
	/**
	 * Starts at 0 for the loading loop and is 9 once initView ends, until a row tap sets it again.
	 */
	private int choiceNo = 0;
	/**
	 * Label prefix: voice number 3 is shown as this string followed by "3".
	 */
	private String voice;
	private String fileName;
	private String deviceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_settings);
		initAppBarLayout();
		findView();
		initView();
		setEvent();
	}

	private void findView() {
	}

	private void initView() {
		voice = getString(R.string.voice);

		setTitle(R.string.fingerprint_voice);
		mIvMessage.setVisibility(View.GONE);
		mIvPersonCenter.setVisibility(View.GONE);

		mTvVoice0 = (TextView) findViewById(R.id.tv_voice_0);
		mTvVoice1 = (TextView) findViewById(R.id.tv_voice_1);
		mTvVoice2 = (TextView) findViewById(R.id.tv_voice_2);
		mTvVoice3 = (TextView) findViewById(R.id.tv_voice_3);
		mTvVoice4 = (TextView) findViewById(R.id.tv_voice_4);
		mTvVoice5 = (TextView) findViewById(R.id.tv_voice_5);
		mTvVoice6 = (TextView) findViewById(R.id.tv_voice_6);
		mTvVoice7 = (TextView) findViewById(R.id.tv_voice_7);
		mTvVoice8 = (TextView) findViewById(R.id.tv_voice_8);

		fileName = "alarm_voice_save";
		// The device whose alarms these are; AlarmReceiver reads the same keys with the push's deviceId.
		deviceId = getIntent().getStringExtra("deviceId");

		// Reads slots 0 to 8. With deviceId "d1", slot 4 uses the key "av_d1_4". A missing extra
		// makes deviceId null, and concatenation then gives the key "av_null_4". An unset key
		// returns -1, which update ignores, so that row keeps its layout text.
		while (choiceNo < 9) {
			String key = "av_" + deviceId + "_" + choiceNo;
			LogUtils.d(TAG, key);
			int value = PreferenceUtils.getInt(this, fileName, key, -1);
			LogUtils.d(TAG, "" + value);
			update(value, false);
			choiceNo++;
		}
	}

	private void setEvent() {
	}

	/**
	 * update labels the row for the current choiceNo, not for a parameter, so the caller must set
	 * choiceNo first.
	 */
	private void update(int no, boolean isSave) {
		// -1 is also what comes back when VoiceChoiceActivity had no choice, so nothing is saved
		// then.
		if (no != -1) {
			if (isSave) {
				// The loop writes the number to all nine keys, slot 0 included, and relabels each
				// row by setting choiceNo and recursing without saving. With no = 4, keys _0 to _8
				// all become 4. choiceNo ends at 8, so the switch below sets row 8 once more.
				if (choiceNo == 0) {
					// slot 0 applies the voice to every alarm
					String key_ = "av_" + deviceId + "_";
					for (int i = 0; i < 9; i++) {
						PreferenceUtils.putInt(this, fileName, key_ + i, no);
						choiceNo = i;
						update(no, false);
					}
				} else {
					String key = "av_" + deviceId + "_" + choiceNo;
					LogUtils.d(TAG, key);
					PreferenceUtils.putInt(this, fileName, key, no);
				}
			}
			String str = voice + no;
			switch (choiceNo) {
			case 0:
				mTvVoice0.setText(str);
				break;
			case 1:
				mTvVoice1.setText(str);
				break;
			case 2:
				mTvVoice2.setText(str);
				break;
			case 3:
				mTvVoice3.setText(str);
				break;
			case 4:
				mTvVoice4.setText(str);
				break;
			case 5:
				mTvVoice5.setText(str);
				break;
			case 6:
				mTvVoice6.setText(str);
				break;
			case 7:
				mTvVoice7.setText(str);
				break;
			case 8:
				mTvVoice8.setText(str);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Every row opens the same chooser. The slot is not sent along but kept in choiceNo for
		// onActivityResult. An unknown id keeps the previous slot.
		Intent it = new Intent(this, VoiceChoiceActivity.class);
		switch (v.getId()) {
		case R.id.rly_alarm_all:
			choiceNo = 0;
			break;
		case R.id.rly_alarm_1:
			choiceNo = 1;
			break;
		case R.id.rly_alarm_2:
			choiceNo = 2;
			break;
		case R.id.rly_alarm_3:
			choiceNo = 3;
			break;
		case R.id.rly_alarm_4:
			choiceNo = 4;
			break;
		case R.id.rly_alarm_5:
			choiceNo = 5;
			break;
		case R.id.rly_alarm_6:
			choiceNo = 6;
			break;
		case R.id.rly_alarm_7:
			choiceNo = 7;
			break;
		case R.id.rly_alarm_8:
			choiceNo = 8;
			break;
		default:
			break;
		}
		startActivityForResult(it, result);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked. data is null when the chooser finished without setting a
		// result, and then nothing changes.
		if (requestCode == result && data != null) {
			int no = data.getIntExtra("choiceNo", -1);
			update(no, true);
		}
	}
}
