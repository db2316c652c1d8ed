/*
 * Builds a DaoMaster session over a given database and exposes key-based save, lookup and delete
 * on its BridgingDao. Writes catch and print exceptions instead of propagating them, so callers
 * can't tell whether a write succeeded. Lookups return the row with the lowest _id for a key.
 */
package com.melteno.garsabex.module.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.melteno.garsabex.model.BridgingInfo;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.List;

public class BridgingDaoUtil
{
	private DaoSession daoSession;
    private BridgingDao dao;
    private Context ctx;
    
    public BridgingDaoUtil(Context context, SQLiteDatabase db, int version)
    {
        ctx = context.getApplicationContext();
        DaoMaster daoMaster = new DaoMaster(db, version);  
        daoSession = daoMaster.newSession();
        dao = new BridgingDao(daoSession.getBridgingDaoConfig(), daoSession);
        if (Boolean.FALSE)
        {
            System.out.println(AntilazyLoad.class);
        }
    }
    
    /**
     * For each given entry, deletes every stored row sharing its key, not only the entry itself.
     * An exception from a lookup ends the loop for the remaining entries.
     */
    public void deleteList(List<BridgingInfo> bridgingList)
    {
		if(bridgingList != null)
		{
			try
			{
				for(int i = 0; i < bridgingList.size(); i++)
				{
					List<BridgingInfo> list = getList(bridgingList.get(i).getKey());
					if(list != null)
					{
						for (int j = 0; j < list.size(); j++)
						{
							delete(list.get(j));
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
    }
    
    public void deleteByKey(String key) {
		try
		{
			// Deletes only the first matching row, the one with the lowest _id.
			BridgingInfo bridgingInfo = get(key);
			if(bridgingInfo != null)
			{
				dao.delete(bridgingInfo);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }
    
    public void delete(BridgingInfo bridgingInfo) {
		try
		{
			dao.delete(bridgingInfo);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }
    
    public void save(BridgingInfo bridgingInfo)
    {
		if(bridgingInfo != null)
		{
			try
			{
				// Always inserts, so saving an existing key adds another row, and getValue keeps
				// returning the oldest one.
				dao.insert(bridgingInfo);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
    }
    
    public void saveList(List<BridgingInfo> bridgingList) {
    	if(bridgingList != null) {
			try
			{
				// Inserts the whole list in one transaction.
				dao.insertInTx(bridgingList);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
    	}
    }
    
    public String getValue(String key) {
        BridgingInfo bridgingInfo = dao._queryBykey(key);
        return bridgingInfo == null ? null : bridgingInfo.getValue();
    }
    
    public BridgingInfo get(String key)
    {
        BridgingInfo bridgingInfo = dao._queryBykey(key);
        return bridgingInfo;
    }
    
    public List<BridgingInfo> getList(String key)
    {
        return dao._queryListBykey(key);
    }
	
}
