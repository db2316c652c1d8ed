/*
 * Reads the "scene" JSON object as a map from integer key to style and copies the image and
 * content URLs of the entry with key 0 into this model.
 */
package com.raldavik.sjlh.app.main.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.LinkedHashMap;
import java.util.Map;

public class Scene extends BaseModel {
    /**
     * LinkedHashMap keeps the JSON key order. Only key 0 is read, though.
     */
    private TypeReference typeReference = new TypeReference<LinkedHashMap<Integer, SceneStyle>>(){};
    private String imgUrl;
    private String contentUrl;
    @Override
    public void fromJSONString(String s) {
        try{
            // Null or empty input returns early and keeps the previous URLs.
            if (TextUtils.isEmpty(s)){
                return ;
            }
            Map<Integer, SceneStyle> sceneStyleMap = (Map<Integer, SceneStyle>) JSON.parseObject(s, typeReference);
            // An empty or null map clears both URLs. A non-empty map with no key 0 keeps the
            // previous ones. A parse exception is printed and leaves the fields unchanged.
            if(sceneStyleMap!= null && sceneStyleMap.size()>0) {
                SceneStyle sceneStyle = sceneStyleMap.get(new Integer(0));
                if (sceneStyle != null){
                    imgUrl = sceneStyle.getImgUrl();
                    contentUrl = sceneStyle.getContentUrl();
                }
            }else{
                imgUrl =  null;
                contentUrl = null;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    /**
     * fastjson fills these fields through the setters when the map values are parsed.
     */
    static class SceneStyle {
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

    @Override
    public String getJSONKey() {
        return "scene";
    }
}
