package com.welbedex.helpers;

import android.view.MotionEvent;

/**
 * Turns touch events into moves of the canvas' objects: one finger drags an object, two fingers
 * also scale it (uniformly or per axis) and rotate it, as the canvas asks in PositionAndScale.
 * Every move is computed from the object's state and the finger positions recorded at the last
 * anchor (a touch down, a finger added or lifted, or a refused move).
 */
public class MultiTouchController<T> {

    private final MultiTouchObjectCanvas<T> objectCanvas;
    private final PointInfo currPt = new PointInfo();
    private final PointInfo startPt = new PointInfo();
    private final PositionAndScale startPos = new PositionAndScale();
    private final PositionAndScale newPos = new PositionAndScale();
    private T selected;

    public MultiTouchController(MultiTouchObjectCanvas<T> objectCanvas) {
        this.objectCanvas = objectCanvas;
    }

    /**
     * Always consumes the event, so the view keeps getting the moves and the lift of a touch
     * even when no object is under the finger (draw strokes need them).
     */
    public boolean onTouchEvent(MotionEvent event) {
        // The fingers are read before the switch, so every branch sees this event's points.
        currPt.set(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // An object is chosen only on the first finger's down; a second finger landing on
                // another object does not change the selection.
                selected = objectCanvas.getDraggableObjectAtPoint(currPt);
                if (selected != null) {
                    objectCanvas.selectObject(selected, currPt);
                    anchor();
                } else {
                    objectCanvas.nothingSelected();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            // Anchoring again whenever the finger count changes stops the object from jumping. For
            // example, one finger at (100,100) becoming two fingers with a midpoint at (150,100)
            // would otherwise shift the object 50 to the right.
            case MotionEvent.ACTION_POINTER_UP:
                if (selected != null) {
                    anchor();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selected != null) {
                    move();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Moves after the last finger lifts are ignored until the next touch down.
                selected = null;
                break;
        }
        return true;
    }

    /**
     * Records the selected object's state and the current fingers as the start of the next moves.
     */
    private void anchor() {
        objectCanvas.getPositionAndScale(selected, startPos);
        startPt.set(currPt);
    }

    private void move() {
        // Every move is computed from the anchor values rather than added to the last move, so
        // small errors do not build up over a drag.
        float scale = startPos.scale, scaleX = startPos.scaleX, scaleY = startPos.scaleY;
        float angle = startPos.angle;
        // With one finger, a move only drags the object; scale and angle stay at their anchor
        // values.
        if (currPt.numPoints > 1) {
            if (startPos.updateScale) {
                // For example, fingers 100 apart at the anchor and 150 apart now turn a scale of 2
                // into 3.
                scale *= ratio(currPt.dist, startPt.dist);
            }
            if (startPos.updateScaleXY) {
                scaleX *= ratio(currPt.spanX, startPt.spanX);
                scaleY *= ratio(currPt.spanY, startPt.spanY);
            }
            if (startPos.updateAngle) {
                angle += currPt.angle - startPt.angle;
            }
        }
        // The object is moved by the distance the finger midpoint has travelled since the anchor.
        newPos.set(startPos.xOff + currPt.x - startPt.x, startPos.yOff + currPt.y - startPt.y,
                startPos.updateScale, scale, startPos.updateScaleXY, scaleX, scaleY,
                startPos.updateAngle, angle);
        // A refused move leaves the object as it was, so the next move starts from there.
        if (!objectCanvas.setPositionAndScale(selected, newPos, currPt)) {
            anchor();
        }
    }

    /**
     * The factor from a start length to the current one; 1 when the start length is 0.
     */
    private static float ratio(float curr, float start) {
        // A start length is 0 when both fingers share a line. For example, fingers stacked
        // vertically have spanX 0, so scaleX stays as it was.
        return start == 0 ? 1 : curr / start;
    }

    /**
     * What the controller needs from the view whose objects it moves.
     */
    public interface MultiTouchObjectCanvas<T> {

        /**
         * The object under the touch point, or null when there is none.
         */
        T getDraggableObjectAtPoint(PointInfo touchPoint);

        /**
         * Fills the given object in place instead of returning a new one.
         */
        void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

        /**
         * Moves the object; false when the move is refused and the object stays as it was.
         */
        boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

        void selectObject(T obj, PointInfo touchPoint);

        void nothingSelected();
    }

    /**
     * The fingers of one event: their midpoint, and for two fingers their distance, x and y
     * spans and the angle of the line between them in radians.
     */
    public static class PointInfo {
        /**
         * Never more than 2. Any fingers beyond the first two are ignored.
         */
        private int numPoints;
        private float x, y, dist, spanX, spanY, angle;

        public void set(PointInfo other) {
            numPoints = other.numPoints;
            x = other.x;
            y = other.y;
            dist = other.dist;
            spanX = other.spanX;
            spanY = other.spanY;
            angle = other.angle;
        }

        /**
         * Reads the first two fingers that stay down; a finger being lifted is left out.
         */
        void set(MotionEvent event) {
            // During ACTION_POINTER_UP the lifted finger is still in the event. Leaving it out
            // means the anchor taken on that event matches the fingers that remain.
            int lifted = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            float[] xs = new float[2], ys = new float[2];
            numPoints = 0;
            for (int i = 0; i < event.getPointerCount() && numPoints < 2; i++) {
                if (i != lifted) {
                    xs[numPoints] = event.getX(i);
                    ys[numPoints] = event.getY(i);
                    numPoints++;
                }
            }
            // With one finger, dist, the spans and the angle keep their old values; move() reads
            // them only when two fingers are down.
            if (numPoints > 1) {
                x = (xs[0] + xs[1]) / 2;
                y = (ys[0] + ys[1]) / 2;
                spanX = Math.abs(xs[1] - xs[0]);
                spanY = Math.abs(ys[1] - ys[0]);
                dist = (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]);
                angle = (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]);
            } else {
                x = xs[0];
                y = ys[0];
            }
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    /**
     * An object's centre, scale, per-axis scale and angle (radians), and which of them moves may
     * change.
     */
    public static class PositionAndScale {
        private float xOff, yOff, scale, scaleX, scaleY, angle;
        /**
         * Copied from the canvas's values at the anchor, and passed on unchanged with every move.
         */
        private boolean updateScale, updateScaleXY, updateAngle;

        public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY,
                        float scaleX, float scaleY, boolean updateAngle, float angle) {
            this.xOff = xOff;
            this.yOff = yOff;
            this.updateScale = updateScale;
            this.scale = scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }

        public float getXOff() {
            return xOff;
        }

        public float getYOff() {
            return yOff;
        }

        public float getScale() {
            return scale;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }
    }
}
