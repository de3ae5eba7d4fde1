/*
 * Holds one weekday's data, two ints and a list of ArrangeEntity entries, and implements
 * Serializable directly instead of extending MessagesEntity.
 */
package com.elrivia.yy.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 星期数据实体类
 */
public class WeekdayEntity implements Serializable{
    private static final long serialVersionUID = 1L;
    
    /**
     * weekday and dayPeopleNum default to 0 until set, and ampm defaults to null. The class does
     * not restrict the range of weekday.
     */
    private int weekday;
    private int dayPeopleNum;
    private List<ArrangeEntity> ampm;
    
    public int getWeekday() {
        return weekday;
    }
    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }
    public int getDayPeopleNum() {
        return dayPeopleNum;
    }
    public void setDayPeopleNum(int dayPeopleNum) {
        this.dayPeopleNum = dayPeopleNum;
    }
    public List<ArrangeEntity> getAmpm() {
        return ampm;
    }
    public void setAmpm(List<ArrangeEntity> ampm) {
        this.ampm = ampm;
    }

    
    
}
