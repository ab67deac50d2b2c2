/*
 * Overlays loading and failure states on a RelativeLayout: each state change removes all children
 * and adds the single view for the new state. Every constructor starts in the loading state with
 * the loading layout. The loadComplete overloads hide the whole view for LOAD_SUCCESS and
 * otherwise show a given or inflated view. They differ in the layout params they use and in
 * whether a click on that view reloads. A reload click goes back to the loading layout, then calls
 * the OnReloadListener, which does the actual reloading.
 */
package cn.lanberen.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanberen.lib.R;

/**
 * 请讲Loading和加载失败的界面放在loading.xml和load_fail.xml界面中
 */
public class LoadView extends RelativeLayout {
    public static final int LOAD_SUCCESS = 1;
    public static final int LOAD_FAIL = 2;
    public static final int LOADING = 3;

    private LayoutInflater mLayoutInflater;
    /**
     * Set by every state change but only compared with LOAD_SUCCESS; any other value, LOADING
     * included, counts as not successful.
     */
    private int mLoadStatus;
    private OnReloadListener mOnReloadListener;

    public LoadView(Context context) {
        super(context);
        mLayoutInflater = LayoutInflater.from(context);
        startLoading();
    }

    public LoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLayoutInflater = LayoutInflater.from(context);
        startLoading();
    }

    public LoadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLayoutInflater = LayoutInflater.from(context);
        startLoading();
    }

    public void startLoading() {
        startLoading(null);
    }

    /**
     * A null view falls back to the loading layout; any view is stretched to fill this one and
     * must not already have a parent, since addView rejects such a child.
     */
    public void startLoading(View view) {
        mLoadStatus = LOADING;
        setVisibility(View.VISIBLE);
        removeAllViews();
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.loading, this, false);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(view, layoutParams);
    }

    /**
     * A null view leaves this view visible but empty; with null params the view wraps its content
     * and is centred horizontally at the top. In this overload a click always reloads.
     */
    public void loadComplete(int status, View view, RelativeLayout.LayoutParams layoutParams) {
        mLoadStatus = status;
        removeAllViews();
        if (mLoadStatus == LOAD_SUCCESS) {
            setVisibility(GONE);
        } else {
            setVisibility(View.VISIBLE);
            if (view != null) {
                if (layoutParams != null) {
                    addView(view, layoutParams);
                } else {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    addView(view, params);
                }
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Showing the loading layout before notifying means a listener that calls
                        // loadComplete synchronously is not overwritten by it.
                        startLoading();
                        if (mOnReloadListener != null) {
                            mOnReloadListener.onReloadData();
                        }
                    }
                });
            }
        }
    }

    /**
     * With false this only shows the loading layout; with true it also notifies the listener, as
     * the reload button of NetworkErrorView requests.
     */
    public void startLoading(boolean fromUser) {
        this.startLoading();
        if (fromUser && mOnReloadListener != null) {
            mOnReloadListener.onReloadData();
        }
    }

    /**
     * reload decides whether the view gets a click listener that starts a reload; with false no
     * listener is set here.
     */
    public void loadComplete(int status, View view, boolean reload) {
        mLoadStatus = status;
        removeAllViews();
        if (mLoadStatus == LOAD_SUCCESS) {
            setVisibility(GONE);
        } else {
            setVisibility(View.VISIBLE);
            if (view != null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                addView(view, params);
                if (reload) {
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startLoading();
                            if (mOnReloadListener != null) {
                                mOnReloadListener.onReloadData();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * params goes to addView unchanged and must be non-null, since ViewGroup rejects null layout
     * params; this overload has no fallback like the one that takes only params.
     */
    public void loadComplete(int status, View view, RelativeLayout.LayoutParams params, boolean reload) {
        mLoadStatus = status;
        removeAllViews();
        if (mLoadStatus == LOAD_SUCCESS) {
            setVisibility(GONE);
        } else {
            setVisibility(View.VISIBLE);
            if (view != null) {
                addView(view, params);
                if (reload) {
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startLoading();
                            if (mOnReloadListener != null) {
                                mOnReloadListener.onReloadData();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * The load_fail layout must contain a TextView with id tv_error_message: findViewById searches
     * this view's children, which at that point are only the failure view.
     */
    public void loadComplete(int status, String errorMessage) {
        mLoadStatus = status;
        removeAllViews();
        if (mLoadStatus == LOAD_SUCCESS) {
            setVisibility(GONE);
        } else {
            setVisibility(View.VISIBLE);
            View view = mLayoutInflater.inflate(R.layout.load_fail, this, false);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(view, params);
            TextView textView = (TextView) findViewById(R.id.tv_error_message);
            textView.setText(errorMessage);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoading();
                    if (mOnReloadListener != null) {
                        mOnReloadListener.onReloadData();
                    }
                }
            });
        }
    }

    public void setOnReloadListener(OnReloadListener onReloadListener) {
        this.mOnReloadListener = onReloadListener;
    }

    public interface OnReloadListener {
        void onReloadData();
    }
}
