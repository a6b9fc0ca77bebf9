/*
 * Serializable holder that pairs a city's display name with its woeid string; both can be set
 * through the two-argument constructor or the setters, and both stay null after the no-argument
 * constructor.
 */
package com.melretix.bean;

import java.io.Serializable;

/**
 * 城市对象，包含城市名和 woeid
 */
public class NewCity implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String cityName;
    private String woeid;

    public NewCity()
    {

    }

    public NewCity(String cityName, String woeid)
    {
        this.cityName = cityName;
        this.woeid = woeid;
    }

    public String getCityName()
    {
        return cityName;
    }

    public void setCityName(String cityName)
    {
        this.cityName = cityName;
    }

    public String getWoeid()
    {
        return woeid;
    }

    public void setWoeid(String woeid)
    {
        this.woeid = woeid;
    }

}
