/*
 * Shows a dialog of five share targets and reports which one the user tapped through the nested
 * OnClickListener. The caller sets the title and listener before showing. onCreateView builds the
 * view, findView applies the title once, and setEvent routes every row to onClick. onClick calls
 * the matching listener method and then dismisses the dialog. onResume sizes the window to 80% of
 * the screen width.
 */
package cn.lanberen.usercenter.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanberen.lib.base.BaseDialogFragment;
import cn.lanberen.usercenter.R;

public class ShareFriendsFragment extends BaseDialogFragment implements View.OnClickListener{

    private LinearLayout mMessageLLy;
    private LinearLayout mQQLLy;
    private LinearLayout mQQZoneLLy;
    private LinearLayout mWeChatLLy;
    private LinearLayout mWeChatFriendsLLy;
    private CharSequence title;
    private TextView mTvTitle;
    /**
     * Optional; when it is null, taps still dismiss the dialog but report nothing.
     */
    private OnClickListener mDialogClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.fragment_share_friends, container, false);

        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.material_dialog_window);

        findView(view);

        setEvent();

        return view;
    }

    public void setDialogClickListener(OnClickListener listener) {
        this.mDialogClickListener = listener;
    }


    /**
     * Read only in findView, so it takes effect only if set before the view is created.
     */
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    @Override
    public void onResume() {
        super.onResume();

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();

        // Integer math on the screen width, e.g. 1080 px gives 1080 * 8 / 10 = 864 px; recomputed
        // on every resume.
        params.width = getResources().getDisplayMetrics().widthPixels * 8 / 10;
        getDialog().getWindow().setAttributes(params);
    }

    private void findView(View view) {
        mMessageLLy = (LinearLayout) view.findViewById(R.id.lly_message);
        mQQLLy = (LinearLayout) view.findViewById(R.id.lly_qq);
        mQQZoneLLy = (LinearLayout) view.findViewById(R.id.lly_qq_zone);
        mWeChatLLy = (LinearLayout) view.findViewById(R.id.lly_wechat);
        mWeChatFriendsLLy = (LinearLayout) view.findViewById(R.id.lly_friends);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);

        // A null or empty title keeps the text from the layout.
        if (!TextUtils.isEmpty(title)) {
            mTvTitle.setText(title);
        }
    }

    private void setEvent() {
        mWeChatLLy.setOnClickListener(this);
        mQQLLy.setOnClickListener(this);
        mMessageLLy.setOnClickListener(this);
        mWeChatFriendsLLy.setOnClickListener(this);
        mQQZoneLLy.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Each row id maps to one listener method: lly_message to onMessageClick, lly_friends to
        // onWeChatFriendsClick, and the others by matching name.
        if (v.getId() == R.id.lly_message) {
            if (mDialogClickListener != null) {
                mDialogClickListener.onMessageClick();
            }
        } else if (v.getId() == R.id.lly_qq) {
            if (mDialogClickListener != null) {
                mDialogClickListener.onQqClick();
            }
        } else if (v.getId() == R.id.lly_wechat) {
            if (mDialogClickListener != null) {
                mDialogClickListener.onWeChatClick();
            }
        } else if (v.getId() == R.id.lly_qq_zone) {
            if (mDialogClickListener != null) {
                mDialogClickListener.onQZoneClick();
            }
        }else if (v.getId() == R.id.lly_friends) {
            if (mDialogClickListener != null) {
                mDialogClickListener.onWeChatFriendsClick();
            }
        }
        
        // Runs on every click, whether or not a listener is set.
        dismiss();
    }


    /**
     * Receives the chosen share row; at most one method is called per tap, on the UI thread.
     */
    public interface OnClickListener {
        void onMessageClick();
        
        void onQqClick();
        
        void onQZoneClick();
        
        void onWeChatClick();
        
        void onWeChatFriendsClick();
    }
}
