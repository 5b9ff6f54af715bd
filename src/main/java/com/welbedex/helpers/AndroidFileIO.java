/*
 * Stores files in the shared Pictures folder, which is chosen once at construction. writeFile
 * creates that folder when it is missing, then opens a new stream on the path returnFile gives, so
 * both methods name the same file.
 */
package com.welbedex.helpers;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes files into the device's public pictures folder, which is made when missing.
 */
public class AndroidFileIO implements FileIO {

    private final File directory;

    public AndroidFileIO(Context context) {
        directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    @Override
    public OutputStream writeFile(String fileName) throws IOException {
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return new FileOutputStream(returnFile(fileName));
    }

    @Override
    public File returnFile(String fileName) {
        return new File(directory, fileName);
    }
}
