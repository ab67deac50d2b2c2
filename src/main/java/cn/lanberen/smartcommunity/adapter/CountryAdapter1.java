/*
 * Lists CountryEntity names grouped under first-letter headings. Each bind compares the item's
 * first letter with the previous item's to decide whether the heading shows. It compares it with
 * the next item's to decide how far the divider below is indented, so the list must already be
 * ordered by that letter. Two literal heading labels get a shorter heading with a smaller font.
 */
package cn.lanberen.smartcommunity.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.utils.DisplayUtil;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.entities.CountryEntity;

import java.util.ArrayList;

public class CountryAdapter1 extends BaseAdapter1<CountryEntity> {

    public CountryAdapter1(Context context, ArrayList<CountryEntity> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        CountryEntity entity = getItem(position);
        TextView tvTitle = (TextView) holder.getView(R.id.tv_title);
        TextView tvName = (TextView) holder.getView(R.id.tv_name);
        tvName.setText(entity.getName());
        String firstLetter = entity.getFirstLetter();
        // A heading shows on the first row and wherever the letter changes, so letters A, A, B
        // show headings at rows 0 and 2 only. Visibility is set in every branch because holders
        // are reused across rows.
        if (position == 0) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(firstLetter);
        } else {
            CountryEntity lastEntity = getItem(position - 1);
            // getFirstLetter must not return null here, since equals is called on it.
            if (firstLetter.equals(lastEntity.getFirstLetter())) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setText(firstLetter);
                tvTitle.setVisibility(View.VISIBLE);
            }
        }

        //改变firstLetter的样式
        ViewGroup.LayoutParams params = tvTitle.getLayoutParams();
        LogUtils.d("devlog", "firstLetter " + firstLetter);
        // The two fixed labels get a 20dp heading with the smaller font. Every other letter gets
        // the larger font and a height of activity_horizontal_margin. Both branches set both
        // values, so a reused holder keeps nothing from its last row.
        if ("热门城市".equals(firstLetter) || "附近小区".equals(firstLetter)) {
            params.height = DisplayUtil.dip2px(mContext, 20);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.font_size_33px));
        } else {
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.font_size_36px));
            params.height = mContext.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        }
        tvTitle.setLayoutParams(params);

        // Entities with a negative code get one name colour and all others get another, and both
        // are written on every bind.
        if (entity.getCode() < 0) {
            tvName.setTextColor(mContext.getResources().getColor(R.color.color_858f5c));
        } else {
            tvName.setTextColor(mContext.getResources().getColor(R.color.color_4f5b1c));
        }

        View divider = holder.getView(R.id.divider);
        ViewGroup.MarginLayoutParams dividerParams = (ViewGroup.MarginLayoutParams) divider.getLayoutParams();
        // The divider runs full width (left margin 0) under the last row and under the last row of
        // each group, and inside a group it is indented by activity_horizontal_margin. For
        // example, with letters A, A, B, row 0 is indented and rows 1 and 2 are not.
        if (position == getItemCount() - 1) {
            dividerParams.leftMargin = 0;
        } else {
            CountryEntity nextEntity = getItem(position + 1);
            if (firstLetter.equals(nextEntity.getFirstLetter())) {
                dividerParams.leftMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
            } else {
                dividerParams.leftMargin = 0;
            }
        }
        divider.setLayoutParams(dividerParams);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(mLayoutInflater.inflate(R.layout.item_country1, parent, false));
        return holder;
    }
}
