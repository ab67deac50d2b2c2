/*
 * Wraps a YouzanBrowser that loads a fixed home page or a given URL, and reports progress, errors
 * and back-button visibility to a MallsFragment parent. On view creation it builds its layout in
 * code. If an AVUser is logged in, it then registers that user with YouzanSDK asynchronously, and
 * the first page load starts only from that callback, on success or failure. With no logged-in
 * user, no page is loaded here. The isError flag is cleared on each page start and set on a
 * main-frame error, and it stops a failed load from being reported as a success.
 */
package cn.lanberen.youzan.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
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
import com.youzan.sdk.web.bridge.IBridgeEnv;
import com.youzan.sdk.web.event.UserInfoEvent;
import com.youzan.sdk.web.plugin.YouzanBrowser;

public class MallsFragment2 extends BaseFragment {
    public static final String URL = "https://wap.koudaitong.com/v2/showcase/homepage?alias=19xrpivxh";
    private final String TAG = MallsFragment2.class.getSimpleName();
    private YouzanWeb mWeb;
    private MallsFragment fragmentParent;
    /**
     * Checked when progress reaches 100, so that an errored page does not trigger loadSuccess on
     * the parent.
     */
    private boolean isError = false;

    /**
     * The parent is assigned directly on the instance rather than through arguments, and every
     * callback below checks fragmentParent for null before using it.
     */
    public static MallsFragment2 getInstance(MallsFragment parent) {
        MallsFragment2 fragment = new MallsFragment2();
        fragment.fragmentParent = parent;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = iniView();
        registerYouzanUserForWeb();
        return view;
    }

    private void registerYouzanUserForWeb() {
        AVUser avuser = AVUser.getCurrentUser();
        if (avuser != null) {
            final YouzanUser user = new YouzanUser();
            user.setUserId(avuser.getObjectId());
            // avatar and gender are read as custom fields of the AVUser, and the username fills
            // both the nickname and the user name.
            user.setAvatar(avuser.getString("avatar"));
            user.setGender(avuser.getInt("gender"));
            user.setNickName(avuser.getUsername());
            user.setTelephone(avuser.getMobilePhoneNumber());
            user.setUserName(avuser.getUsername());
            LogUtils.d(TAG, "phone :" + avuser.getMobilePhoneNumber());
            YouzanSDK.isDebug(false);
            YouzanSDK.asyncRegisterUser(user,
                    new OnRegister() {

                        @Override
                        public void onFailed(
                                final QueryError queryError) {
                            // Even when registration fails, passing null makes openWebView fall
                            // back to the fixed home URL.
                            openWebView(null);
                        }

                        @Override
                        public void onSuccess() {
                            openWebView(null);
                            // This subscription is added only after a successful registration.
                            // Whenever the page raises the user-info event, the same YouzanUser is
                            // registered synchronously against that web view.
                            mWeb.subscribe(new UserInfoEvent() {

                                @Override
                                public void call(IBridgeEnv env) {
                                    YouzanSDK.syncRegisterUser(
                                            env.getWebView(), user);
                                }
                            });
                        }
                    });
        }
    }

    private LinearLayout iniView() {
        LinearLayout rootView = new LinearLayout(mBaseActivity);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mWeb = new YouzanWeb(mBaseActivity);
        mWeb.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                ProgressBar progressbar = mWeb.getProgressBar();
                // At 100 the bar is hidden and, unless an error was seen since the page started,
                // the parent is told the load succeeded. Below 100 the bar is shown again in case
                // a previous load had hidden it.
                if (newProgress == 100) {
                    progressbar.setProgress(newProgress);
                    progressbar.setVisibility(View.GONE);
                    if (fragmentParent != null && !isError) {
                        fragmentParent.loadSuccess();
                    }
                } else {
                    if (progressbar.getVisibility() == View.GONE) {
                        progressbar.setVisibility(View.VISIBLE);
                    }
                    progressbar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        mWeb.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Reset on each page start, so an error on an earlier page does not block success
                // reporting for this one.
                isError = false;
                LogUtils.d(TAG, "url: " + url);
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                // 初始界面不显示返回的
                if (fragmentParent != null) {
                    // The back button shows on any page other than the home URL, while an empty
                    // URL or the exact home URL hides it. Because equals is an exact string match,
                    // the home URL with an extra query parameter counts as another page.
                    if (!TextUtils.isEmpty(url) && !URL.equals(url)) {
                        fragmentParent.setBtnGone(false);
                    } else {
                        fragmentParent.setBtnGone(true);
                    }
                }

            }

            @Override
            public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
                // All error handling ends here: it marks the page as failed and has the parent
                // show the network error view.
                isError = true;
                if (fragmentParent != null) {
                    fragmentParent.noWifiError();
                }
            }
            // The newer overload passes only main-frame failures into the older one, so a failing
            // image or script does not switch the screen to the error view.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
                if (!request.isForMainFrame()) {
                    return;
                }
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(),
                        request.getUrl().toString());
            }
        });

        rootView.addView(mWeb);
        return rootView;
    }

    /**
     * A YouzanBrowser with a horizontal progress bar added as a child, placed at the top-left with
     * AbsoluteLayout params.
     */
    class YouzanWeb extends YouzanBrowser {
        public YouzanWeb(Context context) {
            super(context);
            // The field initializer for mProgressbarHeight runs before this constructor body, so
            // the bar gets a height of 8 pixels, not 0.
            progressbar = new ProgressBar(context, null,
                    android.R.attr.progressBarStyleHorizontal);
            progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, mProgressbarHeight,
                    0, 0));
            this.addView(progressbar);
        }

        public ProgressBar getProgressBar() {
            return progressbar;
        }

        private ProgressBar progressbar;
        private int mProgressbarHeight = 8;

        @Override
        protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
            // The bar moves to the current scroll offset so it stays at the visible top edge. For
            // example, after scrolling down 500 px, y becomes 500 and the bar sits at the top of
            // the viewport.
            AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) progressbar
                    .getLayoutParams();
            layoutParams.x = l;
            layoutParams.y = t;
            progressbar.setLayoutParams(layoutParams);
            super.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /**
     * A non-empty otherUrl takes priority, and otherwise the fixed home URL is loaded. If the web
     * view is not built yet, only an error is logged.
     */
    public void openWebView(String otherUrl) {
        if (!TextUtils.isEmpty(otherUrl) && mWeb != null) {
            mWeb.loadUrl(otherUrl);
        } else if (mWeb != null && !TextUtils.isEmpty(URL)) {
            mWeb.loadUrl(URL);

        } else {
            LogUtils.e(TAG, "web为空或url为空");
        }
    }

    /**
     * Returns true only when history existed and one step back was taken. A false result lets
     * MallsFragment choose a reload instead.
     */
    public boolean goBack() {
        boolean flag;
        if (mWeb != null
                && mWeb.canGoBack()) {
            mWeb.goBack();
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    public void reloadWeb() {
        // Unlike the other entry points, this call has no null check on mWeb, so onCreateView must
        // have run first.
        mWeb.reload();
    }
}
