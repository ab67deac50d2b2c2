/*
 * Shows an AlertDialog whose whole window content is a layout given by resource ID, on a
 * dialog-window background, with the inflated view's own background made transparent.
 */
package cn.lanberen.lib.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.lanberen.lib.R;

public class DefaultProgressDialog extends AlertDialog {
    private Context mContext;
    private int mLayoutID;

    public DefaultProgressDialog(Context context, int layoutID) {
        super(context);
        this.mContext = context;
        this.mLayoutID = layoutID;
    }

    @Override
    public void show() {
        super.show();
        // Inflated anew on every show(), after super.show(); with a null parent the root's layout_
        // attributes are not applied.
        View view = LayoutInflater.from(mContext).inflate(mLayoutID, null);
        getWindow().setBackgroundDrawableResource(R.drawable.material_dialog_window);
        getWindow().setContentView(view);
        view.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
    }
}
