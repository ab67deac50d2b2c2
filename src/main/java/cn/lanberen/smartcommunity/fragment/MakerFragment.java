/*
 * Shows the maker page from a layout with six tiles, each opening WebActivity with type 3 and its
 * own page id, and turns the app bar's person icon into a link to the message list. onCreateView
 * inflates the layout, sets up the app bar, binds the tile clicks, then adjusts the bar and wires
 * its icon.
 */
package cn.lanberen.smartcommunity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.activities.MessageListActivity;
import cn.lanberen.smartcommunity.base.BaseFragment;
import cn.lanberen.usercenter.activities.WebActivity;

public class MakerFragment extends BaseFragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent, so layout parameters on the root of fragment_maker are not
        // applied against a container.
        View view = inflater.inflate(R.layout.fragment_maker, null);
        initAppBarLayout(view);
        findView(view);
        // mIvBack, mIvMessage and mIvPersonCenter come from BaseFragment; initView uses them after
        // initAppBarLayout(view) has run.
        initView(view);
        setEvent();
        return view;
    }

    private void findView(View view) {
        // The fragment itself listens to all six tiles, so onClick must handle every id bound
        // here.
        view.findViewById(R.id.rl_type_1).setOnClickListener(this);
        view.findViewById(R.id.rl_type_2).setOnClickListener(this);
        view.findViewById(R.id.rl_type_3).setOnClickListener(this);
        view.findViewById(R.id.rl_type_4).setOnClickListener(this);
        view.findViewById(R.id.rl_type_5).setOnClickListener(this);
        view.findViewById(R.id.rl_type_6).setOnClickListener(this);
    }

    private void initView(View view) {
        setTitle(R.string.maker);
        // The back and message icons are hidden; the person icon shows a bulb image and opens
        // MessageListActivity through setEvent.
        mIvBack.setVisibility(View.GONE);
        mIvMessage.setVisibility(View.GONE);
        mIvPersonCenter.setImageResource(R.mipmap.icon_bulb_head);
    }

    private void setEvent() {
        mIvPersonCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mBaseActivity, MessageListActivity.class));
            }

        });
    }

    @Override
    public void onClick(View v) {
        // One Intent is built per click and started only when the id matches a tile; ids map in
        // order, so rl_type_1 sends id 2 and rl_type_6 sends id 7.
        Intent it = new Intent(mBaseActivity, WebActivity.class);

        switch (v.getId()) {
            case R.id.rl_type_1:
                it.putExtra("type",3);
                it.putExtra("id",2);
                startActivity(it);
                break;
            case R.id.rl_type_2:
                it.putExtra("type",3);
                it.putExtra("id",3);
                startActivity(it);
                break;
            case R.id.rl_type_3:
                it.putExtra("type",3);
                it.putExtra("id",4);
                startActivity(it);
                break;
            case R.id.rl_type_4:
                it.putExtra("type",3);
                it.putExtra("id",5);
                startActivity(it);
                break;
            case R.id.rl_type_5:
                it.putExtra("type",3);
                it.putExtra("id",6);
                startActivity(it);
                break;
            case R.id.rl_type_6:
                it.putExtra("type",3);
                it.putExtra("id",7);
                startActivity(it);
                break;
            default:
                break;
        }
    }
}
