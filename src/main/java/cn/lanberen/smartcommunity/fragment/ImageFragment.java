/*
 * Shows one advert image in a plain ImageView built in code. getInstance stores the advert's image
 * value under the "image" argument, and onCreateView reads it back and passes it to ImageLoader1
 * for display. The fragment must therefore be created through getInstance: without arguments,
 * getArguments returns null and onCreateView fails.
 */
package cn.lanberen.smartcommunity.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.lanberen.lib.base.BaseFragment;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.smartcommunity.entities.AVAdvert;
import cn.lanberen.usercenter.utils.ImageLoader1;

/**
 * 描述:广告界面
 */

public class ImageFragment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView iv = new ImageView(getContext());
        final String image = getArguments().getString("image");
        LogUtils.d("ImageFragment", "ImageFragment" + image);
        iv.setBackgroundColor(Color.RED);
        ImageLoader1.getInstance().displayImage(image, iv);

        return iv;
    }

    public static Fragment getInstance(AVAdvert avAdvert) {
        Fragment fragment = new ImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("image",avAdvert.getImage());
        fragment.setArguments(bundle);
        return fragment;
    }
}
