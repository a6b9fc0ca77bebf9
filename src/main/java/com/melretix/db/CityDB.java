/*
 * Declares an empty public class; only the implicit no-argument constructor exists.
 */
package com.melretix.db;

public class CityDB {
}
