/*
 * Shows a dialog offering three share targets (the message, QQ and WeChat layouts) under an
 * optional title. The host sets the title and a click listener before showing it. onCreateView
 * removes the window title bar, inflates the layout, binds the views and makes this fragment the
 * click handler for all three targets. onResume then widens the window. A tap on any target is
 * passed to the host's listener as the tapped view, so the listener can tell targets apart by view
 * id, and the dialog then closes.
 */
package cn.lanberen.smartcommunity.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanberen.lib.base.BaseDialogFragment;
import cn.lanberen.smartcommunity.R;

public class GuestQRCodeShareFragment extends BaseDialogFragment implements View.OnClickListener {

    private LinearLayout mMessageLLy;
    private LinearLayout mQQLLay;
    private LinearLayout mWexinLLay;
    private View.OnClickListener mDialogClickListener;
    /**
     * Read only once, in findView, so setTitle must be called before the view is created; a later
     * call does not change the shown text.
     */
    private String title;
    private TextView mTvTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 去除默认窗口的标题栏
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_guest_share, container, false);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.material_dialog_window);
        findView(view);
        setEvent();
        return view;
    }

    public void setDialogClickListener(View.OnClickListener listener)
    {
        mDialogClickListener = listener;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Integer arithmetic multiplies before dividing, so a 1080-pixel-wide screen gives 1080 *
        // 8 / 10 = 864 pixels. This runs on every resume, so the width follows the current display
        // metrics.
        params.width = getResources().getDisplayMetrics().widthPixels * 8 / 10;
        getDialog().getWindow().setAttributes(params);
    }

    private void findView(View view) {
        mMessageLLy = (LinearLayout) view.findViewById(R.id.img_message_share);
        mQQLLay = (LinearLayout) view.findViewById(R.id.img_qq_left);
        mWexinLLay = (LinearLayout) view.findViewById(R.id.img_weixin_mimdle);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);

        // A null or empty title keeps whatever text the layout supplies.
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
        // setDialogClickListener must be called before the dialog is shown; without a listener the
        // click only closes the dialog.
        if (mDialogClickListener != null)
            mDialogClickListener.onClick(v);
        dismiss();
    }
}
