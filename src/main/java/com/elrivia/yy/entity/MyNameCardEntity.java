/*
 * Carries a doctor name and a card image URL, set either through the two-argument constructor or
 * through the setters; the no-argument constructor leaves both null.
 */
package com.elrivia.yy.entity;

public class MyNameCardEntity extends MessagesEntity {
    
    private static final long serialVersionUID = 1L;
    
    private String doctorName;
    private String cardImgUrl;

    public MyNameCardEntity() {
        super();
    }

    public MyNameCardEntity(String doctorName, String cardImgUrl) {
        super();
        this.doctorName = doctorName;
        this.cardImgUrl = cardImgUrl;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getCardImgUrl() {
        return cardImgUrl;
    }

    public void setCardImgUrl(String cardImgUrl) {
        this.cardImgUrl = cardImgUrl;
    }

    /**
     * Static accessor that returns the serialVersionUID constant of 1, so it gives the same value
     * regardless of any instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
    
    

}
