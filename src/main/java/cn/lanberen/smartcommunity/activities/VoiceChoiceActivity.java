/*
 * Lets the user pick one of six sounds. Each tap shows that row's mark, hides the previous one and
 * plays the sound through a SoundPool limited to one stream. The first tap on a sound only loads
 * it, and the load-complete listener plays it. Later taps play the stored sample id directly.
 * choicedNo is shared by onClick, setVisibility and the back-arrow listener, which returns it with
 * RESULT_OK under "choiceNo" and finishes.
 */
package cn.lanberen.smartcommunity.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class VoiceChoiceActivity extends BaseActivity implements
		View.OnClickListener {
	private final String TAG = "VoiceChoiceActivity";
	private ImageView mIvChoicedImg1;
	private ImageView mIvChoicedImg2;
	private ImageView mIvChoicedImg3;
	private ImageView mIvChoicedImg4;
	private ImageView mIvChoicedImg5;
	private ImageView mIvChoicedImg6;
	/**
	 * -1 means nothing is chosen yet. The back arrow returns -1 unchanged if no row was tapped.
	 */
	private int choicedNo = -1;
	private SoundPool soundPool;
	/**
	 * Id of the most recently started stream, kept so the back arrow and the back key can stop it.
	 */
	private int streamId;
	/**
	 * Maps a choice from 1 to 6 to the sample id that load returned. A missing key means that
	 * sound has not been loaded yet.
	 */
	private Map<Integer, Integer> soundId = new HashMap<Integer, Integer>();
	/**
	 * VoiceSettingsActivity reads the result under the same literal "choiceNo".
	 */
	private final String CHOICE_NO = "choiceNo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_choice);
		initAppBarLayout();
		findView();
		initView();
		setEvent();
	}

	private void findView() {
		mIvChoicedImg1 = (ImageView) findViewById(R.id.iv_choiced_img1);
		mIvChoicedImg2 = (ImageView) findViewById(R.id.iv_choiced_img2);
		mIvChoicedImg3 = (ImageView) findViewById(R.id.iv_choiced_img3);
		mIvChoicedImg4 = (ImageView) findViewById(R.id.iv_choiced_img4);
		mIvChoicedImg5 = (ImageView) findViewById(R.id.iv_choiced_img5);
		mIvChoicedImg6 = (ImageView) findViewById(R.id.iv_choiced_img6);
	}

	private void initView() {
		setTitle(R.string.voice);
		mIvMessage.setVisibility(View.GONE);
		mIvPersonCenter.setVisibility(View.GONE);
		mIvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The stream is stopped before release frees the pool, and the result is set
				// before finish so the caller receives it.
				soundPool.stop(streamId);
				soundPool.release();
				Intent intent = new Intent();
				intent.putExtra(CHOICE_NO, choicedNo);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		// With at most one stream, starting a new sound stops the one already playing, so only one
		// sound plays at a time.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				// This plays whichever sample just finished loading, once, at full volume and
				// normal rate. That completes the first tap on a row.
				streamId = soundPool.play(sampleId, 1, 1, 0, 0, 1);
			}
		});
	}

	private void setEvent() {
	}

	/**
	 * gone is the previous choice and vis the new one. Equal values change nothing, so the mark
	 * stays shown. Values outside 1 to 6 fall to default, so with choicedNo -1 and a tap on row 3
	 * nothing is hidden and only image 3 is shown.
	 */
	private void setVisibility(int gone, int vis) {
		if (gone != vis) {
			switch (gone) {
			case 1:
				mIvChoicedImg1.setVisibility(View.GONE);
				break;
			case 2:
				mIvChoicedImg2.setVisibility(View.GONE);
				break;
			case 3:
				mIvChoicedImg3.setVisibility(View.GONE);
				break;
			case 4:
				mIvChoicedImg4.setVisibility(View.GONE);
				break;
			case 5:
				mIvChoicedImg5.setVisibility(View.GONE);
				break;
			case 6:
				mIvChoicedImg6.setVisibility(View.GONE);
				break;

			default:
				break;
			}
			switch (vis) {
			case 1:
				mIvChoicedImg1.setVisibility(View.VISIBLE);
				break;
			case 2:
				mIvChoicedImg2.setVisibility(View.VISIBLE);
				break;
			case 3:
				mIvChoicedImg3.setVisibility(View.VISIBLE);
				break;
			case 4:
				mIvChoicedImg4.setVisibility(View.VISIBLE);
				break;
			case 5:
				mIvChoicedImg5.setVisibility(View.VISIBLE);
				break;
			case 6:
				mIvChoicedImg6.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	}

	private void soundPlay(int choice) {
		// soundId is initialised at its declaration. The null test here is for a choice that has
		// no stored sample id yet. A choice outside 1 to 6, such as -1, loads nothing and plays
		// nothing.
		if (soundId == null || soundId.get(choice) == null) {
			// first time: load the sound, it is played once loading completes
			switch (choice) {
			case 1: 
				soundId.put(1, soundPool.load(this, R.raw.msg1, 1));
				break;
			case 2:
				soundId.put(2, soundPool.load(this, R.raw.msg2, 1));
				break;
			case 3:
				soundId.put(3, soundPool.load(this, R.raw.msg3, 1));
				break;
			case 4:
				soundId.put(4, soundPool.load(this, R.raw.msg4, 1));
				break;
			case 5:
				soundId.put(5, soundPool.load(this, R.raw.msg5, 1));
				break;
			case 6:
				soundId.put(6, soundPool.load(this, R.raw.msg6, 1));
				break;
			default:
				break;
			}

		} else {
			// A sample loaded earlier is played right away, and its new stream id replaces the
			// stored one.
			streamId = soundPool.play(soundId.get(choice).intValue(), 1, 1, 0, 0, 1);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Stops the current sound before the key event is passed on to the superclass.
			soundPool.stop(streamId);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		soundPool.release();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// An unknown view id leaves choicedNo as it was, so the soundPlay call below replays the
		// current choice, or nothing while it is -1.
		switch (v.getId()) {
		case R.id.rly_voice_1:
			setVisibility(choicedNo, 1);
			choicedNo = 1;
			break;
		case R.id.rly_voice_2:
			setVisibility(choicedNo, 2);
			choicedNo = 2;
			break;
		case R.id.rly_voice_3:
			setVisibility(choicedNo, 3);
			choicedNo = 3;
			break;
		case R.id.rly_voice_4:
			setVisibility(choicedNo, 4);
			choicedNo = 4;
			break;
		case R.id.rly_voice_5:
			setVisibility(choicedNo, 5);
			choicedNo = 5;
			break;
		case R.id.rly_voice_6:
			setVisibility(choicedNo, 6);
			choicedNo = 6;
			break;
		default:
			break;
		}
		soundPlay(choicedNo);
	}
}
