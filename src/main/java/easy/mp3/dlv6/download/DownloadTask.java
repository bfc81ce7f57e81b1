/*
 * Downloads one song in the background, trying each mirror URL in turn and resuming from a byte
 * offset, and records progress in the download table. onPreExecute registers the task and its
 * table row, doInBackground runs tryMirrors, which calls download for one mirror at a time, and
 * onPostExecute sets the final status and starts the next queued download. Size and URL-order
 * changes are posted to the service handler as small runnables, while progress goes through
 * publishProgress. After a successful download, a separate thread reads the file's tags and
 * registers the file with the media store.
 */
package easy.mp3.dlv6.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import easy.mp3.main.App;
import easy.mp3.main.MetadataReader;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.methods.GetMethod;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

final class DownloadTask extends AsyncTask
{
	final DownloadService service;

    /**
     * A downloadId of -1 means no table row exists yet, and onPreExecute inserts one. resumeOffset
     * is the number of bytes already on disk, which are requested again from that point.
     */
    public DownloadTask(DownloadService service, int downloadId, String title, String artist, String album, String path, String urls, int resumeOffset)
    {
    	super();
    	this.service = service;
    	this.downloadId = downloadId;
    	this.title = title;
    	this.artist = artist;
    	this.album = album;
    	this.path = path;
    	this.urls = urls;
    	this.resumeOffset = resumeOffset;
    }

    int downloadId;
    String title;
    String artist;
    String album;
    String path;
    String urls;
    int resumeOffset;
    /**
     * Polled between reads and between mirror attempts; once set, progress updates and all
     * post-execute bookkeeping are skipped.
     */
    boolean cancelled = false;

    private boolean download(String url)
    {
    	GetMethod request = null;
    	BufferedInputStream input = null;
    	RandomAccessFile output = null;
    	boolean succeeded = false;
  		try {
    		request = new GetMethod(url);
    		// Open-ended range from resumeOffset, so the server sends only the rest; an offset of
    		// 0 asks for the whole file.
    		request.addRequestHeader("Range", "bytes=" + resumeOffset + "-" );
    		Context context = service.getApplicationContext();
    		// Only URLs whose text contains the getSsSongUrl string past position 0 get the extra
    		// Cookie and Referer headers.
    		if (url.indexOf(App.nativeLib.getSsSongUrl(context)) > 0)
    		{
    			request.addRequestHeader("Cookie", App.nativeLib.getSsCookie(context));
    			request.setRequestHeader("Referer", App.nativeLib.getSsRefer(context));
    		}

			App.httpManager.executeMethod(request);
    		Header header = request.getResponseHeader("Content-Type");
    		// A missing Content-Type is accepted; a present one must be one of these two types, or
    		// the mirror fails without reading the body while the finally block still releases the
    		// connection.
    		if (header != null)
			{
				String mimeType = header.getValue().trim();
				if(!mimeType.equals("application/octet-stream") && !mimeType.equals("audio/mpeg")) {
					return false;
				}
			}

    		// Under the range request this is the remaining length, not the full file size;
    		// DownloadProgressRunnable adds resumeOffset back before storing it.
    		final int fileSize = (int)request.getResponseContentLength();
			service.handler.post(new DownloadProgressRunnable(this, fileSize));
    		input = new BufferedInputStream(request.getResponseBodyAsStream(), 1024);
    		output = new RandomAccessFile(path, "rw");
    		// Writing starts at resumeOffset so the bytes already in the file are kept.
    		if (resumeOffset > 0)
    			output.seek(resumeOffset);
    		
    		int bytesRead = 0;
    		byte[] buffer = new byte[1024];
			int totalBytesRead = 0;
			int count = 0;
    		while (true)
    		{
        		bytesRead = input.read(buffer);
				if (bytesRead <= 0 || cancelled)
					break;

				output.write(buffer, 0, bytesRead);
				totalBytesRead += bytesRead;
				// Progress is published once per 100 reads, so at most about 100 KB between
				// updates given the 1024-byte buffer. The value is the absolute file position:
				// offset 300000 plus 102400 bytes read gives 402400.
				if (++count == 100)
				{
					this.publishProgress(new Integer[] { resumeOffset + totalBytesRead });
					count = 0;
				}
    		}
    		if (!cancelled)
    		{
    			// Success needs the whole announced body; a stream that ends early leaves
    			// succeeded false, so the next mirror is tried.
    			if (totalBytesRead == fileSize)
    			{
    				succeeded = true;
    				this.publishProgress(new Integer[] { totalBytesRead + resumeOffset });
    			}
    		}
    		else
    		{
    			// a cancelled download reports success; onPostExecute ignores cancelled tasks
    			succeeded = true;
    		}
		}
		catch (Exception e)
		{
		}
    	finally {
    		// Each close is guarded separately, so a failure closing the input still closes the
    		// file and releases the connection.
    		try {
    			if (input != null)
    				input.close();
    		} catch (IOException ignore) {}
    		try {
    			if (output != null)
    				output.close();
    		} catch (IOException ignore) {}
    		if (request != null)
    			request.releaseConnection();
    	}
    	// Any exception in the try block leaves this false.
    	return succeeded;
    }

    private Boolean tryMirrors()
    {
    	boolean result = false;
    	// ";;"-separated mirror list; the last entry always stays at the end
    	String[] mirrorUrls = urls.split(";;");
    	// The last entry is never downloaded directly; it stays out of the mirror loop and is
    	// re-appended after each reorder.
    	String songUrl = mirrorUrls[ mirrorUrls.length - 1 ];
    	try {
	    	for (int i = 0; i < mirrorUrls.length - 1; i++)
	    	{
	    		if (cancelled)
	    			break;
	    		
	    		if (cancelled)
	    			continue;
	    		
	    		// After a failed mirror, the current one is swapped to the front and the new order
	    		// is persisted. For a;;b;;c;;S, i=1 gives b;;a;;c;;S, and then i=2 gives
	    		// c;;a;;b;;S.
	    		if (i > 0)
	    		{
	    			String tmp = mirrorUrls[0];
	    			mirrorUrls[0] = mirrorUrls[i];
	    			mirrorUrls[i] = tmp;
	    			
	    			StringBuilder reordered = new StringBuilder();
	    			for (int j = 0; j < mirrorUrls.length - 1; j++)
	    			{
	    				reordered.append(mirrorUrls[j])
	    				.append(";;");
	    			}
	    			urls = reordered.append(songUrl).toString();
	    			service.handler.post(new DownloadUrlsRunnable(this));
	    		}
	    		// A failed attempt resets resumeOffset to 0, so the next mirror downloads from the
	    		// start rather than continuing a partial file from another server.
	    		if (download(mirrorUrls[0]))
	    		{
	    			result = true;
					break;
				}
	    		else
	    			resumeOffset = 0;
	    	}
    	}
    	catch (OutOfMemoryError e)
    	{
    		// An OutOfMemoryError ends all remaining attempts and reports failure.
    		result = false;
		}
    	return result;
    }

    /**
     * Runs on TrackInfoThread. Reads tags from the finished file, adds a song row only if the path
     * is not already stored, and writes four of the fields back as tags; a null result from
     * readSongInfo does nothing.
     */
    final void storeTrackInfo()
	{
		File file = new File(path);

		String[] info = service.metadataReader.readSongInfo(file);
		if (info != null)
		{
			if (!App.database.songTable.hasSong(path))
			{
				App.database.songTable.insertSong(path, info[0],
					info[1], info[2], info[3], info[4], info[5], file
							.lastModified());
			}

			MetadataReader.writeTags(path, info[0], info[1], info[2], info[4]);
		}
	}
	
    final void scanMedia()
    {

		File file = new File(path);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, path);
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, title);
		values.put(MediaStore.MediaColumns.SIZE, file.length());
		// The extension check ignores case: song.MP3 gets audio/mp3, and any other extension gets
		// audio/mp4a-latm.
		values.put(MediaStore.MediaColumns.MIME_TYPE,
			(path.toLowerCase().endsWith(".mp3")) ? "audio/mp3" : "audio/mp4a-latm");
		
		values.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
		values.put(MediaStore.Audio.AudioColumns.ALBUM, album);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);
		
		Context context = service.getApplicationContext();
		android.net.Uri savedUri = MediaStore.Audio.Media.getContentUriForPath(path);
		if (savedUri != null)
		{
			try
			{
				// Updates only rows whose DATA column equals this path; errors are swallowed.
				context.getContentResolver().update(savedUri, values, MediaStore.MediaColumns.DATA + "=? ", new String[] { path });
			}
			catch (Exception e)
			{
			}
			finally {
				// Sent in finally, so the media-mounted broadcast goes out even when the update
				// throws.
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			}
		}
    }

    @Override
    protected final Object doInBackground(Object... params) {
		// Runs off the UI thread; the Boolean result reaches onPostExecute.
		return tryMirrors();
	}

	@Override
	protected final void onProgressUpdate(Object... items) {
		Integer[] values = (Integer[]) items;
		// Late updates from a cancelled task are dropped.
		if (!cancelled)
		{
			App.database.downloadTable.setProgress(downloadId, values[0]);
			App.downloadCursor.requery();
		}
	}

	@Override
	protected final void onPreExecute() {
		// Runs on the UI thread before doInBackground, so downloadId is a real row id by the time
		// any runnable uses it.
		if (downloadId == -1)
		{
			downloadId = App.database.downloadTable.insertDownload(title, artist, album, path, urls);
		}
		else
			App.database.downloadTable.setStatus(downloadId, 20);
		App.downloadCursor.requery();	
		// Registered under its id; onPostExecute removes it.
		this.service.activeTasks.put(downloadId, this);
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean downloaded = (Boolean) result;
		try {
			// A cancelled task skips everything here, so this method neither removes it from
			// activeTasks nor starts the next queued download.
			if (!cancelled)
			{
				if (downloaded)
				{
					// Tag reading and the media-store update run on their own thread, keeping them
					// off the UI thread.
					new TrackInfoThread(this).start();

					App.database.downloadTable.setStatus(downloadId, 22);
				}
				else
				{
					App.database.downloadTable.setStatus(downloadId, 23);
					// After every mirror has failed, the partial file is deleted.
					File file = new File(path);
					if (file.exists())
						file.delete();
				}
				App.downloadCursor.requery();
				this.service.activeTasks.remove(downloadId);
				// Runs only after this task has left activeTasks.
				this.service.startNextQueued();
			}
		} catch (Exception ignore) {}
	}
};
