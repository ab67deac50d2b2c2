/*
 * A form for editing a delivery address, or creating one when none is passed in, with name, phone
 * and address fields. When the intent carries an entity, getData fills the fields from it. onClick
 * checks the input when save is pressed and, if every check passes, sends it through
 * DeliveryController. The activity closes only after the save succeeds.
 */
package cn.lanberen.smartcommunity.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.annotation.BindView;
import cn.lanberen.lib.utils.ViewUtils;
import cn.lanberen.lib.view.CustomEditText;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.controller.DeliveryController;
import cn.lanberen.smartcommunity.entities.DeliveryEntity;
import cn.lanberen.smartcommunity.utils.CommonUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUtils;
import com.avos.avoscloud.FunctionCallback;

public class DeliveryAddressActivity extends BaseActivity {

	public static final String KEY_DELIVERY_INFO = "key_delivery_info";

	@BindView(id = R.id.et_name)
	private CustomEditText mEtName;
	@BindView(id = R.id.et_phone)
	private CustomEditText mEtPhone;
	@BindView(id = R.id.et_address)
	private CustomEditText mEtAddress;

	private DeliveryEntity mDelivery;

	/**
	 * Starts the form with the given entity as an extra; a null entity opens an empty form, and
	 * saving it sends a null id.
	 */
	public static void startActivity(Context context, DeliveryEntity deliveryEntity) {
		Intent intent = new Intent(context, DeliveryAddressActivity.class);
		intent.putExtra(KEY_DELIVERY_INFO, deliveryEntity);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delivery_address);
		initAppBarLayout();
		getData();
		setEvent();
	}

	private void setEvent() {
		// These verifiers let each field check its own content. The save path in onClick repeats
		// the checks with stricter length rules.
		mEtName.setTextVerifier(new CustomEditText.TextVerifier() {
			@Override
			public boolean verify(String content) {
				return !TextUtils.isEmpty(content);
			}
		});
		mEtPhone.setTextVerifier(new CustomEditText.TextVerifier() {
			@Override
			public boolean verify(String content) {
				return AVUtils.checkMobilePhoneNumber(content);
			}
		});
		mEtAddress.setTextVerifier(new CustomEditText.TextVerifier() {
			@Override
			public boolean verify(String content) {
				return !TextUtils.isEmpty(content);
			}
		});
		mEtAddress.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void getData() {
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		} else {
			setTitle(R.string.modify_address);
			// The entity may be absent from the intent, in which case the fields stay empty.
			mDelivery = intent.getParcelableExtra(KEY_DELIVERY_INFO);
			// no default address yet: the form makes a new one
			if (mDelivery != null) {
				ViewUtils.setEditTextContent(mEtName, mDelivery.getName());
				ViewUtils.setEditTextContent(mEtPhone, mDelivery.getMobile());
				ViewUtils.setEditTextContent(mEtAddress, mDelivery.getAddress());
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnSave:
		String name = mEtName.getText().toString();
		String phone = mEtPhone.getText().toString();
		String address = mEtAddress.getText().toString();

		// Checks run in order: name empty, name length 4 to 30 by getContentLength, phone empty,
		// phone format, address empty, then address length 10 to 120. The first failure shows its
		// toast and stops the save. For example, a name that is only spaces fails the first check
		// before any length is tested.
		int contentLength = CommonUtils.getContentLength(name);
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
			showToast(R.string.delivery_name_hint);
		} else if (contentLength < 4 || contentLength > 30) {
			showToast(R.string.delivery_error_name_length);
		} else if (TextUtils.isEmpty(phone)) {
			showToast(R.string.delivery_phone_hint);
		} else if (!AVUtils.checkMobilePhoneNumber(phone)) {
			showToast(R.string.delivery_error_phone_length);
		} else {
			contentLength = CommonUtils.getContentLength(address);
			if (TextUtils.isEmpty(address) || TextUtils.isEmpty(address.trim())) {
				showToast(R.string.delivery_address_hint);
			} else if (contentLength < 10 || contentLength > 120) {
				showToast(R.string.delivery_error_address_length);
			} else {
				showDialog();
				DeliveryController controller = new DeliveryController();
				// Passes the existing entity's id when editing and null when creating.
				controller.saveMyReceiverAddress(
						mDelivery == null ? null : mDelivery.getId(),
						2,
						name,
						phone,
						address,
						new FunctionCallback<AVBaseInfo>() {
							@Override
							public void done(AVBaseInfo info, AVException e) {
								dismissDialog();
								if (info != null && info.isSuccess()) {
									showToast(R.string.opaerate_success);
									// The form closes only after a successful save; on failure it
									// stays open with the input kept.
									finish();
								} else {
									LeanCloudUtils.showToast(getContext(), info, e);
								}
							}
						});
			}
		}
		break;
		default:
			break;
		}
	}
}
