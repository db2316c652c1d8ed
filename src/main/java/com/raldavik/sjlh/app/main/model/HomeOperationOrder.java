/*
 * Parses a JSON object keyed by integers and reads the comma-separated list string of entry 0. It
 * exposes that string as an ordered list of tokens. MartShow's parsing runs first on the same
 * JSON.
 */
package com.raldavik.sjlh.app.main.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeOperationOrder extends MartShow {

    /**
     * The anonymous subclass carries the generic Map<Integer, HomeOperationOrderItem> type to
     * fastjson. It is built once and reused.
     */
    private TypeReference typeReference=new TypeReference<Map<Integer, HomeOperationOrderItem>>(){};
    private List<String> orderList=new ArrayList<String>();
    @Override
    public void fromJSONString(String json) {
        super.fromJSONString(json);

        // Cleared before parsing, so each call replaces the previous order and a failed parse
        // leaves no stale tokens.
        orderList.clear();

        try{
            Map<Integer, HomeOperationOrderItem> allContent = (Map<Integer, HomeOperationOrderItem>) JSON.parseObject(json, typeReference);

            // Only key 0 is read; any other entries are ignored.
            if(allContent!=null && allContent.get(0)!=null){
                String order=allContent.get(0).getList();
                if(TextUtils.isEmpty(order)){
                    return;
                }

                // "a,b,c" gives [a, b, c]. String.split drops trailing empty strings, so "a,b,"
                // gives [a, b], and tokens are not trimmed.
                String[] orderArr=order.split(",");

                for (int i=0;orderArr!=null && i<orderArr.length;i++){
                    orderList.add(orderArr[i]);
                }
            }
        } catch (Exception e) {
            // Parse or cast errors are printed and swallowed, leaving the list empty.
            e.printStackTrace();
        }

    }

    /**
     * Returns the internal list itself, so caller changes affect this object.
     */
    public List<String> getOperationOrder(){
        return orderList;
    }

    @Override
    public String getJSONKey() {
        return "list";
    }


    static class HomeOperationOrderItem extends BaseModel{

        String  list;

        public String getList() {
            return list;
        }

        public void setList(String list) {
            this.list = list;
        }
    }


}
