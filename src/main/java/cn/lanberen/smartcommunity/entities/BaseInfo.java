package cn.lanberen.smartcommunity.entities;

import cn.lanberen.leancloud.entities.AVBaseInfo;

/**
 * Reply envelope of the shop and door cloud functions: result, code and error as in AVBaseInfo.
 */
public class BaseInfo<T> extends AVBaseInfo<T> {

    public AVBaseInfo toAVBaseInfo() {
        return this;
    }
}
