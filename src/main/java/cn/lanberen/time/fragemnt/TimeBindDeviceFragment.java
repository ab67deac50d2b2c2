/*
 * Shows the device-binding instructions. Three step hints are filled from HTML-formatted string
 * resources and rendered as styled text, and the next button opens the QR code scanner activity.
 * The install guide creates it through getInstance and pushes it onto the back stack.
 */
package cn.lanberen.time.fragemnt;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseFragment;
import cn.lanberen.time.activity.QRCodeScannerCodeActivity;

public class TimeBindDeviceFragment extends BaseFragment implements View.OnClickListener {

    private static final int REQUEST_CODE = 4;
    private TextView mTvSelectMenuHintStep2;
    private TextView mTvOpenRouterHintStep3;
    private TextView mTvSelectRouterInfoHintStep4;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_time_device_bind, container, false);
        initAppBarLayout(view);
        findView(view);
        initView();
        return view;
    }

    private void findView(View view) {
        mTvSelectMenuHintStep2 = (TextView) view.findViewById(R.id.tv_add_device_hint_step2);
        mTvOpenRouterHintStep3 = (TextView) view.findViewById(R.id.tv_add_device_hint_step3);
        mTvSelectRouterInfoHintStep4 = (TextView) view.findViewById(R.id.tv_add_device_hint_step4);
        view.findViewById(R.id.tv_next).setOnClickListener(this);
    }

    private void initView() {
        setTitle(R.string.bind_device);
        // Html.fromHtml turns the markup in each string resource into spans, so tags in those
        // strings appear as formatting rather than as literal text.
        mTvSelectMenuHintStep2.setText(Html.fromHtml(getString(R.string.add_device_step_2_hint)));
        mTvOpenRouterHintStep3.setText(Html.fromHtml(getString(R.string.add_device_step_3_hint)));
        mTvSelectRouterInfoHintStep4.setText(Html.fromHtml(getString(R.string.add_device_step_4_hint)));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_next) {
            // Launched with startActivity, not for a result, so this call sends nothing back
            // through onActivityResult.
            mBaseActivity.startActivity(new Intent(getContext(),QRCodeScannerCodeActivity.class));
        }
    }

    /**
     * Takes no arguments, because the screen is built entirely from resources.
     */
    public static Fragment getInstance() {
        TimeBindDeviceFragment fragment = new TimeBindDeviceFragment();
        return fragment;
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
