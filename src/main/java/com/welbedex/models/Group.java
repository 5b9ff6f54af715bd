/*
 * Color group with a name, a hex value and its list of colors.
 */
package com.welbedex.models;

import java.util.ArrayList;

public class Group {
    public String name;
    public String hexa;
    public ArrayList<MyColor> colors = new ArrayList<>();
}
