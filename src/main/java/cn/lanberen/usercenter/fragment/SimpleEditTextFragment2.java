/*
 * Shows a dialog with one text field prefilled from a given name, plus Cancel and Confirm buttons
 * that pass the field's current text to an OnClickListener. getInstance stores the name and the
 * host activity in fields. onCreateView then finds the views, fills the field, registers the
 * clicks and applies any length limit stored earlier. A positive limit installs a watcher that
 * rolls the text back to the last value ViewUtils.checkContentLength accepted. show is skipped
 * once the host activity's fragment manager is destroyed.
 */
package cn.lanberen.usercenter.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import cn.lanberen.lib.base.BaseDialogFragment;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.utils.ViewUtils;
import cn.lanberen.usercenter.R;

public class SimpleEditTextFragment2 extends BaseDialogFragment implements View.OnClickListener {

    private static final String TAG = SimpleEditTextFragment2.class.getSimpleName();
    private EditText mEditText;
    private int mLength;
    private Button mBtnConfirm;
    private Button mBtnCancel;
    private OnClickListener mOnClickListener;
    private String mNickName;
    /**
     * Set only by getInstance and used by show, so instances must come from getInstance.
     */
    private FragmentActivity mActivity;

    public static SimpleEditTextFragment2 getInstance(FragmentActivity activity, String nickName) {
        SimpleEditTextFragment2 f = new SimpleEditTextFragment2();
        f.mNickName = nickName;
        f.mActivity = activity;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.fragment_simple_edit_text2, container, false);

        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.material_dialog_window);

        findView(view);
        
        // Must run after findView, since it writes into mEditText.
        init();

        setEvent();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();

        params.width = getResources().getDisplayMetrics().widthPixels * 8 / 10;
        getDialog().getWindow().setAttributes(params);
    }

    private void findView(View view) {
        mEditText = (EditText) view.findViewById(R.id.et_content);
        mBtnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        mBtnCancel = (Button) view.findViewById(R.id.btn_cancel);
    }

    private void init() {
        ViewUtils.setEditTextContent(mEditText, this.mNickName);
    }

    private void setEvent() {
        mBtnCancel.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);

        // Applies a limit passed to setLength before the view existed; at that point mEditText was
        // still null and no watcher was added.
        setLength(mLength);

        LogUtils.d(TAG, "mLength 3 " + mLength);
    }

    /**
     * Zero or a negative value means no limit. Each call with a positive value after the view
     * exists adds one more watcher.
     */
    public void setLength(int length) {
        mLength = length;

        LogUtils.d(TAG, "mLength 1 " + mLength + ", " + length);

        //--输入长度限制
        if (mLength > 0 && mEditText != null) {
            LogUtils.d(TAG, "mLength 2 " + mLength);

            mEditText.addTextChangedListener(new TextWatcher() {

                // Last trimmed text that passed the length check; it stays null until something
                // passes, so there is no rollback before that.
                public String mContent;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Trimmed first, so spaces at either end count neither in the check nor in the
                    // comparison below.
                    String content = s.toString().trim();

                    if (ViewUtils.checkContentLength(content, mLength)) {
                        mContent = content;
                    }

                    // Text that fails the check is replaced by the last accepted text, once there
                    // is one. The change this causes calls back here with equal text, so it stops
                    // after one round.
                    if (mContent != null && !content.equals(mContent)) {
                        ViewUtils.setEditTextContent(mEditText, mContent);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener, clicks do nothing; neither button dismisses the dialog, so the
        // listener has to.
        if (mOnClickListener != null) {
            String ctlData = mEditText.getText().toString();
            // Any click other than Cancel counts as Confirm; only the two buttons are registered.
            if (v == mBtnCancel) {
                mOnClickListener.onCancelClick(ctlData);
            } else {
                mOnClickListener.onConfirmClick(ctlData);
            }
        }
    }

    public void setOnClickListener(OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    public interface OnClickListener {
        void onCancelClick(String data);

        void onConfirmClick(String data);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Checks the fragment manager of the activity given to getInstance, not the manager passed
        // in.
        if (!mActivity.getSupportFragmentManager().isDestroyed()) {
            super.show(manager, tag);
        }
    }
}
