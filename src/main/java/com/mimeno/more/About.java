/*
 * Shows the about screen. It inflates the layout, plays the register animation on the boy view,
 * and wires the top icon button. A tap on that button is handed to this activity's own onKeyDown
 * as a constructed back-key event, so it takes the same path as a hardware back press.
 */
package com.mimeno.more;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.mimeno.R;

public class About extends Activity {
	private SharedPreferences settings;
	private ImageButton buttonBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.about_msg);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.registeranim);
		findViewById(R.id.boy).startAnimation(anim);
		settings = this.getBaseContext().getSharedPreferences("mimenoPrefs", MODE_PRIVATE);
		buttonBack = (ImageButton) findViewById(R.id.iconButton);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				About.this.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		});
	}
}
