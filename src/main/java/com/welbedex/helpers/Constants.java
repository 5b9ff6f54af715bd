package com.welbedex.helpers;

/**
 * Editor state shared between the picker dialog and the resource lists.
 */
public class Constants {
    /**
     * Index of the sticker group picked last; its stickers are the drawables
     * "stickergroup" + this index.
     */
    public static int CURRENT_STICKERS_GROUP = 0;
}
