/*
 * Keeps a list of shops parsed from a JSON array, a landmark id, and two lists split out by
 * business type. fromJSONString replaces the shops and addShops merges more in by id.
 * classifyShops must be called afterwards to rebuild the two split lists, since neither of the
 * other methods touches them. match compares two lists by landmark id and shop ids.
 */
package com.melteno.garsabex.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShopList extends BaseModel {
	List<Shop> shops = new ArrayList<Shop>();
	List<Shop> oneHourShops = new ArrayList<Shop>();
	List<Shop> globalShops = new ArrayList<Shop>();
	String landmarkId;
	@Override
	public String getJSONKey() {
		return "shops";
	}

	@Override
	public void fromJSONString(String jsonString) {
		try{
			// Cleared first, so a parse error or a null array leaves the list empty.
			shops.clear();
			List<Shop> list = JSON.parseArray(jsonString, Shop.class);
			if(list != null){
				shops.addAll(list);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	public List<Shop> getShops() {
		return shops;
	}
	/**
	 * Merges by id and skips nulls. Each added shop joins this.shops at once, so duplicates within
	 * the argument are also dropped: existing ids [1, 2] and incoming [2, 3, 3] add a single 3.
	 */
	public void addShops(List<Shop> shops) {
		if(shops != null){
			for(Shop shop : shops){
				boolean contain = false;
				if(shop != null){
					for(Shop s : this.shops){
						if(s.getId() == shop.getId()){
							contain = true;
							break;
						}
					}
					if(!contain){
						this.shops.add(shop);
					}
				}
			}
		}
	}
	
	/**
	 * Rebuilds both lists from shops. Business type 1 goes to oneHourShops, 2 goes to globalShops,
	 * and any other value goes to neither.
	 */
	public void classifyShops(){
		oneHourShops.clear();
		globalShops.clear();
		for(Shop shop :shops){
			if(shop.getBusinessType() == 1){
				oneHourShops.add(shop);
			}
			else if( shop.getBusinessType() == 2 ){
				globalShops.add(shop);
			}
		}
	}

	public List<Shop> getOneHourShops() {
		return oneHourShops;
	}
	
	public List<Shop> getGlobalShops(){
		return globalShops;
	}

	public boolean match(ShopList shopList){
		// TextUtils.equals treats two null landmark ids as equal, so two lists with no landmark id
		// can still match. A null or empty other list never matches.
		if(shopList == null || shopList.getShops().size() < 1
				|| !TextUtils.equals(landmarkId, shopList.getLandmarkId())){
			return false;
		}
		List<Shop> items = shopList.getShops();
		// Equal sizes plus every id here being found there gives a match. Multiplicity is not
		// checked, so ids [1, 1, 2] against [1, 2, 2] still match.
		if(shops.size() != items.size()){
			return false;
		}
		for(Shop shop : shops){
			boolean find = false;
			for(Shop compared : items){
				if(shop.getId() == compared.getId()){
					find = true;
					break;
				}
			}
			if(!find){
				return false;
			}
		}
		return true;
	}
	
	
	public String getLandmarkId() {
		return landmarkId;
	}

	public void setLandmarkId(String landmarkId) {
		this.landmarkId = landmarkId;
	}

	public void clearShops() {
		if(shops != null){
			shops.clear();
		}
	}

	public static class Shop implements Serializable{

		/**
		 * Fixed serialization version for Shop instances.
		 */
		private static final long serialVersionUID = 1L;

		private int id;

	    /**
	     * Coordinates are kept as strings and are not parsed here.
	     */
	    private String lng;

	    private String lat;

		private int businessType;

	    private int tag;

	    private int status;

	    private int type;

	    private int itemNum;

	    private String city;

	    private String address;

	    private String name;


	    public void setId(int id){
	        this.id = id;
	    }
	    public int getId(){
	        return this.id;
	    }
	    public void setLng(String lng){
	        this.lng = lng;
	    }
	    public String getLng(){
	        return this.lng;
	    }
	    public void setLat(String lat){
	        this.lat = lat;
	    }
	    public String getLat(){
	        return this.lat;
	    }
	    public void setTag(int tag){
	        this.tag = tag;
	    }
	    public int getTag(){
	        return this.tag;
	    }
	    public void setStatus(int status){
	        this.status = status;
	    }
	    public int getStatus(){
	        return this.status;
	    }
	    public void setType(int type){
	        this.type = type;
	    }
	    public int getType(){
	        return this.type;
	    }
	    public void setItemNum(int itemNum){
	        this.itemNum = itemNum;
	    }
	    public int getItemNum(){
	        return this.itemNum;
	    }
	    public void setCity(String city){
	        this.city = city;
	    }
	    public String getCity(){
	        return this.city;
	    }
	    public void setAddress(String address){
	        this.address = address;
	    }
	    public String getAddress(){
	        return this.address;
	    }
	    public void setName(String name){
	        this.name = name;
	    }
	    public String getName(){
	        return this.name;
	    }
		public int getBusinessType() {
			return businessType;
		}
		public void setBusinessType(int businessType) {
			this.businessType = businessType;
		}
	}
}
