/*
 * Holds one action, both as parsed with Gson and as stored by ActionDB. Fields marked @Expose are
 * the ones for Gson to read and write; id and the two DB time fields are not marked. The time
 * window exists twice: as the startTime and endTime strings from JSON, and as the startTimeDB and
 * endTimeDB longs that ActionDB stores and queries. An entity read from the database therefore has
 * the longs set but the strings null.
 */
package com.raldavik.data;

import com.google.gson.annotations.Expose;
import com.raldavik.action.db.ActionDB;
import com.raldavik.action.db.DaoSession;

import java.io.Serializable;

public class ActionJsonEntryInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until the entity is inserted; ActionDB then sets it to the SQLite row id, and it maps
	 * to the _id key column.
	 */
	private Long id;

	@Expose
	private String startTime;

	@Expose
	private String endTime;

	@Expose
	private float liveTime;

	@Expose
	private String workflowName;

	@Expose
	private String click;

	@Expose
	private String image;

	@Expose
	private String targetCity;

	@Expose
	private String url;

	@Expose
	private int weight;

	@Expose
	private String deliveryType;

	/**
	 * Kept in the preheat column as 1 or 0.
	 */
	@Expose
	private boolean preheat;

	@Expose
	private String resName;

	@Expose
	private long contentType;

	@Expose
	private long workflowId;
	
	/**
	 * Filled by ActionDaoUtil from startTime before insert and by ActionDB when loading; the
	 * queries compare it with the server time.
	 */
	private long startTimeDB;

	private long endTimeDB;
	
	/** Used to resolve relations */
	@SuppressWarnings("unused")
	private transient DaoSession daoSession;

	/** Used for active entity operations. */
	@SuppressWarnings("unused")
	private transient ActionDB myDao;

	public Long getId() {
		return id;
	}

	public void setId(Long id){
		this.id = id;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		// A null session also clears myDao. Both fields are transient, so Java serialization does
		// not carry them.
		this.daoSession = daoSession;
		myDao = daoSession != null ? daoSession.getActionDB() : null;
	}

	public String getStartTime(){
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime(){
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

	public void setWorkflowName(String value) {
		workflowName = value;
	}

	public String getClick() {
		return click;
	}

	public void setClick(String value) {
		click = value;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String value) {
		image = value;
	}

	public String getTargetCity() {
		return targetCity;
	}

	public void setTargetCity(String value) {
		targetCity = value;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String value) {
		url = value;
	}

	public long getStartTimeDB() {
		return startTimeDB;
	}
	
	public void setStartTimeDB(long startTimeDB) {
	    this.startTimeDB = startTimeDB;
	}

	public long getEndTimeDB() {
		return endTimeDB;
	}

	public void setEndTimeDB(long endTimeDB) {
	    this.endTimeDB = endTimeDB;
	}
	
	public void setLiveTime(float value) {
		liveTime = value;
	}
	
    public long getWorkflowId() {
        return workflowId;
    }
    
    public void setWorkflowId(long value) {
        workflowId = value;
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
