/*
 * A one-button confirm dialog showing a title, content text and a confirm label. Each setter
 * stores its value and also updates the view if it already exists, and onCreateView applies the
 * stored values, so text can be set before or after showing. The confirm button only calls the
 * registered listener; this class never dismisses the dialog on confirm. The dismiss listener runs
 * after the base class handles dismissal.
 */
package cn.lanberen.smartcommunity.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.lanberen.lib.base.BaseDialogFragment;
import cn.lanberen.smartcommunity.R;

public class DefaultOneConfirmFragment extends BaseDialogFragment {

    private TextView mTvTitle;
    private TextView mTvContent;
    private TextView mBtnRight;
    private String mConfirmButtonText;
    private CharSequence mTitle;
    private String mContent;

    private OnClickListener mOnClickListener;
    private DialogInterface.OnDismissListener mOnDismissListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog must be non-null here, so the fragment has to be shown as a dialog; touches
        // outside it do not close it.
        getDialog().setCanceledOnTouchOutside(false);
        //去掉标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_default_confirm1, container, false);
        findView(view);
        // Must follow findView so the fields are set; it copies in any values given to the setters
        // before the view existed.
        initView();
        setEvent();
        return view;
    }

    private void findView(View view) {
        mBtnRight = (TextView) view.findViewById(R.id.btn_confirm);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvContent = (TextView) view.findViewById(R.id.tv_content);
    }

    private void initView() {
        mTvTitle.setText(mTitle);
        mTvContent.setText(mContent);
        mBtnRight.setText(mConfirmButtonText);
    }

    private void setEvent() {
        mBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, a click does nothing.
                if (mOnClickListener != null) {
                    mOnClickListener.onConfirmClick();
                }
            }
        });

    }

    /**
     * 设置标题
     * @param title
     */
    public void setTitle(CharSequence title){
        // The view field is null until onCreateView runs; the stored value lets initView apply it
        // later.
        if(mTvTitle!=null)
            mTvTitle.setText(title);
        mTitle = title;
    }

    /**
     * 设置内容
     * @param content
     */
    public void setContent(String content) {
        if(mTvContent!=null)
            mTvContent.setText(content);
        mContent = content;
    }

    /**
     * 设置确定按钮文字
     * @param confirmButtonText
     */
    public void setConfirmButtonText(String confirmButtonText){
        if(mBtnRight!=null)
            mBtnRight.setText(confirmButtonText);
        mConfirmButtonText = confirmButtonText;
    }

    /**
     * 设置标题,内容和确定按钮文字
     * @param title
     * @param content
     * @param confirmButtonText
     *
     */
    public void setText(CharSequence title,String content,String confirmButtonText){
        setTitle(title);
        setContent(content);
        setConfirmButtonText(confirmButtonText);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Forwards to the caller's listener after the base handling, so both run on each
        // dismissal.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    public interface OnClickListener {
        void onConfirmClick();
    }
}
