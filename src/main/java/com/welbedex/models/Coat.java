/*
 * Holds the name of one top coat entry read from XML.
 */
package com.welbedex.models;

public class Coat {
    public String name;

    public Coat(String name) {
        this.name = name;
    }
}
