/*
 * Plain holder for a list of MedicineInfoEntity drugs with no base class; drugList stays null
 * until setDrugList is called.
 */
package com.elrivia.yy.entity;

import java.util.List;

public class AreaMedicineInfoList{

	private List<MedicineInfoEntity> drugList;
	public List<MedicineInfoEntity> getDrugList() {
		return drugList;
	}
	public void setDrugList(List<MedicineInfoEntity> drugList) {
		this.drugList = drugList;
	}
	
}
