/*
 * Runs the update check off the main thread. It fetches an HTML page through the shared
 * App.httpManager and reads the text of the first three divs whose id starts with "2". Those
 * values are stored in preferences. If the first one differs from this app's package name,
 * onPostExecute shows dialog 71; either way it then clears the activity's weak reference to this
 * task.
 */
package easy.mp3.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.commons.httpclient.methods.GetMethod;
import org.htmlparser.Parser;
import org.htmlparser.tags.Div;
import org.htmlparser.util.NodeList;

final class UpdateCheckTask extends AsyncTask {
	final MainActivity activity;
	/**
	 * request and reader are kept as fields so the finally block can pass both to
	 * Util.closeStreams, however far the method got.
	 */
	GetMethod request;
	BufferedReader reader;
	
	UpdateCheckTask(MainActivity instance) {
		activity = instance;
	}

	private Boolean fetchUpdateInfo() {
		try {
			Parser parser = new Parser();
			request = new GetMethod("http://updates.example/comm/appinfo.html");
			App.httpManager.executeMethod(request);
			reader = new BufferedReader(new InputStreamReader(request.getResponseBodyAsStream(), "UTF-8"), 4096);
			String line;
			StringBuffer buffer = new StringBuffer();
			while ((line = reader.readLine()) != null) buffer.append(line);
			
			parser.setInputHTML(buffer.toString());
			NodeList divs = parser.extractAllNodesThatMatch(new IdPrefixFilter(this));
			// Meaning comes only from order: the first div is the package name, the second the
			// recommended package and the third its description. With fewer than three matches,
			// elementAt returns null, the calls below throw, and the catch returns false.
			activity.newPackage = ((Div) divs.elementAt(0)).toPlainTextString();
			String recomPackage = ((Div) divs.elementAt(1)).toPlainTextString();
			String recomDesc = ((Div) divs.elementAt(2)).toPlainTextString();
			SharedPreferences sharedPr = activity.getSharedPreferences("prefs_gml", Context.MODE_PRIVATE);
			Editor ed = sharedPr.edit();
			// Each key is written only when its value changed, compared against "" when the key is
			// missing.
			if (!activity.newPackage.equals(sharedPr.getString("new_pack", ""))) ed.putString("new_pack", activity.newPackage);
			if (!recomPackage.equals(sharedPr.getString("recom_pack", ""))) ed.putString("recom_pack", recomPackage);
			if (!recomDesc.equals(sharedPr.getString("recom_desc", ""))) ed.putString("recom_desc", recomDesc);
			ed.commit();
			
			// True means the page names a package other than the installed one, which leads to the
			// dialog in onPostExecute.
			if (activity.newPackage != null && !activity.newPackage.equals(activity.getPackageName())) return true;
			else return false;
		}
		catch (Exception ignore) {
			return false;
		}
		finally {
			Util.closeStreams(reader, request);
		}
	}
	
	@Override
	protected final Object doInBackground(Object... args) {
		return fetchUpdateInfo();
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		// fetchUpdateInfo returns only true or false, never null, so unboxing here cannot fail.
		Boolean needUpdate = (Boolean) result;
		if (needUpdate) activity.showDialog(71);
		
		if (activity.updateTaskRef != null) {
			activity.updateTaskRef.clear();
			activity.updateTaskRef = null;
			System.gc();
		}
	}
}
