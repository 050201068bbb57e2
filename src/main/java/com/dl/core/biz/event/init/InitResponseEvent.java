package com.dl.core.biz.event.init;

import com.dl.core.event.DLEvent;
import com.dl.core.model.DLEventType;
import com.dl.core.tool.entity.ResultInfo;

/**
 * 初始化事件结果
 *
 * @param <T> 初始化响应数据类型
 */
public class InitResponseEvent<T> extends DLEvent {


    public InitResponseEvent() {
        setDLEventType(DLEventType.DL_INIT_RES);
    }

    public T getData() {
        return data;
    }


    /**
     * 获取返回参数
     * @return 返回参数
     */
    public ResultInfo getRes() {
        return res;
    }

    /**
     * 初始化响应数据
     */
    private T data;


    /**
     * 服务器初始化结果
     */
    private ResultInfo res;


    /**
     * 初始化参数
     *
     * @param data 响应数据
     * @param res  结果
     */
    public void setResult(T data, ResultInfo res) {
        // Data and result are always set together. Before this call both getters return null.
        this.data = data;
        this.res = res;
    }
}
