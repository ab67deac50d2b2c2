/*
 * Single-button version of the same dialog. Its texts come from the "names" argument array, and
 * the window is titleless with a transparent background and a fixed width. A tap on the one button
 * goes to a DialogClickListener that has only onRightClick, and the tap does not dismiss the
 * dialog.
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

public class GtsOneBtnDialogFragment extends DialogFragment implements View.OnClickListener {
    private DialogClickListener mDialogClickListener;
    /**
     * Set in onAttach and used in onCreateView to convert the width from dp to pixels.
     */
    private Activity activity;
    private TextView dialog_tv_title, dialog_tv_content;
    private Button dialog_right_btn;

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
        // Inflated against the window's content view for layout parameters but not attached, since
        // the dialog attaches the returned view.
        View v = inflater.inflate(R.layout.dialog_fragmnet_greed_btn, (ViewGroup) window.findViewById(android.R.id.content), false);
        //去掉dialog默认的padding
        window.setBackgroundDrawable(new ColorDrawable(0));
        // The width is fixed at 296 dp in pixels, and the height wraps the content.
        window.setLayout(DisplayUtil.dip2px(activity, 296), ViewGroup.LayoutParams.WRAP_CONTENT);

        findView(v);
        initView();

        return v;
    }

    private void initView() {
        if (getArguments() != null) {
            String[] args = getArguments().getStringArray("names");
            if (args != null && args.length > 0) {

                int length = args.length;
                for (int i = 0; i < length; i++) {
                    if (!TextUtils.isEmpty(args[i])) {
                        // Uses the same positions as the two-button dialog, so index 2 is skipped
                        // and the button label must be at index 3. For example,
                        // getInstance("Title", "Body", null, "OK") labels the button OK, and a
                        // null or empty entry keeps the layout text.
                        switch (i) {
                            case 0:
                                dialog_tv_title.setText(args[i]);
                                break;
                            case 1:
                                dialog_tv_content.setText(args[i]);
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

    private void findView(View view) {
        dialog_right_btn = (Button) view.findViewById(R.id.dialog_right_btn);
        dialog_right_btn.setOnClickListener(this);
        dialog_tv_title = (TextView) view.findViewById(R.id.dialog_tv_title);
        dialog_tv_content = (TextView) view.findViewById(R.id.dialog_tv_content);
    }

    /**
     * Stores the varargs as the names array. With no arguments the array is empty, and every
     * layout text stays.
     */
    public static GtsOneBtnDialogFragment getInstance(String... arg) {
        GtsOneBtnDialogFragment fragment = new GtsOneBtnDialogFragment();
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
                // Without a listener the tap is ignored, and the dialog stays open either way.
                if (mDialogClickListener != null) {
                    mDialogClickListener.onRightClick(v);
                }
                break;
        }
    }

    public interface DialogClickListener {
        void onRightClick(View v);

    }
}
