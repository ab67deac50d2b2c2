/*
 * Shows a pop-up for choosing a pay type and pays a list of order items through Ping++. A tap on
 * Alipay or WeChat closes the pop-up and passes 1 or 2 to the listener set by setOnPopupClick. The
 * caller then passes that type to payOrder, which asks GoodsController for a charge and starts the
 * Ping++ payment with it. mPingId keeps the id of the last charge received, and getPingId reads
 * it. An instance built without a context has no pop-up, so only dismiss, payOrder and getPingId
 * work on it.
 */
package cn.lanberen.smartcommunity.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.controller.GoodsController;
import cn.lanberen.smartcommunity.entities.AVGmOrderItem;
import cn.lanberen.smartcommunity.entities.BaseInfo;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.google.gson.JsonObject;
import com.pingplusplus.android.Pingpp;

import java.util.ArrayList;

/**
 * 选择支付方式的弹窗, 并通过 Ping++ 支付订单
 */
public class PayPopupUtils {
    private static final String TAG = PayPopupUtils.class.getSimpleName();
    public static final int PAY_TYPE_ALIPAY = 1;
    public static final int PAY_TYPE_WECHAT = 2;

    private PopupWindow mPopupWindow;
    private OnPopupClick mOnPopupClick;
    /**
     * Set only when a charge arrives, and null if that charge has no "id". A failed request leaves
     * the value from the previous charge in place.
     */
    private String mPingId;

    public PayPopupUtils() {
    }

    public PayPopupUtils(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_pay_type, null);
        // The last argument makes the pop-up focusable so it takes key and touch input. The width
        // fills the parent and the height wraps the inflated layout.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background drawable is set so nothing is drawn behind the layout.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        view.findViewById(R.id.rly_alipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pop-up closes before the listener runs, so the listener may open other UI.
                // With no listener set, a tap only closes the pop-up.
                mPopupWindow.dismiss();
                if (mOnPopupClick != null) mOnPopupClick.onAlipayClick(PAY_TYPE_ALIPAY);
            }
        });
        view.findViewById(R.id.rly_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                if (mOnPopupClick != null) mOnPopupClick.onWeChatClick(PAY_TYPE_WECHAT);
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
    }

    public void setOnPopupClick(OnPopupClick onPopupClick) {
        mOnPopupClick = onPopupClick;
    }

    /**
     * Only valid on an instance made with a context; otherwise mPopupWindow is null.
     */
    public void show(View parent, int gravity, int x, int y) {
        mPopupWindow.showAtLocation(parent, gravity, x, y);
    }

    /**
     * 关闭弹窗; 没有弹窗可关时返回 true
     */
    public boolean dismiss() {
        // The return value is inverted. It is false when a showing pop-up was just closed, and
        // true when there was nothing to close, including when no pop-up was ever built.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            return false;
        }
        return true;
    }

    /**
     * 生成支付凭据并调起支付, 结果回到 activity 的 onActivityResult (Pingpp.REQUEST_CODE_PAYMENT)
     */
    public void payOrder(int payType, ArrayList<AVGmOrderItem> orders, final Activity activity) {
        new GoodsController().payOrder(payType, orders, new FunctionCallback<BaseInfo<JsonObject>>() {
            @Override
            public void done(BaseInfo<JsonObject> baseInfo, AVException e) {
                // An exception, a null reply, a reply not marked successful and a null result all
                // take the error branch.
                if (e == null && baseInfo != null && baseInfo.isSuccess() && baseInfo.getResult() != null) {
                    JsonObject charge = baseInfo.getResult();
                    mPingId = charge.has("id") ? charge.get("id").getAsString() : null;
                    LogUtils.d(TAG, "charge " + charge);
                    // createPayment takes the charge as JSON text, so the parsed object is
                    // serialised back with toString.
                    Pingpp.createPayment(activity, charge.toString());
                } else {
                    // baseInfo may be null here, for example when the call failed with an
                    // exception.
                    CommonUtils.showException(activity, baseInfo, e);
                }
            }
        });
    }

    public String getPingId() {
        return mPingId;
    }

    /**
     * Each method receives the matching PAY_TYPE_ constant, ready to pass to payOrder.
     */
    public interface OnPopupClick {
        void onAlipayClick(int payType);

        void onWeChatClick(int payType);
    }
}
