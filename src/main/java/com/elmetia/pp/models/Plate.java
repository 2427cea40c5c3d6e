package com.elmetia.pp.models;

/**
 * 车牌：省份简称与号码
 */
public class Plate {
    private int ID;
    private String abbr;// 省份简称，如 粤
    private String no;// 号码，如 B12345

    public Plate() {
    }

    public Plate(String abbr, String no) {
        this.abbr = abbr;
        this.no = no;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getAbbr() {
        return abbr;
    }

    public void setAbbr(String abbr) {
        this.abbr = abbr;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }
}
