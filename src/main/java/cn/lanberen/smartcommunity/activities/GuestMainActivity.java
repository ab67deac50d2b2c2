/*
 * Collects a visitor's name, phone, gender, optional car plate and visit date, then registers the
 * visit and its QR code on the server and opens the QR code screen. Form state lives in mGender,
 * mProvince and mTime; the click handlers and the province grid update these fields, and submit
 * reads them. submit checks the input and builds the visitor with an expiry at the end of the
 * chosen day. It generates the QR string locally, then chains two server calls: addVisitor, then
 * saveQRCode with the saved visitor's id. The progress dialog stays up until the second call ends
 * or either call fails.
 */
package cn.lanberen.smartcommunity.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.adapter.BaseAdapter;
import cn.lanberen.lib.utils.DateUtils;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.adapter.ChooseCarProvinceShorterAdapter;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.controller.GuestController;
import cn.lanberen.smartcommunity.entities.AVGuestInfo;
import cn.lanberen.smartcommunity.entities.AVNeighborhood;
import cn.lanberen.smartcommunity.entities.AVVisitor;
import cn.lanberen.smartcommunity.entities.CarProvinceShorter;
import cn.lanberen.usercenter.utils.Judge;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.brimelix.ndk.Configuration;

import java.util.Calendar;

/**
 * 访客授权: 填写访客信息, 生成访客二维码
 */
public class GuestMainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = GuestMainActivity.class.getSimpleName();

    private EditText mEtName;
    private EditText mEtPhone;
    private TextView mTvMale;
    private TextView mTvFemale;
    private CheckBox mCbByCar;
    private View mLlyCar;
    private TextView mTvProvince;
    private RecyclerView mRvProvince;
    private EditText mEtCarNo;
    private TextView mTvTime;
    private ChooseCarProvinceShorterAdapter mProvinceAdapter;

    private AVNeighborhood mNeighborhood;
    /**
     * These defaults match the initial UI: male selected, the first province (adapter position 0)
     * and today.
     */
    private int mGender = AVGuestInfo.MALE;
    private String mProvince = CarProvinceShorter.PROVINCE_SHORTER_STRS[0];
    /**
     * The date picker changes only the date fields of mTime in place, so its time of day stays at
     * the moment the screen opened.
     */
    private Calendar mTime = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_main);
        initAppBarLayout();
        findView();
        initView();
    }

    private void findView() {
        mEtName = (EditText) findViewById(R.id.et_name);
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mTvMale = (TextView) findViewById(R.id.tv_male);
        mTvFemale = (TextView) findViewById(R.id.tv_female);
        mCbByCar = (CheckBox) findViewById(R.id.cb_by_car);
        mLlyCar = findViewById(R.id.lly_car);
        mTvProvince = (TextView) findViewById(R.id.tv_province);
        mRvProvince = (RecyclerView) findViewById(R.id.rv_province);
        mEtCarNo = (EditText) findViewById(R.id.et_car_no);
        mTvTime = (TextView) findViewById(R.id.tv_time);
    }

    private void initView() {
        setTitle(R.string.guest_authorize);
        mIvMessage.setVisibility(View.GONE);
        // 右上角进入访客记录
        mIvPersonCenter.setOnClickListener(this);
        // May be null when the launcher passes no neighborhood; the QR screen then gets an empty
        // name.
        mNeighborhood = getIntent().getParcelableExtra("neighborhood");
        mTvMale.setOnClickListener(this);
        mTvFemale.setOnClickListener(this);
        mTvProvince.setOnClickListener(this);
        mTvTime.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        // Sets the field and the selected state of both gender labels together.
        setGender(AVGuestInfo.MALE);
        mTvProvince.setText(mProvince);
        mTvTime.setText(DateUtils.formatDate(mTime.getTimeInMillis(), DateUtils.PATTERN_YYYY_MM_DD));
        mCbByCar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mLlyCar.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        mProvinceAdapter = new ChooseCarProvinceShorterAdapter(this, CarProvinceShorter.PROVINCE_SHORTER_STRS);
        // Position 0 matches the initial value of mProvince.
        mProvinceAdapter.setSelectedPosition(0);
        mProvinceAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String province = mProvinceAdapter.getItem(position);
                // 空白补位不可选
                if (TextUtils.isEmpty(province)) {
                    return;
                }
                mProvince = province;
                mProvinceAdapter.setSelectedPosition(position);
                mTvProvince.setText(province);
                mRvProvince.setVisibility(View.GONE);
            }
        });
        // Nine columns per row for the province abbreviations.
        mRvProvince.setLayoutManager(new GridLayoutManager(this, 9));
        mRvProvince.setAdapter(mProvinceAdapter);
    }

    private void setGender(int gender) {
        mGender = gender;
        mTvMale.setSelected(gender == AVGuestInfo.MALE);
        mTvFemale.setSelected(gender == AVGuestInfo.FEMALE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_person_center:
                startActivity(new Intent(this, VisitorRecordActivity.class));
                break;
            case R.id.tv_male:
                setGender(AVGuestInfo.MALE);
                break;
            case R.id.tv_female:
                setGender(AVGuestInfo.FEMALE);
                break;
            case R.id.tv_province:
                // Toggles the grid; picking a province hides it as well.
                mRvProvince.setVisibility(mRvProvince.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.tv_time:
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker's month is zero-based like Calendar's, so it passes straight
                        // through.
                        mTime.set(year, month, dayOfMonth);
                        mTvTime.setText(DateUtils.formatDate(mTime.getTimeInMillis(), DateUtils.PATTERN_YYYY_MM_DD));
                    }
                }, mTime.get(Calendar.YEAR), mTime.get(Calendar.MONTH), mTime.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    private void submit() {
        String name = mEtName.getText().toString().trim();
        String phone = mEtPhone.getText().toString().trim();
        String carNo = mEtCarNo.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast(R.string.guest_input_name);
            return;
        }
        // The phone must pass Judge.isMobileNO; the name only has to be non-empty after trimming.
        if (!Judge.isMobileNO(phone)) {
            showToast(R.string.guest_input_phone);
            return;
        }
        boolean byCar = mCbByCar.isChecked();
        // A plate number is needed only when arriving by car; otherwise the typed number is
        // ignored and an empty plate is stored.
        if (byCar && TextUtils.isEmpty(carNo)) {
            showToast(R.string.guest_input_car_no);
            return;
        }
        final AVVisitor visitor = new AVVisitor();
        visitor.setVistorname(name);
        visitor.setVisitortelNo(phone);
        visitor.setVisitortemale(mGender);
        visitor.setByCar(byCar ? 1 : 0);
        // The plate is the chosen province abbreviation followed by the typed number, e.g. the
        // abbreviation plus "A12345".
        visitor.setVisitorCarNo(byCar ? mProvince + carNo : "");
        visitor.setTime(mTime.getTimeInMillis());
        // 二维码当日有效
        Calendar expire = (Calendar) mTime.clone();
        expire.set(Calendar.HOUR_OF_DAY, 23);
        expire.set(Calendar.MINUTE, 59);
        expire.set(Calendar.SECOND, 59);
        visitor.setExpireTime(DateUtils.formatDate(expire.getTimeInMillis(), DateUtils.PATTERN_YYYY_MM_DD_HH_MM_SS_1));

        // The QR data uses the same values sent to the server, with gender as a string and the
        // visit time formatted by PATTERN_YYYYMMDDHHMM.
        final String qrCode = new Configuration(this).getVisitorQRCodeDataToString(name, phone, mGender + "",
                visitor.getVisitorCarNo(), DateUtils.formatDate(visitor.getTime(), DateUtils.PATTERN_YYYYMMDDHHMM));
        LogUtils.d(TAG, "qrCode " + qrCode);
        // 没有合法的设备码时生成不了二维码
        if (qrCode == null) {
            showToast(R.string.guest_qr_code_fail);
            return;
        }
        // Every exit path of the two callbacks below dismisses this dialog.
        showDialog();
        new GuestController().addVisitor(visitor, qrCode, new FunctionCallback<AVBaseInfo<AVVisitor>>() {
            @Override
            public void done(AVBaseInfo<AVVisitor> info, AVException e) {
                // A success without a result counts as a failure, since its id is needed to save
                // the QR code.
                if (info != null && info.isSuccess() && info.getResult() != null) {
                    final AVVisitor saved = info.getResult();
                    // Links the QR string to the saved visitor by the id the server returned.
                    GuestController.saveQRCode(qrCode, saved.getId(), new FunctionCallback<AVBaseInfo<String>>() {
                        @Override
                        public void done(AVBaseInfo<String> result, AVException e) {
                            dismissDialog();
                            if (result != null && result.isSuccess()) {
                                Intent intent = new Intent(GuestMainActivity.this, GuestQRCodeActivity.class);
                                // The visitor object returned by the server is passed on, not the
                                // locally built one.
                                intent.putExtra("visitor", saved);
                                // Sends an empty name when no neighborhood came with the intent.
                                intent.putExtra("neighborhood", mNeighborhood == null ? "" : mNeighborhood.getName());
                                startActivity(intent);
                            } else {
                                LeanCloudUtils.showToast(getContext(), result, e);
                            }
                        }
                    });
                } else {
                    dismissDialog();
                    LeanCloudUtils.showToast(getContext(), info, e);
                }
            }
        });
    }
}
