/*
 * An image viewer activity that gets image URLs, captions, titles and ids from the launching
 * intent and shows them in a swipeable GalleryLayout, starting at a given index. Each gallery item
 * looks for its bitmap in the GalleryUtils maps. If none is found, it starts an ImageTask that
 * downloads the file to the SD card, decodes it, shows it and stores it in the cache map. Gallery
 * positions are offsets from the start index, and getImageposition turns them into list indices
 * for sharing, saving and caching. Zoom state is kept in static fields that drive GalleryLayout's
 * enlarge and ensmall, and onDestroy resets it and recycles cached bitmaps.
 */
package com.mimeno.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButton;

import com.mimeno.R;
import com.mimeno.adapter.PicImageAdapter;
import com.mimeno.dataservice.MimeNoDataService;
import com.mimeno.entity.TempData;
import com.mimeno.news.MTextView;
import com.mimeno.utils.Config;
import com.mimeno.utils.SdCard;
import com.mimeno.utils.Tools;
import com.mimeno.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class MXGallery
  extends Activity
{
  /**
   * Shows "current/total"; onCreate fills it from GalleryLayout.mCurrentPosition plus one.
   */
  public static TextView imageCount;
  /**
   * Set when a zoom-in press arrives while count is already 3, and from then on it blocks enlarge
   * calls; only a zoom-out press or onDestroy clears it.
   */
  public static boolean isBiggest = false;
  /**
   * Mirror of isBiggest for zoom-out at count 0; a zoom-in press clears it.
   */
  public static boolean isSmallest = false;
  /**
   * Static, so these arrays stay reachable from the static showOrHideText and from the inner
   * classes until the next onCreate replaces them.
   */
  public static String[] myImageURL;
  public static String[] myTextStrings;
  public static MTextView textView;
  public static ScrollView textscroll;
  private static Animation textMoveIn;
  private static Animation textMoveOut;
  /**
   * Start position taken from the intent and copied into GalleryUtils.index; every gallery
   * position is an offset from it.
   */
  public static int index = 0;
  /**
   * Zoom level, kept in the range 0 to 3 by the zoom listeners and reset to 0 in onDestroy.
   */
  public static int count = 0;
  /**
   * True while the caption scroll view is hidden; only showOrHideText flips it.
   */
  private static boolean isFullScreen = false;
  /**
   * Lets ImageTask's background work show or hide the zoom buttons; any other message is ignored.
   */
  Handler handler = new Handler()
  {
    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);
      switch (msg.what)
      {
      default: 
        return;
      case Config.HANDLER_SHOW_ROOMBUTTON: 
        MXGallery.this.zoomin.setVisibility(View.VISIBLE);
        MXGallery.this.zoomout.setVisibility(View.VISIBLE);
        return;
      case Config.HANDLER_HIDE_ROOMBUTTON: 
        MXGallery.this.zoomin.setVisibility(View.GONE);
        MXGallery.this.zoomout.setVisibility(View.GONE);
        return;
      }
    }
  };
  /**
   * Last bitmap resolved by a GalleryViewItem; the field is shared by all items and recycled in
   * onDestroy.
   */
  private Bitmap bitmap;
  private boolean canChangeSize;
  /**
   * These two flags make each end-of-list toast appear once per arrival; moving in the opposite
   * direction clears the other flag.
   */
  private boolean hasNoNext;
  private boolean hasNoPre;
  /**
   * Indexed like myImageURL and passed to the share call for the image's list index.
   */
  private String[] idStrings;
  /**
   * The order matches the menu's switch cases: 0 saves, 1 goes to the previous image, 2 to the
   * next one, 3 toggles the caption.
   */
  private int[] icons = { R.drawable.bookmarkicon_renovate, R.drawable.bookmarkicon_back, R.drawable.bookmarkicon_go, R.drawable.bookmarkicon_text };
  /**
   * Scratch result written by both getImageposition and ImageTask.doInBackground, so whichever
   * runs last sets it.
   */
  private int imageposition;
  private ImageButton imgBack;
  private ImageButton imgShare;
  private Map<Integer, Bitmap> loadedMap;
  private GalleryLayout mGallery;
  private MimeNoDataService mxDataService;
  private String[] myTitleStrings;
  private GridView picMenu;
  private int shareIndex;
  private ZoomButton zoomin;
  private ZoomButton zoomout;
  
  // Maps a gallery position relative to the start index onto the image list, wrapping past either end
  public int getImageposition(int position)
  {
    // Positions are offsets from the start index, anything past the end wraps to the front and
    // anything before the first image to the back. With 5 images and index 3, position 1 gives 4,
    // position 3 gives 6 - 5 = 1 and position -4 gives -1 + 5 = 4.
    if ((index + position >= 0) && (index + position < myImageURL.length)) {
      this.imageposition = (index + position);
    } else if (index + position < 0) {
      this.imageposition = (index + position + myImageURL.length);
    } else {
      this.imageposition = (index + position - myImageURL.length);
    }
    return this.imageposition;
  }
  
  /**
   * Reads the intent extras, then wires up the gallery, buttons, menu and caption. getExtras and
   * the imageurl and mytext arrays must be non-null, because their lengths and elements are used
   * below.
   */
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mxgallery);
    TempData.screenWidth = getWindowManager().getDefaultDisplay().getWidth();
    TempData.screenHeight = getWindowManager().getDefaultDisplay().getHeight();
    this.mxDataService = new MimeNoDataService();
    GalleryUtils.setScreenWidth(TempData.screenWidth);
    GalleryUtils.setScreenHeight(TempData.screenHeight);
    index = getIntent().getExtras().getInt("index", 0);
    GalleryUtils.index = this.index;
    myImageURL = getIntent().getExtras().getStringArray("imageurl");
    myTextStrings = getIntent().getExtras().getStringArray("mytext");
    this.myTitleStrings = getIntent().getExtras().getStringArray("mytitle");
    this.idStrings = getIntent().getExtras().getStringArray("id");
    this.zoomin = ((ZoomButton)findViewById(R.id.zoomin));
    this.zoomout = ((ZoomButton)findViewById(R.id.zoomout));
    this.mGallery = ((GalleryLayout)findViewById(R.id.mynewsgallery));
    this.mGallery.imgeURL = myImageURL;
    this.mGallery.setPaddingWidth(5);
    GalleryUtils.direction = 0;
    // Opening at the first image turns circular mode off; the listener below lets the gallery ask
    // for the same later through stopCircular.
    if (index == 0) {
      this.mGallery.setIsGalleryCircular(false);
    }
    this.mGallery.setGalleryStatusListener(new GalleryLayout.GalleryStatusListener()
    {
      public void stopCircular()
      {
        MXGallery.this.mGallery.setIsGalleryCircular(false);
      }
    });
    // The String array is all nulls and only gives the adapter its item count; getView ignores
    // convertView and builds a new GalleryViewItem on every call.
    this.mGallery.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[myImageURL.length])
    {
      public View getView(int position, View convertView, ViewGroup parent)
      {
        return new MXGallery.GalleryViewItem(MXGallery.this.getApplicationContext(), position);
      }
    });
    this.imgBack = ((ImageButton)findViewById(R.id.imgBack));
    this.imgBack.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // The back button behaves like the hardware back key.
        MXGallery.this.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
      }
    });
    this.imgShare = ((ImageButton)findViewById(R.id.imgShare));
    this.imgShare.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // The gallery's current offset is mapped to a list index so that the title, URL and id all
        // refer to the same image.
        MXGallery.this.shareIndex = MXGallery.this.getImageposition(GalleryLayout.mCurrentPosition);
        StringBuilder shareText = new StringBuilder("我用每讯看到(");
        shareText.append(MXGallery.this.myTitleStrings[MXGallery.this.shareIndex] + " ");
        shareText.append(" ),一起来看下吧");
        SharedPreferences settings = MXGallery.this.getBaseContext().getSharedPreferences("mimenoPrefs", Context.MODE_PRIVATE);
        Config.Log("mxdev", "MXGallery share imageurl " + MXGallery.myImageURL[MXGallery.this.shareIndex] + " id " + MXGallery.this.idStrings[MXGallery.this.shareIndex]);
        Tools.showShare(MXGallery.this, shareText.toString(), MXGallery.myImageURL[MXGallery.this.shareIndex], MXGallery.this.idStrings[MXGallery.this.shareIndex], settings, null);
      }
    });
    this.zoomin.setOnTouchListener(new View.OnTouchListener()
    {
      public boolean onTouch(View v, MotionEvent event)
      {
        switch (event.getAction())
        {
        default: 
          return false;
        // The zoom step happens on press, and release only restores the button background.
        // Returning false lets the ZoomButton keep its own touch handling.
        case MotionEvent.ACTION_DOWN: 
          MXGallery.this.zoomin.setBackgroundResource(R.drawable.gallery_zoom_in_touch);
          // Trace: from count 2 a press gives count 3 and calls enlarge(3). The next press sees
          // count 3, sets isBiggest, count goes to 4 and is clamped back to 3, and enlarge is
          // skipped.
          if ((MXGallery.count == 3) && (!MXGallery.isBiggest)) {
            MXGallery.isBiggest = true;
          }
          MXGallery.count += 1;
          MXGallery.isSmallest = false;
          if (MXGallery.count > 3) {
            MXGallery.count = 3;
          }
          if (!MXGallery.isBiggest)
          {
            GalleryLayout.enlarge(MXGallery.count);
            v.postInvalidate();
          }
          return false;
        case MotionEvent.ACTION_UP: 
          MXGallery.this.zoomin.setBackgroundResource(R.drawable.gallery_zoom_in);
          return false;
        }
      }
    });
    this.zoomout.setOnTouchListener(new View.OnTouchListener()
    {
      public boolean onTouch(View v, MotionEvent event)
      {
        switch (event.getAction())
        {
        default: 
          return false;
        case MotionEvent.ACTION_DOWN: 
          MXGallery.this.zoomout.setBackgroundResource(R.drawable.gallery_zoom_out_touch);
          // Trace: from count 1 a press gives ensmall(0). The next press sees count 0, sets
          // isSmallest, count goes to -1 and is clamped to 0, and ensmall is skipped.
          if ((MXGallery.count == 0) && (!MXGallery.isSmallest)) {
            MXGallery.isSmallest = true;
          }
          MXGallery.count -= 1;
          MXGallery.isBiggest = false;
          if (MXGallery.count < 0) {
            MXGallery.count = 0;
          }
          if (!MXGallery.isSmallest) {
            GalleryLayout.ensmall(MXGallery.count);
          }
          return false;
        case MotionEvent.ACTION_UP: 
          MXGallery.this.zoomout.setBackgroundResource(R.drawable.gallery_zoom_out);
          return false;
        }
      }
    });
    textMoveIn = AnimationUtils.loadAnimation(this, R.anim.text_move_in);
    textMoveOut = AnimationUtils.loadAnimation(this, R.anim.text_move_out);
    this.picMenu = ((GridView)findViewById(R.id.picenu));
    this.picMenu.setAdapter(new PicImageAdapter(this, null, this.icons));
    this.picMenu.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        switch (position)
        {
        default: 
          return;
        case 0: 
          // Saves the currently shown image, located by mapping the gallery offset to its list
          // index.
          MXGallery.this.shareIndex = MXGallery.this.getImageposition(GalleryLayout.mCurrentPosition);
          MXGallery.this.saveToSD(MXGallery.this.shareIndex);
          return;
        case 1: 
          MXGallery.this.mGallery.movePrevious();
          MXGallery.this.hasNoNext = false;
          // The toast appears only the first time the mapped position reaches 0. hasNoPre then
          // stays set until a move to the next image clears it, so repeated presses at the start
          // stay quiet.
          if ((MXGallery.this.getImageposition(GalleryLayout.mCurrentPosition) == 0) && (!MXGallery.this.hasNoPre))
          {
            MXGallery.this.hasNoPre = true;
            Toast.makeText(MXGallery.this, "已到首页", Toast.LENGTH_LONG).show();
            return;
          }
          break;
        case 2: 
          MXGallery.this.mGallery.moveNext();
          MXGallery.this.hasNoPre = false;
          // Same rule at the other end: the toast appears once when the mapped position reaches
          // the last index.
          if ((MXGallery.this.getImageposition(GalleryLayout.mCurrentPosition) == MXGallery.myImageURL.length - 1) && (!MXGallery.this.hasNoNext))
          {
            MXGallery.this.hasNoNext = true;
            Toast.makeText(MXGallery.this, "已到尾页", Toast.LENGTH_LONG).show();
            return;
          }
          break;
        case 3: 
          MXGallery.showOrHideText();
          return;
        }
      }
    });
    this.textscroll = ((ScrollView)findViewById(R.id.textscroll));
    textView = (MTextView)findViewById(R.id.text);
    textView.setTextSize(18.0F);
    textView.setTextColor(Color.parseColor("#ffffffff"));
    // The caption starts at the entry for the start index, so myTextStrings must have more than
    // index entries.
    textView.setText(myTextStrings[index]);
    imageCount = (TextView)findViewById(R.id.count);
    // For example, with mCurrentPosition 0 and five images this shows "1/5".
    imageCount.setText(GalleryLayout.mCurrentPosition + 1 + "/" + myImageURL.length);
  }
  
  /**
   * Every touch on the activity goes to the gallery, which decides whether it consumes it.
   */
  public boolean onTouchEvent(MotionEvent event)
  {
    return this.mGallery.onGalleryTouchEvent(event);
  }
  
  /**
   * Writes the bitmap for a list index as a PNG file into the download folder. The parameter
   * shadows the static start index. If the map has no bitmap at that key, the null dereference is
   * caught and the failure toast is shown.
   */
  private void saveToSD(int index)
  {
    String url = myImageURL[index];
    String state = Environment.getExternalStorageState();
    // Any state other than mounted means the card is absent or not writable.
    if (!state.equals(Environment.MEDIA_MOUNTED))
    {
      Toast.makeText(this, "存储卡不存在或者写保护了", Toast.LENGTH_LONG).show();
      return;
    }
    try
    {
      // The name keeps its leading slash; for example, ".../a/b.jpg" gives "/b.jpg", which File
      // treats as a child of the download path.
      String fileName = url.substring(url.lastIndexOf("/"), url.length());
      File file = new File(SdCard.getDownLoadPath(), fileName);
      file.createNewFile();
      FileOutputStream fOut = new FileOutputStream(file);
      Config.Log("mxdev", "MXGallery gallery position " + GalleryLayout.mCurrentPosition + " url " + myImageURL);
      // The quality argument of 100 has no effect for PNG, which is lossless.
      GalleryUtils.getBitmapMap(this, GalleryLayout.mCurrentPosition, myImageURL).get(Integer.valueOf(index)).compress(Bitmap.CompressFormat.PNG, 100, fOut);
      fOut.flush();
      fOut.close();
      Toast.makeText(this, "图片已保存到本地", Toast.LENGTH_LONG).show();
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Config.Log("mxdev", "MXGallery download img has Exception " + e.toString());
      Toast.makeText(this, "图片保存失败", Toast.LENGTH_LONG).show();
    }
  }
  
  /**
   * Toggles the caption. Showing it first scrolls it back to the top and slides it in; hiding it
   * removes it from the layout and plays the move-out animation.
   */
  public static void showOrHideText()
  {
    if (isFullScreen)
    {
      textscroll.smoothScrollTo(0, 0);
      textscroll.setVisibility(View.VISIBLE);
      textscroll.startAnimation(textMoveIn);
      isFullScreen = false;
      return;
    }
    textscroll.setVisibility(View.GONE);
    textscroll.startAnimation(textMoveOut);
    isFullScreen = true;
  }
  
  /**
   * Resets the zoom statics and frees bitmaps. The loop visits keys 0 to imageMap.size() - 1 and
   * recycles the entries at those keys in all three maps. Afterwards the maps are replaced with
   * empty ones and garbage collection is requested.
   */
  protected void onDestroy()
  {
    super.onDestroy();
    count = 0;
    isBiggest = false;
    int i = 0;
    while (i < GalleryUtils.imageMap.size())
    {
      if (GalleryUtils.imageMap.get(Integer.valueOf(i)) != null) {
        GalleryUtils.imageMap.get(Integer.valueOf(i)).recycle();
      }
      if (GalleryUtils.tempMap.get(Integer.valueOf(i)) != null) {
        GalleryUtils.tempMap.get(Integer.valueOf(i)).recycle();
      }
      if (GalleryUtils.cachMap.get(Integer.valueOf(i)) != null) {
        GalleryUtils.cachMap.get(Integer.valueOf(i)).recycle();
      }
      if (this.bitmap != null)
      {
        this.bitmap.recycle();
        this.bitmap = null;
      }
      i += 1;
    }
    GalleryUtils.imageMap = new HashMap();
    GalleryUtils.tempMap = new HashMap();
    GalleryUtils.cachMap = new HashMap();
    System.gc();
  }
  
  /**
   * One gallery page. It looks for the bitmap first in the loaded map at the mapped list index,
   * then in the cache map, and otherwise starts a download into its ImageView.
   */
  private class GalleryViewItem
    extends TableLayout
  {
    public GalleryViewItem(Context context, int position)
    {
      super(context);
      setOrientation(LinearLayout.VERTICAL);
      Config.Log("mxdev", "MXGallery position = " + position);
      // Each item fills the gallery with its image centred.
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
      layoutParams.gravity = Gravity.CENTER;
      setLayoutParams(layoutParams);
      MXGallery.ImageTask imageTask = new MXGallery.ImageTask();
      ImageView imageView = new ImageView(context);
      MXGallery.this.loadedMap = GalleryUtils.getBitmapMap(MXGallery.this, position, MXGallery.myImageURL);
      if (MXGallery.this.loadedMap != null)
      {
        MXGallery.this.bitmap = MXGallery.this.loadedMap.get(Integer.valueOf(MXGallery.this.getImageposition(position)));
        Config.Log("mxdev", "MXGallery use loaded bitmap " + MXGallery.this.bitmap);
      }
      if ((MXGallery.this.bitmap == null) && (GalleryUtils.getCachMap() != null))
      {
        MXGallery.this.bitmap = GalleryUtils.getCachMap().get(Integer.valueOf(MXGallery.this.getImageposition(position)));
        Config.Log("mxdev", "MXGallery use cach bitmap " + MXGallery.this.bitmap);
      }
      if (MXGallery.this.bitmap != null)
      {
        imageView.setImageBitmap(MXGallery.this.bitmap);
        // A bitmap already in memory means the image can be zoomed, so the zoom buttons are shown
        // right away.
        MXGallery.this.zoomin.setVisibility(View.VISIBLE);
        MXGallery.this.zoomout.setVisibility(View.VISIBLE);
      }
      else
      {
        // The tag carries the raw gallery offset, which ImageTask reads back to find the URL.
        imageView.setTag(Integer.valueOf(position));
        // Downloads start only for offsets 0 to myImageURL.length - 1; a negative offset gets no
        // task.
        if (position >= 0) {
          try
          {
            if (position < MXGallery.myImageURL.length) {
              imageTask.execute(new ImageView[] { imageView });
            }
          }
          catch (Exception e)
          {
            Config.Log("mxdev", "MXGallery imagetask.execute " + e.toString());
          }
        }
      }
      // The image view is added for non-negative offsets, or for any offset when the viewer was
      // opened at the last image.
      if ((MXGallery.index == MXGallery.myImageURL.length - 1) || (position >= 0)) {
        addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
      }
    }
  }
  
  // Downloads an image into the SD card image folder and shows it in the given view
  public class ImageTask
    extends AsyncTask<ImageView, String, Bitmap>
  {
    /**
     * The streams are fields so that the finally block can close whichever of them were opened.
     */
    private Bitmap bm;
    private FileInputStream in;
    private InputStream is;
    private FileOutputStream out;
    private int position;
    private ImageView view;
    
    public ImageTask() {}
    
    protected Bitmap doInBackground(ImageView... views)
    {
      this.view = views[0];
      // The tag is read as the raw gallery offset set by GalleryViewItem.
      this.position = Integer.parseInt(this.view.getTag().toString());
      Config.Log("mxdev", "MXGallery getTag = " + this.position);
      if (this.view.getTag() != null) {
        try
        {
          // This mapping differs from getImageposition for offsets that fall before the first
          // image: any negative position then maps to the last image. For example, index 0 and
          // position -1 give length - 1, while index 2 and position -1 give 1.
          if ((MXGallery.index + this.position >= 0) && (MXGallery.index + this.position < MXGallery.myImageURL.length)) {
            MXGallery.this.imageposition = (MXGallery.index + this.position);
          } else if (this.position < 0) {
            MXGallery.this.imageposition = MXGallery.myImageURL.length - 1;
          } else {
            MXGallery.this.imageposition = (MXGallery.index + this.position - MXGallery.myImageURL.length);
          }
          String urlString = MXGallery.myImageURL[MXGallery.this.imageposition];
          Config.Log("mxdev", "MXGallery ImageTask imageposition = " + MXGallery.this.imageposition);
          URL url = new URL(urlString);
          URLConnection connection = url.openConnection();
          // Connecting may take at most five seconds; no read timeout is set here.
          connection.setConnectTimeout(5000);
          this.is = connection.getInputStream();
          int i = url.toString().lastIndexOf("/");
          String fileName = urlString.substring(i, urlString.length());
          // The file name is cut at the last slash and passed through dealFilesName before it is
          // placed in the image folder.
          File file = new File(SdCard.getInowImgPath(), new Utils().dealFilesName(fileName));
          this.out = new FileOutputStream(file);
          byte[] buf = new byte[1024];
          int len;
          // Copies the response to the file in 1 KB chunks, then decodes the bitmap from the saved
          // file.
          while ((len = this.is.read(buf)) > 0) {
            this.out.write(buf, 0, len);
          }
          this.in = new FileInputStream(file);
          this.bm = new BitmapDrawable(this.in).getBitmap();
          Config.Log("mxdev", "MXGallery ImageTask try return bitmap " + this.bm);
        }
        catch (Exception e)
        {
          Config.Log("mxdev", "MXGallery catch error " + e.toString());
          // On any exception the code tries to decode straight from the network stream instead.
          this.bm = BitmapFactory.decodeStream(this.is);
          Config.Log("mxdev", "MXGallery ImageTask catch return bitmap " + this.bm);
        }
        catch (OutOfMemoryError e) {}
        finally
        {
          try
          {
            this.in.close();
            this.out.flush();
            this.out.close();
            this.is.close();
          }
          catch (Exception e)
          {
            Config.Log("mxdev", "MXGallery finally error " + e.toString());
          }
        }
      }
      if (this.bm != null) {
        // doInBackground runs off the main thread, so the zoom buttons are shown or hidden through
        // the handler. The handler is created with the activity, so it runs on the main thread.
        MXGallery.this.handler.sendEmptyMessage(Config.HANDLER_SHOW_ROOMBUTTON);
      } else {
        MXGallery.this.handler.sendEmptyMessage(Config.HANDLER_HIDE_ROOMBUTTON);
      }
      return this.bm;
    }
    
    /**
     * Runs on the main thread. It shows the bitmap and stores it in the cache map at the mapped
     * list index only when that slot is empty, so the first successful download for an index is
     * the one kept.
     */
    protected void onPostExecute(Bitmap result)
    {
      if (result != null)
      {
        this.view.setImageBitmap(result);
        Config.Log("mxdev", "MXGallery onPostExecute " + GalleryUtils.getCachMap().get(Integer.valueOf(MXGallery.this.getImageposition(this.position))) + " " + this.position + " " + GalleryUtils.getBadposition());
        if (GalleryUtils.getCachMap().get(Integer.valueOf(MXGallery.this.getImageposition(this.position))) == null)
        {
          GalleryUtils.setCachMap(MXGallery.this.getImageposition(this.position), result);
          Config.Log("mxdev", "MXGallery setCachMap ..... " + MXGallery.this.getImageposition(this.position) + " position " + this.position + " index " + MXGallery.index + " mCurrentPosition " + GalleryLayout.mCurrentPosition);
        }
        Config.Log("mxdev", "Load success .....");
        return;
      }
      Config.Log("mxdev", "Load failure .....");
    }
  }
}
