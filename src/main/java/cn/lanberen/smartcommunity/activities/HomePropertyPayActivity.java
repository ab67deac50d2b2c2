/*
 * Shows the property-payment contact card: a masked phone number, the user's nickname and a
 * selected room address from the neighborhood passed in. Callers use startActivity to put the type
 * and the "neighborhood" parcel into the intent; onCreate then runs initData before the views are
 * found, and initView fills them from the current AVCustomUser. The screen closes when the
 * neighborhood extra or the current user is missing. Tapping the address row opens
 * SimpleEditTextFragment4 only when there is more than one room, and a confirmed choice updates
 * the shown address and mChoiceAddress, which the dialog then preselects next time.
 */
package cn.lanberen.smartcommunity.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanberen.leancloud.entities.AVCustomUser;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.entities.AVNeighborhood;
import cn.lanberen.smartcommunity.entities.AVRoom;
import cn.lanberen.smartcommunity.fragment.SimpleEditTextFragment4;

public class HomePropertyPayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 联系电话
     */
    private TextView mTv_contact_phone;
    /**
     * 联系人名称
     */
    private TextView mTv_contact_content;
    /**
     * 地址
     */
    private TextView mTv_location_content;

    /**
     * 地址布局
     */
    private RelativeLayout mRelyLocation;

    /**
     * 日志标签
     */
    private static String TAG = HomePropertyPayActivity.class.getSimpleName();

    /**
     * Activity类型
     */
    public static final String ACTIVITY_TYPE_EXTRA = "activity_type";

    /**
     * activity的类型:未设置
     */
    private int mActivityType = 0;

    /**
     * 上一次选择的地址
     */
    private int mChoiceAddress = 0;

    /**
     * Neighborhood from the intent; its room list supplies every address shown and chosen here.
     */
    private AVNeighborhood mNeighborhood;


    /**
     * The extra keys put here must match those read back in initData and initView.
     */
    public static void startActivity(Context context, int type, AVNeighborhood neighborhood) {
        Intent intent = new Intent(context, HomePropertyPayActivity.class);
        intent.putExtra(ACTIVITY_TYPE_EXTRA, type);
        intent.putExtra("neighborhood", neighborhood);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_pay);
        initAppBarLayout();
        // initData runs first so mNeighborhood is set before initView reads its rooms; finish()
        // does not stop onCreate, so the later steps still run and initView checks mNeighborhood
        // for null.
        initData();
        findView();
        initView();
        setEvent();
    }

    /*
    * 关联ID
    * */
    private void findView() {
        mTv_contact_content = (TextView) findViewById(R.id.tv_contact_content);//联系人名称
        mTv_contact_phone = (TextView) findViewById(R.id.tv_contact_phone);//联系人电话
        mTv_location_content = (TextView) findViewById(R.id.tv_location_content);//地址
        mRelyLocation = (RelativeLayout) findViewById(R.id.rely_location);//地址布局
    }

    private void initView() {
        setTitle(R.string.title_property);

        //做的初始展示数值
        Intent intent = getIntent();
        // Falls back to 0, the unset type, when no type extra was passed.
        mActivityType = intent.getIntExtra(ACTIVITY_TYPE_EXTRA, 0);

        AVCustomUser customUser = AVCustomUser.getCustomUser();
        // Returning here keeps the code below from touching a null user after finish() is
        // requested.
        if (customUser == null) {
            finish();
            return;
        }

        if (TextUtils.isEmpty(customUser.getNhId())) {//没有小区ID
        }
        if (!TextUtils.isEmpty(customUser.getMobilePhoneNumber())) {
            // Masks characters 3 to 6, so 12345678901 becomes 123****8901. A number shorter than
            // 7 characters is shown as it is.
            String phone = customUser.getMobilePhoneNumber();
            String phoneStr = phone.length() >= 7 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
            mTv_contact_phone.setText(phoneStr);
        }
        mTv_contact_content.setText(customUser.getNickName());

        // With the initial mChoiceAddress of 0 this shows the first room; an empty room list
        // leaves the address text unchanged.
        if (mNeighborhood != null && mNeighborhood.getRoomList().size() > 0) {
            AVRoom avRoom = mNeighborhood.getRoomList().get(this.mChoiceAddress);
            mTv_location_content.setText(avRoom.getText());
        }


    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mNeighborhood = intent.getParcelableExtra("neighborhood");
        }
        if (mNeighborhood == null) {
            finish();
        }
    }

    /**
     * 设置选择过的选项为选中色
     */
    private void setColorSelected(Button view) {
        view.setTextColor(getResources().getColor(R.color.green_a6bd41));
    }

    /**
     * 给组件绑定监听
     */
    private void setEvent() {
        mRelyLocation.setOnClickListener(this);
    }

    /**
     * 弹出更多地址
     */
    private void showMoreLocation() {
        // The current choice is passed so the dialog opens on the previously confirmed room.
        final SimpleEditTextFragment4 fragment4 = SimpleEditTextFragment4.getInstance(mNeighborhood.getRoomList(), mChoiceAddress);
        fragment4.setOnClickListener(new SimpleEditTextFragment4.OnClickListener() {
            @Override
            public void onConfirmClick(int check) {
                // check is used as an index into the same room list handed to the dialog, so it
                // also becomes the new preselected index.
                AVRoom avRoom = mNeighborhood.getRoomList().get(check);
                mTv_location_content.setText(avRoom.getText());
                mChoiceAddress = check;
                fragment4.dismiss();
            }

            @Override
            public void onCancelClick(int check) {
                // Cancelling keeps the previous address and mChoiceAddress.
                fragment4.dismiss();
            }
        });
        fragment4.show(getSupportFragmentManager(), "ChooseAddress");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rely_location:
                // With a single room the address already shown is the only option, so no dialog
                // opens; an empty list skips it too.
                if (mNeighborhood.getRoomList().size() > 1)
                    showMoreLocation();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
