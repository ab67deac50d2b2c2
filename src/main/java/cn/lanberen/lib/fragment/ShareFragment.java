/*
 * Shows a share dialog with message, QQ and WeChat entries. onCreateView builds an untitled
 * dialog, binds the views and wires the clicks, and onResume sizes the window to 80% of the screen
 * width. Each click forwards to the OnClickListener set by the host and then dismisses the dialog.
 * setTitle must be called before the view is created, because the title is applied only at that
 * point.
 */
package cn.lanberen.lib.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanberen.lib.R;
import cn.lanberen.lib.base.BaseDialogFragment;

/**
 * 分享对话框
 */
public class ShareFragment extends BaseDialogFragment implements View.OnClickListener {
    private LinearLayout mMessageLLy;
    private LinearLayout mWexinLLay;
    private LinearLayout mQQLLay;
    private OnClickListener mDialogClickListener;

    private String title;
    private TextView mTvTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be removed before any content is set; requestWindowFeature fails
        // once the content exists.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_share, container, false);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.material_dialog_window);
        findView(view);
        setEvent();
        return view;
    }

    /**
     * @param dialogClickListener 回调
     */
    public void setDialogClickListener(OnClickListener dialogClickListener) {
        mDialogClickListener = dialogClickListener;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Width is 80% of the screen width. With 1080 pixels, 1080 * 8 / 10 = 864. Multiplying
        // first keeps integer division from truncating 8 / 10 to zero.
        WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();

        // 宽度为屏幕宽度的80%
        p.width = getResources().getDisplayMetrics().widthPixels * 8 / 10;

        getDialog().getWindow().setAttributes(p);
    }

    private void findView(View view) {
        mMessageLLy = (LinearLayout) view.findViewById(R.id.img_message);

        mQQLLay = (LinearLayout) view.findViewById(R.id.img_qq);
        mWexinLLay = (LinearLayout) view.findViewById(R.id.img_wechat);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        // A null or empty title keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(title))
            mTvTitle.setText(title);
    }

    private void setEvent() {
        mWexinLLay.setOnClickListener(this);
        mQQLLay.setOnClickListener(this);
        mMessageLLy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A null listener is tolerated. The dialog still dismisses after any of the three clicks.
        if (v.getId() == R.id.img_message) {
            if (null != mDialogClickListener) {
                mDialogClickListener.onMessageClick();
            }
        } else if (v.getId() == R.id.img_qq) {
            if (null != mDialogClickListener) {
                mDialogClickListener.onQqClick();
            }
        } else if (v.getId() == R.id.img_wechat) {
            if (null != mDialogClickListener) {
                mDialogClickListener.onWeChatClick();
            }
        }
        dismiss();
    }

    /**
     * the callback of ShareFragment
     */
    public interface OnClickListener {
        void onMessageClick();

        void onWeChatClick();

        void onQqClick();
    }
}
