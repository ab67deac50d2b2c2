/*
 * Shows an AlertDialog whose window content is replaced on each show() by the layout id given at
 * construction, over a drawable window background, with the inflated view's own background set
 * transparent.
 */
package cn.lanberen.smartcommunity.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.lanberen.smartcommunity.R;

/**
 * 自定义加载进度对话框
 */
public class CustomProgressDialog extends AlertDialog {

	private Context mContext;
	private int mLayoutID;

	public CustomProgressDialog(Context context, int id) {
		super(context);
		mContext = context;
		mLayoutID = id;
	}

	@Override
	public void show() {
		// The dialog must be shown before its window content is replaced, so the inflated layout
		// covers the default AlertDialog content each time.
		super.show();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(mLayoutID, null);
		getWindow().setBackgroundDrawableResource(R.drawable.material_dialog_window);
		getWindow().setContentView(view);
		view.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
	}

}
