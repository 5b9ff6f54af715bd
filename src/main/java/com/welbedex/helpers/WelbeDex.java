/*
 * Holds the editor's shared state: static fields for the current selections and the grid type
 * codes, plus one lazily created instance that carries the model lists the grid loader reads.
 */
package com.welbedex.helpers;

import android.graphics.Color;

import com.welbedex.models.Coat;
import com.welbedex.models.Group;
import com.welbedex.models.Shape;
import com.welbedex.models.Skin;

import java.util.ArrayList;

public class WelbeDex {
    private static WelbeDex ourInstance;

    public static WelbeDex getInstance() {
        if (ourInstance == null)
            ourInstance = new WelbeDex();
        return ourInstance;
    }

    /**
     * These selections are static, so a change made by one screen is seen by every other reader.
     */
    public static int CURRENT_BRUSH_COLOR = Color.RED;
    /**
     * -1 marks that nothing is selected yet; it is not a valid index into groups.
     */
    public static int CURRENT_NAIL_GROUP = -1;
    public static int CURRENT_NAIL_MASK= -1;
    public static int CURRENT_SKIN = 1;
    public static int CURRENT_CUTTER = 1;
    public static int CURRENT_COAT = 1;
    public static int CURRENT_BACKGROUND_RESOURCE = 1;
    public static int CURRENT_STICKER_RESOURCE = 1;
    public static int CURRENT_BRUSH_SIZE = 1;
    public static int handWidth;
    /**
     * Grid type codes passed to Resources.loadDataByType; each must stay distinct from the others.
     */
    public static int HAND = 1;
    public static int POLISH = 2;
    public static int CUTTER = 3;
    public static int BACKGROUND = 4;
    public static int NAIL_POLISH = 5;
    public static int BRUSH = 6;
    public static int STICKER = 7;
    public static int CLEAN = 8;
    public static int SHARE = 11;
    public static int NAIL_COLORS = 10;

    public static int handHeight;

    /**
     * These lists start empty, as the constructor adds nothing; Resources builds grid items by
     * walking them in order.
     */
    public ArrayList<Shape> shapes = new ArrayList<Shape>();
    public ArrayList<Skin> skins = new ArrayList<Skin>();
    public ArrayList<Coat> coats = new ArrayList<Coat>();
    public ArrayList<Group> groups = new ArrayList<Group>();
    public ArrayList<Nail> nails = new ArrayList<Nail>();
    public ArrayList<Integer> usedColors = new ArrayList<Integer>();

    private WelbeDex() {
    }
}
