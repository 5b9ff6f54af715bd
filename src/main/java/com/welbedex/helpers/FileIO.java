package com.welbedex.helpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Where saved pictures are written.
 */
public interface FileIO {

    /**
     * Opens a stream to a new file of that name.
     */
    OutputStream writeFile(String fileName) throws IOException;

    /**
     * The file that writeFile writes for that name.
     */
    File returnFile(String fileName);
}
