package com.welbedex.helpers;

import android.graphics.Bitmap;

import com.welbedex.customComponents.NailArea;

/**
 * One nail of the hand: its place on the reference hand (from nails.xml), its painted area and
 * the last snapshot of that area shown on the hand.
 */
public class Nail {
    /**
     * Plain public fields with no checks. Every value is set by the code that builds the hand.
     */
    public NailArea nailArea;
    public Bitmap currentLook;
    public int width, marginLeft, marginBottom, position;
    public float angle;
}
