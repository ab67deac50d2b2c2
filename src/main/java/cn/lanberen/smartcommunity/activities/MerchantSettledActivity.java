/*
 * Collects a merchant's application to join: contact name, phone, shop name, address, an inviter
 * phone that submit doesn't require, and one of three store types, then sends it through
 * MerchantController. On create it prefills name and phone from the current AVCustomUser, then
 * loads the store-type list and the advert banner asynchronously, and both callbacks report to the
 * shared mLoadView. The three type buttons map to indices 0–2 into the loaded type list. Submit
 * checks the fields in order and sends the id found at the chosen index. A successful submission
 * shows a confirm dialog, and confirming or dismissing it closes the activity.
 */
package cn.lanberen.smartcommunity.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.entities.AVCustomUser;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.annotation.BindView;
import cn.lanberen.lib.utils.ViewUtils;
import cn.lanberen.lib.view.CustomEditText;
import cn.lanberen.lib.view.LoadView;
import cn.lanberen.lib.view.NetworkErrorView;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.controller.HomeController;
import cn.lanberen.smartcommunity.controller.MerchantController;
import cn.lanberen.smartcommunity.entities.AdvertEntity;
import cn.lanberen.smartcommunity.entities.StoreTypeEntity;
import cn.lanberen.smartcommunity.fragment.DefaultOneConfirmFragment;
import cn.lanberen.smartcommunity.utils.CommonUtils;
import cn.lanberen.smartcommunity.view.ImageHolderView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUtils;
import com.avos.avoscloud.FunctionCallback;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * 商户入驻
 */
public class MerchantSettledActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "MerchantSettledActivity";

    @BindView(id = R.id.btn_local)
    private Button mBtnLocal;
    @BindView(id = R.id.btn_orchard)
    private Button mBtnOrchard;
    @BindView(id = R.id.btn_refurbished)
    private Button mBtnRefurbished;
    @BindView(id = R.id.et_name)
    private CustomEditText mEtName;
    @BindView(id = R.id.et_phone)
    private CustomEditText mEtPhone;
    @BindView(id = R.id.et_merchant_name)
    private CustomEditText mEtMerchantName;
    @BindView(id = R.id.et_merchant_address)
    private CustomEditText mEtMerchantAddress;
    @BindView(id = R.id.et_merchant_invite)
    private CustomEditText mEtMerchantInvite;
    @BindView(id = R.id.btnSubmit)
    private Button mBtnSubmit;
    @BindView(id = R.id.load_view)
    private LoadView mLoadView;
    @BindView(id = R.id.advert)
    private ConvenientBanner mConvenientBanner;
    @BindView(id = R.id.scroll_view)
    private NestedScrollView mNestedScrollView;

    /**
     * Index into mStoreTypeEntities of the chosen store type, set only by setButtonSelect: 0 for
     * the local button, 1 for orchard, 2 for refurbished. Its default 0 matches the button getData
     * selects once the types load. checkEtContent reads it without a range check and catches
     * IndexOutOfBoundsException instead.
     */
    private int mChooseId;

    /**
     * Lets the merchant-name focus listener scroll the form only on the first focus; the listener
     * clears it and nothing sets it back.
     */
    private boolean isFirst = true;

    /**
     * Last name text that passed the 32 length check. afterTextChanged writes it back into mEtName
     * whenever new text fails the check, so rejected input is replaced by the last accepted text.
     * It starts null until some text is accepted.
     */
    private String mName;

    /**
     * Store types from getData, in server order; the type buttons index into it. It is only ever
     * appended to, so an empty list means the types haven't loaded, which the reload listener and
     * getAdvert both check.
     */
    private ArrayList<StoreTypeEntity> mStoreTypeEntities = new ArrayList<>();

    /**
     * Opens the form with no extras; all prefilled data comes from the logged-in user in initView.
     */
    public static void StartActivity(Context context) {
        Intent intent = new Intent(context, MerchantSettledActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_settled);
        initAppBarLayout();
        initView();
        setEvent();
        // Store types and banner images load in parallel and both report to mLoadView. The banner
        // shows the content only once the types are in, so a failed type load keeps its error view.
        getData();
        getAdvert();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 5000 ms between pages, the same as the getAdvert callback, which calls
        // startTurning(5000) when more than one image arrives.
        mConvenientBanner.startTurning(5000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //停止翻页
        if(mConvenientBanner != null && mConvenientBanner.isTurning()){
            // Stops only when paging is running; onResume starts it again at 5000 ms.
            mConvenientBanner.stopTurning();
        }
    }

    private void initView() {
        setTitle(R.string.apply_merchant_settled);
        AVCustomUser avUser = AVCustomUser.getCustomUser();
        String realName = avUser.getRealName();
        String nickName = avUser.getNickName();
        // Prefers the real name, then the nickname, then empty text. With realName empty and
        // nickName "Tom", the field shows "Tom".
        ViewUtils.setEditTextContent(mEtName, TextUtils.isEmpty(realName)
                ? TextUtils.isEmpty(nickName)?"":nickName
                : realName);
        // The phone comes from the account's mobile number, and checkEtContent still checks it
        // again at submit.
        ViewUtils.setEditTextContent(mEtPhone, avUser.getMobilePhoneNumber());
    }

    private void setEvent() {
        // One listener, onClick, handles the three type buttons and submit, told apart by view id.
        ViewUtils.setOnClickListener(this, mBtnLocal, mBtnOrchard, mBtnRefurbished, mBtnSubmit);
        mEtPhone.setTextVerifier(new CustomEditText.TextVerifier() {
            @Override
            public boolean verify(String content) {
                return AVUtils.checkMobilePhoneNumber(content);
            }
        });
        // The invite field takes an inviter's mobile number, so it reuses the phone-number check.
        // This only drives the field's own verifier; checkEtContent does not require the field.
        mEtMerchantInvite.setTextVerifier(new CustomEditText.TextVerifier() {
            @Override
            public boolean verify(String content) {
                return AVUtils. checkMobilePhoneNumber(content);
            }
        });
        // Reload fetches only what is still missing: the banner while no pages adapter has been
        // set, and the types while the list is empty. Skipping a loaded list matters because
        // getData appends, so fetching it again would duplicate the types.
        mLoadView.setOnReloadListener(new LoadView.OnReloadListener() {
            @Override
            public void onReloadData() {
                if(mConvenientBanner.getViewPager().getAdapter() == null) {
                    getAdvert();
                }
                if(mStoreTypeEntities.size() == 0) {
                    getData();
                }
            }
        });
        // The merchant name is valid when non-empty; checkEtContent repeats this check on trimmed
        // text.
        mEtMerchantName.setTextVerifier(new CustomEditText.TextVerifier() {
            @Override
            public boolean verify(String content) {
                return !TextUtils.isEmpty(content);
            }
        });
        mEtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the name within the limit: accepted text is remembered in mName, and any
                // other text is replaced by mName. Setting the text re-enters this method, but
                // content then equals mName, so no further reset follows.
                if(s != null) {
                    int length;
                    String content = s.toString();
                    length = CommonUtils.getContentLength(content);
                    if(ViewUtils.checkContentLength(content, 32)) {
                        mName = content;
                    }
                    if(!content.equals(mName)) {
                        ViewUtils.setEditTextContent(mEtName, mName);
                    }
                }
            }
        });

        mEtMerchantName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange( View v,  boolean hasFocus) {
                // On the merchant name's first focus only, scrolls the form up by half the window
                // height. isFirst is cleared before scrolling, so later focus changes do nothing.
                if (hasFocus && isFirst){
                    isFirst = false;
                    mNestedScrollView.smoothScrollBy(0, ViewUtils.getWindowHeight(getContext())/2);
                }
            }
        });
    }

    //获取商户类型
    private void getData() {
        // Loads the store types. On success it shows the content, appends the types and selects
        // index 0. A network failure puts a NetworkErrorView into mLoadView; any other failure
        // shows the text from LeanCloudUtils.getErrorMessage.
        MerchantController merchantController = new MerchantController();
        merchantController.getStoreTypeList(new FunctionCallback<AVBaseInfo<List<StoreTypeEntity>>>() {
            @Override
            public void done(AVBaseInfo<List<StoreTypeEntity>> avBaseInfo, AVException e) {
                if(avBaseInfo != null && avBaseInfo.isSuccess()) {
                    mLoadView.loadComplete(1, "");
                    mStoreTypeEntities.addAll(avBaseInfo.getResult());
                    // Selecting 0 here makes the highlighted button agree with mChooseId's
                    // default.
                    setButtonSelect(0);
                } else if(LeanCloudUtils.isNetworkError(e)) {
                    mLoadView.loadComplete(2,
                            new NetworkErrorView(getContext(), mLoadView), false);

                } else {
                    mLoadView.loadComplete(2,
                            LeanCloudUtils.getErrorMessage(getContext(), avBaseInfo, e));
                }
            }
        });
    }

    //获取广告栏图片
    private void getAdvert() {
        // Loads the banner images with getAdvert(3, ...). A null or empty result changes nothing,
        // so the banner keeps no pages and the reload listener would fetch it again.
        HomeController homeController = new HomeController();
        homeController.getAdvert(3, new FunctionCallback<AVBaseInfo<List<AdvertEntity>>>() {
            @Override
            public void done(AVBaseInfo<List<AdvertEntity>> avBaseInfo, AVException e) {
                if(avBaseInfo != null && avBaseInfo.isSuccess()) {
                    List<AdvertEntity> avertEntities = avBaseInfo.getResult();
                    ArrayList<String> images = new ArrayList<>();
                    if(null != avertEntities && avertEntities.size() > 0) {
                        if(mStoreTypeEntities.size() > 0) {
                            mLoadView.loadComplete(1, "");
                        }
                        images.clear();
                        // Each advert adds its URL in order, and the banner pages are built from
                        // these URLs.
                        for(AdvertEntity adverEntity : avertEntities) {
                            images.add(adverEntity.getUrl());
                        }
                        mConvenientBanner.setPages(new CBViewHolderCreator<ImageHolderView>() {
                            @Override
                            public ImageHolderView createHolder() {
                                return new ImageHolderView();
                            }
                        }, images);
                        // With more than one image, the banner pages every 5000 ms with a centred
                        // indicator. A single image only turns looping off and sets no indicator.
                        if(images.size()>1) {
                            mConvenientBanner.startTurning(5000);
                            mConvenientBanner.setPageIndicator(new int[]{R.mipmap.icon_indicator, R.mipmap.icon_indicator_focused})
                                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
                        } else {
                            mConvenientBanner.setCanLoop(false);
                        }
                    }
                } else if(LeanCloudUtils.isNetworkError(e)) {
                    // A failed banner load overwrites mLoadView even when the types have loaded; a
                    // reload then fetches only the banner.
                    mLoadView.loadComplete(2,
                            new NetworkErrorView(getContext(), mLoadView), false);
                } else {
                    mLoadView.loadComplete(2,
                            LeanCloudUtils.getErrorMessage(getContext(), avBaseInfo, e));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The type buttons map to fixed indices 0, 1 and 2 into mStoreTypeEntities; submit runs
        // the field checks.
        switch (v.getId()) {
            case R.id.btn_local:
                setButtonSelect(0);
                break;
            case R.id.btn_orchard:
                setButtonSelect(1);
                break;
            case R.id.btn_refurbished:
                setButtonSelect(2);
                break;
            case R.id.btnSubmit:
                checkEtContent();
                break;
            default:
                break;
        }
    }

    /**
     * Records id as the chosen index and highlights its button while clearing the other two. An id
     * outside 0–2 is still stored but changes no highlight.
     */
    public void setButtonSelect(int id) {
        mChooseId = id;
        switch (id) {
            case 0:
                mBtnLocal.setSelected(true);
                ViewUtils.setSelected(false, mBtnOrchard, mBtnRefurbished);
                break;
            case 1:
                mBtnOrchard.setSelected(true);
                ViewUtils.setSelected(false, mBtnLocal, mBtnRefurbished);
                break;
            case 2:
                mBtnRefurbished.setSelected(true);
                ViewUtils.setSelected(false, mBtnLocal, mBtnOrchard);
                break;
            default:
                break;
        }
    }

    /**
     * Checks in this order: name, phone (non-empty and a valid mobile number), merchant name,
     * address. The first failure shows a toast, focuses that field and sends nothing. Only trimmed
     * text is checked, but the untrimmed values are submitted, and the invite number is passed as
     * typed, even if empty.
     */
    public void checkEtContent() {
        String name = mEtName.getText().toString();
        String address = mEtMerchantAddress.getText().toString();
        String phone = mEtPhone.getText().toString();
        String merchantName = mEtMerchantName.getText().toString();
        String merchantInvite = mEtMerchantInvite.getText().toString();
        if(TextUtils.isEmpty(name.trim())) {
            showToast("姓名不能为空");
            mEtName.requestFocus();
        } else if(TextUtils.isEmpty(phone.trim()) || !AVUtils.checkMobilePhoneNumber(phone)) {
            showToast("联系电话不能为空");
            mEtPhone.requestFocus();
        } else if (TextUtils.isEmpty(merchantName.trim())) {
            showToast("商户名称不能为空");
            mEtMerchantName.requestFocus();
        } else if(TextUtils.isEmpty(address.trim())) {
            showToast("所在地址不能为空");
            mEtMerchantAddress.requestFocus();
        } else {
            String storeType;
            // The chosen index can exceed the loaded types, for example when none loaded, or when
            // fewer than three loaded and the third button was chosen. The catch turns that case
            // into a toast instead of a submission.
            try {
                storeType = mStoreTypeEntities.get(mChooseId).getId();
            } catch (IndexOutOfBoundsException exception) {
                showToast("请先选择一个商户类型");
                return;
            }
            applyStoreEnter(name, phone, storeType, merchantName, address, merchantInvite);
        }
    }

    /**
     * Shows a progress dialog for the request and dismisses it first thing in the callback,
     * whatever the outcome. On success a one-button dialog thanks the user, and confirming or
     * dismissing it finishes the activity. On failure a toast from LeanCloudUtils gives the reason
     * and the form stays open for another try.
     */
    public void applyStoreEnter(String name, String phone, String storeType, String merchant, String address, String inviteMobile) {
        showDialog();
        MerchantController merchantController = new MerchantController();
        merchantController.applyStoreEnter(name, phone, storeType, merchant, address, inviteMobile, new FunctionCallback<AVBaseInfo>() {
            @Override
            public void done(AVBaseInfo avBaseInfo, AVException e) {
                dismissDialog();
                if(avBaseInfo != null && avBaseInfo.isSuccess()) {
                    DefaultOneConfirmFragment defaultConfirmFragment = new DefaultOneConfirmFragment();
                    defaultConfirmFragment.setText(getString(R.string.submit_success),
                            "衷心感谢您的申请，我们将会在5个工作日内联系您，进行进一步的沟通。",
                            "我知道了");
                    defaultConfirmFragment.setOnClickListener(new DefaultOneConfirmFragment.OnClickListener() {
                        @Override
                        public void onConfirmClick() {
                            finish();
                        }
                    });
                    defaultConfirmFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    defaultConfirmFragment.show(getSupportFragmentManager(), "applyStoreEnter");
                } else {
                    LeanCloudUtils.showToast(getContext(), avBaseInfo, e);
                }
            }
        });
    }
}
