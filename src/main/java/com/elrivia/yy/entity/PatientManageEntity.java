/*
 * Wraps a list of PatientManageItemEntity records.
 */
package com.elrivia.yy.entity;

import java.util.ArrayList;
import java.util.List;

public class PatientManageEntity extends MessagesEntity {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Starts as an empty ArrayList, so getList returns a non-null list unless setList is called
     * with null. The setter stores the given reference itself rather than a copy.
     */
    private List<PatientManageItemEntity> list = new ArrayList<PatientManageItemEntity>();

    public List<PatientManageItemEntity> getList() {
        return list;
    }

    public void setList(List<PatientManageItemEntity> list) {
        this.list = list;
    }

    

}
