/*
 * Shows the details of one neighborhood, whose objectId comes from the launching intent, and lets
 * the user quit it. initView reads the id and starts getData, which fills the name, number and
 * address views and reports the outcome to LoadView. The submit button opens a confirmation
 * dialog. Confirming calls NeighborhoodController.quitNhs, and on success the activity returns
 * RESULT_OK and finishes, so the caller can refresh its list.
 */
package cn.lanberen.smartcommunity.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.lib.view.NetworkErrorView;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.controller.NeighborhoodController;
import cn.lanberen.smartcommunity.entities.AVNeighborhood;
import cn.lanberen.smartcommunity.fragment.GtsDialogFragment;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

public class NeighborhoodDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "NeighborhoodDetailActivity";
    /**
     * Extra key that callers must use to pass the neighborhood objectId.
     */
    public static final String INTENT_EXTRA = "objectId";
    /**
     * Read once in initView and shared by getData and the quit flow; it is null if the extra is
     * absent.
     */
    private String objectId;
    private AVNeighborhood mNeighborhood;

    private TextView tvCity;
    private TextView tvName;
    private TextView tvArea;
    private TextView tvDetail;
    private TextView tvSimpleInfo;
    private TextView tvCreateDate;
    private LoadView mLoadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_village_my_house_detail);
        initAppBarLayout();
        findView();
        initView();
        setEvent();
    }

    private void findView() {
        mLoadView = (LoadView) findViewById(R.id.load_view);
        tvCity = (TextView) findViewById(R.id.tv_where_city);
        tvName = (TextView) findViewById(R.id.tv_where_vName);
        tvArea = (TextView) findViewById(R.id.tv_where_area);
        tvDetail = (TextView) findViewById(R.id.tv_villlage_detail);
        tvSimpleInfo = (TextView) findViewById(R.id.tv_village_simple_info);
        tvCreateDate = (TextView) findViewById(R.id.tv_village_create_date);
    }

    private void initView() {
        setTitle(R.string.title_village_detail);
        ((TextView)findViewById(R.id.tv_village_number_head)).setText(R.string.village_number);
        Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setText(R.string.exit_village);
        btnSubmit.setOnClickListener(this);
        // When the intent has no "objectId" extra, getStringExtra yields null and getData still
        // runs with that null id.
        if (getIntent() != null) {
            objectId = getIntent().getStringExtra(INTENT_EXTRA);
            getData();
        }
    }

    /**
     * Fetches one neighborhood by objectId and writes its fields into the views, or shows an error
     * state in mLoadView.
     */
    private void getData(){
        NeighborhoodController.getNhDetail(objectId, new FunctionCallback<AVBaseInfo<AVNeighborhood>>() {
            @Override
            public void done(AVBaseInfo<AVNeighborhood> avNhBaseInfo, AVException e) {
                if (avNhBaseInfo != null && avNhBaseInfo.isSuccess()){
                    // State 1 is set before mNeighborhood is checked, so a success with a null
                    // result shows the layout with its default texts.
                    mLoadView.loadComplete(1, "");
                    mNeighborhood = avNhBaseInfo.getResult();
                    if (mNeighborhood != null){
                        tvName.setText(mNeighborhood.getName());
                        // The area view is filled from getGsdNum.
                        tvArea.setText(mNeighborhood.getGsdNum());
                        tvDetail.setText(mNeighborhood.getAddress());
                    }
                }else{
                    if(LeanCloudUtils.isNetworkError(e)){
                        // A network error shows a NetworkErrorView, whose retry reaches getData
                        // through the reload listener set in setEvent.
                        mLoadView.loadComplete(2, new NetworkErrorView(
                                getContext(), mLoadView), false);
                    } else {
                        mLoadView.loadComplete(2, LeanCloudUtils.showToast(getContext(),
                                avNhBaseInfo, e));
                    }
                }
            }
        });
    }

    private void setEvent() {
        findViewById(R.id.btnSubmit).setOnClickListener(this);
        mLoadView.setOnReloadListener(new LoadView.OnReloadListener() {
            @Override
            public void onReloadData() {
                // Reloading repeats the same request with the stored objectId.
                getData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnSubmit://退出小区
                // TextUtils.isEmpty rejects both null and "", so no quit dialog opens when the
                // intent gave no usable id.
                if (!TextUtils.isEmpty(objectId)){
                    deleteVillage(this, objectId);

                }
                break;
            default:
                break;
        }
    }


    /**
     * 弹窗，删除小区
     *
     * @param activity 用于显示弹窗的页面
     * @param objectId 小区 id
     */

    private void deleteVillage(final Activity activity, final String objectId) {
        // The dialog warns that quitting deletes the address information linked to the
        // neighborhood; the left button cancels and the right button confirms.
        final GtsDialogFragment dialogFragment = GtsDialogFragment.getInstance("警告!", "如果退出该小区，将删除与其关联的住址信息。请慎重操作。", "取消", "确认退出");
        dialogFragment.show(activity.getFragmentManager(), "dialog");
        dialogFragment.setDialogClickListener(new GtsDialogFragment.DialogClickListener() {

            @Override
            public void onRightClick(View view) {
                // The dialog closes before the request starts, so a failure shows only a toast and
                // the user must reopen the dialog to retry.
                dialogFragment.dismiss();
                NeighborhoodController.quitNhs(objectId, new FunctionCallback<AVBaseInfo<AVNeighborhood>>() {
                    @Override
                    public void done(AVBaseInfo<AVNeighborhood> avNhBaseInfo, AVException e) {
                        // Success requires e to be null and avNhBaseInfo to report success.
                        if (null == e && avNhBaseInfo != null && avNhBaseInfo.isSuccess()) {
                            Intent intent = new Intent();
                            // setResult comes before finish so RESULT_OK reaches the caller;
                            // NeighborhoodActivity reloads its list on that code.
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                            showToast(getResources().getString(R.string.toast_quit_success));
                        } else {
                            // On failure the activity stays open with its current data, and only
                            // the toast reports the error.
                            LeanCloudUtils.showToast(getContext(), avNhBaseInfo, e);
                        }
                    }
                });
            }

            @Override
            public void onLeftClick(View view) {
                // Cancel only closes the dialog and sends no request.
                dialogFragment.dismiss();
            }
        });
    }


}
