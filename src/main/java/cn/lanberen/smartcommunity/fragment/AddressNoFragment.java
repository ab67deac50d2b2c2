/*
 * Shows the add-address screen. When onViewClick receives the add-address button, it opens
 * DoorControlApplyActivity and reports the click as handled; any other view goes to the base class
 * handler.
 */
package cn.lanberen.smartcommunity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lanberen.lib.base.BaseFragment;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.activities.DoorControlApplyActivity;

public class AddressNoFragment extends BaseFragment {


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters are not resolved against a
        // container.
        View view = inflater.inflate(R.layout.fragment_address_manage,null);

        return view;

    }


    @Override
    public boolean onViewClick(View view) {
        boolean handled = false;
        if(view.getId()==R.id.btn_add_address){
            startActivity(new Intent(mBaseActivity, DoorControlApplyActivity.class));
            handled = true;
        }else {
            handled = super.onViewClick(view);
        }
        return handled;
    }
}
