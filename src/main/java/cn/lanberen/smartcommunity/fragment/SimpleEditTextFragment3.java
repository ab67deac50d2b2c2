/*
 * Dialog with two selectable rows, the first mapped to 0 and the second to 1, marking the chosen
 * row by setting its image selected. getInstance sets the starting choice. Tapping a row switches
 * the marks and reports its number through onConfirmClick at once, with no separate confirm
 * button. Its width is 80% of the screen, set on each resume.
 */
package cn.lanberen.smartcommunity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.lanberen.lib.base.BaseDialogFragment;
import cn.lanberen.smartcommunity.R;

public class SimpleEditTextFragment3 extends BaseDialogFragment implements View.OnClickListener{
    private RelativeLayout mRlCheckMan;
    private RelativeLayout mRlCheckWoman;
    private ImageView mIvCheckMan;
    private ImageView mIvCheckWoman;
    /**
     * Starts at -1, meaning neither row is marked.
     */
    private int mCheckType = -1;
    private OnClickListener mOnClickListener;

    public static SimpleEditTextFragment3 getInstance(int type) {
        SimpleEditTextFragment3 simpleEditTextFragment= new SimpleEditTextFragment3();
        simpleEditTextFragment.mCheckType=type;
        return simpleEditTextFragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_simple_edit_text3, container,
                false);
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
        // Integer math: a 720-pixel-wide screen gives 720 * 8 / 10 = 576 pixels.
        params.width = getResources().getDisplayMetrics().widthPixels * 8 / 10;
        getDialog().getWindow().setAttributes(params);
    }

    private void findView(View view) {
        mRlCheckMan=(RelativeLayout)view.findViewById(R.id.rl_check_man);
        mRlCheckWoman=(RelativeLayout)view.findViewById(R.id.rl_check_woman);
        mIvCheckMan=(ImageView)view.findViewById(R.id.iv_check_man);
        mIvCheckWoman=(ImageView)view.findViewById(R.id.iv_check_woman);
    }

    private void initView() {
        // Only 0 or 1 mark a row; -1 or any other value leaves both images unselected.
        if (mCheckType==0){
            mIvCheckMan.setSelected(true);
            mIvCheckWoman.setSelected(false);
        }else if(mCheckType==1){
            mIvCheckWoman.setSelected(true);
            mIvCheckMan.setSelected(false);
        }
    }

    private void setEvent() {
        mRlCheckMan.setOnClickListener(this);
        mRlCheckWoman.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each branch sets both images so exactly one stays marked, then reports the new choice;
        // the dialog stays open unless the listener closes it.
        if (mRlCheckMan==view){
            mCheckType=0;
            mIvCheckMan.setSelected(true);
            mIvCheckWoman.setSelected(false);
            mOnClickListener.onConfirmClick(mCheckType);
        }else if (mRlCheckWoman==view){
            mCheckType=1;
            mIvCheckWoman.setSelected(true);
            mIvCheckMan.setSelected(false);
            mOnClickListener.onConfirmClick(mCheckType);
        }
    }
    public interface OnClickListener {
        void onCancelClick(int ctlData);

        void onConfirmClick(int ctlData);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }
}
