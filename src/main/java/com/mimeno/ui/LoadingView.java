/*
 * Draws a splash screen and animates a spinner along its bottom edge until told to stop. The
 * constructor picks the background once. It uses a stored image file when the saved show range
 * passes isShow, festival art when the fixed festival range passes isFestival, and the default
 * loading image otherwise. It then starts a worker thread. That thread swaps the blocking frame
 * every 200 ms and calls postInvalidate, so onDraw on the UI thread paints the latest frame. The
 * loop runs until setExit(true) sets the volatile exit flag.
 */
package com.mimeno.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.View;

import com.mimeno.R;
import com.mimeno.dataservice.IMimeNoDataService;
import com.mimeno.dataservice.MimeNoDataService;
import com.mimeno.utils.Config;
import com.mimeno.utils.SdCard;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class LoadingView extends View implements Runnable {

	private Drawable backImg;
	private Drawable blocking;
	Context context;
	int screenWidth;
	int screenHeight;
	private final int blockTime = 200;
	private int changeTime = 2000;
	private Paint pa;
	private int changeLoop = 1;
	private int blockLoop = 0;
	int paddingBotom = 40;
	volatile boolean exit = false;
	private SharedPreferences settings;
	private IMimeNoDataService mxDataService;
	private boolean imgFromNet;
	private boolean isFestival;

	/**
	 * Fill for the full-screen background in the framed layout; if the color is never set, it
	 * keeps Paint's default black.
	 */
	private Paint paint;
	private Drawable logo;
	
	public LoadingView(Context context, Activity act) {
		super(context);
		this.context = context;
		mxDataService = new MimeNoDataService();
		settings = context.getSharedPreferences(Config.PREFS_NAME, Context.MODE_PRIVATE);
		Display display = act.getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		String from = settings.getString(Config.PREFS_LOGINIMG_FROM, "");
		String to = settings.getString(Config.PREFS_LOGINIMG_TO, "");
		imgFromNet = mxDataService.isShow(from, to);
		

		Config.Log("devtag","LoadingView show loginimg " + imgFromNet);
		isFestival = mxDataService.isFestival(Config.FESTIVAL_FROM, Config.FESTIVAL_TO);
		paint = new Paint(); 
		if (imgFromNet) {
			InputStream is;
			File imageFile = new File(SdCard.getLoadingImgPath(), "loadimg");
			try {
				is = new FileInputStream(imageFile);
				backImg = new BitmapDrawable(BitmapFactory.decodeStream(is));
				is.close();
				// If the stored string is not a color Color.parseColor accepts, the exception
				// lands in the catch below, which replaces the image already decoded with the
				// default one.
				paint.setColor(Color.parseColor(settings.getString(Config.PREFS_LOGINIMG_COLOR, Config.FESTIVAL_COLOR)));
			} catch (Exception e) {
				e.printStackTrace();
				Config.Log("devtag","LoadingView getloginimg has Exception " + e.toString());
				// imgFromNet stays true here, so onDraw still uses the framed layout, with the
				// logo, around this default image.
				backImg = context.getResources().getDrawable(R.drawable.loading);
			}

		} else {
			if (isFestival) {
				backImg = context.getResources().getDrawable(R.drawable.festival);
				paint.setColor(Color.parseColor(Config.FESTIVAL_COLOR));
			} else
				backImg = context.getResources().getDrawable(R.drawable.loading);
		}
		// Set before the thread starts so the first onDraw has a frame to draw.
		blocking = context.getResources().getDrawable(R.drawable.startloading_1);
		pa = new Paint();
		new Thread(this).start();
	}

	public void setExit(boolean ex) {
		exit = ex;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		pa.setColor(Color.WHITE);
		pa.setTextAlign(Paint.Align.CENTER);
		pa.setAntiAlias(true);
		pa.setStrokeWidth(5f);
		pa.setStrokeCap(Paint.Cap.ROUND);
		pa.setTextSize(18);
		pa.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		pa.setAlpha(100);
		
		Config.Log("devtag","LoadingView isFestival " + isFestival + " imgFromNet " + imgFromNet);
		if (isFestival || imgFromNet) {
			canvas.drawRect(0, 0, screenWidth, screenHeight, paint);
			logo = getResources().getDrawable(R.drawable.logo);
			// Background and logo span the screen width minus two 25ths, with height scaled by
			// each drawable's intrinsic aspect. For a 480 px screen and a 400x300 image: 480*2/25
			// = 38, so width is 442, height is 442*300/400 = 331 and the left edge is 480/25 = 19.
			int backimgWidth = screenWidth - screenWidth * 2 / 25;
			int backimgHeight = backimgWidth * backImg.getMinimumHeight() / backImg.getMinimumWidth();
			int logoWidth = screenWidth - screenWidth * 2 / 25;
			int logoHeight = logoWidth * logo.getMinimumHeight() / logo.getMinimumWidth();
			backImg.setBounds(screenWidth / 25, screenHeight / 20, screenWidth / 25 + backimgWidth, screenHeight / 20 + backimgHeight);
			backImg.draw(canvas);
			// The logo's top is the left margin plus backimgWidth plus a tenth of the screen
			// height, e.g. 19 + 442 + 80 = 541 on a 480x800 screen.
			logo.setBounds(screenWidth / 25, screenWidth / 25 + backimgWidth + screenHeight / 10, screenWidth / 25 + logoWidth, logoHeight + backimgWidth + screenWidth / 25 + screenHeight / 10);
			logo.draw(canvas);
		} else {
			backImg.setBounds(0, 0, screenWidth, screenHeight);
			backImg.draw(canvas);
		}
		// Centered at intrinsic size with its top 40 px above the bottom edge, e.g. a 100 px wide
		// frame on 480x800 spans x 190 to 290 starting at y 760.
		blocking.setBounds((screenWidth - blocking.getMinimumWidth()) / 2, screenHeight - paddingBotom, blocking.getMinimumWidth() + (screenWidth - blocking.getMinimumWidth()) / 2, blocking.getMinimumHeight() + screenHeight - paddingBotom);
		blocking.draw(canvas);

		super.onDraw(canvas);
	}

	public void run() {
		while (!exit) {
			try {
				Thread.sleep(blockTime);
				// blockLoop runs 1 to 6 then wraps to 0, so one cycle is seven ticks (1400 ms).
				// Values 5 and 6 fall to default and keep startloading_5 on screen for three
				// ticks; every other frame shows for one.
				if (blockLoop > 5)
					blockLoop = 0;
				else
					blockLoop++;

				switch (blockLoop) {
				case 0:
					blocking = context.getResources().getDrawable(R.drawable.startloading_1);
					break;
				case 1:
					blocking = context.getResources().getDrawable(R.drawable.startloading_2);
					break;
				case 2:
					blocking = context.getResources().getDrawable(R.drawable.startloading_3);
					break;
				case 3:
					blocking = context.getResources().getDrawable(R.drawable.startloading_4);
					break;
				case 4:
					blocking = context.getResources().getDrawable(R.drawable.startloading_5);
					break;
				default:
					break;
				}

			} catch (InterruptedException e) {
				// An interrupt only skips this tick's frame change; the loop still ends only
				// through exit.
				e.printStackTrace();
			}
			postInvalidate();
		}
	}
}
