package com.jalsadex.remote;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class load_from_website {
    /**
     * Copies the URL's content into the file in 4096-byte chunks and blocks the calling thread
     * until the copy is done. Returns false when an IOException ends it; the file may then be left
     * partly written.
     */
    public boolean DownloadFromUrl(String DownloadUrl, String fileName) {
        try {
            URL url = new URL(DownloadUrl);
            File file = new File(fileName);

            /* Open a connection to that URL. */
            URLConnection ucon = url.openConnection();

            /*
             * Define InputStreams to read from the URLConnection.
             */
            InputStream is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);

            /*
             * Read bytes to the Buffer until there is nothing more to read(-1).
             */
            byte[] inputbytes = new byte[4096];
            int bytesRead = 0;

            FileOutputStream fos = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            try {
                while ((bytesRead = bis.read(inputbytes, 0, inputbytes.length)) != -1) {
                    // A read can return fewer bytes than the buffer holds, so only bytesRead bytes
                    // are written.
                    bos.write(inputbytes, 0, bytesRead);
                }
            } finally {
                bos.close();
                fos.close();
                bis.close();
            }
            return true;

        } catch (IOException e) {
            return false;
        }

    }
}
