/*
 * Shows one image full screen, taking its URL from the "lImageUrl" intent extra. onCreate starts a
 * background thread that downloads and decodes the image into the shared bitmap field, then sends
 * message 0 to the handler on success or 1 if any exception is thrown. The handler runs on the
 * main thread: it hides the progress bar and shows the scaled bitmap, or closes the activity on
 * failure. Tapping the image closes the activity, and tapping the download icon writes the current
 * bitmap to the download folder as a PNG.
 */
package com.mimeno.newsbody;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mimeno.PublicUtil;
import com.mimeno.R;
import com.mimeno.utils.SdCard;
import com.mimeno.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoadingImageActivity extends Activity implements View.OnClickListener {
	private ImageView iv;

	private ProgressBar pb;

	private Bitmap bitmap;

	private String lImageUrl;

	private ImageView downloadImage;
	
	int widthh,heighth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws when the window
		// is already set up.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loadingimage);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		widthh=dm.widthPixels;
		heighth=dm.heightPixels;

		iv = (ImageView) findViewById(R.id.imageview);
		downloadImage = (ImageView) findViewById(R.id.downloadimage);
		downloadImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveToSD(lImageUrl);
			}
		});
		// FIT_XY stretches the bitmap to the view's bounds without keeping its aspect ratio.
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setOnClickListener(this);
		pb = (ProgressBar) findViewById(R.id.progressbar);
		// The thread reads this field, so it must be assigned before the thread starts; a missing
		// extras bundle makes onCreate fail here.
		lImageUrl = getIntent().getExtras().getString("lImageUrl");
		try {

			// The download runs off the main thread, and the handler is signalled only after
			// bitmap is assigned, so message 0 always sees the decode result.
			new Thread() {

				@Override
				public void run() {
					try {
						URL url = new URL(lImageUrl);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						// Only the connect step is limited, to 5000 ms; reading the body has no
						// timeout set here.
						conn.setConnectTimeout(5 * 1000);
						InputStream in = conn.getInputStream();
						try {
							bitmap = BitmapFactory.decodeStream(in);
						} finally {
							in.close();
							conn.disconnect();
						}
						// decodeStream returns null for data it cannot decode, and that still
						// sends 0, so the handler checks for null.
						handler.sendEmptyMessage(0);
					} catch (Exception e) {
						handler.sendEmptyMessage(1);
					}

				}
			}.start();

		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	/**
	 * Any exception, such as a null bitmap or a URL with no slash (lastIndexOf gives -1 and
	 * substring throws), shows the failure toast instead.
	 */
	private void saveToSD(String url) {

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				int urlIndex = url.lastIndexOf("/");
				String fileNameString = url.substring(urlIndex, url.length());
				File f = new File(SdCard.getDownLoadPath(), fileNameString);
				// createNewFile returns false if the file already exists, and the stream below
				// then overwrites it.
				f.createNewFile();
				FileOutputStream fOut = new FileOutputStream(f);
				// PNG is lossless, so the quality value of 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
				fOut.close();
				Toast.makeText(this, "图片已保存到本地", Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				Toast.makeText(this, "图片保存失败", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, "存储卡不存在或者写保护了", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pb.setVisibility(ProgressBar.GONE);
				if (bitmap != null) {
					int wf = Tools.dip2px(bitmap.getWidth());
					int hf = Tools.dip2px(bitmap.getHeight());
					// This replaces the field, so a later save writes the scaled bitmap, not the
					// downloaded one.
					bitmap=PublicUtil.matrixBitmap(bitmap, wf, hf);
					iv.setImageBitmap(bitmap);
				} else {
					Toast.makeText(LoadingImageActivity.this, "图片加载失败", Toast.LENGTH_SHORT)
							.show();
					// finish only schedules the close, so the lines after the if still run and
					// make both views visible.
					finish();
				}
				downloadImage.setVisibility(ImageView.VISIBLE);
				iv.setVisibility(ImageView.VISIBLE);
				break;
			case 1:
				// Covers every exception in the thread, including a malformed URL or a failed
				// connection.
				Toast.makeText(LoadingImageActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
				finish();
			}
			super.handleMessage(msg);
		}
	};
}
