/*
 * Hosts a ProgressWebView whose content is chosen by an int type extra: pages looked up by
 * property key, pages built from an id extra, or a title and URL given by the caller, with the app
 * bar shown or hidden per type. Pages call back through the "ajs" JavaScript bridge, whose methods
 * only post messages to MyHandler; the handler closes the screen, shows toasts, loads another URL
 * or sets the title on the UI thread. onCreate runs initActionBar before initView, so initView's
 * per-type visibility choices win, and initView creates mHandler before any page loads.
 */
package cn.lanberen.usercenter.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.view.ProgressWebView;
import cn.lanberen.usercenter.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.usercenter.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内嵌的网页
 */
public class WebActivity extends BaseActivity {

    private ProgressWebView mWvOther;

    private final String TAG = WebActivity.class.getSimpleName();
    private final String CLAUSE_URL_KEY = "clause_url";
    private final String DECLARA_URL_KEY = "declara_url";

    private static final String KEY_TITLE = "title";
    private static final String KEY_URL = "url";
    private static final String KEY_TYPE = "type";

    public static final int KEY_TYPE_NO_APPBAR = 101;


    /**
     * Defaults to type 99, which shows the given title and loads the given URL.
     */
    public static void startActivity(Context context, String title, String url) {
        startActivity(context, title, url, 99);
    }

    /**
     * Puts the title, url and type extras that initView reads. Types 3 and 4 also read an "id"
     * extra, which this helper does not set, so they fall back to 2.
     */
    public static void startActivity(Context context, String title, String url, int keyType) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TYPE, keyType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initActionBar();
        findView();
        initView();
        setEvent();
    }

    private void findView() {
        mWvOther = (ProgressWebView) findViewById(R.id.wv_other);
    }

    private void initView() {
        // The handler must exist before any page loads, because bridge calls post to it; created
        // here on the UI thread, it handles its messages there.
        mHandler = new MyHandler();
        mIvMessage.setVisibility(View.GONE);
        mIvPersonCenter.setVisibility(View.GONE);
        mWvOther.getSettings().setJavaScriptEnabled(true);
        // The pages and their bridge get no local files; file:///android_asset/ stays readable.
        mWvOther.getSettings().setAllowFileAccess(false);
        mWvOther.getSettings().setDefaultTextEncodingName("UTF8");
        mWvOther.getSettings().setSupportZoom(false);
        // Exposes an AJavaScript instance to page scripts as the global "ajs".
        mWvOther.addJavascriptInterface(new AJavaScript(), "ajs");
        mWvOther.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtils.d(TAG, "onPageStarted  ==>" + url);
            }
        });
        // 0 and unlisted values load nothing. 1 and 2 load property URLs under fixed titles. 3 and
        // 4 build a page from the "id" extra (default 2), with 3 hiding the app bar. 99 and
        // KEY_TYPE_NO_APPBAR load the url extra, the latter without the app bar.
        int type = getIntent().getIntExtra(KEY_TYPE, 0);
        switch (type) {
            case 0:
                break;
            case 1:
                setTitle(R.string.about_clause);
                mWvOther.loadUrl(CommonUtils.getProperties(this, CLAUSE_URL_KEY));
                break;
            case 2:
                setTitle(R.string.about_declara);
                mWvOther.loadUrl(CommonUtils.getProperties(this, DECLARA_URL_KEY));
                break;
            case 3:
                mAppBarLayout.setVisibility(View.GONE);
                int id = getIntent().getIntExtra("id", 2);
                mWvOther.loadUrl("http://shop.example/zxtxs/radar.html?pId=" + id);
                break;
            case 4:
                mAppBarLayout.setVisibility(View.VISIBLE);
                setTitle(getIntent().getStringExtra(KEY_TITLE));
                int classId = getIntent().getIntExtra("id", 2);
                mWvOther.loadUrl("http://shop.example/zxtxs/map.html?classId=" + classId);
                break;
            case 99:
                setTitle(getIntent().getStringExtra(KEY_TITLE));
                mWvOther.loadUrl(getIntent().getStringExtra(KEY_URL));
                break;
            case KEY_TYPE_NO_APPBAR:
                mAppBarLayout.setVisibility(View.GONE);
                mWvOther.loadUrl(getIntent().getStringExtra(KEY_URL));
                break;
        }
    }

    private void setEvent() {
    }

    //handler
    private Handler mHandler;

    protected void initActionBar() {
        // With a support action bar, home works as up, types 1 and 2 get their titles there, and
        // the custom app bar is hidden. Otherwise only the app bar is set up, leaving its
        // visibility to initView.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            int type = getIntent().getIntExtra(KEY_TYPE, 0);
            if (type == 1) {
                getSupportActionBar().setTitle(R.string.about_clause);
            } else if (type == 2) {
                getSupportActionBar().setTitle(R.string.about_declara);
            }
            initAppBarLayout();
            mAppBarLayout.setVisibility(View.GONE);
        } else {
            initAppBarLayout();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The WebView calls bridge methods off the UI thread, so each one only posts a MyHandler
     * message instead of touching views.
     */
    class AJavaScript{

        @JavascriptInterface
        public void close() {
            mHandler.sendMessage(mHandler.obtainMessage(1));
        }

        @JavascriptInterface
        public void toast(String msg) {
            mHandler.sendMessage(mHandler.obtainMessage(2, msg));
        }

        @JavascriptInterface
        public void showView(String str) {
            String title = null;
            String url = null;
            try {
                JSONObject obj = new JSONObject(str);
                title = obj.optString("title", null);
                url = obj.getString("url");
            } catch (JSONException e) {
                e.printStackTrace();
                url = str;
            }
            LogUtils.d(TAG,"title:"+title + " url:"+url);
            mHandler.sendMessage(mHandler.obtainMessage(3,url));
            mHandler.sendMessage(mHandler.obtainMessage(4,title));
        }

    }

    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // 1 closes the screen, 2 toasts msg.obj, 3 loads msg.obj as a URL, and 4 shows msg.obj
            // as the title or hides the app bar when it is empty or null.
            switch (msg.what) {
                case 1:
                    finish();
                    break;
                case 2:
                    showToast((String)msg.obj);
                    break;
                case 3:
                    mWvOther.loadUrl((String)msg.obj);
                    break;
                case 4:
                    String title  =(String)msg.obj;
                    if(TextUtils.isEmpty(title)) {
                        mAppBarLayout.setVisibility(View.GONE);
                    }else {
                        mAppBarLayout.setVisibility(View.VISIBLE);
                        setTitle(title);
                    }
                    break;
            }
        }
    }

}
