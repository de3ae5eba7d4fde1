/*
 * Keeps TodayDiagnoseItemEntity records in two separate lists, amList and pmList, each with its
 * own getter and setter.
 */
package com.elrivia.yy.entity;

import java.util.ArrayList;
import java.util.List;

public class TodayDiagnoseEntity extends MessagesEntity {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Both lists start as empty ArrayLists, so reading either one before it is set gives an empty
     * list rather than null. Each setter replaces only its own list and keeps the reference passed
     * in.
     */
    private List<TodayDiagnoseItemEntity> amList = new ArrayList<TodayDiagnoseItemEntity>();
    private List<TodayDiagnoseItemEntity> pmList = new ArrayList<TodayDiagnoseItemEntity>();

    public List<TodayDiagnoseItemEntity> getAmList() {
        return amList;
    }

    public void setAmList(List<TodayDiagnoseItemEntity> amList) {
        this.amList = amList;
    }

    public List<TodayDiagnoseItemEntity> getPmList() {
        return pmList;
    }

    public void setPmList(List<TodayDiagnoseItemEntity> pmList) {
        this.pmList = pmList;
    }
    
    

}
