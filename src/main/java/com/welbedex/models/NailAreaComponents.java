/*
 * Takes a snapshot of a NailArea's drawing state by copying its path, paint, undo and image lists,
 * so later changes to those lists do not alter the snapshot.
 */
package com.welbedex.models;

import android.graphics.Paint;
import android.graphics.Path;

import com.welbedex.customComponents.NailArea;

import java.util.ArrayList;

public class NailAreaComponents {

    public ArrayList<Path> paths;
    public ArrayList<Paint> paints;
    public ArrayList<Path> undonePaths;
    public ArrayList<Paint> undonePaints;
    public ArrayList<NailArea.Img> images = new ArrayList<>();

    public NailAreaComponents(NailArea nailArea) {

        // clone makes new lists that hold the same Path, Paint and Img objects, so changes made to
        // those objects show in both.
        this.paths = (ArrayList<Path>) nailArea.paths.clone();
        this.undonePaths = (ArrayList<Path>) nailArea.undonePaths.clone();
        this.paints = (ArrayList<Paint>) nailArea.paints.clone();
        this.undonePaints = (ArrayList<Paint>) nailArea.undonePaints.clone();
        this.images = (ArrayList<NailArea.Img>) nailArea.images.clone();
    }
}
