package cn.lanberen.smartcommunity.utils;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * A loading listener whose callers override only what they need.
 */
public class MyImageLoadingListener extends SimpleImageLoadingListener {
}
