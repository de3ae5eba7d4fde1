/*
 * Carries a list of MedicineInfoEntity records, which stays null until setList stores the caller's
 * own list.
 */
package com.elrivia.yy.entity;

import java.util.List;

/**
 * 药品列表实体类
 */
public class MedicineListEntity extends MessagesEntity {

    private List<MedicineInfoEntity> list;

    public List<MedicineInfoEntity> getList() {
        return list;
    }

    public void setList(List<MedicineInfoEntity> list) {
        this.list = list;
    }
}
