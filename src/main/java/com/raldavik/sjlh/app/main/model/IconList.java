/*
 * Parses a JSON object whose values are IconInfo entries keyed by integers and collects those
 * values into a list. Each call replaces the previous contents.
 */
package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IconList extends BaseModel {

    private  List<IconInfo> mIconInfos = new ArrayList<IconInfo>();
    private TypeReference typeReference=new TypeReference<Map<Integer,IconInfo>>(){};
    @Override
    public void fromJSONString(String json) {
        try {
            // Cleared first, so a null parse result or an exception leaves the list empty or
            // partly filled rather than stale.
            mIconInfos.clear();
            Map<Integer, IconInfo> allContent = (Map<Integer, IconInfo>) JSON.parseObject(json, typeReference);

            if(allContent == null)
                return;

            IconInfo iconInfo = null;
            // Order follows the parsed map's iteration order, not necessarily numeric key order.
            // Null values are added as well.
            for (Map.Entry<Integer, IconInfo> entry : allContent.entrySet()) {
                iconInfo = entry.getValue();
                mIconInfos.add(iconInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public List<IconInfo> getIconInfos(){
        return mIconInfos;
    }

    @Override
    public String getJSONKey() {
        return "iconList";
    }
}
