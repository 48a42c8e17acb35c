/*
 * Lists two settings, each backed by a string preference, and edits them through a single-choice
 * dialog. Row i is described by entry i of the four parallel arrays, so they must keep the same
 * length and order; getCount uses KEYS alone. A choice is committed at once and the list is
 * redrawn, so the row title shows the new state without reopening the screen.
 */
package com.mimeno.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mimeno.R;
import com.mimeno.utils.Config;

/**
 * 阅读模式设置: pre-fetching articles (pref "read") and the hourly news flash (pref "kbsetting").
 * "0" means on for both; the chosen dialog index is stored as the value.
 */
public class SettingActivity extends Activity {
	private static final String[] KEYS = { Config.PREFS_PREGET_SETTINGS, Config.PREFS_KB_SETTINGS };
	private static final int[] TITLES = { R.string.per_read, R.string.kb };
	private static final int[] CONTENTS = { R.string.per_set, R.string.kb_set };
	private static final int[] CHOICES = { R.array.set_dailog_item1, R.array.set_dailog_item2 };
	private SharedPreferences settings;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		settings = getSharedPreferences(Config.PREFS_NAME, MODE_PRIVATE);
		adapter = new BaseAdapter() {
			public int getCount() {
				return KEYS.length;
			}

			public Object getItem(int position) {
				return KEYS[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// A fresh row is inflated on every call; convertView is not reused.
				View row = View.inflate(SettingActivity.this, R.layout.setting_item, null);
				// The name with the current state (开启/关闭), then the description.
				((TextView) row.findViewById(R.id.set_title)).setText(getString(TITLES[position]) + "："
						+ getResources().getStringArray(R.array.set_dailog_item)[getChoice(position)]);
				((TextView) row.findViewById(R.id.set_content)).setText(CONTENTS[position]);
				return row;
			}
		};
		ListView list = (ListView) findViewById(R.id.setting);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The dialog opens on the stored choice; Cancel closes it and leaves the
				// preference as it was.
				new AlertDialog.Builder(SettingActivity.this).setTitle(TITLES[position])
						.setSingleChoiceItems(CHOICES[position], getChoice(position),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// The chosen index is stored as text, so picking the
										// second item stores "1", which getChoice reads back as 1.
										settings.edit().putString(KEYS[position], String.valueOf(which)).commit();
										adapter.notifyDataSetChanged();
										dialog.dismiss();
									}
								}).setNegativeButton(R.string.cancel, null).show();
			}
		});
	}

	private int getChoice(int position) {
		// A missing preference counts as "0". Any other value, not only "1", maps to 1, so the
		// result is always 0 or 1.
		return "0".equals(settings.getString(KEYS[position], "0")) ? 0 : 1;
	}
}
