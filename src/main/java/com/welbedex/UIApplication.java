/*
 * Computes screen measurements once, as the application starts, and keeps them in static fields.
 * getScreenSizeInInches returns the diagonal size and, as side effects, fills inches, scale, WIDTH
 * and HEIGHT.
 */
package com.welbedex;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.multidex.MultiDexApplication;

public class UIApplication extends MultiDexApplication {

    public static float HEIGHT;
    public static float WIDTH;
    public static double screenInches;

    public static double inches;
    public static float scale;

    @Override
    public void onCreate() {
        super.onCreate();
        UIApplication.screenInches = UIApplication.getScreenSizeInInches( getApplicationContext() );
    }

    public static double getScreenSizeInInches( Context mContext){
        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // The diagonal is the hypotenuse of width and height divided by dpi: 1080 by 1920 pixels
        // at 480 dpi gives 2.25 and 4, and the square root of 21.06 is about 4.59 inches.
        double x = Math.pow((double) dm.widthPixels / dm.densityDpi, 2);
        double y=Math.pow((double) dm.heightPixels / dm.densityDpi, 2);
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Find the square root
        // that will give the final inches
        UIApplication.inches = Math.sqrt(width * width + height * height)/metrics.densityDpi;
        // Compute the scale
        UIApplication.scale = metrics.density;

        // Check for extra large screens
        if(UIApplication.inches > 9.0f)
            UIApplication.scale = 2.0f * metrics.density;
        else if(UIApplication.inches > 6.0)
            UIApplication.scale = 1.5f  * metrics.density;
        // Compute the width and height
        Display display = wm.getDefaultDisplay();
        UIApplication.WIDTH = display.getWidth();
        UIApplication.HEIGHT = display.getHeight();
        // Compute and return the screen size in inches
        return Math.sqrt(x+y);

    }
}
