package com.welbedex.helpers;

public class NativeAdTitleFormat {


    /**
     * Shortens titles longer than 20 characters and appends an ellipsis.
     */
    public static String formatTitleText(String text) {
        if (text != null && !text.equalsIgnoreCase("") && text.length() > 20) {
            // Keeps the first 20 characters and adds one ellipsis character, so a 25-character
            // title comes back 21 characters long. Null, empty and short titles are returned
            // unchanged.
            text = text.subSequence(0, 20) + "\u2026";
        }

        return text;
    }
}
