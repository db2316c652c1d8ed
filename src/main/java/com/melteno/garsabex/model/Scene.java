/*
 * Reads the scene block from JSON into two URLs. The value is parsed as a map keyed by integers,
 * and only the entry under key 0 supplies imgUrl and contentUrl, which the getters then expose.
 */
package com.melteno.garsabex.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.LinkedHashMap;
import java.util.Map;

public class Scene extends BaseModel {

    private String imgUrl;

    private String contentUrl;
    //for fast json
    private TypeReference typeReference = new TypeReference<LinkedHashMap<Integer, SceneStyle>>(){};

    @Override
    public String getJSONKey() {
        return "scene";
    }

    @Override
    public void fromJSONString(String jsonString) {
        try{
            // A null or empty string leaves both URLs as they were.
            if(!TextUtils.isEmpty(jsonString)){
                Map<Integer, SceneStyle> map = (Map) JSON.parseObject(jsonString, typeReference);
                // A null or empty map clears both URLs, but a non-empty map without a non-null
                // entry under key 0 keeps the earlier values.
                if(map != null && map.size() > 0){
                    SceneStyle sceneStyle = map.get(new Integer(0));
                    if(sceneStyle != null){
                        imgUrl = sceneStyle.getImgUrl();
                        contentUrl = sceneStyle.getContentUrl();
                    }
                }else{
                    imgUrl = null;
                    contentUrl = null;
                }
        }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public String getImgUrl() {
        return imgUrl;
    }
    public String getContentUrl() {
        return contentUrl;
    }

    static class SceneStyle{
        String imgUrl;
        String contentUrl;

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
        }

        public String getContentUrl() {
            return contentUrl;
        }
    }
}
