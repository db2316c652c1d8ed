/*
 * Holds per-city meal time windows as "HH:mm" strings and answers start and end queries for a city
 * and a meal name. The constructor fills the lunches map with six cities. Each city is a Lunch
 * that holds a start map and an end map, both keyed by meal name. Lookups fall back twice: an
 * unlisted city goes straight to the static defaults, and a listed city that lacks a meal name
 * falls back to the same defaults inside Lunch.
 */
package com.melteno.garsabex.model;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.HashMap;
import java.util.Map;

public class MomentCity {

    public MomentCity () {
        // Each call stores the meal name in both the start and end maps, so the two maps always
        // hold the same keys.
        Lunch beijing = new Lunch();
        beijing.setLunchTime("早餐", "08:00", "10:00");
        beijing.setLunchTime("下午茶", "13:00", "17:00");
        beijing.setLunchTime("夜宵", "18:00", "22:00");
        lunches.put("北京", beijing);

        Lunch shanghai = new Lunch();
        shanghai.setLunchTime("早餐", "07:00", "09:30");
        shanghai.setLunchTime("下午茶", "12:00", "17:00");
        shanghai.setLunchTime("夜宵", "17:00", "22:30");
        lunches.put("上海", shanghai);

        Lunch guangzhou = new Lunch();
        guangzhou.setLunchTime("早餐", "07:00", "10:00");
        guangzhou.setLunchTime("下午茶", "13:00", "18:00");
        guangzhou.setLunchTime("夜宵", "18:00", "23:59");
        lunches.put("广州", guangzhou);

        Lunch shenzhen = new Lunch();
        shenzhen.setLunchTime("早餐", "08:00", "10:00");
        shenzhen.setLunchTime("下午茶", "12:00", "17:00");
        shenzhen.setLunchTime("夜宵", "17:00", "23:59");
        lunches.put("深圳", shenzhen);

        Lunch suzhou = new Lunch();
        suzhou.setLunchTime("早餐", "07:00", "09:30");
        suzhou.setLunchTime("下午茶", "11:00", "18:00");
        suzhou.setLunchTime("夜宵", "18:00", "22:00");
        lunches.put("苏州", suzhou);

        Lunch hangzhou = new Lunch();
        hangzhou.setLunchTime("早餐", "07:00", "10:00");
        hangzhou.setLunchTime("下午茶", "11:00", "17:00");
        hangzhou.setLunchTime("夜宵", "17:00", "22:00");
        lunches.put("杭州", hangzhou);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }


    public String getStartTime(String city, String name) {
        // For example, ("上海", "夜宵") gives "17:00". A city not put in the constructor, or a null
        // city, gets the default for the name, so "下午茶" gives "13:00".
        return (lunches.get(city) == null) ? getDefaultStartTime(name) : lunches.get(city).getStartTime(name);
    }

    public String getEndTime(String city, String name) {
        return (lunches.get(city) == null) ? getDefaultEndTime(name) : lunches.get(city).getEndTime(name);
    }

    private static String getDefaultStartTime(String name) {
        // Any name that is neither of the first two, null included, takes the last branch, so an
        // unknown name reads as a 17:00 start.
        return "早餐".equals(name) ? "08:00" : "下午茶".equals(name) ? "13:00" : "17:00";  // 早餐，下午茶，夜宵
    }

    private static String getDefaultEndTime(String name) {
        return "早餐".equals(name) ? "10:00" : "下午茶".equals(name) ? "17:00" : "22:00";
    }


    /**
     * Field initializers run before the constructor body, so this map already exists when the
     * constructor fills it, even though it is declared below.
     */
    private Map<String, Lunch> lunches = new HashMap<>();

    /**
     * Static nested class, so it can call the outer class's private static defaults without an
     * outer instance.
     */
    static class Lunch {
        public Lunch() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        public void setLunchTime(String name, String sTime, String eTime) {
            startTime.put(name, sTime);
            endTime.put(name, eTime);
        }

        public String getEndTime(String name) {
            return (endTime.get(name) == null) ? getDefaultEndTime(name) : endTime.get(name);
        }

        public String getStartTime(String name) {
            return (startTime.get(name) == null) ? getDefaultStartTime(name) : startTime.get(name);
        }

        private Map<String, String> startTime = new HashMap<>();  // 时间位 小时：分钟
        private Map<String, String> endTime = new HashMap<>();


    }
}
