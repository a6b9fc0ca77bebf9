/*
 * Declares an empty public class with no fields and no methods.
 */
package com.melretix.apapter;

public class WeatherPagerAdapter {
}
