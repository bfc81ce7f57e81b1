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

/**
 * Process-wide state in static fields. The static block runs once, when the class is first loaded,
 * before any instance's onCreate.
 */
public class App extends Application {
	public static DownloadService downloadService;
	public static PlayerService playerService;
	public static String downloadLocation;
	public static DatabaseHelper database;
	public static Cursor downloadCursor, playerCursor;
	public static boolean dataReady;
	
	public static final a.a.a.a.af httpClient = new a.a.a.a.af();
	public static final a.a.a.a.o httpManager = new a.a.a.a.o(httpClient);
	public static final NativeLib nativeLib = new NativeLib();
	
	public static final ArrayList songQueue = new ArrayList();
	public static boolean recommendShown = false;
	public static RepeatMode repeatMode = RepeatMode.OFF;
	
	static {
		Map max = new HashMap();
		max.put(a.a.a.a.n.a_3, 5);
		// Caps connections at 5 per host and 25 in total.
		httpClient.a().a("http.connection-manager.max-per-host", max);
		httpClient.a().a("http.connection-manager.max-total", 25);
		httpClient.a().j();
		httpClient.a().d();
		
		httpManager.a().a("http.method.retry-handler", new a.a.a.a.j(true));
		httpManager.a().a("http.useragent", "Mozilla/5.0 (Macintosh; Intel Mac OS X) AppleWebKit/536.5 (KHTML, like Gecko) Chrome/19.0.1084.52 Safari/536.5");
        // The values are in milliseconds: 20 s to wait for a connection and 60 s of socket
        // inactivity.
        httpManager.a().a("http.connection-manager.timeout", 20000L);
		httpManager.a().a("http.socket.timeout", 60000);
		httpManager.a().a("http.protocol.cookie-policy", "ignoreCookies");
		httpManager.a().a("http.protocol.allow-circular-redirects", true);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences preferences = this.getSharedPreferences("prefs_gml", MODE_PRIVATE);
		// Defaults to a media/music folder under external storage. The trailing slash lets a file
		// name be appended directly.
		downloadLocation = preferences.getString("download_location", Environment.getExternalStorageDirectory().getAbsolutePath() + "/media/music/");
		database = DatabaseHelper.getInstance(this);
	}
}
