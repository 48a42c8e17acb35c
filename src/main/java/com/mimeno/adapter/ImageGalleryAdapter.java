/*
 * Builds gallery item views from parallel arrays of image addresses, titles, types and title
 * links, plus a single tid string. The url array sets the item count and decides how images load.
 * getView inflates a fresh frame per call and sets or hides the title. It then looks for a cached
 * copy on the SD card, named from the last path segment of the address. With exactly one address,
 * a missing or empty cache file is downloaded and decoded right there on the calling thread. With
 * several, the download is handed to ImageTask through a "url|dir" view tag.
 */
package com.mimeno.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimeno.R;
import com.mimeno.utils.Config;
import com.mimeno.utils.IUtils;
import com.mimeno.utils.SdCard;
import com.mimeno.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageGalleryAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * type, title, url and titleurl are indexed by the same position, so each must hold at least
     * url.length entries.
     */
    private String[] type;
    private String[] title;
    private String[] url;
    private String tid;
    private String[] titleurl;
    private IUtils utils;

    public ImageGalleryAdapter(Context c, String[] type, String[] title,
                               String[] url, String tid, String[] titleurl) {
        mContext = c;
        this.type = type;
        this.title = title;
        this.url = url;
        this.tid = tid;
        this.titleurl = titleurl;
        // This reads url.length and titleurl.length, so the constructor needs both arrays to be
        // non-null.
        Config.Log("chenchaozheng",
                "ImageGalleryAdapter url " + url.length + " titleurl "
                        + titleurl.length);
        utils = new Utils();
    }

    // 返回图片个数
    public int getCount() {
        // The count comes only from url, so getView and the getters index title, type and titleurl
        // up to url.length - 1.
        return url.length;
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public Object getItem(int index) {
        // Returns the boxed position itself, not data from the arrays.
        return index;
    }


    public long getItemId(int index) {
        return index;
    }

    public String getType(int index) {
        return type[index];
    }

    public String getUrl(int index) {
        // Returns the titleurl entry; the image addresses in url are exposed only as a whole
        // through getUrlWithImsg.
        return titleurl[index];
    }

    public String[] getUrlWithImsg() {
        return url;
    }

    public String getTitle(int index) {
        return title[index];
    }

    public String getTid() {
        return tid;
    }

    // 获取图片
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates a new layout on every call and ignores convertView, so no row view is reused.
        FrameLayout itemLayout = (FrameLayout) View.inflate(mContext,
                R.layout.galleryitem, null);

        ImageView imageView = (ImageView) itemLayout.findViewById(R.id.image_item_image);
        // The loading background stays visible until a bitmap is set on the view.
        imageView.setBackgroundResource(R.drawable.importantnews_loading_bj);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        TextView titleView = (TextView) itemLayout.findViewById(R.id.image_item_text);

        // A null or whitespace-only title hides the text with INVISIBLE, which keeps its layout
        // space.
        if (title[position] == null || title[position].trim().equals("")) {
            titleView.setVisibility(View.INVISIBLE);
        } else {
            titleView.setText(title[position]);
        }

        // A single-image gallery does all cache reads and network downloads synchronously inside
        // getView.
        if (url != null && url.length == 1) {
            try {
                File imageFile = null;
                String tempurl = url[position];
                int u = tempurl.lastIndexOf("/");
                String fileNameString = tempurl.substring(u, tempurl.length());
                try {
                    imageFile = new File(SdCard.getInowImgPath(),
                            utils.dealFilesName(fileNameString));
                } catch (Exception e) {
                    Config.Log("chenchaozheng",
                            "ImageGalleryAdapter has Exception");
                }
                // Opening the stream throws FileNotFoundException when no cache file exists, which
                // sends control to the outer catch and its download path.
                BitmapDrawable tempBitmap = new BitmapDrawable(new FileInputStream(imageFile));
                // A zero-length cache file is treated as a miss: it is deleted and the image is
                // fetched again.
                if (imageFile == null || tempBitmap == null || imageFile.length() == 0) {
                    imageFile.delete();
                    InputStream in = null;
                    try {
                        String urlsString = url[position];
                        URL aryURI = new URL(urlsString);
                        URLConnection conn = aryURI.openConnection();
                        // Only the connect timeout is set, at 10 seconds; reads use the
                        // connection's default.
                        conn.setConnectTimeout(10000);
                        in = conn.getInputStream();
                        int i = aryURI.toString().lastIndexOf("/");
                        String fns = urlsString.substring(i, urlsString.length());

                        File f = new File(SdCard.getInowImgPath(),
                                utils.dealFilesName(fns));

                        FileOutputStream out = new FileOutputStream(f);
                        // Copies the response in 1024-byte chunks until read returns 0 or -1.
                        byte[] buf = new byte[1024];
                        int len = 0;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        out.flush();
                        out.close();

                        // The bitmap is decoded from the file just written, not from the network
                        // stream.
                        BitmapDrawable tempBitmap1 = new BitmapDrawable(new FileInputStream(f));
                        Bitmap bm = tempBitmap1.getBitmap();
                        imageView.setImageBitmap(bm);
                    } catch (Exception e) {
                        Bitmap bm = BitmapFactory.decodeStream(in);
                        imageView.setImageBitmap(bm);
                    }
                } else {
                    imageView.setImageBitmap(tempBitmap.getBitmap());
                }
            } catch (FileNotFoundException e) {
                InputStream in = null;
                try {
                    String urlsString = url[position];
                    URL aryURI = new URL(urlsString);
                    URLConnection conn = aryURI.openConnection();
                    conn.setConnectTimeout(10000);
                    in = conn.getInputStream();
                    int i = aryURI.toString().lastIndexOf("/");
                    String fns = urlsString.substring(i, urlsString.length());

                    File f = new File(SdCard.getInowImgPath(),
                            utils.dealFilesName(fns));

                    FileOutputStream out = new FileOutputStream(f);
                    byte[] buf = new byte[1024];
                    int len = 0;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                    out.close();
                    BitmapDrawable tempBitmap1 = new BitmapDrawable(new FileInputStream(f));
                    Bitmap bm = tempBitmap1.getBitmap();
                    imageView.setImageBitmap(bm);
                } catch (Exception ex) {
                    Bitmap bm = BitmapFactory.decodeStream(in);
                    imageView.setImageBitmap(bm);
                }
            }
        } else if (url != null && url.length > 1) {
            try {
                String tempurl = url[position];
                try {
                    int u = tempurl.lastIndexOf("/");
                    String fileNameString = tempurl.substring(u,
                            tempurl.length());
                    File imageFile = new File(SdCard.getInowImgPath(),
                            utils.dealFilesName(fileNameString));
                    FileInputStream inputStream = new FileInputStream(
                            imageFile);
                    BitmapDrawable tempBitmap = new BitmapDrawable(inputStream);
                    // The file stream is closed right after decoding, so only the drawable's
                    // bitmap remains in use.
                    inputStream.close();
                    if (imageFile == null || tempBitmap == null
                            || imageFile.length() == 0) {
                        imageFile.delete();

                        // The tag format "url|dir" is what ImageTask splits at the first '|' to
                        // get the address and the target folder.
                        imageView
                                .setTag(url[position] + "|" + SdCard.getInowImgPath());
                        new ImageTask().execute(new ImageView[]{imageView});
                        Config.Log("chenchaozheng",
                                "ImageGalleryAdapter use net bitmap");
                    } else {
                        imageView.setImageBitmap(tempBitmap.getBitmap());
                        Config.Log("chenchaozheng",
                                "ImageGalleryAdapter imsg image has been loaded");
                    }
                } catch (Exception e) {
                    imageView.setTag(url[position] + "|" + SdCard.getInowImgPath());
                    new ImageTask().execute(new ImageView[]{imageView});
                    Config.Log("chenchaozheng",
                            "ImageGalleryAdapter use net bitmap");
                    e.printStackTrace();
                }
            } catch (Exception e) {
                Config.Log("chenchaozheng",
                        "ImageGalleryAdapter has Exception " + e.toString());
                e.printStackTrace();
            }
        }

        // The returned view may still get its bitmap later, when an ImageTask finishes.
        return itemLayout;
    }
}
