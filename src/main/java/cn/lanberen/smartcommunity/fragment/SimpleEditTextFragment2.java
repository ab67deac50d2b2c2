/*
 * Dialog with one text field, prefilled with the name given to getInstance and with the cursor at
 * its end, plus cancel and confirm buttons that both hand the field's current text to an
 * OnClickListener. Nothing here dismisses the dialog; that is left to the listener. Its width is
 * set to 80% of the screen on each resume.
 */
package cn.lanberen.smartcommunity.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import cn.lanberen.lib.base.BaseDialogFragment;
import cn.lanberen.smartcommunity.R;

public class SimpleEditTextFragment2 extends BaseDialogFragment implements View.OnClickListener{
    private String mNickName;
    private Button mBtnCancel;
    private Button mBtnConfirm;
    private EditText mEditText;
    private OnClickListener mOnClickListener;

    /**
     * The name is stored on the instance before any view exists; init reads it once onCreateView
     * runs.
     */
    public static SimpleEditTextFragment2 getInstance(String nickName){
        SimpleEditTextFragment2 simpleEditTextFragment= new SimpleEditTextFragment2();
        simpleEditTextFragment.mNickName=nickName;
        return simpleEditTextFragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_simple_edit_text2, container,
                false);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.material_dialog_window);
        findView(view);
        init();
        setEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Integer math: on a 1080-pixel-wide screen this gives 1080 * 8 / 10 = 864 pixels. Done in
        // onResume, once the dialog window exists.
        params.width = getResources().getDisplayMetrics().widthPixels * 8 / 10;
        getDialog().getWindow().setAttributes(params);
    }

    private void findView(View view) {
        mEditText=(EditText)view.findViewById(R.id.et_content);
        mBtnConfirm=(Button)view.findViewById(R.id.btn_confirm);
        mBtnCancel=(Button)view.findViewById(R.id.btn_cancel);

    }

    private void init() {
        // A null or empty name leaves the field blank; otherwise setSelection puts the cursor
        // after the last character.
        if (!TextUtils.isEmpty(mNickName)) {
            mEditText.setText(mNickName);
            mEditText.setSelection(mNickName.length());
        }
    }

    private void setEvent() {
        mBtnCancel.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Without a listener clicks do nothing; any view other than the cancel button counts as
        // confirm, and only these two buttons are registered.
        if (mOnClickListener!=null) {
            String ctlData=mEditText.getText().toString();
            if (view==mBtnCancel){
                mOnClickListener.onCancelClick(ctlData);
            }else{
                mOnClickListener.onConfirmClick(ctlData);
            }
        }
    }

    public interface OnClickListener {
        void onCancelClick(String ctlData);

        void onConfirmClick(String ctlData);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }
}
