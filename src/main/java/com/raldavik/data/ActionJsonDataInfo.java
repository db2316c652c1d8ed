/*
 * Serializable holder for one weighted entry: its start and end time strings, a float live time,
 * an image, a workflow name and id, a target city, a link, and delivery, preheat, resource-name
 * and content-type attributes. Each field has a plain getter and setter that stores or returns the
 * value as given, with no parsing, validation or defaults beyond Java's zero, false and null.
 */
package com.raldavik.data;

import java.io.Serializable;

public class ActionJsonDataInfo implements Serializable{
    /**
     * Keeping this id fixed lets instances serialized by one build deserialize in another that
     * adds or reorders fields compatibly.
     */
    private static final long serialVersionUID = 1;
    /**
     * Start and end times stay as raw strings; nothing here interprets their format or checks
     * their order.
     */
    private String startTime;
    private String endTime;
    private float liveTime;
    private String image;
    private String workflowName;
    private String targetCity;
    private String url;
    private long workflowId;
    private int weight; //广告权重
    /**
     * Boxed, unlike workflowId, so getIncId returns null until a value is set, and callers
     * unboxing it must handle that.
     */
    private Long incId;
    /**
     * Defaults to false until setPreheat is called.
     */
    private boolean preheat;
    private String resName;
    private String deliveryType;
    /**
     * Stored as a long, while deliveryType is a string; neither is checked against a fixed set
     * here.
     */
    private long contentType;
  

    public Long getIncId() {
        return incId;
    }

    public void setIncId(Long incId) {
        this.incId = incId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public float getLiveTime() {
        return liveTime;
    }

    public String getWorkflowName() {
        return workflowName;
    }

    public void setWorkflowName(String workflowName) {
        this.workflowName = workflowName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

   

    public String getTargetCity() {
        return targetCity;
    }

    public void setTargetCity(String targetCity) {
        this.targetCity = targetCity;
    }

   

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public void setLiveTime(float liveTime) {
        this.liveTime = liveTime;
    }

    public long getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(long workflowId) {
        this.workflowId = workflowId;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public boolean isPreheat() {
        return preheat;
    }

    public void setPreheat(boolean preheat) {
        this.preheat = preheat;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public long getContentType() {
        return contentType;
    }

    public void setContentType(long contentType) {
        this.contentType = contentType;
    }

   
}
