/*
 * Holds the name attribute of one skin element from skins.xml.
 */
package com.welbedex.models;

public class Skin {
    public String name;

    public Skin(String name) {
        this.name = name;
    }
}
