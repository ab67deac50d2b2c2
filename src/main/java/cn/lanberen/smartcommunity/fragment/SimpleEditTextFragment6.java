/*
 * Shows a dialog with a text field and two buttons. The field is prefilled with a name, and either
 * button reports the field's text to a registered listener. The static factory stores the initial
 * name. onCreateView inflates the layout, binds the views, prefills the field and wires the
 * buttons, and onResume then widens the window. onClick never dismisses the dialog, so closing it
 * is left to the listener.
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

/**********************************************
 * @description 对昵称进行编辑
 *********************************************/
public class SimpleEditTextFragment6 extends BaseDialogFragment implements View.OnClickListener {

    private EditText mEditText;

    private Button mBtnConfirm;

    private Button mBtnCancel;

    private String mNickName;

    private OnClickListener mOnClickListener;

    /**
     * The name goes straight into a field, and init reads it when the view is built.
     */
    public static SimpleEditTextFragment6 getInstance(String name) {
        SimpleEditTextFragment6 f = new SimpleEditTextFragment6();
        f.mNickName = name;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //去除Dialog默认的标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_simple_edit_text6, container, false);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.material_dialog_window);//应用window背景
        findView(view);
        init();
        setEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Sets the dialog width to 80% of the screen width on every resume, with integer division
        // truncating. For example, a 1080 px wide screen gives 1080 * 8 / 10 = 864 px.
        params.width = getResources().getDisplayMetrics().widthPixels * 8 / 10;
        getDialog().getWindow().setAttributes(params);
    }

    private void findView(View view) {
        mEditText = (EditText) view.findViewById(R.id.et_content);
        mBtnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        mBtnCancel = (Button) view.findViewById(R.id.btn_cancel);
    }

    private void init() {
        // A null or empty name leaves the field at its layout default. Otherwise the text is set
        // and the cursor is placed after its last character.
        if(!TextUtils.isEmpty(mNickName)){
            mEditText.setText(mNickName);
            mEditText.setSelection(mNickName.length());
        }
    }

    private void setEvent() {
        mBtnCancel.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps do nothing. Any clicked view other than the cancel button
        // counts as confirm. Both callbacks get the field's current text, which is an empty string
        // if the user cleared it.
        if(mOnClickListener != null){
            String ctlData=mEditText.getText().toString();
            if(v == mBtnCancel) {
                mOnClickListener.onCancelClick(ctlData);
            } else {
                mOnClickListener.onConfirmClick(ctlData);
            }
        }
    }

    public void setOnClickListener(OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    /**
     * Both callbacks receive the edited text, and the implementer decides whether to accept it and
     * close the dialog.
     */
    public interface OnClickListener {
        void onCancelClick(String ctlData);
        void onConfirmClick(String ctlData);
    }
}
