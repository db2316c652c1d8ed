/*
 * Reads an ordering list for home-page operation sections from JSON. After the inherited parsing,
 * fromJSONString takes only the entry with key 0, splits its comma-separated list string and
 * stores the parts in orderList, which getOperationOrder exposes.
 */
package com.melteno.garsabex.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页运营排序
 */
public class HomeOperationOrder extends MartShow{
    private List<String> orderList = new ArrayList<String>();
    
    private TypeReference typeReference = new TypeReference<Map<Integer, HomeOperationOrderItem>>() {
        {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }
    };

    public HomeOperationOrder() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    @Override
    public String getJSONKey() {
        return "list";
    }
    
    static class HomeOperationOrderItem extends BaseModel{
        
        HomeOperationOrderItem(){
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }
        
        /**
         * Raw comma-separated order string as read from JSON.
         */
        String list;
        
        public String getList() {
            return list;
        }

        public void setList(String list) {
            this.list = list;
        }
    }
    
    @Override
    public void fromJSONString(String jsonString) {
        // The inherited parsing runs first; orderList is then cleared so parts from an earlier
        // parse never carry over.
        super.fromJSONString(jsonString);
        orderList.clear();
        try {
            Map<Integer, HomeOperationOrderItem> map = (Map) JSON.parseObject(jsonString, typeReference);
            // Entries other than key 0 are ignored; without a key-0 entry the list stays empty.
            if (map!= null && map.get(0) != null) {
                HomeOperationOrderItem item = map.get(0);
                String strList = item.getList();
                if (!TextUtils.isEmpty(strList)) {
                    // String.split keeps empty middle parts but drops trailing ones, so "a,,b,"
                    // gives a, an empty string, and b.
                    String[] strArray = strList.split(",");
                    for (int i = 0; strArray != null && i < strArray.length; i++) {
                        orderList.add(strArray[i]);
                    }
                }
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public List<String> getOperationOrder() {
        // Returns the live list, which the next fromJSONString call clears and refills.
        return  orderList;
    }
}
