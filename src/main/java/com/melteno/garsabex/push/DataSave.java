/*
 * Keeps push identifiers in one row with _id 1 of the push table in the info database, reached
 * through DBOperation. insertData creates that row, getData reads one column of it and updateData
 * changes one column. Every insert and every update, except an update of flag, also sets flag to
 * "true".
 */
package com.melteno.garsabex.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.raldavik.cornerstone.utils.SLog;

import io.github.galvodex.droidfix.AntilazyLoad;

public class DataSave {
    private DBOperation dbOperation = null;
    private static final String DB_name = "info";
    private static final String Table_name = "push";
    public static String MS="message";
    //实例化数据库，如果发现没有就会自动创建
    public DataSave(Context context){
        dbOperation = DBOperation.getInstance(context,DB_name);
        dbOperation.getReadableDatabase();
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    //插入数据的方法，每次把所有信息插入
    public void insertData(String id_token,String field){
        // The named field gets id_token and the other two identifiers are blanked. An unknown
        // field leaves only _id and flag in the values.
        ContentValues mycv = new ContentValues();
        mycv.put("_id",
                1);
        SLog.e(MS,"插入数据");
        if(field.equals("mobile"))
        {
            mycv.put("mobile",
                    id_token);
            mycv.put("getui_cid",
                    "");
            mycv.put("xiaomi_id",
                    "");
        }else if(field.equals("getui_cid"))
        {
            mycv.put("mobile",
                    "");
            mycv.put("getui_cid",
                    id_token);
            mycv.put("xiaomi_id",
                    "");
        }else if(field.equals("xiaomi_id"))
        {
            mycv.put("mobile",
                    "");
            mycv.put("getui_cid",
                    "");
            mycv.put("xiaomi_id",
                    id_token);
        }

        mycv.put("flag",
                "true");
        dbOperation.insert(Table_name,mycv);
    }

    /**
     * Scans every row and keeps the value from rows with _id 1. It returns null when there is no
     * such row, when the column is null, or when the field is not one of the four known columns.
     */
    public String getData(String field){
        String flag_sql = null;
        Cursor cursor = dbOperation.query(Table_name);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            int id = cursor.getInt(cursor.getColumnIndex("_id"));

            if(id==1)
            {
                if(field.equals("mobile"))
                {
                    flag_sql = cursor.getString(cursor.getColumnIndex("mobile"));
                }else if(field.equals("getui_cid"))
                {
                    flag_sql = cursor.getString(cursor.getColumnIndex("getui_cid"));
                }else if(field.equals("xiaomi_id"))
                {
                    flag_sql = cursor.getString(cursor.getColumnIndex("xiaomi_id"));
                }else if(field.equals("flag"))
                {
                    flag_sql = cursor.getString(cursor.getColumnIndex("flag"));
                }
            }
            cursor.moveToNext();
        }
        cursor.close();
        return flag_sql;
    }


    /**
     * Only the named column changes, and flag is forced to "true"; for field "flag" the later put
     * replaces that with new_data. Failures are printed and swallowed, so callers cannot tell
     * whether the row changed.
     */
    public void updateData(String new_data,String field){

        SLog.d(MS, "修改数据");
        try{
            ContentValues mycv = new ContentValues();
            String where="_id=?";
            String arg="1";
            if(field.equals("mobile"))
            {
                mycv.put("mobile",
                        new_data);
            }else if(field.equals("getui_cid"))
            {
                mycv.put("getui_cid",
                        new_data);
            }else if(field.equals("xiaomi_id"))
            {
                mycv.put("xiaomi_id",
                        new_data);
            }
            mycv.put("flag",
                    "true");
            if(field.equals("flag"))
            {
                mycv.put("flag",
                        new_data);
            }
            dbOperation.update(Table_name,mycv, where, new String[] { arg });
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void closeDb(){
        if(dbOperation!=null){
            dbOperation.close();
        }
    }
}
