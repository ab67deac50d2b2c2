/*
 * Shows the user's neighbourhood name and address on the first door-control application screen and
 * hands both clicks to the hosting activity. It reads the neighbourhood from
 * DoorControlApplyActivity and calls back into it, so it works only inside that activity.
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
 * 描    述：门控申请-初始界面: 所在小区, 立即申请(选择苑幢), 没有手机号的提示
 */
public class DoorControlApplyFragment extends BaseFragment implements View.OnClickListener {

    private TextView mTvNhName;
    private TextView mTvNhAddress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_door_control_apply, container, false);
        mTvNhName = (TextView) view.findViewById(R.id.tv_nh_name);
        mTvNhAddress = (TextView) view.findViewById(R.id.tv_nh_address);
        view.findViewById(R.id.btn_door_control_apply).setOnClickListener(this);
        view.findViewById(R.id.tv_no_phone_prompt).setOnClickListener(this);
        // Runs after both text views are found, since initView writes into them.
        initView();
        return view;
    }

    private void initView() {
        // The cast throws ClassCastException if another activity hosts this fragment.
        AVNeighborhood neighborhood = ((DoorControlApplyActivity) mBaseActivity).getNeighborhood();
        // With no neighbourhood the two texts keep whatever the layout sets.
        if (neighborhood != null) {
            mTvNhName.setText(neighborhood.getName());
            mTvNhAddress.setText(neighborhood.getAddress());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_door_control_apply:
                // 选择苑幢, 返回时回到本界面
                ((DoorControlApplyActivity) mBaseActivity).goChoiceFloor(1);
                break;
            // The no-phone prompt text is itself clickable and opens the activity's no-phone
            // screen.
            case R.id.tv_no_phone_prompt:
                ((DoorControlApplyActivity) mBaseActivity).goNoPhonePrompt();
                break;
        }
    }
}
