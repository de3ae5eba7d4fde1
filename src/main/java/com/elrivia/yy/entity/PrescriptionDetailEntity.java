/*
 * Holds one prescription's fields as strings, plus a list of MedicineDetailList entries, and
 * renders them as a JSON-shaped string in toString. The no-argument constructor only calls the
 * MessagesEntity constructor, so every field starts null until its setter runs. toString reads the
 * fields as they are at call time and builds a new string on each call.
 */
package com.elrivia.yy.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 处方信息实体类
 */
public class PrescriptionDetailEntity extends MessagesEntity implements Serializable{
    
    public PrescriptionDetailEntity() {
        super();
    }
    
    private String detailId;
    private String name;
    private String mode;
    private String mark;
    private String isPregnant;
    private String drugNum;
//    是否确定
    private String isSure;
    private String isSavePre;
//    药品详情
    private List<MedicineDetailList> drugDetailList; 
    private String type;
    private String doctorAreaCode;
    
    @Override
    public String toString() {
        // Builds the text by concatenation. The first eight fields are wrapped in double quotes,
        // while drugDetailList, type and doctorAreaCode are inserted bare, and the list prints
        // through its own toString. With detailId "7", type "2", an empty list and doctorAreaCode
        // null, the output starts {"detailId": "7", and ends "drugDetailList":[], "type":2,
        // "doctorAreaCode":null}. A null quoted field prints as "null" inside quotes, and values
        // are inserted without escaping.
        return "{\"detailId\": \"" + detailId + "\", \"name\":\"" + name
                + "\", \"mode\":\"" + mode + "\", \"mark\":\"" + mark
                + "\", \"isPregnant\":\"" + isPregnant + "\", \"drugNum\":\""
                + drugNum + "\", \"isSure\":\"" + isSure + "\", \"isSavePre\":\""
                + isSavePre + "\", \"drugDetailList\":" + drugDetailList + ", \"type\":"
                + type + ", \"doctorAreaCode\":" + doctorAreaCode + "}";
    }

    public String getDetailId() {
        return detailId;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getIsPregnant() {
        return isPregnant;
    }

    public void setIsPregnant(String isPregnant) {
        this.isPregnant = isPregnant;
    }

    public String getDrugNum() {
        return drugNum;
    }

    public void setDrugNum(String drugNum) {
        this.drugNum = drugNum;
    }

    public String getIsSure() {
        return isSure;
    }

    public void setIsSure(String isSure) {
        this.isSure = isSure;
    }

    public String getIsSavePre() {
        return isSavePre;
    }

    public void setIsSavePre(String isSavePre) {
        this.isSavePre = isSavePre;
    }

    public List<MedicineDetailList> getDrugDetailList() {
        return drugDetailList;
    }

    public void setDrugDetailList(List<MedicineDetailList> drugDetailList) {
        this.drugDetailList = drugDetailList;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDoctorAreaCode() {
        return doctorAreaCode;
    }

    public void setDoctorAreaCode(String doctorAreaCode) {
        this.doctorAreaCode = doctorAreaCode;
    }

   
}
