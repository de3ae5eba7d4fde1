/*
 * Holds three strings, currentScaleNum, maxScaleNum and lvlName, which are set and read without
 * checks.
 */
package com.elrivia.yy.entity;

public class RankEntity extends MessagesEntity {
    /**
     * The current and max values are text. A caller computing a ratio, such as current "30" over
     * max "100" giving 0.3, must parse both and deal with a null or zero max itself.
     */
    private String currentScaleNum;
    private String maxScaleNum;
    private String lvlName;

    public String getCurrentScaleNum() {
        return currentScaleNum;
    }

    public void setCurrentScaleNum(String currentScaleNum) {
        this.currentScaleNum = currentScaleNum;
    }

    public String getMaxScaleNum() {
        return maxScaleNum;
    }

    public void setMaxScaleNum(String maxScaleNum) {
        this.maxScaleNum = maxScaleNum;
    }

    public String getLvlName() {
        return lvlName;
    }

    public void setLvlName(String lvlName) {
        this.lvlName = lvlName;
    }
}
