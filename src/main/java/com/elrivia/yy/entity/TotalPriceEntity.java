/*
 * Carries a single totalPrice string on top of MessagesEntity, stored and returned without
 * parsing.
 */
package com.elrivia.yy.entity;

/**
 * 总价实体类
 */
public class TotalPriceEntity extends MessagesEntity {

    private String totalPrice;

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }
}
