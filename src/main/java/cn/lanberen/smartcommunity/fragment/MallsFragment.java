/*
 * Hosts an in-app shop page inside a web view built in code, with a thin horizontal progress bar
 * drawn over its top edge. When the view is created, the signed-in cloud user's profile is
 * registered with the Youzan SDK. Both the success and failure callbacks then load the fixed home
 * page, so the page opens even if registration fails. The progress bar follows load progress
 * through a chrome client and is moved on every scroll so it stays at the visible top. The hosting
 * screen can call onKeyDown and isWebHome to route back presses into the page history.
 */
package cn.lanberen.smartcommunity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.lanberen.lib.base.BaseFragment;
import cn.lanberen.lib.utils.LogUtils;

import com.avos.avoscloud.AVUser;
import com.youzan.sdk.YouzanSDK;
import com.youzan.sdk.YouzanUser;
import com.youzan.sdk.http.engine.OnRegister;
import com.youzan.sdk.http.engine.QueryError;
import com.youzan.sdk.web.plugin.YouzanBrowser;

public class MallsFragment extends BaseFragment{

    private final String TAG = MallsFragment.class.getSimpleName();
    private YouzanWeb mWeb;
    public static final String URL = "https://wap.koudaitong.com/v2/showcase/homepage?alias=19xrpivxh";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { //fragment创建view的方法
        // The web view must exist before registration starts, because the registration callbacks
        // call openWebview, which only logs when mWeb is null.
        LinearLayout linearLayout = iniView();
        //注册一个有赞用户到网页端,传入当前用户的基本信息,注册成功后加载页面
        registerYouzanUserForWeb();

        return linearLayout;
    }

    private void registerYouzanUserForWeb() {
        // When no user is signed in, no registration is attempted and nothing in this method loads
        // the page.
        AVUser avuser = AVUser.getCurrentUser();
        if(avuser!=null) {
            YouzanUser u = new YouzanUser();
            u.setUserId(avuser.getObjectId());
            u.setAvatar(avuser.getString("avatar"));
            u.setGender(avuser.getInt("gender"));
            u.setNickName(avuser.getUsername());
            u.setTelephone(avuser.getMobilePhoneNumber());
            u.setUserName(avuser.getUsername());
            // Both callbacks pass null, which makes openWebview fall back to the URL constant.
            YouzanSDK.asyncRegisterUser(u, new OnRegister() {

                @Override
                public void onFailed(QueryError queryError) {
                    LogUtils.e(TAG, "有赞用户注册失败: " + queryError);
                    openWebview(null);
                }

                @Override
                public void onSuccess() {
                    openWebview(null);
                }
            });
        }
    }

    private LinearLayout iniView() {
        //创建一个Linearlayout 用来装着下面的webview和webview头的progressbar
        LinearLayout linearLayout = new LinearLayout(mBaseActivity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);//设置linearlayout为纵向
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //创建webview
        mWeb = new YouzanWeb(mBaseActivity);
        mWeb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mWeb.setWebChromeClient(new WebChromeClient(){
            //根据加载进度更新进度条
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                ProgressBar progressBar = mWeb.getProgressBar();
                // At 100 the bar is filled and hidden, and any lower value makes it visible again,
                // so a new navigation after a finished one shows the bar once more. Example: 100
                // hides it, then a link click reporting 10 brings it back at 10.
                if (newProgress == 100) {
                    progressBar.setProgress(newProgress);
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        mWeb.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                //页面加载完成会执行这里
                super.onPageFinished(view, url);
                if (!TextUtils.isEmpty(url) && !URL.equals(url)){
                }
            }
        }); //设置给webview加载的url的策略
        linearLayout.addView(mWeb);
        return linearLayout;
    }

    public void openWebview(String url){
        // A non-empty argument wins; otherwise the URL constant is loaded; the error is logged
        // only when the web view has not been created yet.
        if(!TextUtils.isEmpty(url)&&mWeb!=null){ //先检查url是否为空
            mWeb.loadUrl(url);
        }else if(mWeb!=null&&!TextUtils.isEmpty(URL)){
            mWeb.loadUrl(URL);
        }else {
            LogUtils.e(TAG, "web为空或url为空");
        }
    }

    /**
     * Returns true only when a back step in the page history was taken, so the caller can treat
     * false as not consumed and handle the key itself.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (mWeb!=null&&mWeb.canGoBack()) {
            mWeb.goBack();//返回上个页面
            flag = true;
        }
        return flag;
    }

    /**
     * True when there is no web view or no earlier page in its history, meaning a back press here
     * would not move the page.
     */
    public boolean isWebHome() {
        boolean flag = false;
        if (mWeb==null||!mWeb.canGoBack()) {
            flag = true;
        }
        return flag;
    }

    class YouzanWeb extends YouzanBrowser {

        private ProgressBar progressbar;
        /**
         * Height in pixels, passed straight into the layout params below.
         */
        private int mProgressbarHeight = 8;

        public YouzanWeb(Context context) {
            super(context);
            // The bar is added as a child of the browser view itself, placed with absolute x/y
            // params starting at 0,0.
            progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            // 控制进度条
            progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, mProgressbarHeight, 0, 0));
            addView(progressbar);
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            // The cast relies on the absolute-position params set in the constructor. Copying the
            // scroll offset into x and y keeps the bar at the top of the visible area. For
            // example, after scrolling down 300 px, t is 300 and the bar is placed at y 300
            // instead of staying at the page top.
            LayoutParams lp = (LayoutParams) progressbar.getLayoutParams();

            lp.x = l;
            lp.y = t;
            progressbar.setLayoutParams(lp);

            super.onScrollChanged(l, t, oldl, oldt);
        }

        public ProgressBar getProgressBar() {
            return progressbar;
        }
    }
}
