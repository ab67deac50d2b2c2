/*
 * Shows the network_error layout and turns a tap on its tv_reload view into a reload of a linked
 * LoadView. That reload, startLoading(true), shows the loading layout and calls the LoadView's
 * reload listener. Only the constructor taking a LoadView links one; with the other constructors
 * the tap does nothing.
 */
package cn.lanberen.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.lanberen.lib.R;

public class NetworkErrorView extends LinearLayout {
    private LoadView mLoadView;

    public NetworkErrorView(Context context) {
        super(context);
        initView();
    }

    public NetworkErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NetworkErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public NetworkErrorView(Context context, LoadView loadView){
        super(context);
        mLoadView = loadView;
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.network_error, this, true);
        findViewById(R.id.tv_reload).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at tap time, so assigning it before or after initView makes no
                // difference.
                if (mLoadView != null) {
                    mLoadView.startLoading(true);
                }
            }
        });
    }

}
