/*
 * Lets the user pick a neighborhood in the city passed by the caller and returns it as the
 * activity result. onCreate wires the views, reads the city extra, then getData requests the list
 * for that city. LoadView shows a no-data, network-error or server message, and its reload repeats
 * the request. On success setRecyclerViewData builds a new adapter, seeded with the current search
 * text, and a letter-to-position index that the side bar uses for scrolling. Tapping an item
 * registers it through NeighborhoodController.addMyNeighbor. On success the activity finishes with
 * RESULT_OK, carrying the returned neighborhood under KEY_NEIGHBORHOOD.
 */
package cn.lanberen.smartcommunity.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.lib.adapter.ViewHolder;
import cn.lanberen.lib.annotation.BindView;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.lib.view.NetworkErrorView;
import cn.lanberen.lib.view.SideBar;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.adapter.NeighborhoodAdapter1;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.controller.CountryController;
import cn.lanberen.smartcommunity.controller.NeighborhoodController;
import cn.lanberen.smartcommunity.entities.AVNeighborhood;
import cn.lanberen.smartcommunity.entities.CountryEntity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 描述：选择小区界面
 */

public class ChooseNeighborhoodActivity extends BaseActivity {
    public static final String KEY_STREET = "street";
    /**
     * Extra key for the neighborhood returned by the server when this screen finishes
     * successfully.
     */
    public static final String KEY_NEIGHBORHOOD = "neighborhood";
    // 活动标识
    private static final String TAG = ChooseDistrictActivity.class.getSimpleName();
    private static final int REQUEST_ADD_NEIGHBORHOOD = 0x01;
    // 控件
    private EditText mEtCountry;
    private RecyclerView mRecyclerView;
    private SideBar mSideBar;
    // 控件注解
    @BindView(id = R.id.load_view)
    private LoadView mLoadView;
    @BindView(id = R.id.refresh_layout)
    private SwipyRefreshLayout mRefreshLayout;
    // 数据
    private NeighborhoodAdapter1 mNeighborhoodAdapter1;
    /**
     * Side-bar letter to the adapter position to scroll to. Rebuilt on each successful load.
     */
    private HashMap<String, Integer> mLetterIndexed = new HashMap<>();
    // 传递用
    private CountryEntity mCurrentCity;

    /**
     * 启动方法
     */
    @SuppressWarnings("unused")
    public static void startActivityForResult(Activity activity, CountryEntity city, int requestCode) {
        Intent intent = new Intent(activity, ChooseNeighborhoodActivity.class);
        // The key "city" must match the one read in initData.
        intent.putExtra("city", city);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_neighborhood);
        initAppBarLayout();
        // findView must run before initView and setEvent, which use the found views. initData must
        // run before getData, whose request sends mCurrentCity.
        findView();
        initView();
        initData();
        setEvent();
        getData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // When the extra is missing, mCurrentCity stays null and is sent as null to getNhList.
            mCurrentCity = intent.getParcelableExtra("city");
        }
    }

    /**
     * 发现view
     */
    private void findView() {
        mEtCountry = (EditText) findViewById(R.id.et_country);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mSideBar = (SideBar) findViewById(R.id.side_bar);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        setTitle("选择小区");
        mEtCountry.setHint("请输入小区名称查询");
        mIvMessage.setVisibility(View.GONE);
        mIvPersonCenter.setVisibility(View.GONE);

        // 设置布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * 获取数据
     */
    private void getData() {
        new CountryController().getNhList(mCurrentCity, new FunctionCallback<AVBaseInfo<ArrayList<AVNeighborhood>>>() {

            @Override
            public void done(AVBaseInfo<ArrayList<AVNeighborhood>> avBaseInfo, AVException avException) {
                if (avBaseInfo != null && avBaseInfo.isSuccess()) {
                    ArrayList<AVNeighborhood> result = avBaseInfo.getResult();
                    // An empty or null result is treated as "no data" rather than as an error.
                    if (result == null || result.isEmpty()) {
                        // 无数据
                        mLoadView.loadComplete(2, getString(R.string.no_data));
                    } else {
                        // 设置数据给recyclerView
                        setRecyclerViewData(result);
                        mLoadView.loadComplete(1, "");
                    }
                } else {
                    // Network failures show a NetworkErrorView. Other failures show a message
                    // built from the response and the exception.
                    if (LeanCloudUtils.isNetworkError(avException)) {
                        mLoadView.loadComplete(2,
                                new NetworkErrorView(getContext(), mLoadView), false);
                    } else {
                        String msg = LeanCloudUtils.getErrorMessage(getContext(), avBaseInfo, avException);
                        mLoadView.loadComplete(2, msg);
                    }
                }
            }
        });
    }

    /**
     * 设置事件
     */
    private void setEvent() {
        // 刷新Listener
        mLoadView.setOnReloadListener(new LoadView.OnReloadListener() {
            @Override
            public void onReloadData() {
                // Repeats the full request. On success the adapter and the letter index are
                // replaced.
                getData();
            }
        });
        // 添加输入框监听事件
        mEtCountry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing before the first successful load is not lost, because setRecyclerViewData
                // passes the current text to the new adapter.
                if (mNeighborhoodAdapter1 != null) {
                    // 搜索框发生变化
                    mNeighborhoodAdapter1.filter(s.toString());
                }
            }
        });
        // 右侧字母listener
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                Integer integer = mLetterIndexed.get(letter);
                // A letter absent from the index is ignored. After setRecyclerViewData, every
                // side-bar letter has an entry.
                if (integer != null) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(integer, 0);
                }
            }
        });
    }

    /**
     * 设置recyclerView数据 控件数据相关设置
     */
    public void setRecyclerViewData(ArrayList<AVNeighborhood> result) {
        // A new adapter is built for each load, and the current search text is applied from the
        // start.
        mNeighborhoodAdapter1 = new NeighborhoodAdapter1(getContext(), result, mEtCountry.getText().toString());
        mNeighborhoodAdapter1.setOnItemClickListener(new BaseAdapter1.OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder holder, int position) {
                // 小区信息
                AVNeighborhood nh = mNeighborhoodAdapter1.getItem(position);
                // 添加小区
                showDialog();
                NeighborhoodController.addMyNeighbor(nh.getObjectId(),
                        new FunctionCallback<AVBaseInfo<AVNeighborhood>>() {

                            @Override
                            public void done(AVBaseInfo<AVNeighborhood> avBaseInfo, AVException avException) {
                                dismissDialog();
                                if (avBaseInfo != null && avBaseInfo.isSuccess()) {
                                    // 获小区成功
                                    Intent intent = new Intent();
                                    AVNeighborhood neighborhood = avBaseInfo.getResult();
                                    intent.putExtra(KEY_NEIGHBORHOOD, neighborhood);// 携带数据
                                    setResult(Activity.RESULT_OK, intent);
                                    // The result is set before finish so the caller receives it.
                                    finish();
                                } else {
                                    // 获小区失败
                                    LeanCloudUtils.showToast(getContext(), avBaseInfo, avException);
                                }
                            }
                        });
            }
        });
        mRecyclerView.setAdapter(mNeighborhoodAdapter1);
        // "#" followed by A–Z, 27 entries, in the order the gap-filling loop below relies on.
        String[] sideMenuLetter = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
        // 设置右侧listview旁sidebar
        mSideBar.setSideMenu(sideMenuLetter);
        // 索引
        String lastFirstLetter = "";
        mLetterIndexed.clear();
        // The walk records the first position of each run of equal first letters, so it assumes
        // the data is grouped by letter. For example, first letters A, A, B, D give A→0, B→2 and
        // D→3.
        List<AVNeighborhood> data = mNeighborhoodAdapter1.getData();
        for (int i = 0; i < data.size(); i++) {
            AVNeighborhood entity = data.get(i);
            String firstLetter = entity.getFirstLetter();
            if (!lastFirstLetter.equals(firstLetter)) {
                lastFirstLetter = firstLetter;
                mLetterIndexed.put(lastFirstLetter, i);
            }
        }
        // Fills letters with no data. "#" maps to 0, and any other letter takes the previous
        // letter's position, which is always filled earlier in the same pass. Continuing the
        // example, C→2 and E through Z→3.
        for (int i = 0; i < sideMenuLetter.length; i++) {
            Integer indexed = mLetterIndexed.get(sideMenuLetter[i]);
            if (indexed == null) {
                if (i == 0) {
                    mLetterIndexed.put(sideMenuLetter[i], 0);
                } else {
                    mLetterIndexed.put(sideMenuLetter[i], mLetterIndexed.get(sideMenuLetter[i - 1]));
                }
            }
        }
    }

}
