/*
 * Shows a dialog over EditActivity with a square preview cut from a capture of the painted hand,
 * plus back, new-design, share and save buttons. One click listener handles every button: share
 * buttons go to runTaskForShare, which puts the preview into a frame image through getShareBitmap
 * and passes it to ShareManager. The static SHARE_CLICK flag acts as a tap lock shared by all
 * instances, and SaveTask releases it once a save finishes or is cancelled. saveImageAs must build
 * the frame image before SaveTask runs, because the task writes the bitmapForShare field.
 * Confirming a new design clears every nail and rebuilds the hand in EditActivity.
 */
package com.welbedex.customComponents;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.welbedex.EditActivity;
import com.welbedex.R;
import com.welbedex.helpers.AdsHelper;
import com.welbedex.helpers.AndroidFileIO;
import com.welbedex.helpers.FileIO;
import com.welbedex.helpers.Nail;
import com.welbedex.helpers.WelbeDex;
import com.welbedex.helpers.SingleMediaScanner;
import com.welbedex.helpers.share.ShareManager;

import java.io.IOException;
import java.io.OutputStream;

public class CaptureDialog extends Dialog {
    private Bitmap previewBitmap;
    private Bitmap bitmapForShare;

    /**
     * Share targets stored in CURRENT_SHARE, which stays -1 until a share button runs.
     */
    public static final int FACE=0;
    public static final int TWITTER=1;
    public static final int INSTA=2;
    public static final int CUSTOM=3;
    public static int CURRENT_SHARE=-1;
    /**
     * Static, so a tap lock set in one dialog also blocks taps in any dialog created after it
     * until it is reset.
     */
    public static boolean SHARE_CLICK = false;
    private Activity mContext;
    private View clickedButton;

    /**
     * The theme argument only fills the public type field; the style passed to Dialog is always
     * R.style.Dialog.
     */
    public CaptureDialog(Activity context, int theme) {
        super(context, R.style.Dialog);
        mContext = context;
        type = theme;
    }

    public int type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_dialog);
        init();
        // Runs after setContentView so the window and its decor view exist.
        darkSoftKey();
    }

    private void darkSoftKey() {
        if (getWindow() != null) {
            View decorView = getWindow().getDecorView();
            // Low profile dims the system bars rather than hiding them.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }


    /**
     * The background is set on the activity's container only for the capture and is cleared again
     * once the preview is cut.
     */
    private void init() {
        findViewById(R.id.backButton).setOnClickListener(buttonClickListener);
        findViewById(R.id.newButton).setOnClickListener(buttonClickListener);
        ImageView iv = findViewById(R.id.preview);
        // A value of 1 falls back to the bg001 drawable; any other value is used as the resource
        // id itself.
        if (WelbeDex.CURRENT_BACKGROUND_RESOURCE!=1)
        mContext.findViewById(R.id.captureContainer).setBackgroundResource(WelbeDex.CURRENT_BACKGROUND_RESOURCE);
        else
            mContext.findViewById(R.id.captureContainer).setBackgroundResource(R.drawable.bg001);
        Bitmap b = ((EditActivity)mContext).getViewBitmap(mContext.findViewById(R.id.captureContainer));
        // Crop a square from the captured hand, starting at the top of the middle nail
        Nail myNail = WelbeDex.getInstance().nails.get(2);
        // Integer math runs left to right and truncates at each step: width 100, shown hand 540,
        // handWidth 1080 gives 50, and a coat ratio of 3/2 then gives 150/2 = 75.
        int nailHeight = myNail.width * ((EditActivity)mContext).hand.getWidth()/WelbeDex.handWidth * EditActivity.coatHeight/EditActivity.coatWidth;
        // The crop starts one nail height above the nail's bottom margin, with the margin scaled
        // by the shown hand's height against WelbeDex.handHeight.
        int iFrom = b.getHeight() - nailHeight - myNail.marginBottom* ((EditActivity)mContext).hand.getHeight()/WelbeDex.handHeight;
        // Keeps the square inside the capture: in a 1080x1600 bitmap, a start of 700 becomes
        // 1600-1080 = 520.
        if (iFrom>b.getHeight()-b.getWidth()){
            iFrom = b.getHeight()-b.getWidth();
        }
        // The crop is as tall as it is wide, so the preview is always square.
        previewBitmap = Bitmap.createBitmap(b, 0, iFrom, b.getWidth(), b.getWidth());

        iv.setImageBitmap(previewBitmap);
        mContext.findViewById(R.id.captureContainer).setBackgroundResource(0);
        findViewById(R.id.face).setOnClickListener(buttonClickListener);
        findViewById(R.id.twitter).setOnClickListener(buttonClickListener);
        findViewById(R.id.insta).setOnClickListener(buttonClickListener);
        findViewById(R.id.save).setOnClickListener(buttonClickListener);
        findViewById(R.id.customShare).setOnClickListener(buttonClickListener);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });
    }

    /**
     * getShareBitmap fills bitmapForShare, which SaveTask then compresses, so the two calls must
     * run in this order.
     */
    public void saveImageAs(){
        getShareBitmap();
        saveImage();
    }

    /**
     * Repeat taps are ignored while the lock is set, which stops one image from being shared or
     * saved twice.
     */
    private void runTaskForShare(){
        if(SHARE_CLICK)
            return;
        SHARE_CLICK=true;
        // clickedButton is set by the click listener just before this call.
        switch (clickedButton.getId()) {
            case R.id.face:
                CURRENT_SHARE=FACE;
                // Each share case builds a new framed bitmap and passes the store link built from
                // this app's package name.
                ShareManager.getInstance().initShareManager(mContext, getShareBitmap(), "http://play.google.com/store/apps/details?id=" + mContext.getPackageName(), mContext.getString(R.string.message), mContext.getString(R.string.title));
                ShareManager.getInstance().shareViaSocialNetworks("com.facebook.katana");
                break;
            case R.id.twitter:
                CURRENT_SHARE=TWITTER;
                ShareManager.getInstance().initShareManager(mContext, getShareBitmap(), "http://play.google.com/store/apps/details?id=" + mContext.getPackageName(), mContext.getString(R.string.message), mContext.getString(R.string.title));
                ShareManager.getInstance().shareViaSocialNetworks("com.twitter.android");
                break;
            case R.id.insta:
                CURRENT_SHARE=INSTA;
                ShareManager.getInstance().initShareManager(mContext, getShareBitmap(), "http://play.google.com/store/apps/details?id=" + mContext.getPackageName(), mContext.getString(R.string.message), mContext.getString(R.string.title));
                ShareManager.getInstance().shareViaSocialNetworks("com.instagram.android");
                break;
            case R.id.customShare:
                CURRENT_SHARE=CUSTOM;
                ShareManager.getInstance().initShareManager(mContext, getShareBitmap(), "http://play.google.com/store/apps/details?id=" + mContext.getPackageName(), mContext.getString(R.string.message), mContext.getString(R.string.title));
                ShareManager.getInstance().shareViaSocialNetworks();
                break;
            // Save builds no bitmap here and leaves the lock set; EditActivity handles the
            // permission step.
            case R.id.save:
                ((EditActivity) mContext).checkPermissionAndRun();
                break;
            default:
                SHARE_CLICK=false;
                break;

        }
    }

    /**
     * Copies the preview as a mutable bitmap, decodes the frame as mutable ARGB_8888, and draws
     * the preview scaled into the frame's window. The ram_ string resources are read as integers
     * in design units and scaled to the frame's real size. With a frame 800 px wide, ram_width
     * 1000, left 100 and right 900, the window is 800*800/1000 = 640 px square and starts
     * 100*800/1000 = 80 px from the left. Integer.parseInt throws if one of those strings is not
     * numeric.
     */
    private Bitmap getShareBitmap() {
        Bitmap.Config bitmapConfig = previewBitmap.getConfig();
        Bitmap sourceBitmap = previewBitmap.copy(bitmapConfig, true);
        Bitmap b = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ram).copy(Bitmap.Config.ARGB_8888, true);
        int w = b.getWidth()*(Integer.parseInt(mContext.getString(R.string.ram_start_right))-Integer.parseInt(mContext.getString(R.string.ram_start_left)))/Integer.parseInt(mContext.getString(R.string.ram_width));
        Canvas c = new Canvas(b);
        c.drawBitmap(Bitmap.createScaledBitmap(sourceBitmap,
                        w,
                        w,
                        true),
                Integer.parseInt(mContext.getString(R.string.ram_start_left))*b.getWidth()/Integer.parseInt(mContext.getString(R.string.ram_width)),
                Integer.parseInt(mContext.getString(R.string.ram_start_top))*b.getHeight()/Integer.parseInt(mContext.getString(R.string.ram_height)),
                new Paint());
        // Kept in a field so SaveTask can write it later.
        bitmapForShare = b.copy(b.getConfig(),true);
        return bitmapForShare;
    }


    /**
     * Back plays the click sound, may show an interstitial and closes the dialog. New asks for
     * confirmation first. Every other button is treated as a share or save action.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.backButton) {
                ((EditActivity) mContext).clickSound.start();
                AdsHelper.getInstance().showInterstitialForAction(mContext, "Back");
                dismiss();
                return;
            }
            else if (v.getId() == R.id.newButton) {
                 new AlertDialog.Builder(mContext)
                        .setMessage(mContext.getString(R.string.NewDesignMessage))
                        .setPositiveButton(mContext.getString(R.string.YesButton), dialogClickListener)
                        .setNegativeButton(mContext.getString(R.string.NoButton), dialogClickListener).show();
                ((EditActivity) mContext).clickSound.start();
            }
            else{
                clickedButton=v;
                runTaskForShare();
            }
        }
    };

    /**
     * Yes resets the design and closes this dialog; No only closes the confirmation.
     */
    private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Reads indexes 0 to 4, so the nails list must hold at least five entries or
                    // get(i) throws.
                    for (int i = 0; i < 5; i++) {
                        // Nails without a work area are skipped, but the hand reset below still
                        // runs for them.
                        if (WelbeDex.getInstance().nails.get(i).nailArea != null) {
                            WelbeDex.getInstance().nails.get(i).nailArea.clearWorkArea();
                            WelbeDex.getInstance().nails.get(i).nailArea.invalidate();
                            WelbeDex.getInstance().nails.get(i).currentLook = null;
                        }
                        // This coat reset and hand rebuild sit inside the loop, so they run on
                        // each of the five passes.
                        WelbeDex.CURRENT_COAT = 1;
                        ((EditActivity) mContext).setHand();
                        ((EditActivity) mContext).handContainer.removeAllViews();
                        ((EditActivity) mContext).handContainer.addView(((EditActivity) mContext).hand);
                    }
                    dismiss();

                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };



    /**
     * Must be called after onCreate, because native_holder only exists once the layout is set.
     */
    public void showNative(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView adView) {
        FrameLayout frameLayout=findViewById(R.id.native_holder);
        // Replaces any earlier ad so the holder shows only one view. The ad view may still sit in
        // the holder of a capture dialog shown before, so it is taken out of that one first.
        frameLayout.removeAllViews();
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        frameLayout.addView(adView);
    }

    /**
     * Writes bitmapForShare to a PNG off the main thread, then reports the result and releases the
     * tap lock on the main thread.
     */
    public class SaveTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Asks for a collection before compressing a full-size bitmap.
            System.gc();

            FileIO fileIO = new AndroidFileIO(mContext);
            try {
                // The time in milliseconds gives each save its own file name.
                String fileName = String.valueOf(System.currentTimeMillis())+".png";
                OutputStream out = fileIO.writeFile(fileName);
                boolean saved;
                try {
                    // PNG is lossless, so the quality value of 100 has no effect.
                    saved = bitmapForShare.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                } finally {
                    // Closes the stream even when compress or flush throws.
                    out.close();
                }
                // Registers the new file with the media scanner so it shows up in the gallery.
                new SingleMediaScanner(mContext, fileIO.returnFile(fileName));
                return saved;
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A failed write reports false, so the error toast shows instead of the success one.
            return false;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean o) {
            // The interstitial is requested before the result toast is shown.
            AdsHelper.getInstance().showInterstitialForAction(mContext, "Back");
            // Releases the tap lock set in runTaskForShare.
            SHARE_CLICK=false;
           Toast.makeText(mContext,mContext.getString(o ? R.string.ImageSavedToGalleryMessage : R.string.ErrorMessage),Toast.LENGTH_LONG).show();
        }
        @Override
        protected void onCancelled(){
            // Cancellation skips onPostExecute, so the lock must be released here as well.
            SHARE_CLICK=false;
        }
    }

    private void saveImage(){
        // The thread pool executor stops the save from queueing behind other AsyncTasks that share
        // the default serial executor.
        new SaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
