/*
 * Shows a two-button confirmation dialog whose title, message and button labels come from a string
 * array in its arguments, and forwards button taps to a DialogClickListener. getInstance stores
 * the texts, and onAttach keeps the activity for a size conversion. onCreateView then builds a
 * titleless window, fixes its width and fills the views from the array. Clicks never dismiss the
 * dialog, so the listener has to call dismiss.
 */
package cn.lanberen.smartcommunity.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.lanberen.lib.utils.DisplayUtil;
import cn.lanberen.smartcommunity.R;

public class GtsDialogFragment extends DialogFragment implements View.OnClickListener {
    private DialogClickListener mDialogClickListener;
    /**
     * Kept from onAttach, which runs before onCreateView, to convert the 296 dp width to pixels.
     */
    private Activity activity;
    private TextView dialog_tv_title, dialog_tv_content;
    private Button dialog_left_btn, dialog_right_btn;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        //去掉dialog的标题，需要再setContentView之前
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflates against the window's content view to get layout parameters, but without
        // attaching, since the dialog attaches the returned view itself.
        View v = inflater.inflate(R.layout.dialog_fragmnet_greed_red_btn, (ViewGroup) window.findViewById(android.R.id.content), false);
        //去掉dialog默认的padding
        window.setBackgroundDrawable(new ColorDrawable(0));
        // Fixes the width at 296 dp converted to pixels and lets the height follow the content.
        window.setLayout(DisplayUtil.dip2px(activity, 296), ViewGroup.LayoutParams.WRAP_CONTENT);

        findView(v);
        initView();

        return v;
    }

    private void initView() {
        if (getArguments() != null) {
            String[] args = getArguments().getStringArray("names");
            // Position picks the view: 0 is the title, 1 the content, 2 the left button and 3 the
            // right button. A null or empty entry keeps that view's layout text, and entries past
            // index 3 are ignored. For example, {"", "msg"} changes only the content.
            if (args != null && args.length > 0) {

                int length = args.length;
                for (int i = 0; i < length; i++) {
                    if (!TextUtils.isEmpty(args[i])) {
                        switch (i) {
                            case 0:
                                dialog_tv_title.setText(args[i]);
                                break;
                            case 1:
                                dialog_tv_content.setText(args[i]);
                                break;
                            case 2:
                                dialog_left_btn.setText(args[i]);
                                break;
                            case 3:
                                dialog_right_btn.setText(args[i]);
                                break;
                        }
                    }

                }
            }
        }
    }

    public void setContentGravity(int gravity) {
        // Takes effect only after onCreateView has run findView. Called earlier, it does nothing,
        // and the gravity is not stored for later.
        if (dialog_tv_content != null) {
            dialog_tv_content.setGravity(gravity);
        }
    }

    private void findView(View view) {
        dialog_left_btn = (Button) view.findViewById(R.id.dialog_left_btn);
        dialog_left_btn.setOnClickListener(this);
        dialog_right_btn = (Button) view.findViewById(R.id.dialog_right_btn);
        dialog_right_btn.setOnClickListener(this);
        dialog_tv_title = (TextView) view.findViewById(R.id.dialog_tv_title);
        dialog_tv_content = (TextView) view.findViewById(R.id.dialog_tv_content);
    }

    /**
     * The varargs follow the index order read in initView(). Calling with no arguments stores an
     * empty array, so all default texts remain.
     */
    public static GtsDialogFragment getInstance(String... arg) {
        GtsDialogFragment fragment = new GtsDialogFragment();
        Bundle args = new Bundle();
        args.putStringArray("names", arg);
        fragment.setArguments(args);
        return fragment;
    }


    public void setDialogClickListener(DialogClickListener dialogClickListener) {
        mDialogClickListener = dialogClickListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_right_btn:
                // With no listener set, taps are ignored, and the dialog stays open either way.
                if (mDialogClickListener != null) {
                    mDialogClickListener.onRightClick(v);
                }
                break;
            case R.id.dialog_left_btn:
                if (mDialogClickListener != null) {
                    mDialogClickListener.onLeftClick(v);
                }
                break;
        }
    }

    public interface DialogClickListener {
        void onRightClick(View v);

        void onLeftClick(View v);
    }
}
