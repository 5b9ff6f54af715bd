/*
 * Combines a finger-painting layer with movable overlay images on one view, with undo and redo of
 * strokes. Strokes are drawn into an offscreen bitmap through mCanvas and also kept as matching
 * lists of paths and paints, with the undone ones held on a redo stack; undo and redo rebuild the
 * bitmap by replaying the kept strokes. Images are Img objects that MultiTouchController moves
 * through the getDraggableObjectAtPoint, selectObject, getPositionAndScale and setPositionAndScale
 * callbacks, and Img.setPos limits where they may go. Type-1 images are fitted to the host
 * activity's finger view, drawn underneath and never selectable; type-0 images are drawn above
 * them and can be dragged. Several static fields (DRAW_MODE, lookAtLastValues, the last* values)
 * are shared by every instance, and the context must be an EditActivity because many methods cast
 * it. onSizeChanged must have created the bitmap before clearWorkArea, undo or redo run.
 */
package com.welbedex.customComponents;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.welbedex.EditActivity;
import com.welbedex.R;
import com.welbedex.helpers.ImageHelper;
import com.welbedex.helpers.MultiTouchController;
import com.welbedex.helpers.MultiTouchController.MultiTouchObjectCanvas;
import com.welbedex.helpers.MultiTouchController.PointInfo;
import com.welbedex.helpers.MultiTouchController.PositionAndScale;
import com.welbedex.helpers.WelbeDex;

import java.util.ArrayList;
import java.util.List;

public class NailArea extends View implements MultiTouchObjectCanvas<NailArea.Img> {

    // for multi touch
    private static final int UI_MODE_ROTATE = 1;
    /**
     * Both mode constants are bit flags tested against UIMode: rotate is bit 1 and anisotropic
     * scale is bit 2, so a UIMode of 0 means uniform scale without rotation.
     */
    private static final int UI_MODE_ANISOTROPIC_SCALE = 2;
    /**
     * One-shot flag shared by all instances: the next Img.load call that sees it true restores
     * stored values instead of the default placement, then clears it.
     */
    public static boolean lookAtLastValues = false;
    /**
     * Written by selectObject and by InitTask; load(String) reads these when lookAtLastValues is
     * set.
     */
    public static float lastX, lastY, lastScaleX = 1, lastScaleY = 1, lastAngle;
    public static boolean isImageSelected = false;
    public static boolean firstInit = false;
    /**
     * Set by setDraw and setErase and never cleared in this class; while true, touches become
     * strokes and no image can be picked or selected.
     */
    public static boolean DRAW_MODE = false;
    static float imageHeight, imageWidth;
    /**
     * setScale overwrites this with a tenth of the screen width minus 10; setPos rejects any move
     * of a type-0 image that would leave less than this many pixels of it inside an edge.
     */
    private static float SCREEN_MARGIN = 100; //Control, how much of the image must-be hold in the screen.
    /**
     * Minimum movement in pixels on either axis before a drawing stroke takes a new segment; the
     * eraser uses 2 instead.
     */
    private static final float TOUCH_TOLERANCE = 8;
    /**
     * Set by touch_up so the next onDraw draws the last stored stroke into the bitmap again;
     * onDraw then resets it.
     */
    public boolean touchUp;
    public Canvas mCanvas;
    public Paint paint;
    public Path path;
    /**
     * Each finished stroke sits at the same index here and in paints; undonePaths and undonePaints
     * form the redo stack in the same way, and every pair must stay aligned.
     */
    public ArrayList<Path> paths;
    public ArrayList<Paint> paints;
    public ArrayList<Path> undonePaths;
    public ArrayList<Paint> undonePaints;
    public Img frame;
    public ArrayList<Img> images = new ArrayList<Img>();
    public Paint bitmapPaint;
    public float mX, mY;
    /**
     * -1 means no selection. Ids come from nextImageID, which is incremented before each use, so
     * the first id handed out is 1.
     */
    int currentImageId = -1;
    int nextImageID = 0;
    Context context;

    private MultiTouchController<Img> multiTouchController = new MultiTouchController<Img>(this);
    private PointInfo currTouchPoint = new PointInfo();
    private int UIMode = UI_MODE_ROTATE;
    private Paint linePaintTouchPointCircle = new Paint();
    private Bitmap bitmap;
    OnSelectInterface listener;
    public float centerContainerWidth, centerContainerHeight;
    /**
     * Display density times 2 on screens over 9 inches diagonal, or times 1.5 over 6 inches, as
     * set by setScale; Img.load multiplies its decode sizes by it.
     */
    float scale = 0f;
    /**
     * Lets onSizeChanged create the bitmap only once.
     */
    public boolean firstCanvasInit = true;
    public int realWidth = 0, realHeight = 0;

    public boolean drawAll = false;

    /**
     * context is assigned before setScale because setScale reads it from the field. bitmapPaint
     * stays null on this path, which Canvas.drawBitmap accepts.
     */
    public NailArea(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setScale();
        frame = null;

        path = new Path();
        paint = new Paint();
        paths = new ArrayList<Path>();
        undonePaths = new ArrayList<Path>();
        paints = new ArrayList<Paint>();
        undonePaints = new ArrayList<Paint>();
    }

    /**
     * Chains through the two- and three-argument constructors, so setScale has already run and the
     * lists are created again here; only this constructor sets bitmapPaint.
     */
    public NailArea(Context context) {
        this(context, null);
        this.context = context;
        frame = null;

        paths = new ArrayList<Path>();
        undonePaths = new ArrayList<Path>();
        paints = new ArrayList<Paint>();
        undonePaints = new ArrayList<Paint>();
        paint = new Paint();
        path = new Path();
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
    }

    /**
     * ArrayList.clone is shallow, so both views share the same Path and Paint objects; only the
     * bitmap is copied, and it is made mutable so mCanvas can draw into it. drawAll makes the next
     * onDraw replay every stroke over the copy. area must already have been sized, or its bitmap
     * is null.
     */
    public void copyComponents(NailArea area) {
        paths = (ArrayList<Path>) area.paths.clone();
        undonePaths = (ArrayList<Path>) area.undonePaths.clone();
        paints = (ArrayList<Paint>) area.paints.clone();
        undonePaints = (ArrayList<Paint>) area.undonePaints.clone();
        cloneImages((ArrayList<Img>) area.images.clone());
        drawAll = true;
        bitmap = area.bitmap.copy(area.bitmap.getConfig(), true);
        bitmapPaint = area.bitmapPaint;
        mCanvas = new Canvas(bitmap);
        invalidate();
    }

    /**
     * Builds new Img objects with ids from this view's counter, copies their geometry and type,
     * then loads each one. lookAtLastValues is raised before every load so load keeps the copied
     * center, scale and angle instead of the default spot. characteristic and filterPosition are
     * not copied.
     */
    public void cloneImages(ArrayList<Img> newImages) {
        images.clear();
        images = new ArrayList<Img>();
        for (int i = 0; i < newImages.size(); i++) {
            Img img = newImages.get(i);
            nextImageID++;
            // The path travels with the copy, so images loaded from a file decode it again.
            Img newImg = new Img(nextImageID, img.path, img.resourceId, context.getResources(), 0, null);
            newImg.centerX = img.centerX;
            newImg.centerY = img.centerY;
            newImg.scaleX = img.scaleX;
            newImg.scaleY = img.scaleY;
            newImg.angle = img.angle;
            newImg.minX = img.minX;
            newImg.maxX = img.maxX;
            newImg.minY = img.minY;
            newImg.maxY = img.maxY;
            newImg.resourceType = img.resourceType;

            lookAtLastValues = true;
            images.add(newImg);
            // An image added as a bitmap has no resource or path to decode: it gets its own copy.
            if (img.resourceId == 0)
                images.get(images.size() - 1).load(img.b.copy(img.b.getConfig(), false));
            else
                images.get(images.size() - 1).load(context.getResources());
        }
    }

    public void setListener(OnSelectInterface listener) {
        this.listener = listener;
    }

    /**
     * Example: 1080x1920 pixels at 480 dpi gives a diagonal of about 2203 px, or 4.6 inches, so
     * scale stays at the density, 3.0.
     */
    public void setScale() {
        DisplayMetrics display = context.getResources().getDisplayMetrics();
        double width = display.widthPixels;
        double height = display.heightPixels;
        double diagonal = Math.sqrt((width * width) + (height * height));
        double dens = display.densityDpi;
        double wi = diagonal / dens;
        scale = display.density;
        if (wi > 9) { // Tablets
            scale *= 2;
        } else if (wi > 6) { //Big Phones
            scale *= 1.5;
        }
        // Integer division applies before the float store: a width of 1080 gives 108 - 10 = 98.
        SCREEN_MARGIN = display.widthPixels / 10 - 10;
    }

    public NailArea(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;

        setScale();
        frame = null;

        path = new Path();
        paint = new Paint();
        paths = new ArrayList<Path>();
        undonePaths = new ArrayList<Path>();
        paints = new ArrayList<Paint>();
        undonePaints = new ArrayList<Paint>();
    }

    /**
     * unloadImages keeps type-1 images. The bitmap is replaced with a blank one of the same size
     * and both stroke stacks are emptied.
     */
    public void clearWorkArea() {
        unloadImages();
        bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(bitmap);
        paths.clear();
        paints.clear();
        undonePaths.clear();
        undonePaints.clear();
        System.gc();
    }

    public void setCenterContainerWidth(float centerContainerWidth) {
        this.centerContainerWidth = centerContainerWidth;
    }

    public void setCenterContainerHeight(float centerContainerHeight) {
        this.centerContainerHeight = centerContainerHeight;
    }

    /**
     * The task runs on the shared thread pool, so several init calls may run at the same time;
     * each task copies the image list as it stands when the task is created.
     */
    public void init(ArrayList<String> imagesPath, int[] rez) {
        InitTask task = new InitTask(imagesPath, rez);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public int getNumOfImages() {
        return images.size();
    }

    public boolean noImages() {
        return images.size() == 0;
    }


    public Img getImage(int index) {
        return images.get(index);
    }


    /**
     * Keeps draw order; the old image is returned without being unloaded, so freeing its bitmap is
     * left to the caller.
     */
    public Img changeImageAt(int index, Img newImage) {
        Img oldImage = images.get(index);
        images.set(index, newImage);
        return oldImage;
    }


    /**
     * Walks backwards so removing index i doesn't shift entries that are still to be visited;
     * type-1 images stay.
     */
    public void unloadImages() {
        for (int i = images.size() - 1; i > -1; i--) {
            if (images.get(i).resourceType != 1) {
                images.get(i).unload();
                images.remove(i);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Used after undo, redo and copy, when mCanvas holds a fresh or copied bitmap: every
        // stored stroke is drawn into it once, then the flag drops so later frames only copy the
        // bitmap to the screen.
        if (drawAll) {
            for (int i = 0; i < paths.size(); i++) {
                mCanvas.drawPath(paths.get(i), paints.get(i));
            }
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            drawAll = false;
        } else {
            // When a stroke has finished, the last stored stroke is drawn onto the bitmap once more
            // on the next frame only, so later frames don't darken it.
            if (touchUp) {
                if (paths.size() > 0) {
                    mCanvas.drawPath(paths.get(paths.size() - 1), paints.get(paints.size() - 1));
                }
                touchUp = false;
            }
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            }
            // The live stroke goes only onto the view canvas until touch_up commits it. Eraser
            // strokes are skipped here because touch_start and touch_move apply them straight to
            // the bitmap.
            if (!eraser)
                canvas.drawPath(path, paint);
        }
        // Two passes put type-1 images under type-0 ones whatever their list order, and images of
        // other types are not drawn here. Within a pass, later entries paint over earlier ones.
        int imageCount = images.size();

        for (int i = 0; i < imageCount; i++)
            if (images.get(i).resourceType == 1) {
                images.get(i).draw(canvas);
            }

        for (int i = 0; i < imageCount; i++)
            if (images.get(i).resourceType == 0) {
                images.get(i).draw(canvas);
            }
    }

    /**
     * Cycles UIMode through 0, 1, 2: 1 is rotation with uniform scale, 2 is separate x and y scale
     * without rotation, and 0 is uniform scale only.
     */
    public void trackballClicked() {
        UIMode = (UIMode + 1) % 3;
        invalidate();
    }

    /**
     * True after setErase and false after setDraw; it decides which paint setup is rebuilt after a
     * stroke, an undo or a redo.
     */
    boolean eraser;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        ((EditActivity) context).copyToAll = false;

        // Each event also goes to multiTouchController below; in draw mode it finds no draggable
        // image, so drawing and dragging don't mix.
        if (DRAW_MODE) {
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touch_start(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touch_move(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    touch_up();
                    invalidate();
                    break;
            }
        }
        return multiTouchController.onTouchEvent(event);
    }

    /**
     * A new stroke empties the redo stack. The quadTo to a point one pixel away makes a tap show
     * as a dot. In eraser mode a disc of radius 10 is cleared in the bitmap at once, with the
     * style set to fill only for that call.
     */
    private void touch_start(float x, float y) {
        touchUp = false;
        undonePaths.clear();
        undonePaints.clear();
        path.reset();
        path.moveTo(x, y);
        path.quadTo(x, y, x + 1, y + 1);

        if (eraser) {
            paint.setStyle(Paint.Style.FILL);
            mCanvas.drawCircle(x, y, 10, paint);
            paint.setStyle(Paint.Style.STROKE);
        }

        mX = x;
        mY = y;
    }

    /**
     * Each accepted point adds a quadratic curve with the previous point as its control and the
     * midpoint to the new point as its end, which smooths the line: from (100,50) to (110,50)
     * gives control (100,50) and end (105,50). Drawing needs 8 px on one axis, so a 5 px move is
     * ignored; the eraser needs 2 px and also clears a straight line in the bitmap at each step.
     */
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);

        if (eraser) {
            if (dx >= 2 || dy >= 2) {
                mCanvas.drawLine(mX, mY, x, y, paint);
                path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;
            }
        } else {
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;
            }
        }
    }

    /**
     * Commits the stroke: it ends at the last point, is drawn into the bitmap and is stored with a
     * snapshot paint that copies style, mode, alpha, color and width, so later changes to paint
     * don't alter replays. A new Path is created so that the reset in touch_start can't wipe the
     * stored one.
     */
    private void touch_up() {
        touchUp = true;
        path.lineTo(mX, mY);
        mCanvas.drawPath(path, paint);

        paths.add(path);
        Paint p = new Paint();

        p.setStyle(paint.getStyle());
        p.setAntiAlias(true);
        p.setDither(true);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setXfermode(paint.getXfermode());
        p.setAlpha(paint.getAlpha());
        p.setColor(paint.getColor());
        p.setStrokeWidth(paint.getStrokeWidth());
        paints.add(p);

        path = new Path();
        if (eraser)
            setErase();
        else
            setDraw();

        ((EditActivity) context).findViewById(R.id.upperImage).setAlpha(1f);
    }

    /**
     * Paint is rebuilt first, even when there is nothing to redo. The latest undone stroke moves
     * back onto paths, a blank bitmap of the same size replaces the old one, and drawAll makes
     * onDraw replay every stroke. The downImage view is dimmed to half alpha once the redo stack
     * is empty.
     */
    public void onClickRedo() {
        if (!eraser)
            setDraw();
        else
            setErase();

        if (undonePaths.size() > 0) {
            bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(bitmap);

            paths.add(undonePaths.remove(undonePaths.size() - 1));
            paints.add(undonePaints.remove(undonePaints.size() - 1));

            if (undonePaths.size() == 0) {
                ((EditActivity) context).findViewById(R.id.downImage).setAlpha(0.5f);
            }

            ((EditActivity) context).findViewById(R.id.upperImage).setAlpha(1f);

            drawAll = true;
            invalidate();
        }
    }

    /**
     * The bitmap is rebuilt from the remaining strokes rather than erasing one, since strokes can
     * overlap and eraser strokes clear pixels. upperImage is dimmed once no strokes are left, and
     * downImage is shown at full alpha.
     */
    public void onClickUndo() {
        if (paths.size() > 0) {
            bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(bitmap);

            undonePaths.add(paths.remove(paths.size() - 1));
            undonePaints.add(paints.remove(paints.size() - 1));

            if (paths.size() == 0) {
                ((EditActivity) context).findViewById(R.id.upperImage).setAlpha(0.5f);
            }
            ((EditActivity) context).findViewById(R.id.downImage).setAlpha(1f);

            drawAll = true;
            invalidate();
        }

        if (!eraser)
            setDraw();
        else
            setErase();
    }

    /**
     * Only the first size creates the bitmap; later size changes keep the original bitmap and its
     * drawing.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (firstCanvasInit) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(bitmap);
            firstCanvasInit = false;
        }
    }

    /**
     * Builds a new paint on each call, so the snapshots stored by touch_up are never changed
     * through it.
     */
    public void setDraw() {
        DisplayMetrics display = context.getResources().getDisplayMetrics();
        double width = display.widthPixels;
        double height = display.heightPixels;
        double diagonal = Math.sqrt((width * width) + (height * height));
        double dens = display.densityDpi;
        double wi = diagonal / dens;
        float scale = context.getResources().getDisplayMetrics().density;
        if (wi > 9) { // Tablets
            scale *= 2;
        } else if (wi >= 6) { //Big Phones
            scale *= 1.5;
        }

        DRAW_MODE = true;
        eraser = false;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(WelbeDex.CURRENT_BRUSH_COLOR);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Example: brush size 2 on a density-2.0 screen with a 6.9-inch diagonal gives scale 3, so
        // 2 * 10 * 3 = 60 px.
        paint.setStrokeWidth(WelbeDex.CURRENT_BRUSH_SIZE * 10 * scale);
        paint.setXfermode(null);

        ((EditActivity) context).upperImage.setImageResource(R.drawable.undo);
        ((EditActivity) context).downImage.setVisibility(VISIBLE);
    }

    /**
     * Changes the current paint instead of creating one. CLEAR mode makes every bitmap pixel under
     * the stroke transparent, so color and alpha have no effect on the result. The width is the
     * raw brush size, without the factor of 10 and scale that setDraw applies.
     */
    public void setErase() {
        DRAW_MODE = true;
        eraser = true;
        paint.setXfermode(null);
        paint.setAlpha(0x00);
        paint.setColor(Color.TRANSPARENT);
        paint.setStrokeWidth(WelbeDex.CURRENT_BRUSH_SIZE);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }


    /**
     * Searches from the end of the list, which is drawn last and so lies on top, and considers
     * only type-0 images; in draw mode it always returns null.
     */
    public Img getDraggableObjectAtPoint(PointInfo touchPoint) {
        int n = images.size();
        float x = touchPoint.getX(), y = touchPoint.getY();
        if (!DRAW_MODE) {
            for (int i = n - 1; i >= 0; i--) {
                if (images.get(i).resourceType == 0) {
                    Img im = images.get(i);
                    if (im.containsPoint(x, y))
                        return im;
                }
            }
        }
        return null;
    }

    public int countImagesByType(int type) {
        int count = 0;
        for (int i = images.size() - 1; i >= 0; i--) {
            count += (images.get(i).resourceType == type ? 1 : 0);
        }
        return count;
    }

    public boolean isImageSelected() {
        return isImageSelected;
    }


    /**
     * Returns null when currentImageId is -1 or the selected image is no longer in the list.
     */
    public Img getSelectedImage() {
        for (Img img : images)
            if (img.id == currentImageId) {
                return img;
            }

        return null;
    }

    /**
     * Moving the chosen image to the end of the list draws it on top and lets the next hit test
     * find it first. Its pose is stored in the static last* fields.
     */
    @Override
    public void selectObject(Img obj, PointInfo touchPoint) {
        if (!DRAW_MODE) {
            currTouchPoint.set(touchPoint);
            // A miss (null) or a type-1 image leaves the selection as it was, but the touch point
            // is still recorded and the view redrawn.
            if (obj != null && obj.resourceType != 1) {
                currentImageId = obj.id;
                if (listener != null)
                    listener.onSelectImage(currentImageId);
                images.remove(obj);
                images.add(obj);
                lastX = obj.getCenterX();
                lastY = obj.getCenterY();
                lastScaleX = obj.getScaleX();
                lastScaleY = obj.getScaleY();
                lastAngle = obj.getAngle();
                isImageSelected = true;
            }
            invalidate();
        }
    }

    public Img getLastImage() {
        if (images.size() > 0)
            return images.get(images.size() - 1);

        return null;
    }

    public Img getLastImageByType(int type) {
        for (int i = images.size() - 1; i >= 0; i--)
            if (images.get(i).resourceType == type) {
                return images.get(i);
            }

        return null;
    }

    /**
     * Does nothing while one image or none is left. A type-1 image at the end is dropped from the
     * list without recycling its bitmap.
     */
    public void removeLastImage() {
        if (images.size() > 1) {
            if (images.get(images.size() - 1).resourceType != 1) {
                images.get(images.size() - 1).unload();
            }
            images.remove(images.size() - 1);
            invalidate();
        }
    }

    /**
     * Matches by identity, not by id, and unloads the image whatever its type.
     */
    public void removeImage(Img image) {
        for (int i = images.size() - 1; i >= 0; i--)
            if (images.get(i) == image) {
                images.get(i).unload();
                images.remove(i);
                return;
            }
    }

    /**
     * Unloads and removes only the image at the end of the list; the else branch runs on a list
     * that is already empty.
     */
    public void removeAllImages() {
        int imagesCount = images.size() - 1;
        if (imagesCount >= 0) {
            images.get(imagesCount).unload();
            images.remove(imagesCount);
        } else {
            images.clear();
        }
    }

    /**
     * Only the newest image of that type is removed; images of type 4 are removed without
     * recycling their bitmap.
     */
    public void removeLastImageByType(int type) {
        for (int i = images.size() - 1; i >= 0; i--)
            if (images.get(i).resourceType == type) {
                if (type != 4)
                    images.get(i).unload();
                images.remove(i);
                invalidate();
                return;
            }
    }


    /**
     * In uniform mode the controller gets the mean of both scales: scaleX 0.8 and scaleY 1.2 give
     * 1.0.
     */
    @Override
    public void getPositionAndScale(Img img, PositionAndScale objPosAndScaleOut) {
        objPosAndScaleOut.set(img.getCenterX(), img.getCenterY(),
                (UIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
                (img.getScaleX() + img.getScaleY()) / 2,
                (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0,
                img.getScaleX(),
                img.getScaleY(),
                (UIMode & UI_MODE_ROTATE) != 0,
                img.getAngle());
    }


    /**
     * When setPos rejects the move it returns false, the image keeps its previous geometry and no
     * redraw is requested.
     */
    @Override
    public boolean setPositionAndScale(Img img, PositionAndScale newImgPosAndScale, PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);
        boolean ok = img.setPos(newImgPosAndScale);

        if (ok) {
            invalidate();
        }
        return ok;
    }


    /**
     * load decodes the resource with 250 * scale, rounded, as both target sizes (scale 3 gives
     * 750) and places the image at the default spot unless lookAtLastValues is set.
     */
    public void addImage(int resource, int resourceType, Object characteristic) {
        nextImageID++;
        images.add(new Img(nextImageID, "", resource, context.getResources(), resourceType, characteristic));
        images.get(images.size() - 1).load(context.getResources());
        invalidate();
    }

    public void loadImages(int[] rez) {
    }

    boolean toast = true;

    /**
     * resourceId 0 marks images that came from a bitmap, and cloneImages relies on that to copy b.
     * The caller's Bitmap object is kept as it is and is recycled when the image is unloaded. The
     * return value is always true.
     */
    public boolean addImage(Bitmap bitmap, int resourceType, Object characteristic) {
        toast = true;

        nextImageID++;
        images.add(new Img(nextImageID, bitmap, 0, context.getResources(), resourceType, characteristic));
        images.get(images.size() - 1).load(bitmap);
        invalidate();
        return true;
    }

    /**
     * resourceId -1 marks images loaded from a file; load(String) decodes the whole file with
     * BitmapFactory.
     */
    public void addImage(String path, int resourceType, Object characteristic) {
        nextImageID++;
        images.add(new Img(nextImageID, path, -1, context.getResources(), resourceType, characteristic));
        images.get(images.size() - 1).load(path);
        invalidate();
    }

    /**
     * Removes the image whose id matches currentImageId, then clears the selection and tells the
     * listener -1.
     */
    public void removeSelected() {

        for (int i = 0; i < images.size(); i++) {
            if (currentImageId == images.get(i).id) {
                images.get(i).unload();
                images.remove(i);
                nothingSelected();
                return;
            }
        }
    }

    @Override
    public void nothingSelected() {
        currentImageId = -1;
        if (listener != null)
            listener.onSelectImage(currentImageId);
        isImageSelected = false;
        invalidate();
    }

    /**
     * Receives the selected image id, or -1 when the selection is cleared.
     */
    public interface OnSelectInterface {
        void onSelectImage(int id);
    }

    /**
     * rez holds the grid's column and row counts; when it is given, new type-1 images are assigned
     * cell centers across the container size set through the two setters.
     */
    public class InitTask extends AsyncTask<Void, Void, Boolean> {

        ArrayList<String> imagesPath;
        int rez[];
        // The task works on its own copy of the view's list, made on the UI thread; the images it
        // adds reach the view in onPostExecute, so onDraw and touches never see the list change.
        ArrayList<Img> images;
        /**
         * Index where this task's own images start in its copy; onPostExecute adds only the
         * entries from here on.
         */
        int previousCount;

        public InitTask(ArrayList<String> imagesPath, int[] rez) {
            this.imagesPath = imagesPath;
            this.rez = rez;
            images = new ArrayList<Img>(NailArea.this.images);
            previousCount = images.size();
        }

        /**
         * Ids: with nextImageID at 3, it becomes 4 first, the two images get 4 and 5, and the
         * counter ends at 6.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            Resources res = context.getResources();

            if (imagesPath != null) {
                nextImageID++;

                if (rez != null) {
                    firstInit = true;
                }

                for (int i = 0; i < imagesPath.size(); i++) {
                    images.add(new Img(nextImageID, imagesPath.get(i), -1, res, 1, imagesPath.get(i)));
                    nextImageID++;
                }
            }

            int imagesCount = images.size();

            List<Pair<Integer, Integer>> centers = new ArrayList<Pair<Integer, Integer>>();

            // Example: a 600x900 container with rez {2,3} makes 300x300 cells, and the columns are
            // walked outermost, giving centers (150,150), (150,450), (150,750), (450,150),
            // (450,450), (450,750).
            if (firstInit && rez != null) {
                // A count of 0 is treated as one cell spanning the whole container.
                imageWidth = rez[0] > 0 ? (centerContainerWidth / rez[0]) : centerContainerWidth;
                imageHeight = rez[1] > 0 ? (centerContainerHeight / rez[1]) : centerContainerHeight;
                for (int i = 0; i < (rez[0] > 0 ? rez[0] : 1); i++)
                    for (int j = 0; j < (rez[1] > 0 ? rez[1] : 1); j++) {
                        centers.add(new Pair<Integer, Integer>((int) (i * imageWidth + imageWidth / 2), (int) (j * imageHeight + imageHeight / 2)));
                    }

                lookAtLastValues = true;
                // Loads only images whose index has a grid cell, counting the images that were
                // already present; later entries are left unloaded in this branch.
                for (int i = 0; i < imagesCount; i++) {
                    if (centers.size() > i) {
                        lookAtLastValues = true;
                        lastX = centers.get(i).first;
                        lastY = centers.get(i).second;
                        images.get(i).load(res);
                    }
                }

            } else {
                for (int i = 0; i < imagesCount; i++) {
                    images.get(i).load(res);
                }
            }
            // Reset so a later init without rez takes the plain branch.
            firstInit = false;
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onCancelled() {

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Images were loaded off the UI thread, so they join the view, its paint and path are
            // renewed and it is redrawn here on the main thread.
            NailArea.this.images.addAll(images.subList(previousCount, images.size()));
            // paint and path are replaced only when paths were given, which also discards any
            // stroke in progress.
            if (imagesPath != null) {
                paint = new Paint();

                path = new Path();
                bitmapPaint = new Paint(Paint.DITHER_FLAG);
            }
            invalidate();
        }
    }

    /**
     * One overlay image: its bitmap and drawable, its unscaled size, and a placement made of
     * center, per-axis scale, angle in radians and the bounding box that setPos derives. It has no
     * drawable until a load method runs, and each load method acts only once because of firstLoad.
     */
    public class Img {
        private int id;
        public String path;
        public Bitmap b;
        public int filterPosition = -1;
        private int resourceId;
        public float centerX, centerY, scaleX, scaleY, angle, minX, minY, maxX, maxY;
        public int resourceType, width, height;
        private Drawable drawable;
        public int displayWidth, displayHeight;
        private boolean firstLoad = true;
        public Object characteristic;

        public Img(int id, Bitmap b, int resourceId, Resources res, int resourceType, Object characteristic) {
            this.id = id;
            this.b = b;
            this.resourceId = resourceId;
            this.resourceType = resourceType;
            this.characteristic = characteristic;
            filterPosition = -1;
            getMetrics(res);
        }

        public Img(int id, String path, int resourceId, Resources res, int resourceType, Object characteristic) {
            this.id = id;
            this.path = path;
            this.resourceId = resourceId;
            this.resourceType = resourceType;
            this.characteristic = characteristic;
            filterPosition = -1;
            getMetrics(res);
        }


        /**
         * Reads the host view's current size, which is 0 before layout; setPos reads it again on
         * every call.
         */
        private void getMetrics(Resources res) {
            res.getDisplayMetrics();

            displayWidth = NailArea.this.getWidth();
            displayHeight = NailArea.this.getHeight();
        }

        /**
         * A resourceId above 0 decodes the resource; any other value decodes the file at path at
         * half that target. The default spot is centered horizontally at three quarters of the
         * view height, and a type-0 image wider than a third of the view is scaled down to that
         * width: view 1080 and image 500 give s = 360 / 500 = 0.72.
         */
        public void load(Resources res) {
            if (firstLoad) {
                getMetrics(res);

                if (resourceId > 0) {
                    // Rounds the scaled target: 250 * 1.5 + 0.5 = 375.5, cast to 375.
                    b = ImageHelper.decodeSampledBitmapFromResource(res, resourceId, (int) (250 * scale + 0.5f), (int) (250 * scale + 0.5f));
                } else
                    b = ImageHelper.decodeSampledBitmapFromResource(path, (int) (125 * scale + 0.5f), (int) (125 * scale + 0.5f));
                drawable = new BitmapDrawable(getResources(), b);
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();

                // Integer halves of the view size: 1080x1920 gives (540, 1440).
                float cx = NailArea.this.getWidth() / 2, cy = NailArea.this.getHeight() * 3 / 4;
                float s = 1;

                if (resourceType == 1) {
                    while (s * width < getWidth() || s * height < getHeight())
                        s *= 1.1;
                    while (s * width > getWidth() && s * height > getHeight())
                        s -= s * 0.005;
                } else {
                    if (width > displayWidth / 3) {
                        s = (float) (displayWidth / 3) / width;
                    }
                }

                firstLoad = false;

                // Reuses this image's own stored fields, as cloneImages sets them, not the static
                // last* values.
                if (lookAtLastValues) {
                    setPos(centerX, centerY, scaleX, scaleY, angle);
                    lookAtLastValues = false;
                } else {
                    setPos(cx, cy, s, s, 0);
                }
            }
        }

        /**
         * Unless lookAtLastValues is set, the image is placed with its center at (1,1) and scale
         * 1, which passes setPos only when more than SCREEN_MARGIN - 1 pixels of the half-width
         * reach past x = 1.
         */
        public void load(Bitmap bitmap) {
            if (firstLoad) {

                b = bitmap;
                drawable = new BitmapDrawable(getResources(), b);
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();
                firstLoad = false;
                if (lookAtLastValues) {
                    setPos(centerX, centerY, scaleX, scaleY, angle);
                    lookAtLastValues = false;
                } else {
                    setPos(1, 1, 1, 1, 0);
                }
            }
        }

        /**
         * Unlike the other loads, this one restores the shared last* values when lookAtLastValues
         * is set.
         */
        public void load(String path) {
            if (firstLoad) {
                b = BitmapFactory.decodeFile(path);
                drawable = new BitmapDrawable(getResources(), b);
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();
                firstLoad = false;
                if (lookAtLastValues) {
                    setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
                    lookAtLastValues = false;
                } else {
                    setPos(1, 1, 1, 1, 0);
                }
            }
        }

        /**
         * After this, draw only logs because drawable is null. b is recycled, so any other holder
         * of the same Bitmap object can't draw it either.
         */
        public void unload() {
            drawable = null;

            if (b != null) {
                b.recycle();
                b = null;
            }
            characteristic = null;
            System.gc();
        }

        /**
         * In uniform mode both axes get the single scale, so the first move of an anisotropically
         * scaled image makes its scale uniform.
         */
        public boolean setPos(PositionAndScale newImagePosAndScale) {
            return setPos(newImagePosAndScale.getXOff(), newImagePosAndScale.getYOff(),
                    (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImagePosAndScale.getScaleX() : newImagePosAndScale.getScale(),
                    (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImagePosAndScale.getScaleY() : newImagePosAndScale.getScale(),
                    newImagePosAndScale.getAngle());
        }


        /**
         * Half sizes use integer division before scaling: width 401 at scale 1 gives ws = 200.
         */
        private boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {
            float ws = (width / 2) * scaleX;
            float hs = (height / 2) * scaleY;

            float minX = centerX - ws;
            float minY = centerY - hs;
            float maxX = centerX + ws;
            float maxY = centerY + hs;

            displayWidth = NailArea.this.getWidth();
            displayHeight = NailArea.this.getHeight();

            int finalWidth = 0, finalHeight = 0;

            if (resourceType == 1) {
                float factor = ((EditActivity) context).scale;
                // Type-1 images are sized to the finger view and pinned to its top-left corner;
                // the arguments are ignored. Example: finger width 300, bitmap 200x400 and factor
                // 1.5 give a height of 300 * 400 / 200 * 1.5 = 900, a width of 450 and a center of
                // (225, 450).
                finalHeight = (int) ((((EditActivity) context).finger.getWidth() * b.getHeight() / b.getWidth()) * factor);
                finalWidth = (int) (((EditActivity) context).finger.getWidth() * factor);

                centerX = (((EditActivity) context).finger.getWidth() / 2) * factor;
                centerY = (finalHeight / 2);

                minX = 0;
                minY = 0;
                maxX = finalWidth;
                maxY = finalHeight;
                angle = 0;

            } else {
                // Example with a margin of 98 and width 400 at scale 1: a center x of -110 gives
                // maxX 90 < 98, so the move is rejected; scales outside 0.25 to 2 are rejected
                // too.
                if ((minX > (displayWidth - SCREEN_MARGIN))
                        || (maxX < SCREEN_MARGIN)
                        || (minY > (displayHeight - SCREEN_MARGIN))
                        || (maxY < SCREEN_MARGIN)
                        || scaleX > 2.0f
                        || scaleY > 2.0f
                        || scaleX < 0.25f
                        || scaleY < 0.25f
                        ) {
                    return false;
                }
            }

            // Fields change only after the checks pass, so a rejected move leaves the image where
            // it was.
            this.centerX = centerX;
            this.centerY = centerY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.angle = angle;
            this.minX = minX;
            this.minY = minY;
            this.maxX = maxX;
            this.maxY = maxY;

            return true;
        }

        /**
         * Tests the box from setPos, which ignores angle.
         */
        public boolean containsPoint(float x, float y) {
            return (minX <= x) && (x <= maxX) && (minY <= y) && (y <= maxY);
        }


        /**
         * The canvas is turned about the box center so the image rotates in place; angle is in
         * radians, so π/2 becomes 90 degrees.
         */
        public void draw(Canvas canvas) {
            if (drawable != null) {
                canvas.save();
                float cx = (maxX + minX) / 2, cy = (maxY + minY) / 2;
                drawable.setBounds((int) minX, (int) minY, (int) maxX, (int) maxY);
                canvas.translate(cx, cy);
                canvas.rotate(angle * 180.0f / (float) Math.PI);
                canvas.translate(-cx, -cy);
                drawable.draw(canvas);
                canvas.restore();
            } else {
                Log.v("testLog", "drawable null");
            }
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public float getCenterX() {
            return centerX;
        }

        public float getCenterY() {
            return centerY;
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

        public float getMinX() {
            return minX;
        }

        public float getMaxX() {
            return maxX;
        }

        public float getMinY() {
            return minY;
        }

        public float getMaxY() {
            return maxY;
        }
    }
}
