/*
 * An AlertDialog whose body is a caller-supplied layout, inflated anew on each show and set as the
 * whole window content.
 */
package cn.lanberen.usercenter.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.lanberen.usercenter.R;

public class CustomProgressDialog extends AlertDialog {

    private Context mContext;

    private int mLayoutID;

    public CustomProgressDialog(Context context, int layoutID) {
        super(context);
        this.mContext = context;
        this.mLayoutID = layoutID;
    }

    @Override
    public void show() {
        // The window content is set after super.show(), so it replaces whatever content the
        // AlertDialog set up while showing.
        super.show();
        View view = LayoutInflater.from(mContext).inflate(mLayoutID, null);
        getWindow().setBackgroundDrawableResource(R.drawable.material_dialog_window);
        getWindow().setContentView(view);
        view.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
    }
}
