/*
 * One color entry with a name, a hex value and a pack, parsed from XML.
 */
package com.welbedex.models;

public class MyColor {
    public String name;
    public String hexa;
    public String pack;
}
