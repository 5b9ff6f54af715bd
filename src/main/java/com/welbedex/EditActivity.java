/*
 * Runs the nail editor screen, which has two views: a hand with five nails, and a close-up finger
 * where one nail is painted, brushed and given stickers. Tapping a nail slides the hand controls
 * off screen, builds the finger view with setFinger, and slides the controls back. Going back
 * reverses this: the edited nail is captured into the shared nail list in WelbeDex, and
 * setNailsToPosition draws it on the hand. currentState (0 for the hand, 1 for the finger), the
 * static DIALOG_OPEN flag and ANIMATION_IN_PROGRESS block taps while a dialog or transition is
 * running. Coats need the hand's measured size, so they are first built on window focus, not in
 * onCreate.
 */
package com.welbedex;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.welbedex.customComponents.CaptureDialog;
import com.welbedex.customComponents.CustomDialog;
import com.welbedex.customComponents.NailArea;
import com.welbedex.helpers.AdsHelper;
import com.welbedex.helpers.MaskableFrameLayout;
import com.welbedex.helpers.Nail;
import com.welbedex.helpers.WelbeDex;
import com.welbedex.helpers.PreferencesManager;
import com.welbedex.helpers.share.ShareManager;
import com.welbedex.parsers.ShapesParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener for the undo, redo and top-right buttons, the status
 * listener for ShareManager, and the ads listener registered in onResume; most ad callbacks do
 * nothing.
 */
public class EditActivity extends Activity implements View.OnClickListener, ShareManager.IShareTaskStatus, AdsHelper.AdsHelperListener {


    /**
     * True while the sticker tool is active; animate reads it when reopening the finger view, so
     * the tool row comes back as it was left.
     */
    public boolean stickerSelected = false;

    public RelativeLayout itemsContainer;
    public ImageView upperImage;
    public ImageView downImage;
    public RelativeLayout hand;
    public RelativeLayout handContainer;
    public RelativeLayout topCoatContainer;
    public RelativeLayout fingerContainer;
    public RelativeLayout finger;
    public ImageView upRight;
    public RelativeLayout captureContainer;
    public ImageView firstElement;
    public ImageView secondElement;
    public MediaPlayer clickSound;
    public MediaPlayer captureSound;
    public ImageView footerImageView;
    /**
     * 0 while the hand is shown, 1 while a single finger is being edited; animate flips it halfway
     * through each transition, and onBackPressed and the top-right button branch on it.
     */
    public int currentState;
    public NailArea nailArea;
    public Nail currentNail;
    public ImageView option1;
    public ImageView option2;
    public ImageView option3;
    public ImageView option4;
    public ImageView buttonBack;

    /**
     * Size of the last coat view laid out by setTopCoat; initCoats builds index 4 last, so these
     * end up holding that nail's coat size.
     */
    public static int coatWidth;
    public static int coatHeight;
    /**
     * Static, so every instance shares it. It is set when a CustomDialog or CaptureDialog opens,
     * and cleared by their dismiss listeners, by onStop and by a request-1000 result. It is
     * checked before any new dialog or transition starts.
     */
    public static boolean DIALOG_OPEN = false;
    private Activity activity;
    LinearLayout footer;
    LinearLayout optionMenu;
    LinearLayout preview;

    private AdView adView;
    private UnifiedNativeAd unifiedNativeAd;
    private UnifiedNativeAdView unifiedNativeAdView;

    /**
     * Set by onNativeLoaded and cleared by init and onNativeFailedToLoad; the capture dialog
     * embeds the native ad only while it is true.
     */
    private boolean isNativeLoaded = false;

    LinearLayout undoRedoDelete;
    int currentTag = 0;
    int screenHeight, screenWidth;
    /**
     * Handles the option buttons and the two tool slots. A SHARE tag goes straight to the share
     * chooser. Any other tag opens a full-screen CustomDialog for that tag, unless a dialog or
     * transition is already running, and then retunes the tool slots for the drawing tools. In the
     * hand state the options carry the HAND, POLISH, CUTTER and BACKGROUND tags, which match no
     * tool branch, so only the dialog opens.
     */
    View.OnClickListener onClickOpenDialog = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearTutorial();
            // Tags are boxed Integers set by setHand, setFinger and the branches below; a view
            // without an Integer tag would fail this cast.
            if (((Integer) v.getTag()) == WelbeDex.SHARE) {
                shareVia("facebook", getString(R.string.ShareText));
            } else {
                // The flag is set before the dialog is built, so a second tap that arrives before
                // the dialog shows is ignored.
                if (!DIALOG_OPEN && !ANIMATION_IN_PROGRESS) {
                    DIALOG_OPEN = true;
                    currentTag = ((Integer) v.getTag());
                    customDialog = new CustomDialog(EditActivity.this, ((Integer) v.getTag()));
                    customDialog.show();
                    // Besides onStop and onActivityResult, dismissal is the only place that lets
                    // the editor take taps again; it also offers an interstitial for the "Back"
                    // placement.
                    customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            AdsHelper.getInstance().showInterstitialForAction(activity, "Back");
                            EditActivity.DIALOG_OPEN = false;
                        }
                    });
                    // Stretches the dialog over the whole screen and hides the status bar while it
                    // shows.
                    if (customDialog != null && customDialog.getWindow() != null) {
                        customDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                        customDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    clickSound.start();
                    // Polish and brush both switch to draw mode and show the brush-size icon and
                    // the bottle; only polish retints the bottle to the current brush color.
                    if (((Integer) v.getTag()) == WelbeDex.NAIL_POLISH) {
                        firstElement.setVisibility(View.VISIBLE);
                        secondElement.setVisibility(View.VISIBLE);
                        firstElement.setImageResource(getResources().getIdentifier("brush" + WelbeDex.CURRENT_BRUSH_SIZE, "drawable", getPackageName()));
                        firstElement.setTag(WelbeDex.BRUSH);
                        secondElement.setImageResource(getResources().getIdentifier("bottle_big", "drawable", getPackageName()));
                        paintSecondElement(WelbeDex.CURRENT_BRUSH_COLOR);
                        secondElement.setTag(WelbeDex.NAIL_POLISH);
                        stickerSelected = false;
                        NailArea.DRAW_MODE = true;
                        // Half alpha marks undo (upperImage) as having nothing to act on; full
                        // alpha means there are drawn paths to remove.
                        if (nailArea.paths.size() == 0) {
                            upperImage.setAlpha(0.5f);
                        } else {
                            upperImage.setAlpha(1f);
                        }

                        // Redo (downImage) follows the same rule: it is dimmed when no undone
                        // paths are waiting to be reapplied.
                        if (nailArea.undonePaths.size() == 0) {
                            downImage.setAlpha(0.5f);
                        } else {
                            downImage.setAlpha(1f);
                        }

                    } else if (((Integer) v.getTag()) == WelbeDex.BRUSH) {
                        firstElement.setVisibility(View.VISIBLE);
                        secondElement.setVisibility(View.VISIBLE);
                        firstElement.setImageResource(getResources().getIdentifier("brush" + WelbeDex.CURRENT_BRUSH_SIZE, "drawable", getPackageName()));
                        firstElement.setTag(WelbeDex.BRUSH);
                        secondElement.setImageResource(getResources().getIdentifier("bottle_big", "drawable", getPackageName()));
                        secondElement.setTag(WelbeDex.NAIL_POLISH);
                        stickerSelected = false;
                        NailArea.DRAW_MODE = true;
                        if (nailArea.paths.size() == 0) {
                            upperImage.setAlpha(0.5f);
                        } else {
                            upperImage.setAlpha(1f);
                        }

                        if (nailArea.undonePaths.size() == 0) {
                            downImage.setAlpha(0.5f);
                        } else {
                            downImage.setAlpha(1f);
                        }

                    } else if (((Integer) v.getTag()) == WelbeDex.STICKER) {
                        // The sticker tool hides the bottle slot, leaves draw mode, and links the
                        // undo button's alpha to the count of type-0 images, which addSticker
                        // adds.
                        firstElement.setVisibility(View.VISIBLE);
                        firstElement.setImageResource(getResources().getIdentifier("stickers_tool", "drawable", getPackageName()));
                        firstElement.setTag(WelbeDex.STICKER);
                        secondElement.setVisibility(View.GONE);
                        stickerSelected = true;
                        NailArea.DRAW_MODE = false;

                        if (nailArea.countImagesByType(0) == 0) {
                            upperImage.setAlpha(0.5f);
                        } else {
                            upperImage.setAlpha(1f);
                        }
                    }
                }
            }
        }
    };
    Bitmap mask = null;
    Bitmap tintedBottle = null;
    Bitmap image = null;
    /**
     * True until the first window focus, where the hand is sized and the coats are first built;
     * setHand skips initCoats while it is true because the hand has no size yet.
     */
    public boolean firstInit = true;
    CaptureDialog dialog;
    CustomDialog customDialog;
    Bitmap bmp = null;
    boolean tutClear = false;

    /**
     * Shrink factor chosen by setFinger so the finger fits; setTopCoat also uses it to raise the
     * tutorial overlay by 25 times this value.
     */
    public float scale = 1;
    MaskableFrameLayout maskableFrameLayout;
    ImageView tutorial;
    Handler tutorialHandler;
    Runnable tutorialRunnable;

    /**
     * Alternates between 0 and 1 to pick which tutorial frame shows.
     */
    int counter;

    Bitmap bmp2 = null;

    /**
     * Option 4 in the finger state. The confirmation shows only when there is something to clear:
     * a sticker, a drawn path or an undone path. Otherwise the tap does nothing.
     */
    View.OnClickListener onCleanPressed = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // countImagesByType(0) counts only stickers, so a nail holding just its type-1 coat
            // image counts as empty.
            if ((nailArea.countImagesByType(0) != 0) || (nailArea.undonePaths.size() != 0) || (nailArea.paths.size() != 0)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EditActivity.this)
                        .setMessage(getString(R.string.CleanNailMessage))
                        .setPositiveButton(getString(R.string.YesButton), dialogClickListener)
                        .setNegativeButton(getString(R.string.NoButton), dialogClickListener)
                        .setTitle(getString(R.string.CleanNailTitle));
                builder.show();
            }
        }
    };

    /**
     * Shared by the Yes and No buttons. Only Yes clears the nail's work area, and it then dims
     * both undo and redo.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int button) {

            if (button == DialogInterface.BUTTON_POSITIVE) {
                nailArea.clearWorkArea();
                nailArea.invalidate();
                upperImage.setAlpha(0.5f);
                downImage.setAlpha(0.5f);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        currentState = 0;
        // Shape, skin, coat, color and nail data are loaded before any view is set up or read
        // from.
        loadXML();
        init();
        setHand();
        // The current nail starts at index 2, so the nail list must hold at least three entries
        // once loadXML has run.
        currentNail = WelbeDex.getInstance().nails.get(2);
        darkSoftKey();
    }

    /**
     * The loaders run in order inside one try. An exception stops the remaining loaders and is
     * dropped without a message, so the data they would have loaded is left as it was.
     */
    public void loadXML() {
        ShapesParser p = new ShapesParser(getApplicationContext());
        try {
            p.loadShapes();
            p.loadSkins();
            p.loadTopCoats();
            p.loadColors();
            p.loadNails();
        } catch (Exception e) {
        }
    }

    /**
     * Sets the system bars to low-profile mode; it is applied at startup and again on every focus
     * change.
     */
    public void darkSoftKey() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    /**
     * Binds the layout's views and their listeners. Option 4 gets no listener here; setHand and
     * setFinger attach one depending on the state. The two sound players are created once and
     * released in onDestroy.
     */
    public void init() {
        itemsContainer = findViewById(R.id.itemsContainer);

        footer = findViewById(R.id.footer);
        upRight = findViewById(R.id.upRight);
        upRight.setOnClickListener(this);
        footerImageView = findViewById(R.id.footerImageView);
        buttonBack = findViewById(R.id.buttonBack);
        option1 = findViewById(R.id.option1);
        option1.setOnClickListener(onClickOpenDialog);
        option2 = findViewById(R.id.option2);
        option2.setOnClickListener(onClickOpenDialog);
        option3 = findViewById(R.id.option3);
        option3.setOnClickListener(onClickOpenDialog);
        option4 = findViewById(R.id.option4);
        hand = findViewById(R.id.hand);
        handContainer = findViewById(R.id.handContainer);
        topCoatContainer = findViewById(R.id.topCoatContainer);
        captureContainer = findViewById(R.id.captureContainer);
        fingerContainer = findViewById(R.id.fingerContainer);
        finger = findViewById(R.id.finger);
        buttonBack.setOnClickListener(onClickStartAnimation);
        firstElement = findViewById(R.id.firstElement);
        firstElement.setOnClickListener(onClickOpenDialog);
        secondElement = findViewById(R.id.secondElement);
        secondElement.setOnClickListener(onClickOpenDialog);
        preview = findViewById(R.id.preview);
        optionMenu = findViewById(R.id.optionMenu);
        undoRedoDelete = findViewById(R.id.undoRedoDelete);
        upperImage = findViewById(R.id.upperImage);
        upperImage.setOnClickListener(this);
        downImage = findViewById(R.id.downImage);
        downImage.setOnClickListener(this);
        clickSound = MediaPlayer.create(this, R.raw.click6);
        captureSound = MediaPlayer.create(this, R.raw.skljoc2);
        activity = this;
        isNativeLoaded = false;
    }

    /**
     * Builds a chooser limited to apps whose package or activity name contains whichApp, each
     * intent carrying sharetext. The first match becomes the chooser's main intent and the rest
     * are added as initial intents. If the query finds no text senders, nothing happens. If it
     * finds some but none match, remove(0) throws and the catch shows the error toast. Names are
     * lower-cased before the check, so whichApp must itself be lower case to match.
     */
    public void shareVia(String whichApp, String sharetext) {

        List<Intent> sendIntentList = new ArrayList<Intent>();
        Intent queryIntent = new Intent(Intent.ACTION_SEND);
        queryIntent.setType("text/plain");
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(queryIntent, 0);

        if (!resolveInfos.isEmpty()) {
            for (ResolveInfo ri : resolveInfos) {
                Intent resIntent = new Intent(Intent.ACTION_SEND);
                resIntent.setType("text/plain");

                // Both the package name and the activity name are checked, so an app with several
                // share targets adds one intent per matching target, each naming only the package.
                if (ri.activityInfo.packageName.toLowerCase().contains(whichApp)
                        || ri.activityInfo.name.toLowerCase().contains(whichApp)) {
                    resIntent.putExtra(Intent.EXTRA_TEXT, sharetext);
                    resIntent.setPackage(ri.activityInfo.packageName);
                    sendIntentList.add(resIntent);
                }
            }

            try {
                // Request code 100 is not handled in onActivityResult, so the chooser's result is
                // ignored.
                Intent chooserIntent = Intent.createChooser(sendIntentList.remove(0), getString(R.string.ShareDialogText));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, sendIntentList.toArray(new Parcelable[]{}));
                startActivityForResult(chooserIntent, 100);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.ErrorMessage), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Tints the bottle icon with color by masking. The mask is drawn first. A solid 120x120 bitmap
     * of the color is then scaled to the mask's size and drawn with SRC_IN, which keeps the color
     * only where the mask has alpha, with the mask's alpha. For a 240x360 mask the scale is 2 by
     * 3. The result becomes secondElement's background, under the bottle image the callers set.
     */
    public void paintSecondElement(int color) {

        mask = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("bottle_big_mask", "drawable", getPackageName()));
        // ARGB_4444 keeps 4 bits per channel, so the tint is stored with less color precision than
        // the ARGB_8888 source.
        tintedBottle = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(tintedBottle);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(false);
        Matrix matrix = new Matrix();
        canvas.drawBitmap(mask, matrix, paint);

        Matrix matrix2 = new Matrix();
        image = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        matrix2.postScale((float) mask.getWidth() / image.getWidth(), (float) mask.getHeight() / image.getHeight());

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(image, matrix2, paint);

        BitmapDrawable bdrawable = new BitmapDrawable(getResources(), tintedBottle);
        secondElement.setBackground(bdrawable);
        // The solid color bitmap is recycled straight after use. mask and tintedBottle are kept
        // until onDestroy, because tintedBottle backs the view's background.
        image.recycle();
        image = null;
    }

    /**
     * Refreshes the hand background and option 1's skin icon from CURRENT_SKIN. Drawable names are
     * built as "hand" plus the skin, and "skin" plus the skin plus "_icon". A name that does not
     * exist resolves to 0, which leaves no background.
     */
    public void setSkin() {
        hand.setBackgroundResource(getResources().getIdentifier("hand" + WelbeDex.CURRENT_SKIN, "drawable", getPackageName()));
        hand.invalidate();
        option1.setImageResource(getResources().getIdentifier("skin" + WelbeDex.CURRENT_SKIN + "_icon", "drawable", getPackageName()));
        option1.setTag(WelbeDex.HAND);
        option1.invalidate();
    }

    public void setBackground() {
        findViewById(R.id.container).setBackgroundResource(WelbeDex.CURRENT_BACKGROUND_RESOURCE);
    }

    /**
     * Adds the resource as a type-0 image with no scale. Type 0 is the sticker layer that the undo
     * button counts, so undo is made full alpha at once.
     */
    public void addSticker(int resourceId) {
        NailArea.DRAW_MODE = false;
        nailArea.addImage(resourceId, 0, null);
        WelbeDex.CURRENT_STICKER_RESOURCE = resourceId;
        upperImage.setAlpha(1f);
    }

    /**
     * Puts the screen into the hand state. The hand is shown, the finger and back button are
     * hidden, the top-right button becomes the photo button, and the options are tagged HAND,
     * POLISH, CUTTER and BACKGROUND. The preview and the first slot both get the SHARE tag, so a
     * tap on either shares instead of opening a dialog.
     */
    public void setHand() {

        handContainer.setVisibility(View.VISIBLE);
        hand.setBackgroundResource(getResources().getIdentifier("hand" + WelbeDex.CURRENT_SKIN, "drawable", getPackageName()));
        hand.invalidate();

        fingerContainer.setVisibility(View.INVISIBLE);
        buttonBack.setVisibility(View.INVISIBLE);

        upRight.setImageResource(R.drawable.photo_btn);
        preview.setBackgroundResource(R.drawable.logo);
        preview.setTag(WelbeDex.SHARE);
        preview.setOnClickListener(onClickOpenDialog);
        firstElement.setTag(WelbeDex.SHARE);
        firstElement.setOnClickListener(onClickOpenDialog);
        option1.setImageResource(getResources().getIdentifier("skin" + WelbeDex.CURRENT_SKIN + "_icon", "drawable", getPackageName()));
        option1.setTag(WelbeDex.HAND);
        option2.setImageResource(R.drawable.top_coat_icon);
        option2.setTag(WelbeDex.POLISH);
        option3.setImageResource(R.drawable.nailcutter);
        option3.setTag(WelbeDex.CUTTER);
        option4.setImageResource(R.drawable.backgrounds);
        option4.setOnClickListener(onClickOpenDialog);
        option4.setTag(WelbeDex.BACKGROUND);

        // On the first call the hand has not been measured yet, so onWindowFocusChanged builds the
        // coats instead.
        if (!firstInit) {
            initCoats();
        }
    }


    /**
     * Does the one-time layout on the first gain of focus, when views have their measured sizes.
     * The hand is made square, using its width for both sides, and the screen size is read for the
     * off-screen targets that animate uses.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        darkSoftKey();
        if (firstInit && hasFocus) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(hand.getWidth(), hand.getWidth());
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            hand.setLayoutParams(params);
            hand.requestLayout();
            captureContainer.requestLayout();
            captureContainer.requestFocus();
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
            // Coats are sized from hand.getWidth(), which is known at this point.
            initCoats();
            firstInit = false;
        }
    }

    /**
     * Clears the coat layer and adds one coat view for each nail index from 0 to 4, in order; the
     * tutorial overlay is attached only while index 0 is built.
     */
    public void initCoats() {

        topCoatContainer.removeAllViews();
        setTopCoat(new ImageView(getApplicationContext()), 0); //1
        setTopCoat(new ImageView(getApplicationContext()), 1); //2
        setTopCoat(new ImageView(getApplicationContext()), 2); //3
        setTopCoat(new ImageView(getApplicationContext()), 3); //4
        setTopCoat(new ImageView(getApplicationContext()), 4); //5
    }

    /**
     * Sizes and places one coat overlay from the nail's stored geometry, scaled from the reference
     * hand size (WelbeDex.handWidth and handHeight) to the real hand. Example: a nail width of 100
     * on a 540 px hand with handWidth 1080 gives a 50 px coat; a 200x300 mask then gives a height
     * of 50 times 300 over 200, which is 75. Integer division truncates each step. The view is
     * rotated by the nail's angle, tagged with its index, and starts the finger transition when
     * tapped.
     */
    public void setTopCoat(final ImageView appearImageView, int index) {

        // -1 means no shape has been chosen yet; the first shape mask is then used and kept as the
        // current one.
        if (WelbeDex.CURRENT_NAIL_MASK == -1) {
            WelbeDex.CURRENT_NAIL_MASK = getResources().getIdentifier("shape1mask", "drawable", getPackageName());
        }
        bmp = BitmapFactory.decodeResource(getResources(), WelbeDex.CURRENT_NAIL_MASK);

        int width = (WelbeDex.getInstance().nails.get(index).width * hand.getWidth()) / WelbeDex.handWidth;
        int height = (width * bmp.getHeight()) / bmp.getWidth();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // The left margin scales by handWidth, and the bottom margin by the hand's width over
        // handHeight, both starting from the nail's reference offsets.
        int marginLeft = (WelbeDex.getInstance().nails.get(index).marginLeft * hand.getWidth()) / WelbeDex.handWidth;
        int marginBottom = (WelbeDex.getInstance().nails.get(index).marginBottom * hand.getWidth()) / WelbeDex.handHeight;
        lp.setMargins(marginLeft, 0, 0, marginBottom);

        coatHeight = height;
        coatWidth = width;

        // The coat drawable name is "tc" plus the current coat, then "s" plus the current cutter.
        appearImageView.setImageResource(getResources().getIdentifier("tc" + WelbeDex.CURRENT_COAT + "s" + WelbeDex.CURRENT_CUTTER, "drawable", getPackageName()));
        appearImageView.setLayoutParams(lp);
        appearImageView.setTag(index);
        appearImageView.setRotation(WelbeDex.getInstance().nails.get(index).angle);
        appearImageView.setOnClickListener(onClickStartAnimation);
        topCoatContainer.addView(appearImageView);

        //display tutorial
        if (index == 0 && (PreferencesManager.getInstance(getApplicationContext()).getBooleanValue(PreferencesManager.SHOW_TUT, true))) {


            // The tutorial overlay is 1.8 times the coat size, at the same left offset and 25
            // times scale higher. The SHOW_TUT preference is cleared right after, so the overlay
            // appears only on a run where the preference was still true.
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams((int) (1.8f * width), (int) (1.8f * height));
            lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            int marginLeft2 = (WelbeDex.getInstance().nails.get(index).marginLeft * hand.getWidth()) / WelbeDex.handWidth;
            int marginBottom2 = (WelbeDex.getInstance().nails.get(index).marginBottom * hand.getWidth()) / WelbeDex.handHeight + (int) (scale * 25);
            lp2.setMargins(marginLeft2, 0, 0, marginBottom2);

            tutorial = new ImageView(getApplicationContext());
            tutorial.setLayoutParams(lp2);
            tutorial.setImageResource(getResources().getIdentifier("tut1", "drawable", getPackageName()));
            topCoatContainer.addView(tutorial);

            counter = 0;
            tutorialHandler = new Handler();

            // Swaps between tut1 and tut2 every 500 ms and reposts itself, so it keeps running
            // until clearTutorial or onDestroy removes it from the handler. A counter of 0 shows
            // tut1, then 1 shows tut2.
            tutorialRunnable = new Runnable() {
                @Override
                public void run() {
                    tutorial.setImageResource((getResources()).getIdentifier("tut" + ((counter % 2) + 1), "drawable", getPackageName()));
                    tutorialHandler.postDelayed(tutorialRunnable, 500);
                    counter = (counter + 1) % 2;
                }
            };

            tutorialHandler.post(tutorialRunnable);

            PreferencesManager.getInstance(getApplicationContext()).setBooleanValue(PreferencesManager.SHOW_TUT, false);
        }

        // A nail that already has a rendered look is drawn by setNailsToPosition in the hand
        // container, so its bare coat view is hidden here.
        if (WelbeDex.getInstance().nails.get(index).currentLook != null) {
            appearImageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stops and removes the tutorial on the first tap that calls this. tutClear is set even when
     * no tutorial was created, so every later call does nothing.
     */
    private void clearTutorial() {
        if (!tutClear) {
            if (tutorialHandler != null) {
                if (tutorialRunnable != null) {
                    tutorialHandler.removeCallbacks(tutorialRunnable);
                    if (tutorial != null) {
                        tutorial.setVisibility(View.GONE);
                        try {
                            topCoatContainer.removeView(tutorial);
                        } catch (Exception ex) {
                        }
                    }
                }
            }
            tutClear = true;
        }
    }

    /**
     * Builds the close-up editor for the nail at index. The finger is re-added to a cleared
     * container with the skin's finger drawable. A new NailArea, seeded from the nail's stored
     * area if there is one, is placed inside a MaskableFrameLayout cut to the current shape mask.
     * Sizes come from the finger's width and the mask's aspect ratio, shrunk by scale to fit. The
     * current coat is then laid in as a type-1 image, and the options switch to polish, brush,
     * sticker and clean.
     */
    public void setFinger(int index) {

        fingerContainer.setVisibility(View.VISIBLE);
        // The container keeps only the finger and the new mask frame; any frame from an earlier
        // visit is dropped here.
        fingerContainer.removeAllViews();
        fingerContainer.addView(finger);
        finger.setBackgroundResource(getResources().getIdentifier("finger_skin" + WelbeDex.CURRENT_SKIN, "drawable", getPackageName()));
        finger.invalidate();

        if (WelbeDex.CURRENT_NAIL_MASK == -1) {
            WelbeDex.CURRENT_NAIL_MASK = getResources().getIdentifier("shape1mask", "drawable", getPackageName());
        }

        maskableFrameLayout = new MaskableFrameLayout(getApplicationContext());
        maskableFrameLayout.setMask(WelbeDex.CURRENT_NAIL_MASK);

        if (WelbeDex.getInstance().nails.get(index).nailArea == null) {
            nailArea = new NailArea(this);
        } else {
            nailArea = new NailArea(this);
            nailArea.copyComponents(WelbeDex.getInstance().nails.get(index).nailArea);
        }

        if (nailArea.getParent() != null) {
            ((ViewGroup) nailArea.getParent()).removeView(nailArea);
        }

        bmp = BitmapFactory.decodeResource(getResources(), WelbeDex.CURRENT_NAIL_MASK);
        // The bottom margin scales the reference margin from resources by the finger's real height
        // over the reference finger height; both reference values are read as integer strings.
        int bottomMargin = (Integer.valueOf(getString(R.string.nail_bottom_margin)) * finger.getHeight()) / Integer.valueOf(getString(R.string.finger_height));
        int nailHeight = (finger.getWidth() * bmp.getHeight()) / bmp.getWidth();
        int nailWidth = finger.getWidth();

        // shrink until nail and its bottom margin fit inside the items container
        scale = 1;
        // Lowers scale by 0.05 until the nail plus its margin is below the container height minus
        // 10. Example: a container of 800 with a nail of 900 and a margin of 100 gives 1000. At
        // 0.8 that is 800, still not below 790; at 0.75 it is 750, so scale ends near 0.75 (the
        // float steps are not exact).
        while (itemsContainer.getHeight() - 10 <= (nailHeight + bottomMargin) * scale) {
            scale = (float) (scale - 0.05);
        }

        // The finger, the nail view and the mask frame all use the same scale, so the nail stays
        // aligned on the finger.
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams((int) (finger.getWidth() * scale), (int) (finger.getHeight() * scale));
        lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        finger.setLayoutParams(lp2);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (nailWidth * scale), (int) (nailHeight * scale));
        nailArea.setLayoutParams(lp);
        maskableFrameLayout.addView(nailArea);

        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams((int) (nailWidth * scale), (int) (nailHeight * scale));
        lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp3.setMargins(0, 0, 0, (int) (bottomMargin * scale));
        maskableFrameLayout.setLayoutParams(lp3);

        fingerContainer.addView(maskableFrameLayout);

        // One type-1 (coat) image is removed before the current coat is added, so re-entering the
        // editor replaces a single earlier coat instead of stacking a new one on it.
        if (nailArea.countImagesByType(1) >= 1) {
            nailArea.removeLastImageByType(1);
        }

        // The coat is added with scale so it matches the shrunk nail; renderNailLook adds it
        // unscaled at full finger width.
        int idx = getResources().getIdentifier("tc" + WelbeDex.CURRENT_COAT + "s" + WelbeDex.CURRENT_CUTTER, "drawable", getPackageName());
        nailArea.addImage(idx, 1, scale);
        nailArea.invalidate();
        // Switches the toolbar to the finger state; option 4 becomes the clean button, replacing
        // the dialog listener that setHand gave it.
        handContainer.setVisibility(View.INVISIBLE);
        buttonBack.setVisibility(View.VISIBLE);
        upRight.setImageResource(R.drawable.copy_to_all);
        preview.setBackgroundResource(R.drawable.sel_tool_bgd);
        preview.setOnClickListener(null);
        firstElement.setImageResource(0);
        firstElement.setOnClickListener(onClickOpenDialog);
        secondElement.setImageResource(0);
        secondElement.setOnClickListener(onClickOpenDialog);
        option1.setImageResource(R.drawable.nail_polish_icon);
        option1.setTag(WelbeDex.NAIL_POLISH);
        option2.setImageResource(R.drawable.brush_icon);
        option2.setTag(WelbeDex.BRUSH);
        option3.setImageResource(R.drawable.stickers_icon);
        option3.setTag(WelbeDex.STICKER);
        option4.setImageResource(R.drawable.clean_icon);
        option4.setOnClickListener(onCleanPressed);
        option4.setTag(WelbeDex.CLEAN);
    }

    /**
     * Re-renders a nail's snapshot outside the transition flow. The nail's own NailArea is placed
     * in the shared maskableFrameLayout at full finger width with no scale. The current coat
     * replaces one earlier type-1 image, and the frame is captured into currentLook through
     * getViewBitmap.
     */
    public void renderNailLook(int index) {
        currentNail = WelbeDex.getInstance().nails.get(index);

        if (WelbeDex.CURRENT_NAIL_MASK == -1) {
            WelbeDex.CURRENT_NAIL_MASK = getResources().getIdentifier("shape1mask", "drawable", getPackageName());
        }
        if (maskableFrameLayout == null) {
            maskableFrameLayout = new MaskableFrameLayout(getApplicationContext());
        }

        // The frame is shared with setFinger, so emptying it also detaches the live editor's nail
        // area from it.
        maskableFrameLayout.removeAllViews();
        maskableFrameLayout.setMask(WelbeDex.CURRENT_NAIL_MASK);

        if (currentNail.nailArea == null) {
            currentNail.nailArea = new NailArea(this);
        } else {
            currentNail.nailArea.copyComponents(WelbeDex.getInstance().nails.get(index).nailArea);
        }

        // The parent view group is emptied completely, which detaches the area so it can be added
        // to the frame.
        if (currentNail.nailArea.getParent() != null) {
            ((ViewGroup) currentNail.nailArea.getParent()).removeAllViews();
        }

        bmp2 = BitmapFactory.decodeResource(getResources(), WelbeDex.CURRENT_NAIL_MASK);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(finger.getWidth(), (finger.getWidth() * bmp2.getHeight()) / bmp2.getWidth());
        currentNail.nailArea.setLayoutParams(lp);

        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(finger.getWidth(), (finger.getWidth() * bmp2.getHeight()) / bmp2.getWidth());
        lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        int bottomMargin = (Integer.valueOf(getString(R.string.nail_bottom_margin)) * finger.getHeight()) / Integer.valueOf(getString(R.string.finger_height));
        lp3.setMargins(0, 0, 0, bottomMargin);
        maskableFrameLayout.setLayoutParams(lp3);
        maskableFrameLayout.addView(currentNail.nailArea);
        maskableFrameLayout.requestLayout();

        if (currentNail.nailArea.countImagesByType(1) >= 1) {
            currentNail.nailArea.removeLastImageByType(1);
        }
        int idx = getResources().getIdentifier("tc" + WelbeDex.CURRENT_COAT + "s" + WelbeDex.CURRENT_CUTTER, "drawable", getPackageName());
        currentNail.nailArea.addImage(idx, 1, null);
        currentNail.nailArea.invalidate();
        currentNail.nailArea.requestFocus();
        maskableFrameLayout.requestLayout();
        currentNail.currentLook = getViewBitmap(maskableFrameLayout);

        // bmp2 is used only for the mask's aspect ratio, so it is recycled as soon as the sizes
        // are set.
        bmp2.recycle();
        bmp2 = null;
    }

    /**
     * In the finger state, back runs the reverse transition instead of leaving; animate reads its
     * view only in the hand state, so null is passed. Leaving first clears the shared nail list
     * and offers a "Back" interstitial.
     */
    @Override
    public void onBackPressed() {
        if (currentState == 1) {
            animate(null);
        } else {
            WelbeDex.getInstance().nails.clear();
            AdsHelper.getInstance().showInterstitialForAction(this, "Back");
            super.onBackPressed();
        }
    }

    /**
     * Animator list reused by both halves of a transition and cleared before each half.
     */
    ArrayList<ObjectAnimator> animators = new ArrayList<>();
    View.OnClickListener onClickStartAnimation = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearTutorial();
            if (!DIALOG_OPEN) {
                animate(v);
            }

        }
    };
    /**
     * Set at the start of a transition and cleared once the slide-back starts; the dialog,
     * top-right and option handlers also check it.
     */
    boolean ANIMATION_IN_PROGRESS = false;

    /**
     * Runs a two-part transition. First, the toolbar, hand and finger views slide off screen over
     * 600 ms, after their layout positions are saved. After 600 ms the state is swapped: from
     * state 0 it opens the finger editor for v's tag, and from state 1 it saves the nail and
     * returns to the hand. The views then slide back to the saved positions over another 600 ms. A
     * call made while a transition is running only plays the click.
     */
    public void animate(final View v) {
        clickSound.start();
        if (!ANIMATION_IN_PROGRESS) {
            ANIMATION_IN_PROGRESS = true;
            animators.clear();
            // Each target lies beyond the screen edge by the view's own size, so the view is fully
            // off screen before the state swap.
            ObjectAnimator footerAnim = ObjectAnimator.ofFloat(footer, "Y", new float[]{screenHeight + footer.getHeight()});
            // getLeft and getTop are layout positions that ignore translation, so the slide-back
            // returns each view to where layout placed it.
            footerPosition = new Pair<>(footer.getLeft(), footer.getTop());
            animators.add(footerAnim);

            ObjectAnimator footerImageViewAnim = ObjectAnimator.ofFloat(footerImageView, "Y", new float[]{screenHeight + footerImageView.getHeight()});
            footerImageViewPosition = new Pair<Integer, Integer>(footerImageView.getLeft(), footerImageView.getTop());
            animators.add(footerImageViewAnim);

            ObjectAnimator handAnim = ObjectAnimator.ofFloat(handContainer, "Y", new float[]{screenHeight + handContainer.getHeight()});

            ObjectAnimator topCoatContainerAnim = ObjectAnimator.ofFloat(topCoatContainer, "Y", new float[]{screenHeight + topCoatContainer.getHeight()});

            handPosition = new Pair<>(handContainer.getLeft(), handContainer.getTop());
            ObjectAnimator fingerAnim = ObjectAnimator.ofFloat(fingerContainer, "Y", new float[]{screenHeight + fingerContainer.getHeight()});
            fingerPosition = new Pair<>(fingerContainer.getLeft(), fingerContainer.getTop());
            animators.add(handAnim);
            animators.add(fingerAnim);
            animators.add(topCoatContainerAnim);
            ObjectAnimator previewAnimX = ObjectAnimator.ofFloat(preview, "X", new float[]{-preview.getWidth()});
            animators.add(previewAnimX);

            ObjectAnimator previewAnimY = ObjectAnimator.ofFloat(preview, "Y", new float[]{screenHeight + preview.getHeight()});
            previewPosition = new Pair<>(preview.getLeft(), preview.getTop());
            animators.add(previewAnimY);

            ObjectAnimator upRightYAnim = ObjectAnimator.ofFloat(upRight, "Y", new float[]{-upRight.getWidth()});
            animators.add(upRightYAnim);

            ObjectAnimator upRightXAnim = ObjectAnimator.ofFloat(upRight, "X", new float[]{screenHeight + upRight.getHeight()});
            captureImageViewPosition = new Pair<Integer, Integer>(upRight.getLeft(), upRight.getTop());
            animators.add(upRightXAnim);

            ObjectAnimator buttonBackAnim = ObjectAnimator.ofFloat(buttonBack, "X", new float[]{-buttonBack.getWidth()});
            buttonBackPosition = new Pair<>(buttonBack.getLeft(), buttonBack.getTop());
            animators.add(buttonBackAnim);

            ObjectAnimator undoRedoAnim = ObjectAnimator.ofFloat(undoRedoDelete, "X", new float[]{-undoRedoDelete.getWidth()});
            buttonBackPosition = new Pair<>(buttonBack.getLeft(), buttonBack.getTop());
            animators.add(undoRedoAnim);

            ObjectAnimator[] slideOutAnimators = animators.toArray(new ObjectAnimator[animators.size()]);
            AnimatorSet slideOut = new AnimatorSet();
            slideOut.playTogether(slideOutAnimators);
            slideOut.setDuration(600);
            slideOut.start();

            // The delay matches the slide-out duration, so the swap happens while everything is
            // off screen.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (currentState == 0) {

                        // v must be a coat or nail image whose tag is its nail index, 0 to 4.
                        setFinger((int) v.getTag());
                        currentNail = WelbeDex.getInstance().nails.get((int) v.getTag());
                        currentState = 1;
                        topCoatContainer.setVisibility(View.INVISIBLE);
                        undoRedoDelete.setVisibility(View.VISIBLE);
                        firstElement.setVisibility(View.VISIBLE);
                        secondElement.setVisibility(View.VISIBLE);
                        // The sticker tool is restored if it was active. Otherwise draw mode is
                        // set, and the tool row shows the brush and the bottle tinted with the
                        // current color.
                        if (stickerSelected) {
                            firstElement.setVisibility(View.VISIBLE);
                            firstElement.setImageResource(getResources().getIdentifier("stickers_tool", "drawable", getPackageName()));
                            firstElement.setTag(WelbeDex.STICKER);
                            secondElement.setVisibility(View.GONE);
                            if (nailArea.countImagesByType(0) == 0) {
                                upperImage.setAlpha(0.5f);
                            } else {
                                upperImage.setAlpha(1f);
                            }
                        } else {
                            nailArea.setDraw();
                            firstElement.setVisibility(View.VISIBLE);
                            secondElement.setVisibility(View.VISIBLE);
                            firstElement.setImageResource(getResources().getIdentifier("brush" + WelbeDex.CURRENT_BRUSH_SIZE, "drawable", getPackageName()));
                            firstElement.setTag(WelbeDex.BRUSH);
                            secondElement.setImageResource(getResources().getIdentifier("bottle_big", "drawable", getPackageName()));
                            paintSecondElement(WelbeDex.CURRENT_BRUSH_COLOR);
                            secondElement.setTag(WelbeDex.NAIL_POLISH);

                            if (nailArea.undonePaths.size() == 0) {
                                downImage.setAlpha(0.5f);
                            } else {
                                downImage.setAlpha(1f);
                            }
                            if (nailArea.paths.size() == 0) {
                                upperImage.setAlpha(0.5f);
                            } else {
                                upperImage.setAlpha(1f);
                            }
                        }
                    } else {
                        // Leaving the finger state: the edited components are copied into the
                        // nail's model, and the masked frame is captured as the nail's look before
                        // the hand is rebuilt.
                        firstElement.setVisibility(View.GONE);
                        secondElement.setVisibility(View.GONE);
                        undoRedoDelete.setVisibility(View.INVISIBLE);
                        topCoatContainer.setVisibility(View.VISIBLE);

                        if (currentNail.nailArea == null) {
                            currentNail.nailArea = new NailArea(EditActivity.this);
                        }

                        currentNail.nailArea.copyComponents(nailArea);
                        currentNail.currentLook = getViewBitmap(maskableFrameLayout);
                        // setNailsToPosition rebuilds the nail images. setHand then restores the
                        // hand controls and recreates the coat views, which hide nails that have a
                        // look.
                        setNailsToPosition();
                        setHand();

                        currentState = 0;

                    }

                    animators.clear();
                    ObjectAnimator footerAnim = ObjectAnimator.ofFloat(footer, "Y", new float[]{footerPosition.second});
                    animators.add(footerAnim);
                    ObjectAnimator footerImageViewAnim = ObjectAnimator.ofFloat(footerImageView, "Y", new float[]{footerImageViewPosition.second});
                    animators.add(footerImageViewAnim);
                    ObjectAnimator handAnim = ObjectAnimator.ofFloat(handContainer, "Y", new float[]{handPosition.second});
                    ObjectAnimator topCoatAnim = ObjectAnimator.ofFloat(topCoatContainer, "Y", new float[]{handPosition.second});
                    ObjectAnimator fingerAnim = ObjectAnimator.ofFloat(fingerContainer, "Y", new float[]{fingerPosition.second});
                    animators.add(handAnim);
                    animators.add(fingerAnim);
                    animators.add(topCoatAnim);
                    ObjectAnimator previewAnimReturnX = ObjectAnimator.ofFloat(preview, "X", new float[]{previewPosition.first});
                    animators.add(previewAnimReturnX);
                    ObjectAnimator previewAnimReturnY = ObjectAnimator.ofFloat(preview, "Y", new float[]{previewPosition.second});
                    animators.add(previewAnimReturnY);
                    ObjectAnimator upRightAnimReturnY = ObjectAnimator.ofFloat(upRight, "Y", new float[]{captureImageViewPosition.second});
                    animators.add(upRightAnimReturnY);
                    ObjectAnimator upRightAnimReturnX = ObjectAnimator.ofFloat(upRight, "X", new float[]{captureImageViewPosition.first});
                    animators.add(upRightAnimReturnX);
                    ObjectAnimator buttonBackAnimReturn = ObjectAnimator.ofFloat(buttonBack, "X", new float[]{buttonBackPosition.first});
                    animators.add(buttonBackAnimReturn);
                    ObjectAnimator undoRedoReturn = ObjectAnimator.ofFloat(undoRedoDelete, "X", new float[]{buttonBackPosition.first});
                    animators.add(undoRedoReturn);
                    ObjectAnimator[] slideBackAnimators = animators.toArray(new ObjectAnimator[animators.size()]);
                    AnimatorSet slideBack = new AnimatorSet();
                    slideBack.playTogether(slideBackAnimators);
                    slideBack.setDuration(600);
                    slideBack.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    slideBack.start();
                    // Runs as the views slide back, so the hand's nail images are rebuilt in
                    // either state, and a second time after a return from the finger.
                    setNailsToPosition();
                    // Cleared as soon as the slide-back starts, not when it ends; the listener
                    // above does nothing.
                    ANIMATION_IN_PROGRESS = false;
                }
            }, 600);

        }
    }

    /**
     * Rebuilds the hand container. Every child except the hand has its background removed, all
     * children are detached, and the hand is re-added. Each of the five nails with a currentLook
     * then gets an image view, sized and placed like its coat and tagged with its index, so
     * tapping it opens that nail. The loop reads indexes 0 to 4, so a non-empty nail list must
     * hold at least five nails; an empty list, as after onBackPressed, adds nothing.
     */
    public void setNailsToPosition() {


        for (int i = 0; i < handContainer.getChildCount(); i++) {
            if (handContainer.getChildAt(i) != hand) {
                handContainer.getChildAt(i).setBackgroundDrawable(null);
            }
        }
        handContainer.removeAllViews();
        handContainer.addView(hand);

        if (WelbeDex.getInstance().nails.size() > 0) {
            for (int i = 0; i < 5; ++i) {
                Nail nail = WelbeDex.getInstance().nails.get(i);
                ImageView nailImg = new ImageView(getApplicationContext());
                if (nail.currentLook != null) {
                    nailImg.setImageBitmap(nail.currentLook);
                    int width = (nail.width * hand.getWidth()) / WelbeDex.handWidth;
                    int height = (width * nail.currentLook.getHeight()) / nail.currentLook.getWidth();
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(width, height);
                    params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    int marginLeft = (nail.marginLeft * hand.getWidth()) / WelbeDex.handWidth;
                    // Here the height comes from the snapshot's own aspect ratio, and the bottom
                    // margin from the hand's height over handHeight.
                    int marginBottom = (nail.marginBottom * hand.getHeight()) / WelbeDex.handHeight;
                    params2.setMargins(marginLeft, 0, 0, marginBottom);
                    nailImg.setLayoutParams(params2);
                    nailImg.setRotation(nail.angle);
                    nailImg.setOnClickListener(onClickStartAnimation);
                    nailImg.setTag(i);
                    handContainer.addView(nailImg);

                }
            }
        }
    }

    /**
     * Layout positions saved by animate before the slide-out, with left as first and top as
     * second; they are the slide-back targets.
     */
    Pair<Integer, Integer> captureImageViewPosition;
    Pair<Integer, Integer> buttonBackPosition;
    Pair<Integer, Integer> previewPosition;
    Pair<Integer, Integer> footerPosition;
    Pair<Integer, Integer> handPosition;
    Pair<Integer, Integer> footerImageViewPosition;
    Pair<Integer, Integer> fingerPosition;

    Bitmap cacheBitmap = null;

    /**
     * Copies what v currently draws into a new bitmap through the view's drawing cache. The view's
     * cache settings are saved, changed for the build, and restored afterwards. Returns null when
     * no cache could be built.
     */
    public Bitmap getViewBitmap(View v) {
        v.clearFocus();
        v.setPressed(false);

        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);
        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null) {
            return null;
        }

        // The cache belongs to the view and is destroyed just below, so a copy is returned.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);
        return bitmap;
    }

    /**
     * Shared handler for redo (downImage), the top-right button and undo (upperImage); every tap
     * first removes the tutorial.
     */
    @Override
    public void onClick(View view) {
        clearTutorial();
        switch (view.getId()) {
            case R.id.downImage:
                clickSound.start();
                nailArea.onClickRedo();
                break;
            // In the finger state this asks whether to copy the nail to all the others. In the
            // hand state it opens the full-screen capture dialog, embedding the native ad when one
            // is loaded.
            case R.id.upRight: {
                if (currentState == 1 && !ANIMATION_IN_PROGRESS) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EditActivity.this)
                            .setMessage(getString(R.string.CopyNailMessage))
                            .setPositiveButton(getString(R.string.YesButton), dialogClickCopyListener)
                            .setNegativeButton(getString(R.string.NoButton), dialogClickCopyListener)
                            .setTitle(getString(R.string.CopyNailTitle));
                    builder.show();
                    clickSound.start();
                } else {
                    if (!DIALOG_OPEN && !ANIMATION_IN_PROGRESS) {
                        dialog = new CaptureDialog(this, 0);
                        dialog.show();

                        // The banner is hidden while the native ad is placed in the dialog;
                        // onBannerLoaded is the only place that shows it again.
                        if (isNativeLoaded && adView != null && unifiedNativeAdView != null) {
                            adView.setVisibility(View.INVISIBLE);
                            dialog.showNative(unifiedNativeAd, unifiedNativeAdView);
                        }

                        DIALOG_OPEN = true;
                        // Same dismiss pattern as the option dialogs: an interstitial for "Back",
                        // then DIALOG_OPEN is cleared.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                AdsHelper.getInstance().showInterstitialForAction(activity, "Back");
                                DIALOG_OPEN = false;

                            }
                        });

                        if (dialog != null && dialog.getWindow() != null) {
                            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        }
                        captureSound.start();
                    }
                }
                break;
            }
            case R.id.upperImage:
                clickSound.start();
                // In draw mode, undo goes to the nail area's path undo. In sticker mode it removes
                // the last type-0 image and dims itself once none are left.
                if (NailArea.DRAW_MODE) {
                    nailArea.onClickUndo();
                } else {
                    nailArea.removeLastImageByType(0);
                    if (nailArea.countImagesByType(0) == 0) {
                        upperImage.setAlpha(0.5f);
                    } else {
                        upperImage.setAlpha(1f);
                    }
                }
                break;
        }
    }

    /**
     * Loads nail `position`'s stored components into the live nail area, re-renders that nail's
     * snapshot through renderNailLook, then gives the nail a fresh NailArea holding a copy of the
     * components. After this call the nail's model no longer shares the live nailArea view.
     */
    public void redrawNail(int position) {
        currentNail = WelbeDex.getInstance().nails.get(position);
        nailArea.copyComponents(currentNail.nailArea);
        currentNail.nailArea = nailArea;
        renderNailLook(position);
        currentNail.nailArea = new NailArea(this);
        currentNail.nailArea.copyComponents(nailArea);
        currentState = 0;
    }

    /**
     * Stops the tutorial loop, releases both sound players, and recycles the bitmaps the fields
     * hold at this point.
     */
    @Override
    protected void onDestroy() {
        if (tutorialHandler != null) {
            tutorialHandler.removeCallbacks(tutorialRunnable);
        }
        if (clickSound != null) {
            clickSound.release();
            clickSound = null;
        }
        if (captureSound != null) {
            captureSound.release();
            captureSound = null;
        }

        if (mask != null) {
            mask.recycle();
            mask = null;
        }
        if (tintedBottle != null) {
            tintedBottle.recycle();
            tintedBottle = null;
        }
        if (image != null) {
            image.recycle();
            image = null;
        }
        if (bmp != null) {
            bmp.recycle();
            bmp = null;
        }
        if (bmp2 != null) {
            bmp2.recycle();
            bmp2 = null;
        }
        super.onDestroy();
    }


    /**
     * Used by both the permission request and the app-settings round trip, so both return paths
     * retry the save.
     */
    static final int REQUEST_EXTERNAL_STORAGE_CODE = 102;

    /**
     * Saves the captured image through the open capture dialog if the storage write permission is
     * held. Otherwise it asks for the permission, and the save continues in
     * onRequestPermissionsResult.
     */
    public void checkPermissionAndRun() {

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.saveImageAs();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is cancelled, does nothing. Only the first result
        // is read, since a single permission is requested.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.saveImageAs();
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // No save runs, so the capture dialog's buttons are released here.
                CaptureDialog.SHARE_CLICK = false;
                // If the system still allows asking, a dialog explains and asks again. Otherwise
                // the user is sent to the app's settings page, and onActivityResult checks the
                // permission on return.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.permission_denied));
                    builder.setMessage(getString(R.string.permission_storage_save));
                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ActivityCompat.requestPermissions(EditActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    builder.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.permission_denied));
                    builder.setMessage(getString(R.string.permission_storage_save_settings));
                    builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, REQUEST_EXTERNAL_STORAGE_CODE);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), null);
                    builder.show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a return from the settings page, the save runs only if the permission is now held
        // and the capture dialog is still showing.
        if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                if (dialog != null && dialog.isShowing()) {
                    dialog.saveImageAs();
                }

            }
        }

        // Request code 1000 only clears DIALOG_OPEN; this class starts activities only with codes
        // 100 and 102.
        if (requestCode == 1000) {
            DIALOG_OPEN = false;
        }

    }

    /**
     * Yes copies the live nail's components into every nail. A nail with an existing area gets a
     * new NailArea that keeps the old layout params. Each nail's look is captured from
     * maskableFrameLayout, which holds the live nail, so all five get the same snapshot. The loop
     * reads indexes 0 to 4.
     */
    DialogInterface.OnClickListener dialogClickCopyListener = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int button) {

            if (button == DialogInterface.BUTTON_POSITIVE) {
                // copyToAll is set here and cleared by each touch on the nail area; nothing reads it.
                copyToAll = true;
                for (int i = 0; i < 5; ++i) {
                    Nail nail = WelbeDex.getInstance().nails.get(i);
                    if (nail.nailArea != null) {
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) nail.nailArea.getLayoutParams();
                        nail.nailArea = new NailArea(EditActivity.this);
                        nail.nailArea.copyComponents(nailArea);
                        if (lp != null) {
                            nail.nailArea.setLayoutParams(lp);
                        }
                    } else {
                        nail.nailArea = new NailArea(EditActivity.this);
                        nail.nailArea.copyComponents(nailArea);
                    }
                    nail.nailArea.invalidate();
                    nail.currentLook = getViewBitmap(maskableFrameLayout);
                    WelbeDex.getInstance().nails.set(i, nail);
                }
            }
        }
    };

    public boolean copyToAll = true;

    /**
     * Resumes ShareManager, then re-registers this activity as the ads listener and requests a
     * banner and a native ad on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        ShareManager.getInstance().onResume();

        if (AdsHelper.getInstance() != null) {
            AdsHelper.getInstance().setAdsHelperListener(this);
            AdsHelper.getInstance().initBanner(this);
            AdsHelper.getInstance().initNative(this, true);
        }
    }

    /**
     * On failure, CURRENT_SHARE values 0, 1 and 2 each show their own not-installed toast, and
     * other values show none. In either case an interstitial is offered and SHARE_CLICK is
     * cleared, as the denied-permission path also does.
     */
    @Override
    public void onShareTaskFinished(boolean success, String socialNetworkName) {
        if (!success) {
            switch (CaptureDialog.CURRENT_SHARE) {
                case 0://fb
                    Toast.makeText(this, getString(R.string.NoFacebookInstalledMessage), Toast.LENGTH_SHORT).show();
                    break;
                case 1://twitter
                    Toast.makeText(this, getString(R.string.NoTwitterInstalledMessage), Toast.LENGTH_SHORT).show();
                    break;
                case 2://inst
                    Toast.makeText(this, getString(R.string.NoInstagramInstalledMessage), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        AdsHelper.getInstance().showInterstitialForAction(this, "Back");
        CaptureDialog.SHARE_CLICK = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // On a stop that is not a finish, dialogs are dismissed with their listeners removed
        // first. That keeps the interstitial from firing; DIALOG_OPEN is cleared here instead, so
        // the editor answers taps again when the user comes back.
        if (!isFinishing()) {
            DIALOG_OPEN = false;
            if (customDialog != null) {
                customDialog.setOnDismissListener(null);
                customDialog.dismiss();
            }
            if (dialog != null) {
                dialog.setOnDismissListener(null);
                dialog.dismiss();
            }
        }
    }

    /**
     * Ad callbacks with no work on this screen; the interstitial and reward-video events change
     * nothing here.
     */
    @Override
    public void onLoadingSplashClose() {

    }

    @Override
    public void onInterstitialLoaded(String placement) {

    }

    @Override
    public void onInterstitialClosed(String placement) {

    }

    @Override
    public void onInterstitialFailed(String placement) {

    }

    @Override
    public void onRewardVideoAmount(String adPlacement, int amount) {

    }

    @Override
    public void onRewardVideoLoaded(String placement) {

    }

    @Override
    public void onRewardVideoClosed(String placement) {

    }

    @Override
    public void onRewardVideoCompleted(String placement) {

    }

    /**
     * The banner arrives already built. It is kept so that opening the capture dialog can hide it
     * while a native ad shows.
     */
    @Override
    public void onBannerLoaded(AdView adView) {
        this.adView = adView;
        this.adView.setVisibility(View.VISIBLE);
    }

    /**
     * Stored for the next capture dialog; a later load replaces the pair.
     */
    @Override
    public void onNativeLoaded(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView unifiedNativeAdView) {
        this.unifiedNativeAd = unifiedNativeAd;
        this.unifiedNativeAdView = unifiedNativeAdView;
        isNativeLoaded = true;
    }

    /**
     * A click on either ad type requests a fresh ad of the same type.
     */
    @Override
    public void onNativeClicked() {
        AdsHelper.getInstance().initNative(this, true);
    }

    @Override
    public void onBannerClicked() {
        AdsHelper.getInstance().initBanner(this);
    }

    /**
     * While this flag is false, the capture dialog opens without a native ad.
     */
    @Override
    public void onNativeFailedToLoad() {
        isNativeLoaded = false;
    }
}
