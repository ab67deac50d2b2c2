/*
 * Shows a two-option picker dialog with rows named man and woman, and reports the chosen index to
 * an OnClickListener as soon as a row is tapped. getInstance stores the starting choice. initView
 * marks the matching check image once the views are found. onClick updates the marks and reports
 * the new value. onResume sizes the window to 80% of the screen width.
 */
package cn.lanberen.usercenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.lanberen.lib.base.BaseDialogFragment;
import cn.lanberen.usercenter.R;

public class SimpleEditTextFragment3 extends BaseDialogFragment implements View.OnClickListener {
    private RelativeLayout mRlCheckMan;
    private RelativeLayout mRlCheckWoman;
    private ImageView mIvCheckMan;
    private ImageView mIvCheckWoman;
    /**
     * 0 selects the man row and 1 the woman row; -1 (the default) or any other value leaves both
     * checks as the layout sets them.
     */
    private int mCheckType = -1;
    private OnClickListener mOnClickListener;

    public static SimpleEditTextFragment3 getInstance(int checkType) {
        SimpleEditTextFragment3 f = new SimpleEditTextFragment3();
        f.mCheckType = checkType;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.fragment_simple_edit_text3, container, false);

        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.material_dialog_window);

        findView(view);

        initView();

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
        mRlCheckMan = (RelativeLayout) view.findViewById(R.id.rl_check_man);
        mRlCheckWoman = (RelativeLayout) view.findViewById(R.id.rl_check_woman);
        mIvCheckMan = (ImageView) view.findViewById(R.id.iv_check_man);
        mIvCheckWoman = (ImageView) view.findViewById(R.id.iv_check_woman);
    }

    private void initView() {
        // For 0 or 1 exactly one image is selected and the other cleared.
        if (mCheckType == 0) {
        	mIvCheckMan.setSelected(true);
        	mIvCheckWoman.setSelected(false);
        } else if (mCheckType == 1) {
        	mIvCheckWoman.setSelected(true);
        	mIvCheckMan.setSelected(false);
        }
    }

    /**
     * Only the two rows get clicks; no view here dismisses the dialog.
     */
    private void setEvent() {
        mRlCheckMan.setOnClickListener(this);
        mRlCheckWoman.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
    	if (mRlCheckMan == v) {
        	mCheckType = 0;
        	mIvCheckMan.setSelected(true);
        	mIvCheckWoman.setSelected(false);
        	// Reports at once without dismissing; the listener has no null check, so
        	// setOnClickListener must be called before the user can tap.
        	mOnClickListener.onConfirmClick(mCheckType);
        } else if (mRlCheckWoman == v) {
        	mCheckType = 1;
        	mIvCheckWoman.setSelected(true);
        	mIvCheckMan.setSelected(false);
        	mOnClickListener.onConfirmClick(mCheckType);
        }
    }

    public void setOnClickListener(OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    /**
     * This class never calls onCancelClick; it calls only onConfirmClick, with 0 or 1.
     */
    public interface OnClickListener {
        void onCancelClick(int checkType);

        void onConfirmClick(int checkType);
    }
}
