/*
 * Binds ClanEntity items to item_clan rows, turning each member's bind time into a dotted
 * year.month.day string.
 */
package cn.lanberen.usercenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.utils.DateUtils;
import cn.lanberen.usercenter.R;
import cn.lanberen.usercenter.entities.ClanEntity;

import java.util.List;

/**
 * Clan member rows: nickname (or the no-nickname placeholder), LPP code and bind date.
 */
public class ClanAdapter extends BaseAdapter1<ClanEntity> {

    public ClanAdapter(Context context, List<ClanEntity> list) {
        super(context, list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_clan, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The base adapter's binding runs before the texts are set.
        super.onBindViewHolder(holder, position);
        TextView tvNickName = holder.getView(R.id.tv_nick_name);
        TextView tvLppCode = holder.getView(R.id.tv_gts_no);
        TextView tvBindTime = holder.getView(R.id.tv_bind_time);
        // A null item skips the block, so a recycled row keeps the texts of the item it showed
        // before.
        ClanEntity entity = getItem(position);
        if (entity != null) {
            String nickName = entity.getNickName();
            // A null or empty nickname both show the no_nick_name placeholder.
            tvNickName.setText(TextUtils.isEmpty(nickName) ? mContext.getString(R.string.no_nick_name) : nickName);
            tvLppCode.setText(entity.getLppCode());
            // bindTime is a long, formatted with the pattern yyyy.MM.dd, so month and day are
            // zero-padded to two digits.
            tvBindTime.setText(DateUtils.formatDate(entity.getBindTime(), "yyyy.MM.dd"));
        }
    }
}
