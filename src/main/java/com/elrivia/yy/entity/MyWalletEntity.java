/*
 * Holds two amounts, totalPrice and canPrice, as strings, filled either by the two-argument
 * constructor or by the setters.
 */
package com.elrivia.yy.entity;

public class MyWalletEntity extends MessagesEntity {
    
    
    private static final long serialVersionUID = 1L;

    /**
     * The amounts stay as text, so any sum or comparison needs parsing by the caller. The
     * no-argument constructor leaves both fields null.
     */
    private String totalPrice;
    private String canPrice;
    
    public MyWalletEntity() {
        super();
    }
    
    public MyWalletEntity(String totalPrice, String canPrice) {
        super();
        this.totalPrice = totalPrice;
        this.canPrice = canPrice;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getCanPrice() {
        return canPrice;
    }

    public void setCanPrice(String canPrice) {
        this.canPrice = canPrice;
    }
    
    

}
