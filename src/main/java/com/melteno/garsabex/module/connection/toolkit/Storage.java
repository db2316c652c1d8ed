/*
 * Keeps cached fetch timestamps, location strings and main-page entries in the app's default
 * SharedPreferences through one process-wide instance. Reads go through sp and writes through the
 * shared editor, and every write ends with a synchronous commit. The removeMainPage variants clear
 * progressively smaller fixed key sets. Each variant also removes every listed board code together
 * with its "-time" key.
 */
package com.melteno.garsabex.module.connection.toolkit;

import android.content.Context;
import android.content.SharedPreferences;

import com.melteno.garsabex.provider.PreferenceProvider;

import io.github.galvodex.droidfix.AntilazyLoad;

public class Storage
{
    /**
     * Created lazily by the first getInstance call, and later Context arguments are ignored.
     */
    private static Storage instance;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    public static Storage getInstance(Context ctx)
    {
        if (instance == null)
        {
            instance = new Storage(ctx);
        }
        return instance;
    }

    private Storage(Context ctx)
    {
        sp = PreferenceProvider.instance(ctx).getDefaultPreference();
        editor = PreferenceProvider.instance(ctx).getDefaultEditor();
        if (Boolean.FALSE)
        {
            System.out.println(AntilazyLoad.class);
        }
    }

    public void removeLastFetchTime(String interfaceName)
    {
        editor.remove(interfaceName);
        // commit writes synchronously, and its boolean result is discarded.
        editor.commit();
    }

    public void saveLastFetchTime(String interfaceName)
    {
        // The interface name itself is the key, and the value is wall-clock milliseconds.
        editor.putLong(interfaceName, System.currentTimeMillis());
        editor.commit();
    }

    public long readLastFetchTime(String interfaceName)
    {
        // Returns 0 when nothing is stored, so "now minus this" is very large for a never-fetched
        // interface.
        return sp.getLong(interfaceName, 0);
    }

    /**
     * Clears lat, lng, every cached section and each board code entry. boardCodes must be non-null
     * because split is called on it.
     */
    public void removeMainPage(String boardCodes)
    {
        editor.remove("lat");
        editor.remove("lng");
        editor.remove("area");
        editor.remove("area-fetch-time");
        editor.remove("shops");
        editor.remove("shops-fetch-time");
        editor.remove("guide");
        editor.remove("guide-fetch-time");
        editor.remove("second-cat-items");
        editor.remove("second-cat-items-time");
        editor.remove("second-cat-items-count");
        editor.remove("second-cat-items-pageSize");
        editor.remove("feature-items");
        editor.remove("feature-items-time");
        editor.remove("feature-items-count");
        // For "a,,b", the empty middle piece is skipped, so "a", "a-time", "b" and "b-time" are
        // removed.
        String[] boardCodeArr = boardCodes.split(",");
        if(boardCodeArr != null)
        {
            for (int i = 0; i < boardCodeArr.length; i++)
            {
                if(boardCodeArr[i] != null && !boardCodeArr[i].equals(""))
                {
                    editor.remove(boardCodeArr[i] + "-time");
                    editor.remove(boardCodeArr[i]);
                }
            }
        }
        editor.commit();
    }

    /**
     * Same as removeMainPage, but lat and lng are kept.
     */
    public void removeMainPageExceptLatLng(String boardCodes)
    {
        editor.remove("area");
        editor.remove("area-fetch-time");
        editor.remove("shops");
        editor.remove("shops-fetch-time");
        editor.remove("guide");
        editor.remove("guide-fetch-time");
        editor.remove("second-cat-items");
        editor.remove("second-cat-items-time");
        editor.remove("second-cat-items-count");
        editor.remove("second-cat-items-pageSize");
        editor.remove("feature-items");
        editor.remove("feature-items-time");
        editor.remove("feature-items-count");

        String[] boardCodeArr = boardCodes.split(",");
        if(boardCodeArr != null)
        {
            for (int i = 0; i < boardCodeArr.length; i++)
            {
                if(boardCodeArr[i] != null && !boardCodeArr[i].equals(""))
                {
                    editor.remove(boardCodeArr[i] + "-time");
                    editor.remove(boardCodeArr[i]);
                }
            }
        }
        editor.commit();
    }

    /**
     * Same again, but lat, lng, area and area-fetch-time are kept.
     */
    public void removeMainPageExceptLatLngArea(String boardCodes)
    {
        editor.remove("shops");
        editor.remove("shops-fetch-time");
        editor.remove("guide");
        editor.remove("guide-fetch-time");
        editor.remove("second-cat-items");
        editor.remove("second-cat-items-time");
        editor.remove("second-cat-items-count");
        editor.remove("second-cat-items-pageSize");
        editor.remove("feature-items");
        editor.remove("feature-items-time");
        editor.remove("feature-items-count");

        String[] boardCodeArr = boardCodes.split(",");
        if(boardCodeArr != null)
        {
            for (int i = 0; i < boardCodeArr.length; i++)
            {
                if(boardCodeArr[i] != null && !boardCodeArr[i].equals(""))
                {
                    editor.remove(boardCodeArr[i] + "-time");
                    editor.remove(boardCodeArr[i]);
                }
            }
        }
        editor.commit();
    }

    /**
     * Touches only the board code keys and their "-time" keys, not the fixed section keys.
     */
    public void removeAllDeliveryBoard(String boardCodes)
    {
        String[] boardCodeArr = boardCodes.split(",");
        if(boardCodeArr != null)
        {
            for (int i = 0; i < boardCodeArr.length; i++)
            {
                if(boardCodeArr[i] != null && !boardCodeArr[i].equals(""))
                {
                    editor.remove(boardCodeArr[i] + "-time");
                    editor.remove(boardCodeArr[i]);
                }
            }
        }
        editor.commit();
    }

    public void saveLat(String lat)
    {
        editor.putString("lat", lat);
        editor.commit();
    }

    public String readLat()
    {
        // Returns null when no latitude has been stored.
        return sp.getString("lat", null);
    }

    public void removeLat()
    {
        editor.remove("lat");
        editor.commit();
    }

    public void saveLng(String lng)
    {
        editor.putString("lng", lng);
        editor.commit();
    }

    public String readLng()
    {
        return sp.getString("lng", null);
    }

    public void removeLng()
    {
        editor.remove("lng");
        editor.commit();
    }

    /**
     * "lid" is not among the keys the removeMainPage variants clear.
     */
    public void saveLid(String lid)
    {
        editor.putString("lid", lid);
        editor.commit();
    }

    public String readLid()
    {
        return sp.getString("lid", null);
    }

    public void removeLid()
    {
        editor.remove("lid");
        editor.commit();
    }

}
