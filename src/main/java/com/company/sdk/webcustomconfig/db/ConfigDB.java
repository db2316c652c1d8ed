/*
 * Persists the single current ConfigInfo and its ExtensionInfo rows in an xUtils database, and
 * reads them back as one object. Saving replaces the whole stored config: both tables are emptied,
 * the config is inserted to get its id, and then each extension is pointed at that id and
 * inserted. Reading takes the first config row and pulls its extensions through the lazy finder
 * into the transient list. Constructing a ConfigDB also registers a converter that stores every
 * List field of these entities as one semicolon-joined TEXT column.
 */
package com.company.sdk.webcustomconfig.db;

import android.content.Context;
import android.database.Cursor;

import com.company.sdk.webcache.common.Globals;
import com.company.sdk.webcustomconfig.data.ConfigInfo;
import com.company.sdk.webcustomconfig.data.ExtensionInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.db.sqlite.ColumnDbType;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class ConfigDB {
    private DbUtils db;

    public ConfigDB(String dbName) {
        Context ctx = Globals.getGlobalContext();
        db = DbUtils.create(ctx, dbName);
        db.configAllowTransaction(true);
        
        // Registration is keyed on List.class, so it applies to any List field the library maps,
        // not only to this database's fields.
        ColumnConverterFactory.registerColumnConverter(List.class,
                new ListStringColumnConverter());
    }

    /**
     * Inner class, so each converter instance keeps a reference to the ConfigDB that created it.
     */
    public class ListStringColumnConverter implements
            ColumnConverter<List<String>> {

        @Override
        public List<String> getFieldValue(Cursor cursor, int index) {
            return getFieldValue(cursor.getString(index));
        }

        @Override
        public List<String> getFieldValue(String fieldStringValue) {
            // Null, or an empty stored value, reads back as null.
            if (fieldStringValue == null || fieldStringValue.length() == 0)
                return null;

            // Reverses fieldValue2ColumnValue, so "a;b" becomes ["a", "b"]; stored elements must
            // not contain ';' or they come back split into several.
            String[] arr = fieldStringValue.split(";");

            List<String> list = null;

            if (arr != null) {
                list = new ArrayList<String>(arr.length);
                for (int i = 0; i < arr.length; i++) {
                    list.add(arr[i]);
                }
            }

            return list;
        }

        @Override
        public Object fieldValue2ColumnValue(List<String> fieldValue) {
            // An empty list is stored as null and therefore reads back as null, not as an empty
            // list.
            if (fieldValue == null || fieldValue.size() == 0)
                return null;

            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < fieldValue.size(); i++) {

                sb.append(fieldValue.get(i));

                sb.append(";");
            }

            // Drops the ';' appended after the last element, so ["a", "b"] builds "a;b;" and
            // returns "a;b".
            return sb.toString().substring(0, sb.length() - 1);
        }

        @Override
        public ColumnDbType getColumnDbType() {
            return ColumnDbType.TEXT;
        }

    }

    /**
     * Null is ignored. Deleting first means that after a successful save only this config and its
     * extensions remain, which matters because getConfig takes the first row.
     */
    public void saveBindingId(ConfigInfo config) {
        if (config != null) {
            try {
            	db.deleteAll(ConfigInfo.class);
            	db.deleteAll(ExtensionInfo.class);
            	int extenstionSize=0;
            	// Must come before the extensions are saved, because it writes the generated id
            	// into config and setConfig below makes each extension's configId column carry
            	// that id.
            	db.saveBindingId(config);
            	List<ExtensionInfo> list = config.getExtensions();
            	if(list!=null){
            		extenstionSize = list.size();
            	}
            	if(extenstionSize > 0)
            	{
            		for(int i=0;i<extenstionSize;i++)
            		{
            			list.get(i).setConfig(config);
            		}
            		db.saveBindingIdAll(list);
            	}
            	
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when no config row exists or the read fails. Otherwise it returns the loaded
     * row with its extensions copied into the transient list, which stays null if the extension
     * query fails.
     */
    public ConfigInfo getConfig() {
    	ConfigInfo configDB = getConfigDB();
    	ConfigInfo config =null;
        if (configDB != null) {    
        	config = configDB;
        	try {
				List<ExtensionInfo> extensionDB = configDB.getExtensiondbs().getAllFromDb();
				config.setExtensions(extensionDB);
			} catch (DbException e) {
				e.printStackTrace();
			}
        }
        return config;
    }
    
    /**
     * Reads all extension rows on their own; on a database error the initial empty list is
     * returned.
     */
    public List<ExtensionInfo> getExtensionList() {
    	List<ExtensionInfo> extensions = new ArrayList<ExtensionInfo>();
    	try {
			extensions = db.findAll(ExtensionInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
    	return extensions;
    }
    
    private ConfigInfo getConfigDB(){
    	ConfigInfo config=null;
    	try {
    		config = db.findFirst(ConfigInfo.class);

		} catch (DbException e) {
			e.printStackTrace();
		}
    	return config;
    }

    public void close() {
        if (db != null) {
            db.close();
        }
    }
}
