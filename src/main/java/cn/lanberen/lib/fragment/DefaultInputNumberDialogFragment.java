/*
 * Single-input dialog that shows a title, an EditText with a hint, and two buttons, all taken from
 * values stored by setText. Either button passes the EditText's current text to OnClickListener.
 * The stored values are read only in onCreateView, so setText must be called before the dialog is
 * shown; later calls do not change a dialog that is already visible. Neither button dismisses the
 * dialog.
 */
package cn.lanberen.lib.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import cn.lanberen.lib.R;
import cn.lanberen.lib.base.BaseDialogFragment;

/**
 * 输入数字的对话框，按钮把输入内容回调给监听，由调用者关闭对话框
 */
public class DefaultInputNumberDialogFragment extends BaseDialogFragment {
    private String mTitle;
    private String mHint;
    /**
     * Numeric input is used when setText is never called; setText can replace it with any
     * InputType flags.
     */
    private int mInputType = InputType.TYPE_CLASS_NUMBER;
    private String mLeftButton;
    private String mRightButton;
    private EditText mEtContent;
    private OnClickListener mOnClickListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature must be turned off before content is attached to the dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_default_input_number, container, false);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.material_dialog_window);
        ((TextView) view.findViewById(R.id.tv_title)).setText(mTitle);
        mEtContent = (EditText) view.findViewById(R.id.et_content);
        mEtContent.setHint(mHint);
        mEtContent.setInputType(mInputType);
        TextView btnLeft = (TextView) view.findViewById(R.id.btn_cancel);
        TextView btnRight = (TextView) view.findViewById(R.id.btn_confirm);
        btnLeft.setText(mLeftButton);
        btnRight.setText(mRightButton);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    // The text is read when the button is clicked, so the listener gets whatever
                    // the field holds then, which may be an empty string.
                    mOnClickListener.onLeftClick(mEtContent.getText().toString());
                }
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onRightClick(mEtContent.getText().toString());
                }
            }
        });
        return view;
    }

    /**
     * @param inputType 输入框的输入类型，见InputType
     */
    public void setText(String title, String hint, int inputType, String leftButton, String rightButton) {
        // Only stores the values; views that already exist are not updated.
        mTitle = title;
        mHint = hint;
        mInputType = inputType;
        mLeftButton = leftButton;
        mRightButton = rightButton;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onLeftClick(String text);

        void onRightClick(String text);
    }
}
