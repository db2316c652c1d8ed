/*
 * Base for parsed network responses: it holds a result code, message and total as sub-models, plus
 * a key-to-model map that subclasses fill so a parser can route each top-level JSON field to its
 * model. The getters only forward to those sub-models, and contentRows collects the display rows
 * that subclasses copy in after parsing.
 */
package com.raldavik.sjlh.app.main.module.connection.parser;

import com.raldavik.sjlh.app.main.model.BaseModel;
import com.raldavik.sjlh.app.main.model.MartShowRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 响应网络返回数据的基类
 */
class ConnectionBean extends BaseModel {

    protected ConnectionCode code = new ConnectionCode();
    protected ConnectionMsg msg = new ConnectionMsg();
    protected ConnectionSum sum = new ConnectionSum();

    protected Map<String, BaseModel> jsonMaps = new HashMap<String, BaseModel>();

    public ConnectionBean() {

    }

    /**
     * 获取错误码
     *
     * @return
     */
    public int getCode() {
        return code.getCode();
    }

    /**
     * 设置错误码
     *
     */
    public void setCode(int code) {
        this.code.setCode(code);
    }

    /**
     * 获取消息
     *
     * @return
     */
    public String getMessage() {
        return msg.getMessage();
    }

    /**
     * 获取总数
     *
     * @return
     */
    public String getSum() {
        return sum.getSum();
    }

    public List<MartShowRow> contentRows = new ArrayList<MartShowRow>();

}
