/*
 * Downloads one image in the background for the ImageView it is given, taking the address and
 * target folder from the view's "url|dir" tag. The bytes are saved under that folder using the
 * address's last path segment as the file name, then decoded from the saved file. onPostExecute
 * then sets the bitmap on the same view on the UI thread. The view field is written in
 * doInBackground and read in onPostExecute, so each instance serves exactly one view.
 */
package com.mimeno.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageTask extends AsyncTask<ImageView, String, Bitmap> {
    private ImageView view;

    @Override
    protected Bitmap doInBackground(ImageView... params) {
        view = params[0];
        Bitmap bm = null;
        try {
            String tag = (String) view.getTag();
            int div = tag.indexOf("|");
            String s = tag.substring(0, div);
            String path = tag.substring(div + 1);
            URL aryURI = new URL(s.trim());
            URLConnection conn = aryURI.openConnection();

            InputStream in = conn.getInputStream();
            int i = s.lastIndexOf("/");
            // fns keeps the leading slash, "/x.png", and is used as the file name without further
            // processing.
            String fns = s.substring(i);

            // Asks for a garbage collection before the large decode below.
            System.gc();

            try {
                File f = new File(path, fns);

                FileOutputStream out = new FileOutputStream(f);
                byte[] buf = new byte[512];
                int len = 0;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.flush();
                FileInputStream fis = new FileInputStream(f);
                // Decoding happens after flush, so every downloaded byte is already in the file.
                bm = BitmapFactory.decodeStream(fis);
                fis.close();
                out.close();
            } catch (OutOfMemoryError e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                // On other errors, decodes whatever is still unread in the network stream.
                try {
                    bm = BitmapFactory.decodeStream(in);
                } catch (OutOfMemoryError e1) {
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // A missing tag, a tag without '|', a bad URL or a connection failure all end up
            // returning null here.
            bm = null;

        }

        return bm;
    }

    protected void onPostExecute(Bitmap result) {
        // A null result keeps whatever image or placeholder the view already shows.
        if (result != null) {
            view.setImageBitmap(result);
        }
    }
}
