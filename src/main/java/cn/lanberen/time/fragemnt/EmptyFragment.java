/*
 * Shows the device-binding screen: onCreateView inflates its layout, sets up the app bar from
 * BaseFragment, makes this fragment the click listener of the next button, and then sets the
 * bind-device title.
 */
package cn.lanberen.time.fragemnt;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseFragment;

public class EmptyFragment extends BaseFragment implements View.OnClickListener {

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
       // Only tv_next is wired here, so onClick receives only that id.
       view.findViewById(R.id.tv_next).setOnClickListener(this);
    }

    private void initView() {
        setTitle(R.string.bind_device);
    }

    @Override
    public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_next:
                    break;
            }
    }

}
