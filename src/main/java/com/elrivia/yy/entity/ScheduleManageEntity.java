/*
 * Wraps a list of ScheduleEntity records.
 */
package com.elrivia.yy.entity;

import java.util.List;

public class ScheduleManageEntity extends MessagesEntity {
    
    
    private static final long serialVersionUID = 1L;

    /**
     * Unlike the list in PatientManageEntity, this one is not initialized, so getList returns null
     * until setList runs.
     */
    private List<ScheduleEntity> list;

    public List<ScheduleEntity> getList() {
        return list;
    }

    public void setList(List<ScheduleEntity> list) {
        this.list = list;
    }
    
    

}
