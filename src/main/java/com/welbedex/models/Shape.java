/*
 * Holds the name attribute of one shape element from shapes.xml.
 */
package com.welbedex.models;

public class Shape {
    public String name;

    public Shape(String name) {
        this.name = name;
    }
}
