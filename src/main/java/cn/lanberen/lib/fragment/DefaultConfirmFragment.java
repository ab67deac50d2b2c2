/*
 * Two-button confirm dialog whose texts can be set before or after its view exists. Each setter
 * stores the value in a field and, once the views have been inflated, also updates the matching
 * TextView. onCreateView copies the stored values into the views and wires both buttons to
 * OnClickListener. Neither click dismisses the dialog, so the listener must call dismiss itself.
 * An optional dismiss listener is called after the fragment's own onDismiss.
 */
package cn.lanberen.lib.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.lanberen.lib.R;
import cn.lanberen.lib.base.BaseDialogFragment;

/**
 * 两个按钮的确认对话框，按钮只回调监听，由调用者关闭对话框
 */
public class DefaultConfirmFragment extends BaseDialogFragment {
    /**
     * These stay null until onCreateView runs; the setters test them to decide whether to update
     * the screen as well as the field.
     */
    private TextView mTvTitle;
    private TextView mTvContent;
    private TextView mBtnLeft;
    private TextView mBtnRight;
    /**
     * Applied in onCreateView; if a text was never set it stays null and its TextView shows empty
     * text.
     */
    private String mTitle;
    private CharSequence mContent;
    private String mLeftButton;
    private String mRightButton;
    private OnClickListener mOnClickListener;
    private DialogInterface.OnDismissListener mOnDismissListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before the dialog's content is attached, which happens after onCreateView
        // returns; this removes the window title bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_default_confirm, container, false);
        // Replaces the dialog window's default background with the library drawable.
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.material_dialog_window);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvContent = (TextView) view.findViewById(R.id.tv_content);
        mBtnLeft = (TextView) view.findViewById(R.id.btn_cancel);
        mBtnRight = (TextView) view.findViewById(R.id.btn_confirm);
        mTvTitle.setText(mTitle);
        mTvContent.setText(mContent);
        mBtnLeft.setText(mLeftButton);
        mBtnRight.setText(mRightButton);
        mBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is checked when the button is clicked, so a listener set after the
                // view is built still gets clicks.
                if (mOnClickListener != null) {
                    mOnClickListener.onLeftClick();
                }
            }
        });
        mBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onRightClick();
                }
            }
        });
        return view;
    }

    public void setTitle(String title) {
        mTitle = title;
        if (mTvTitle != null) mTvTitle.setText(title);
    }

    public void setContent(CharSequence content) {
        mContent = content;
        if (mTvContent != null) mTvContent.setText(content);
    }

    public void setLeftButton(String leftButton) {
        mLeftButton = leftButton;
        if (mBtnLeft != null) mBtnLeft.setText(leftButton);
    }

    public void setRightButton(String rightButton) {
        mRightButton = rightButton;
        if (mBtnRight != null) mBtnRight.setText(rightButton);
    }

    /**
     * Calls the four setters, so it updates a live dialog the same way they do; the String content
     * goes to the CharSequence setter.
     */
    public void setText(String title, String content, String leftButton, String rightButton) {
        setTitle(title);
        setContent(content);
        setLeftButton(leftButton);
        setRightButton(rightButton);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super runs first, so the fragment finishes its own dismissal before the caller's
        // listener is told.
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    /**
     * Left maps to the view with id btn_cancel, right to btn_confirm.
     */
    public interface OnClickListener {
        void onLeftClick();

        void onRightClick();
    }
}
