/*
 * A serializable holder of a city name, exposed through a getter only.
 */
package com.melretix.bean;

import java.io.Serializable;

public class City implements Serializable {

    private static final long serialVersionUID = 1L;
    private String city;

    public String getCity() {
        return city;
    }
}
