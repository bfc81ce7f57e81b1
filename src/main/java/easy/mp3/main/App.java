/*
 * Holds state shared across the whole process as static fields: the two service instances, the
 * download folder, the database helper, two cursors, the playback queue with its shuffle and
 * repeat settings, and one pooled HTTP client. The static block configures that client once, when
 * the class is first loaded. onCreate then fills downloadLocation and database, so both stay null
 * until the Application object has been created.
 */
package easy.mp3.main;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;

import easy.mp3.dlv6.download.DownloadService;
import easy.mp3.dlv6.player.PlayerService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;

public class App extends Application {
	public static DownloadService downloadService;
	public static PlayerService playerService;
	public static String downloadLocation;
	public static DatabaseHelper database;
	public static Cursor downloadCursor, playerCursor;
	public static boolean playerVisible;
	
	/**
	 * Every request made through httpManager draws on this one pool, so the limits set below apply
	 * across the app: 5 connections to any single host and 25 in total.
	 */
	public static final MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
	public static final HttpClient httpManager = new HttpClient(connectionManager);
	public static final NativeLib nativeLib = new NativeLib();
	
	/**
	 * Raw list with no element type, so callers must cast whatever they read back from it.
	 */
	public static final ArrayList songQueue = new ArrayList();
	public static boolean shuffleOn = false;
	public static RepeatMode repeatMode = RepeatMode.OFF;
	
	static {
		Map maxPerHost = new HashMap();
		maxPerHost.put(HostConfiguration.ANY_HOST_CONFIGURATION, 5);
		connectionManager.getParams().setParameter("http.connection-manager.max-per-host", maxPerHost);
		connectionManager.getParams().setParameter("http.connection-manager.max-total", 25);
		
		// Retries a failed method up to 3 times, including requests whose body was already sent,
		// as the true flag allows.
		httpManager.getParams().setParameter("http.method.retry-handler", new DefaultHttpMethodRetryHandler(3, true));
		httpManager.getParams().setParameter("http.useragent", "Mozilla/5.0 (Macintosh; Intel Mac OS X) AppleWebKit/536.5 (KHTML, like Gecko) Chrome/19.0.1084.52 Safari/536.5");
        // Waits up to 20 seconds for a free pooled connection, while the socket timeout below
        // allows 60 seconds of silence on an open connection.
        httpManager.getParams().setParameter("http.connection-manager.timeout", 20000L);
		httpManager.getParams().setParameter("http.socket.timeout", 60000);
		// Cookies are not stored or sent, and redirects that come back to an earlier address are
		// followed.
		httpManager.getParams().setParameter("http.protocol.cookie-policy", "ignoreCookies");
		httpManager.getParams().setParameter("http.protocol.allow-circular-redirects", true);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences preferences = this.getSharedPreferences("prefs_gml", MODE_PRIVATE);
		// When no folder has been saved, the default is a music folder under external storage,
		// ending in a slash.
		downloadLocation = preferences.getString("download_location", Environment.getExternalStorageDirectory().getAbsolutePath() + "/media/music/");
		database = DatabaseHelper.getInstance(this);
	}
}
