/*
 * Holds one picker item's fields, passed to adapter click callbacks.
 */
package com.welbedex.customComponents;

public class CustomGridInfo {
    public int resource;
    public int stickerResource;
    public int position;
    public int type;
    public int color;
    public String resourceName;
}
