/*
 * Converts a JSON string into an entity of the class given to the constructor with fastjson and
 * reports the outcome through the abstract onResponse and onError. The last parsed entity stays in
 * mT for getData() and getBaseDate().
 */
package com.melteno.garsabex.module.connection.ServiceInterface;

import com.alibaba.fastjson.JSON;
import com.melteno.garsabex.model.BaseEntity;

import io.github.galvodex.droidfix.AntilazyLoad;

/**
 * 接口监听
 */
public abstract class OnResponseListener<T extends BaseEntity> {

    public static final String ERRORFROMSERVICE = "服务接口错误";
    public static final String ERRORNULL = "JSON转换错误获得空对象";
    public static final String ERRORCHANGE = "JSON转换错误转换异常";
    private Class<T> aClass;
    private T mT;

    public OnResponseListener(Class<T> tClass){
        this.aClass = tClass;
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public abstract void onResponse(T response);

    public abstract void onError(String content);

    /**
     * 解析返回值并回调结果
     */
    public void parSer(final String content) {
        // Example: content that parses to null calls onError(ERRORNULL); malformed JSON throws and
        // calls onError(ERRORCHANGE).
        try {
            mT = JSON.parseObject(content, aClass);
            if (mT != null) {
                onResponse(mT);
            } else {
                onError(ERRORNULL);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onError(ERRORCHANGE);
        }
    }


    /**
     * 解析返回值但是不回调结果
     */
    public void parSerNoResponse(final String content) {
        try {
            // On an exception mT keeps its earlier value, yet onError(ERRORCHANGE) still fires.
            mT = JSON.parseObject(content, aClass);
        } catch (Exception e) {
            e.printStackTrace();
            onError(ERRORCHANGE);
        }
    }


    public T getData() {
        return mT;
    }

    public BaseEntity getBaseDate() {
        // Never returns null, so callers can read status and code without a check.
        return mT == null ? new BaseEntity() : mT;
    }

}
