/*
 * An immutable row: the constructor sets all three strings once, and getters read them.
 */
package com.melretix.bean;

/**
 * One forecast row: the day, the "low°~high°" range and the feed's condition code.
 */
public class Forcast {

    private String day;
    /**
     * Kept as display text, e.g. "5°~12°", not as numbers.
     */
    private String temp;
    private String code;

    public Forcast(String day, String temp, String code) {
        this.day = day;
        this.temp = temp;
        this.code = code;
    }

    public String getDay() {
        return day;
    }

    public String getTemp() {
        return temp;
    }

    public String getCode() {
        return code;
    }
}
