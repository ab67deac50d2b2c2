/*
 * Thin wrappers that put their arguments into a map and start a named cloud function through
 * LeanCloudUtils, delivering the typed reply to the caller's callback. The calls chain in the
 * pickers: a city's code fetches its districts, and a district's code fetches its neighbourhoods.
 * Nearby neighbourhoods are looked up by coordinates instead. None of the methods keeps state.
 */
package cn.lanberen.smartcommunity.controller;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.smartcommunity.entities.AVNeighborhood;
import cn.lanberen.smartcommunity.entities.CountryEntity;

import com.avos.avoscloud.FunctionCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Cities, districts and neighbourhoods for the pickers.
 */
public class CountryController {

    /**
     * 获取城市列表, 热门城市在前
     */
    public void getCityList(FunctionCallback<AVBaseInfo<ArrayList<CountryEntity>>> callback) {
        // The function takes no arguments, so an empty map is sent.
        Map<String, Object> parameters = new HashMap<>();
        LeanCloudUtils.callFunctionInBackground("getCityList", parameters, callback);
    }

    /**
     * 获取城市的区列表
     * "fields": {
     * "areaCode": 城市编码
     * }
     */
    public void getAreaList(CountryEntity city, FunctionCallback<AVBaseInfo<ArrayList<CountryEntity>>> callback) {
        Map<String, Object> parameters = new HashMap<>();
        // city must not be null; its code is the only argument.
        parameters.put("areaCode", city.getCode());
        LeanCloudUtils.callFunctionInBackground("getAreaList", parameters, callback);
    }

    /**
     * 获取区的小区列表
     * "fields": {
     * "areaCode": 区编码
     * }
     */
    public void getNhList(CountryEntity district, FunctionCallback<AVBaseInfo<ArrayList<AVNeighborhood>>> callback) {
        Map<String, Object> parameters = new HashMap<>();
        // Uses the same key as getAreaList, but here it carries a district's code.
        parameters.put("areaCode", district.getCode());
        LeanCloudUtils.callFunctionInBackground("getNhList", parameters, callback);
    }

    /**
     * 获取附近小区
     * "fields": {
     * "centerX": 纬度
     * "centerY": 经度
     * }
     */
    public void getNearNeighborhood(double lat, double lng, FunctionCallback<AVBaseInfo<ArrayList<CountryEntity>>> callback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("centerX", lat);
        parameters.put("centerY", lng);
        // Unlike getNhList, the results are typed as CountryEntity rather than AVNeighborhood.
        LeanCloudUtils.callFunctionInBackground("getNearNeighborhood", parameters, callback);
    }
}
