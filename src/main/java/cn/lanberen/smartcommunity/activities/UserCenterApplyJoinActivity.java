/*
 * Collects an application to open a new neighbourhood. The user picks a city and then a district
 * from lists fetched by cloud function, types a name, address and optional description, and
 * submits them. Tapping the area text starts chooseCity, whose callback opens showChoice. Choosing
 * a city stores mCity and chains into chooseDistrict, which either opens a second list or falls
 * back to the city itself. mCity and mDistrict carry the choice between these asynchronous steps,
 * and submit sends only mDistrict's code.
 */
package cn.lanberen.smartcommunity.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.controller.CountryController;
import cn.lanberen.smartcommunity.controller.NeighborhoodController;
import cn.lanberen.smartcommunity.entities.AVNeighborhood;
import cn.lanberen.smartcommunity.entities.CountryEntity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import java.util.ArrayList;

/**
 * 申请入驻: 用户所在小区未开通时, 申请开通新小区(所在城市区县、名称、地址、说明)
 */
public class UserCenterApplyJoinActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTvArea;
    private EditText mEtName;
    private EditText mEtAddress;
    private EditText mEtDescription;
    private CountryController mCountryController = new CountryController();
    /**
     * Set by a pick in the first list; chooseDistrict reads its code, so it must be set before
     * that call.
     */
    private CountryEntity mCity;
    /**
     * Holds the chosen district, or the city itself when the city has no districts; it stays null
     * until a choice completes, which blocks submit.
     */
    private CountryEntity mDistrict;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center_apply_join);
        initAppBarLayout();
        setTitle(R.string.apply_join);
        mIvPersonCenter.setVisibility(View.GONE);
        mIvMessage.setVisibility(View.GONE);
        mTvArea = (TextView) findViewById(R.id.tv_area);
        mEtName = (EditText) findViewById(R.id.et_name);
        mEtAddress = (EditText) findViewById(R.id.et_address);
        mEtDescription = (EditText) findViewById(R.id.et_description);
        mTvArea.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_area:
                chooseCity();
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    /**
     * 先选城市, 再选区县
     */
    private void chooseCity() {
        showDialog();
        mCountryController.getCityList(new FunctionCallback<AVBaseInfo<ArrayList<CountryEntity>>>() {
            @Override
            public void done(AVBaseInfo<ArrayList<CountryEntity>> info, AVException e) {
                // The progress dialog is dismissed before branching, so it closes on success and
                // failure alike.
                dismissDialog();
                if (info != null && info.isSuccess() && info.getResult() != null) {
                    showChoice(info.getResult(), true);
                } else {
                    // info may be null here, so both it and the exception are passed to the toast
                    // helper.
                    LeanCloudUtils.showToast(getContext(), info, e);
                }
            }
        });
    }

    private void chooseDistrict() {
        showDialog();
        mCountryController.getAreaList(mCity, new FunctionCallback<AVBaseInfo<ArrayList<CountryEntity>>>() {
            @Override
            public void done(AVBaseInfo<ArrayList<CountryEntity>> info, AVException e) {
                dismissDialog();
                // An empty district list counts as success without districts, unlike the city
                // list, which opens the dialog whenever the result is non-null.
                if (info != null && info.isSuccess() && info.getResult() != null && !info.getResult().isEmpty()) {
                    showChoice(info.getResult(), false);
                } else if (info != null && info.isSuccess()) {
                    // 没有区县的城市直接用城市
                    mDistrict = mCity;
                    // The label shows only the city name here, rather than the "city district"
                    // pair built in showChoice.
                    mTvArea.setText(mCity.getName());
                } else {
                    LeanCloudUtils.showToast(getContext(), info, e);
                }
            }
        });
    }

    /**
     * names[i] mirrors list.get(i), so the tapped index which maps straight back to its entity.
     * isCity decides whether the pick fills mCity and continues, or fills mDistrict and ends the
     * chain.
     */
    private void showChoice(final ArrayList<CountryEntity> list, final boolean isCity) {
        String[] names = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            names[i] = list.get(i).getName();
        }
        new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isCity) {
                    mCity = list.get(which);
                    // Picking a city always continues to the district step, so the area label
                    // updates only after that step finishes.
                    chooseDistrict();
                } else {
                    mDistrict = list.get(which);
                    mTvArea.setText(mCity.getName() + " " + mDistrict.getName());
                }
            }
        }).show();
    }

    private void submit() {
        String name = mEtName.getText().toString().trim();
        String address = mEtAddress.getText().toString().trim();
        String description = mEtDescription.getText().toString().trim();
        // The area is checked first, so with nothing chosen the user sees the area toast even if
        // the text fields are also empty.
        if (mDistrict == null) {
            showToast(R.string.apply_join_choose_area);
            return;
        }
        // The description may be empty; only name and address are required. All three are trimmed,
        // so whitespace-only input counts as empty.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(address)) {
            showToast(R.string.apply_join_input);
            return;
        }
        showDialog();
        // When the city had no districts, mDistrict is the city, so the city's code is sent here.
        NeighborhoodController.applyNewNeighbor(mDistrict.getCode(), name, address, description,
                new FunctionCallback<AVBaseInfo<AVNeighborhood>>() {
                    @Override
                    public void done(AVBaseInfo<AVNeighborhood> info, AVException e) {
                        dismissDialog();
                        if (info != null && info.isSuccess()) {
                            showToast(R.string.apply_join_success);
                            // RESULT_OK tells a caller that started this screen for a result that
                            // the application succeeded.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            LeanCloudUtils.showToast(getContext(), info, e);
                        }
                    }
                });
    }
}
