/*
 * A mutable set of display strings for one city's current conditions, filled by setters and read
 * by getters. Nothing is parsed or checked, so each value is shown in exactly the form its setter
 * received.
 */
package com.melretix.bean;

/**
 * The current weather of one city. Every field starts empty, so an empty Weatherinfo shows blank fields.
 */
public class Weatherinfo {

    /**
     * Every field starts as "" rather than null, so a getter returns null only if its setter was
     * passed null.
     */
    private String city = "";
    private String city_en = "";
    private String fchh = "";
    private String humidity = "";
    private String pressure = "";
    private String visibility = "";
    private String wind = "";
    private String temp = "";
    private String climate = "";
    private String climateCode = "";

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCity_en(String city_en) {
        this.city_en = city_en;
    }

    public String getFchh() {
        return fchh;
    }

    public void setFchh(String fchh) {
        this.fchh = fchh;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getPressure() {
        return pressure;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public String getWind() {
        return wind;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getClimate() {
        return climate;
    }

    public void setClimate(String climate) {
        this.climate = climate;
    }

    public String getClimateCode() {
        return climateCode;
    }

    public void setClimateCode(String climateCode) {
        this.climateCode = climateCode;
    }
}
