/*
 * Hosts the web shop screen by creating a MallsFragment2 child, placing it in the ll_malls
 * container, and wiring a title bar back button and a LoadView to it. The child calls back into
 * loadSuccess, noWifiError and setBtnGone as pages load. openWebview, goBack and the reload
 * listener forward into the child. These forwarders rely on the child field, so they work only
 * after onCreateView has run.
 */
package cn.lanberen.youzan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanberen.lib.base.BaseFragment;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.lib.view.NetworkErrorView;
import cn.lanberen.youzan.R;

public class MallsFragment extends BaseFragment {
    private ImageView mIvBack;
    private MallsFragment2 fragment;
    private LoadView mLoadView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_malls, container, false);

        // commitAllowingStateLoss lets the replace go ahead even if the activity has already saved
        // its state.
        fragment = MallsFragment2.getInstance(this);
        mBaseActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.ll_malls, fragment).commitAllowingStateLoss();
        initView(view);
        return view;
    }

    /**
     * 打开有赞中的网页
     *
     * @param url
     */
    public void openWebview(String url) {
        fragment.openWebView(url);
    }

    /**
     * 后退
     */
    public boolean goBack() {
        return fragment.goBack();
    }

    private void initView(View view) {
        TextView title = ((TextView) view.findViewById(R.id.tv_title));
        title.setText(getString(R.string.wisdom_world));
        mIvBack = (ImageView) view.findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        mLoadView = (LoadView) view.findViewById(R.id.load_view);
        mLoadView.setOnReloadListener(new LoadView.OnReloadListener() {
            @Override
            public void onReloadData() {
                // Reload first tries history: if the child can step back it does so, and only when
                // there is no history is the current page reloaded.
                if (!goBack()) {
                    fragment.reloadWeb();
                }
            }
        });
    }

    /**
     * 是否显示图标
     *
     * @param isHide
     */
    public void setBtnGone(boolean isHide) {
        // When isHide is true, GONE hides the back button and also frees its layout space.
        mIvBack.setVisibility(isHide ? View.GONE : View.VISIBLE);
    }

    public void noWifiError() {
        mLoadView.loadComplete(2, new NetworkErrorView(getContext(), mLoadView), false);
    }

    public void loadSuccess() {
        mLoadView.loadComplete(1, null);
    }
}
