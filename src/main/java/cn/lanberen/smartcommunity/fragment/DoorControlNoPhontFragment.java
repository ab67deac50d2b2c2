/*
 * Shows the neighborhood's contact mobile, taken from the host DoorControlApplyActivity, on the
 * door-control screen used when no phone is available. The number is set only when both the
 * neighborhood and its number are non-null. The apply button just calls onBackPressed, which
 * returns the user to the previous step of the host activity.
 */
package cn.lanberen.smartcommunity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanberen.lib.base.BaseFragment;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.activities.DoorControlApplyActivity;
import cn.lanberen.smartcommunity.entities.AVNeighborhood;

/**
 * <p>
 * 描    述：门控申请-暂无电话界面
 */
public class DoorControlNoPhontFragment extends BaseFragment implements View.OnClickListener {

    private TextView mTvPropertyPhone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_door_control_no_phone, container, false);
        findView(view);
        initView();
        return view;
    }

    private void findView(View view) {
        view.findViewById(R.id.btn_door_control_apply).setOnClickListener(this);
        mTvPropertyPhone = (TextView) view.findViewById(R.id.tv_property_phone);
    }

    private void initView() {
        //显示物业电话
        final AVNeighborhood neighborhood = ((DoorControlApplyActivity) mBaseActivity).getNeighborhood();
        // When either value is missing, the text view keeps the text from the layout.
        if (neighborhood != null && neighborhood.getContactMobile() != null) {
            mTvPropertyPhone.setText(neighborhood.getContactMobile());
        }
    }

    @Override
    public void onClick(View v) {
        //申请门控
        final int id = v.getId();
        if (id == R.id.btn_door_control_apply) {
            mBaseActivity.onBackPressed();
        }
    }
}
