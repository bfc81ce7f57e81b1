/*
 * Main menu screen. onCreate wires every button to its listener and, when more than three days
 * have passed since the last check, starts an UpdateCheckTask. onCreateDialog builds dialogs from
 * numeric ids: 14 confirms exit, 71 is shown by the update task, and 72, 73 and 74 are periodic
 * prompts chosen in onResume. Those prompts are driven by a launch counter and flags in the
 * prefs_gml preferences. The task writes newPackage and clears updateTaskRef itself once it
 * finishes.
 */
package easy.mp3.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class MainActivity extends Activity {
	/**
	 * Weak reference to the running update task; UpdateCheckTask.onPostExecute clears it and sets
	 * it to null.
	 */
	WeakReference updateTaskRef;
	/**
	 * Filled in by UpdateCheckTask from the first matching div; null until that task has run.
	 */
	String newPackage;
	
	/**
	 * app_rated is written only if startActivity returns normally. If the store cannot be opened,
	 * the toast is shown instead and the flag stays false, so onResume keeps offering the rate
	 * prompt.
	 */
	final void rateApp() {
		Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + "easy.mp3.dlv6");
		Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
		
		try {
			startActivity(goMarket);
			SharedPreferences sharedPr = getSharedPreferences("prefs_gml", Context.MODE_PRIVATE);
			Editor ed = sharedPr.edit();
			ed.putBoolean("app_rated", true);
			ed.commit();
		}
		catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Android market was not found!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * All errors are swallowed, so callers cannot tell whether the chooser opened.
	 */
	final void shareApp() {
		try {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
			shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_body) + "\n\nhttp://www.facebook.com/sampleapp");
			startActivity(Intent.createChooser(shareIntent, "Share via"));
		}
		catch (Exception e) {}
	}
	
	/**
	 * The share prompt's positive button: shares the app and records app_shared, so onResume stops
	 * asking.
	 */
	final void shareFromPrompt() {
		shareApp();
		// The flag is written even when shareApp caught an exception, because that method reports
		// nothing back.
		Editor ed = getSharedPreferences("prefs_gml", Context.MODE_PRIVATE).edit();
		ed.putBoolean("app_shared", true);
		ed.commit();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.main);
		Context context = getApplicationContext();
		
		findViewById(R.id.btn_search).setOnClickListener(new SearchClickListener(this, context));
		findViewById(R.id.btn_chart).setOnClickListener(new OuterChartClickListener(this, context));
		findViewById(R.id.btn_download).setOnClickListener(new OpenDownloadListener(this, context));
		findViewById(R.id.btn_library).setOnClickListener(new OpenLibraryListener(this, context));
		findViewById(R.id.btn_player).setOnClickListener(new PlayOrImportListener(this, context));
		findViewById(R.id.btn_editor).setOnClickListener(new OpenEditorListener(this, context));
		findViewById(R.id.btn_rate).setOnClickListener(new RateButtonListener(this));
		findViewById(R.id.btn_share).setOnClickListener(new ShareButtonListener(this));
		findViewById(R.id.iv_fb).setOnClickListener(new FacebookButtonListener(this));
		findViewById(R.id.iv_tw).setOnClickListener(new TwitterClickListener(this));
		
		SharedPreferences sharedPr = getSharedPreferences("prefs_gml", Context.MODE_PRIVATE);
		long last = sharedPr.getLong("last_update_time", 0);
		long now = System.currentTimeMillis();
		
		// 259200000 ms is 72 hours. With no saved time, last is 0, so the first launch always
		// checks.
		if (now - last > 259200000) {
	    	UpdateCheckTask updateTask = new UpdateCheckTask(this);
	    	updateTaskRef = new WeakReference(updateTask);
	    	// The timestamp is saved right after execute, before any result arrives, so a failed
	    	// check still waits another three days.
	    	updateTask.execute();
			
			Editor ed = sharedPr.edit();
			ed.putLong("last_update_time", now);
			ed.commit();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Ids without a case fall through to the Activity default.
		switch (id) {
		case 14:
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_confirm_exit_title)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(R.string.dialog_confirm_exit_msg)
				.setPositiveButton("Exit", new ExitListener(this))
				.setNeutralButton("Hide", new HideExitListener(this))
				.setNegativeButton(R.string.dialog_btn_cancel, new CancelDialogListener(this))
				.create();
			break;
		case 71:
			dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.dialog_update_info_title)
				.setMessage(R.string.dialog_update_info_msg)
				.setPositiveButton(R.string.dialog_update_info_btn_install, new MarketLinkListener(this))
				.setNegativeButton(getString(R.string.dialog_btn_cancel), new CloseDialogListener(this))
				.create();
		break;
		case 72:
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_mg_title)
				.setMessage(R.string.dialog_mg_msg)
				.setPositiveButton(R.string.dialog_btn_ok, new RecommendListener(this))
				.setNegativeButton("Later", new DismissDialogListener(this))
				.create();
			break;
		case 73:
			dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.dialog_share_title)
				.setMessage(R.string.dialog_share_msg)
				.setPositiveButton(R.string.dialog_share_title, new SharePromptListener(this))
				.setNegativeButton(R.string.dialog_rate_btn_later, new ClosePromptListener(this))
				.create();
			break;
		case 74:
			dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.dialog_rate_title)
				.setMessage(R.string.dialog_rate_msg)
				.setPositiveButton(R.string.dialog_rate_btn_rate, new RatePromptListener(this))
				.setNegativeButton(R.string.dialog_rate_btn_later, new HideDialogListener(this))
				.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the exit dialog instead of closing the activity. Other keys return false
		// without calling super, so the activity's own key handling does not run for them.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog(14);
			return true;
		}
		else {
			return false;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences pre = getSharedPreferences("prefs_gml", Context.MODE_PRIVATE);
		// The counter goes up on every resume, not only on cold starts.
		int launchCount = pre.getInt("app_launch_times", 0);
		boolean rated = pre.getBoolean("app_rated", false);
		boolean recommendChecked = pre.getBoolean("recom_checked", false);
		boolean shared = pre.getBoolean("app_shared", false);
		
		// Example: a stored value of 64 becomes 65, a multiple of both 5 and 13, so the rate
		// prompt and dialog 72 can appear together.
		launchCount++;
		if (launchCount % 5 == 0 && !rated) showDialog(74);
		if (launchCount % 13 == 0 && !recommendChecked) showDialog(72);
		if (launchCount % 29 == 0 && !shared) showDialog(73);
		
		// The new count is saved whether or not a dialog was shown.
		Editor editor = pre.edit();
		editor.putInt("app_launch_times", launchCount);
		editor.commit();
	}
}
