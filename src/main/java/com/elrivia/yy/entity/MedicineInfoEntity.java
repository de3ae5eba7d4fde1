/*
 * Holds one drug record as eighteen text fields on top of whatever MessagesEntity carries, each
 * read and written through its own getter and setter. Every field is a String, including those
 * whose names suggest counts or limits, so any parsing is left to the callers. The class declares
 * no constructor and its setters do no checks, so each field starts null and keeps whatever it is
 * given, including null or empty text.
 */
package com.elrivia.yy.entity;

/**
 * 药材信息实体类
 */
public class MedicineInfoEntity extends MessagesEntity {

    /**
     * decoctMax and decoctMin are independent strings with no link kept between them. A caller
     * that needs the minimum not to exceed the maximum must parse both values and compare them
     * itself.
     */
    private String decoctMax;
    private String decoctMethod;
    private String decoctMin;
    /**
     * A field with the same name and type exists on PrescriptionDetailEntity, but nothing in this
     * class ties the two together.
     */
    private String detailId;
    private String disableDrug;
    private String drugId;
    private String drugName;
    private String drugPx;
    private String drugStandard;
    private String fristLeter;
    /**
     * isHavePoison, disableDrug and pregnantDisable hold flag-like values as text rather than
     * booleans. Callers therefore compare strings, and the class defines no set of accepted
     * values.
     */
    private String isHavePoison;
    /**
     * pillsMax and pillsMin follow the same rule as the decoct pair: they are separate strings
     * with no ordering enforced, and pillsNum is likewise stored unparsed.
     */
    private String pillsMax;
    private String pillsMethod;
    private String pillsMin;
    private String pillsNum;
    private String pregnantDisable;
    private String secondName;
    private String spell;

    public String getDetailId() {
        return detailId;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public String getDrugName() {
        return drugName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public String getFristLeter() {
        return fristLeter;
    }

    public void setFristLeter(String fristLeter) {
        this.fristLeter = fristLeter;
    }

    public String getSpell() {
        return spell;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public String getDisableDrug() {
        return disableDrug;
    }

    public void setDisableDrug(String disableDrug) {
        this.disableDrug = disableDrug;
    }

    public String getPregnantDisable() {
        return pregnantDisable;
    }

    public void setPregnantDisable(String pregnantDisable) {
        this.pregnantDisable = pregnantDisable;
    }

    public String getIsHavePoison() {
        return isHavePoison;
    }

    public void setIsHavePoison(String isHavePoison) {
        this.isHavePoison = isHavePoison;
    }

    public String getDecoctMin() {
        return decoctMin;
    }

    public void setDecoctMin(String decoctMin) {
        this.decoctMin = decoctMin;
    }

    public String getDecoctMethod() {
        return decoctMethod;
    }

    public void setDecoctMethod(String decoctMethod) {
        this.decoctMethod = decoctMethod;
    }

    public String getPillsMin() {
        return pillsMin;
    }

    public void setPillsMin(String pillsMin) {
        this.pillsMin = pillsMin;
    }

    public String getDecoctMax() {
        return decoctMax;
    }

    public void setDecoctMax(String decoctMax) {
        this.decoctMax = decoctMax;
    }

    public String getPillsMax() {
        return pillsMax;
    }

    public void setPillsMax(String pillsMax) {
        this.pillsMax = pillsMax;
    }

    public String getPillsMethod() {
        return pillsMethod;
    }

    public void setPillsMethod(String pillsMethod) {
        this.pillsMethod = pillsMethod;
    }

    public String getPillsNum() {
        return pillsNum;
    }

    public void setPillsNum(String pillsNum) {
        this.pillsNum = pillsNum;
    }

    public String getSecondName() {
        return secondName;
    }

    public void setSecondName(String secondName) {
        this.secondName = secondName;
    }

    public String getDrugId() {
        return drugId;
    }

    public void setDrugId(String drugId) {
        this.drugId = drugId;
    }
    
    public String getDrugPx() {
        return drugPx;
    }

    public void setDrugPx(String drugPx) {
        this.drugPx = drugPx;
    }
    
    public String getDrugStandard() {
        return drugStandard;
    }

    public void setDrugStandard(String drugStandard) {
        this.drugStandard = drugStandard;
    }
}
