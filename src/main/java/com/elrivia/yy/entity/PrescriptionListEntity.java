/*
 * Wraps a list of PrescriptionItemEntity records.
 */
package com.elrivia.yy.entity;

import java.util.ArrayList;
import java.util.List;

public class PrescriptionListEntity extends MessagesEntity {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Begins as an empty ArrayList, so getList is non-null unless setList passes null. setList
     * keeps the caller's list instead of copying it.
     */
    private List<PrescriptionItemEntity> list = new ArrayList<PrescriptionItemEntity>();

    public List<PrescriptionItemEntity> getList() {
        return list;
    }

    public void setList(List<PrescriptionItemEntity> list) {
        this.list = list;
    }
    
    
    

}
