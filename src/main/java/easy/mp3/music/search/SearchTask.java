/*
 * Runs a music keyword search off the UI thread against several remote sources and streams each
 * hit into the activity's list as soon as it is parsed. doInBackground picks sources by
 * activity.engineIndex, two per index. Each search method fetches one page through
 * App.httpManager, parses JSON, XML or HTML, builds a map with the same keys and calls
 * publishProgress. onProgressUpdate appends the maps on the UI thread, while onPreExecute and
 * onPostExecute lock and unlock the controls and manage a first-page dialog. The request and
 * reader fields are reused by each search method in turn.
 */
package easy.mp3.music.search;

import org.apache.commons.httpclient.methods.GetMethod;
import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.tags.Div;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.tags.TableColumn;
import org.htmlparser.tags.TableRow;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import easy.mp3.main.App;
import easy.mp3.main.R;
import easy.mp3.main.Util;
import easy.mp3.main.XmlUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Raw AsyncTask: parameters are ignored, each progress value is one HashMap result, and the result
 * is a Boolean saying whether the last source pair tried found anything.
 */
final class SearchTask extends AsyncTask {

    /**
     * Supplies keyword, page, URLs and views and receives results; its engineIndex is also written
     * from the background thread by setSearchMode.
     */
    final SearchActivity activity;

    /**
     * Created only when page is 1, so it stays null for later pages; both dismiss sites check for
     * null first.
     */
    ProgressDialog progressDialog;
    /**
     * Current request and reader, overwritten by each search method and closed in its finally
     * block, so the searches must run one after another as doInBackground calls them.
     */
    GetMethod request;
    BufferedReader reader;

    SearchTask(SearchActivity activity) {
        this.activity = activity;
    }

    private Boolean searchHashList() {
        // For example a keyword "é" encodes to "%C3%A9" and is sent as "%25C3%25A9"; the random
        // rand value makes every request URL distinct.
        try {
            // the encoded keyword has its '%' signs escaped once more
            String url = new StringBuilder(activity.searchUrl).append(URLEncoder.encode(activity.keyword, "utf-8").replace("%", "%25")).append("&page=").append(activity.page).append("&rand=").append(Math.random()).toString();
            request = new GetMethod(url);
            App.httpManager.executeMethod(request);
            reader = new BufferedReader(new InputStreamReader(request.getResponseBodyAsStream(), "utf-8"), 8192);
            String line;
            StringBuilder buf = new StringBuilder();
            // readLine drops line breaks, so the body is rebuilt as one string without them before
            // parsing.
            while ((line = reader.readLine()) != null) {
                buf.append(line);
            }

            // A missing data key or invalid JSON throws, and the method returns false.
            JSONArray list = new JSONObject(buf.toString()).getJSONArray("data");

            if (list.length() > 0)
                for (int i = 0; i < list.length(); ++i) {
                    JSONObject item = list.getJSONObject(i);

                    // Splits on every hyphen: "Artist - Song - Album" gives artist "Artist", song
                    // "Song", album "Album"; parts after the third are dropped, and a name without
                    // a hyphen becomes the song name alone.
                    String[] split = item.getString("filename").split("-");

                    String songName = "";
                    String artistName = "";
                    String albumName = "";
                    if (split.length > 1) {
                        // The greedy pattern removes from the first 【 to the last 】, so "A【x】B【y】"
                        // becomes "A".
                        songName = split[1].trim().replaceAll("【.*】", "");
                        artistName = split[0].trim().replaceAll("【.*】", "");
                        if (split.length > 2) {
                            albumName = split[2].trim().replaceAll("【.*】", "");
                        }
                    } else {
                        songName = split[0].trim().replaceAll("【.*】", "");
                    }

                    // There is no per-item catch here: a missing or bad field aborts the loop and
                    // returns false, though items already published stay in the list.
                    int duration = item.getInt("timelength");
                    String songLength = new StringBuilder().append(item.getString("bitrate")).append("kbps   ").append(Util.formatDuration(duration)).toString();

                    String hash = item.getString("hash");
                    // The link carries the hash plus a key from Util.md5 over the hash and
                    // activity.hashSuffix.
                    String link = new StringBuilder().append(activity.songUrl).append(hash).append("&key=").append(Util.md5(hash, activity.hashSuffix)).toString();

                    HashMap<String, Object> result = new HashMap<String, Object>();
                    result.put("key_song_name", songName);
                    result.put("key_artist_name", artistName);
                    result.put("key_album_name", albumName);
                    result.put("key_song_size", songLength);
                    result.put("key_download_link", link);
                    // key_link_loaded is false here as for most sources; only searchMxJsonList and
                    // searchSsJson set it true.
                    result.put("key_link_loaded", false);
                    result.put("key_search_engine", 0);

                    // Delivered to onProgressUpdate on the UI thread while parsing continues here.
                    publishProgress(result);
                }
            else return false;

        } catch (Exception e) {
            // Network, encoding and JSON failures all end here and report no result.
            return false;
        } catch (Error e) {
            // An Error such as OutOfMemoryError requests a garbage collection and reports no
            // result instead of propagating.
            System.gc();
            return false;
        } finally {
            // Runs on every exit, including the early false return for an empty list.
            Util.closeStreams(reader, request);
        }

        return true;
    }

    /**
     * Writes engineIndex directly so the later if blocks in doInBackground see the new value in
     * the same call, and posts an EngineLabelRunnable to the UI thread.
     */
    private void setSearchMode(final int searchEngine) {
        activity.engineIndex = searchEngine;
        activity.runOnUiThread(new EngineLabelRunnable(this, searchEngine));
    }

    /**
     * Queries the Se source from App.nativeLib; results sit under pagebean.dataList and every item
     * is labelled 128kbps followed by its raw size text, with an empty album.
     */
    private Boolean searchPageBean() {
        try {
            String url = new StringBuilder(App.nativeLib.getSeSearchUrl(activity)).append(URLEncoder.encode(activity.keyword, "utf-8")).append("&page=").append(activity.page).toString();
            request = new GetMethod(url);
            App.httpManager.executeMethod(request);
            reader = new BufferedReader(new InputStreamReader(request.getResponseBodyAsStream(), "utf-8"), 8192);
            String line;
            StringBuilder buf = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                buf.append(line);
            }

            JSONArray songList = new JSONObject(buf.toString()).getJSONObject("pagebean").getJSONArray("dataList");

            if (songList.length() > 0)
                for (int i = 0; i < songList.length(); ++i) {
                    JSONObject item = songList.getJSONObject(i);
                    String songName = item.getString("title");
                    String artistName = item.getString("author");
                    String songLength = "128kbps " + item.getString("size");
                    // The link is the Se song URL followed by the item's id.
                    String link = new StringBuilder(App.nativeLib.getSeSongUrl(activity)).append(item.getString("id")).toString();

                    HashMap<String, Object> result = new HashMap<String, Object>();
                    result.put("key_song_name", songName);
                    result.put("key_artist_name", artistName);
                    result.put("key_album_name", "");
                    result.put("key_song_size", songLength);
                    result.put("key_download_link", link);
                    result.put("key_link_loaded", false);
                    result.put("key_search_engine", 1);

                    publishProgress(result);
                }
            else return false;

        } catch (Exception e) {
            return false;
        } catch (Error e) {
            System.gc();
            return false;
        } finally {
            Util.closeStreams(reader, request);
        }

        return true;
    }

    /**
     * Queries the Mx source; each item's location becomes the link directly, so no size is shown.
     */
    private Boolean searchMxJsonList() {
        try {
            String url = new StringBuilder(App.nativeLib.getMxSearchUrl(activity)).append(URLEncoder.encode(activity.keyword, "utf-8")).append("&page=").append(activity.page).toString();
            request = new GetMethod(url);
            App.httpManager.executeMethod(request);
            reader = new BufferedReader(new InputStreamReader(request.getResponseBodyAsStream(), "utf-8"), 8192);
            String line;
            StringBuilder buf = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                buf.append(line);
            }

            JSONArray list = new JSONObject(buf.toString()).getJSONArray("data");

            if (list.length() > 0)
                for (int i = 0; i < list.length(); ++i) {
                    JSONObject item = list.getJSONObject(i);
                    String title = item.getString("name");
                    String author = item.getString("artist_name");
                    String album = item.getString("album_name");
                    // Appends ";;2" and replaces each run of spaces with one %20, e.g. "a  b.mp3"
                    // becomes "a%20b.mp3;;2".
                    String link = new StringBuilder(item.getString("location")).append(";;2").toString().replaceAll(" +", "%20");

                    HashMap<String, Object> song = new HashMap<String, Object>();
                    song.put("key_song_name", title);
                    song.put("key_artist_name", author);
                    song.put("key_album_name", album);
                    song.put("key_song_size", "");
                    song.put("key_download_link", link);
                    song.put("key_link_loaded", true);
                    song.put("key_search_engine", 2);

                    publishProgress(song);
                }
            else return false;

        } catch (Exception e) {
            return false;
        } catch (Error e) {
            System.gc();
            return false;
        } finally {
            Util.closeStreams(reader, request);
        }

        return true;
    }

    /**
     * Scrapes the Wk HTML page, where SongInfoFilter collects cells in document order and results
     * are read three cells at a time.
     */
    private Boolean searchWkHtml() {
        try {
            Parser parser = new Parser();
            String url = new StringBuilder(App.nativeLib.getWkSearchUrl(activity)).append("&key=").append(URLEncoder.encode(activity.keyword, "utf-8")).append("&pn=").append(activity.page).toString();
            request = new GetMethod(url);
            App.httpManager.executeMethod(request);
            reader = new BufferedReader(new InputStreamReader(request.getResponseBodyAsStream(), "UTF-8"), 32768);

            String line;
            StringBuilder buf = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                buf.append(line);
            }

            parser.setInputHTML(buf.toString());
            org.htmlparser.util.NodeList tds = parser.extractAllNodesThatMatch(new SongInfoFilter(this));

            int count = tds.size();
            // Returns true whenever any cell matched, even if every row is skipped below.
            if (count > 0) {
                final String songUrl = App.nativeLib.getWkSongUrl(activity);
                // each result spans three cells (song, artist, album); the first three cells are skipped
                for (int i = 3; i < count; i += 3) {
                    // Trace for count 9: i = 3 reads cells 3 to 5 and i = 6 reads cells 6 to 8. If
                    // count is not a multiple of three, the last partial group throws and this
                    // catch skips it.
                    try {
                        TableColumn infoTd = (TableColumn) tds.elementAt(i);
                        TableColumn artistTd = (TableColumn) tds.elementAt(i + 1);
                        TableColumn albumTd = (TableColumn) tds.elementAt(i + 2);

                        String songName = "";
                        String artistName = "";
                        String albumName;
                        Integer songId = 0;
                        Node node = infoTd.getFirstChild();
                        // Only cells whose first child is a link yield a result; others are
                        // skipped without error.
                        if (node instanceof LinkTag) {
                            // &nbsp; entities in the title become plain spaces.
                            songName = ((LinkTag) node).getAttribute("title").replace("&nbsp;", " ");
                            String href = ((LinkTag) node).getLink();
                            // The id is the href text from index 26 up to but not including its
                            // last character; text that is not an integer throws and the row is
                            // skipped.
                            songId = Integer.valueOf(href.substring(26, href.length() - 1));

                            // Artist and album come from the node just before each cell, not from
                            // the cell itself, and stay empty when that node is not a link.
                            Node artistNode = artistTd.getPreviousSibling();
                            Node albumNode = albumTd.getPreviousSibling();
                            if (artistNode != null && artistNode instanceof LinkTag) {
                                artistName = ((LinkTag) artistNode).getAttribute("title").replace("&nbsp;", " ");
                            }

                            albumName = (albumNode != null && albumNode instanceof LinkTag) ? ((LinkTag) albumNode).getAttribute("title").replace("&nbsp;", " ") : "";

                            String link = new StringBuilder(songUrl).append(songId).toString();

                            HashMap<String, Object> item = new HashMap<String, Object>();
                            item.put("key_song_name", songName);
                            item.put("key_artist_name", artistName);
                            item.put("key_album_name", albumName);
                            item.put("key_song_size", "");
                            item.put("key_download_link", link);
                            item.put("key_link_loaded", false);
                            item.put("key_search_engine", 6);

                            publishProgress(item);
                        }
                    } catch (Exception ignored) {
                    }
                }
            } else return false;


        } catch (Exception e) {
            return false;
        } catch (Error e) {
            System.gc();
            return false;
        } finally {
            Util.closeStreams(reader, request);
        }

        return true;
    }

    /**
     * Queries the Db source, which answers in XML; each song element becomes one result.
     */
    private Boolean searchDbXml() {
        try {
            String url = new StringBuilder(App.nativeLib.getDbSearchUrl(activity)).append(URLEncoder.encode(activity.keyword, "UTF-8")).append("&page_no=").append(activity.page).toString();
            request = new GetMethod(url);
            App.httpManager.executeMethod(request);
            reader = new BufferedReader(new InputStreamReader(request.getResponseBodyAsStream(), "UTF-8"), 16384);
            String line;
            StringBuilder buf = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                buf.append(line);
            }

            // All song elements anywhere in the parsed document are counted.
            Document dom = XmlUtils.parse(buf.toString());
            NodeList resultList = dom.getElementsByTagName("song");
            int count = resultList.getLength();
            if (count > 0) {
                String songUrl = App.nativeLib.getDbSongUrl(activity);
                for (int i = 0; i < count; ++i) {
                    try {
                        Element e = (Element) resultList.item(i);
                        // Highlight tags are stripped: "<em>Love</em> Song" becomes "Love Song".
                        String songName = XmlUtils.getChildText(e, "title").replaceAll("</?em>", "");
                        String artistName = XmlUtils.getChildText(e, "author").replaceAll("</?em>", "");
                        String albumName = XmlUtils.getChildText(e, "album_title").replaceAll("</?em>", "");
                        // file_duration must parse as an int, or this song is skipped by the catch
                        // below.
                        String songLength = "128kbps " + Util.formatDuration(Integer.parseInt(XmlUtils.getChildText(e, "file_duration")));
                        String dbLink = new StringBuilder(songUrl).append(XmlUtils.getChildText(e, "song_id")).toString();

                        HashMap<String, Object> item = new HashMap<String, Object>();

                        item.put("key_song_name", songName);
                        item.put("key_artist_name", artistName);
                        item.put("key_album_name", albumName);
                        item.put("key_song_size", songLength);
                        item.put("key_download_link", dbLink);
                        item.put("key_link_loaded", false);
                        item.put("key_search_engine", 4);

                        publishProgress(item);
                    } catch (Exception ignored) {
                    }
                }
            } else return false;

        } catch (Exception e) {
            return false;
        } catch (Error e) {
            System.gc();
            return false;
        } finally {
            Util.closeStreams(reader, request);
        }

        return true;
    }

    /**
     * Queries the Ss source, which answers in GBK; the JSON is wrapped in other text, and each
     * entry's f field is a pipe-separated record.
     */
    private Boolean searchSsJson() {
        try {
            String url = new StringBuilder(App.nativeLib.getSsSearchUrl(activity)).append(URLEncoder.encode(activity.keyword, "utf-8")).append("&p=").append(activity.page).toString();
            request = new GetMethod(url);
            App.httpManager.executeMethod(request);
            reader = new BufferedReader(new InputStreamReader(request.getResponseBodyAsStream(), "gbk"), 16384);
            String line;
            StringBuilder buf = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                buf.append(line);
            }

            String json = buf.toString();
            // Keeps from the first '{' to the last '}', e.g. "cb({"list":[]});" becomes
            // "{"list":[]}"; a body without braces throws and the method returns false.
            json = json.substring(json.indexOf("{"), json.lastIndexOf("}") + 1);

            JSONArray list = new JSONObject(json).getJSONArray("list");

            if (list.length() > 0) {
                String songUrlPart = App.nativeLib.getSsSongUrl(activity);

                for (int i = 0; i < list.length(); ++i) {
                    JSONObject item = list.getJSONObject(i);

                    // The pipe must be escaped because split takes a regex; split also drops
                    // trailing empty fields, which lowers the length checked next.
                    String[] split = item.getString("f").split("\\|");
                    // Records with any other field count are skipped without error.
                    if (split.length == 18) {
                        String songName = split[1].trim().replaceAll("&#39;", "'");
                        String artistName = split[3].trim();
                        String albumName = split[5].trim();
                        // Field 13 uses integer division, e.g. "128000" gives "128kbps   ",
                        // followed by field 7 formatted as a duration.
                        String songLength = new StringBuilder().append(Integer.parseInt(split[13].trim()) / 1000).append("kbps   ").append(Util.formatDuration(Integer.parseInt(split[7].trim()))).toString();
                        String link = new StringBuilder().append("http://stream").append(Integer.parseInt(split[8]) + 10).append(songUrlPart).append(Integer.parseInt(split[0]) + 30000000).append(".mp3").append(";;7").toString();

                        HashMap<String, Object> result = new HashMap<String, Object>();
                        result.put("key_song_name", songName);
                        result.put("key_artist_name", artistName);
                        result.put("key_album_name", albumName);
                        result.put("key_song_size", songLength);
                        result.put("key_download_link", link);
                        result.put("key_link_loaded", true);
                        result.put("key_search_engine", 7);

                        publishProgress(result);
                    }
                }
            } else return false;

        } catch (Exception e) {
            return false;
        } catch (Error e) {
            System.gc();
            return false;
        } finally {
            Util.closeStreams(reader, request);
        }

        return true;
    }

    /**
     * Only the first element matched by SongsListDivFilter is searched. Each table row found
     * inside it is one result, with cells 2 to 5 holding song, artist, album and size.
     */
    private Boolean searchGgHtml() {
        try {
            Parser parser = new Parser();
            String url = new StringBuilder(App.nativeLib.getGgSearchUrl(activity)).append(URLEncoder.encode(activity.keyword, "utf-8")).append("&pages=").append(activity.page).toString();
            request = new GetMethod(url);
            App.httpManager.executeMethod(request);
            reader = new BufferedReader(new InputStreamReader(request.getResponseBodyAsStream(), "utf-8"), 32768);

            String line;
            StringBuilder buf = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                buf.append(line);
            }

            parser.setInputHTML(buf.toString());
            org.htmlparser.util.NodeList matches = parser.extractAllNodesThatMatch(new SongsListDivFilter(this));

            int count = matches.size();
            if (count > 0) {
                Div songsListDiv = (Div) matches.elementAt(0);

                // Recursive search finds rows at any depth below the div.
                org.htmlparser.util.NodeList rows = songsListDiv.searchFor(TableRow.class, true);

                count = rows.size();

                // Either no matching div or a div without rows returns false.
                if (count > 0) {

                    for (int i = 0; i < count; ++i) {
                        try {
                            org.htmlparser.util.NodeList infoTds = ((TableRow) rows.elementAt(i)).searchFor(TableColumn.class, true);
                            LinkTag songNameTag = (LinkTag) infoTds.elementAt(2).getFirstChild();
                            String songName = songNameTag.getAttribute("title");
                            String href = songNameTag.getLink();
                            // The id is everything after the last '=' in the href, e.g.
                            // "play?id=42" gives "42".
                            String songId = href.substring(href.lastIndexOf("=") + 1);

                            String artistName = ((LinkTag) infoTds.elementAt(3).getFirstChild()).getAttribute("title");
                            String albumName = ((LinkTag) infoTds.elementAt(4).getFirstChild()).getAttribute("title");
                            String songSize = infoTds.elementAt(5).toPlainTextString();
                            // Keeps text after the first ':', e.g. "Size:3.2M" gives "3.2M";
                            // without a colon indexOf is -1 and the whole text is kept.
                            songSize = songSize.substring(songSize.indexOf(":") + 1);

                            // api_sig is Util.md5Charset over the fixed prefix, "productID" and
                            // the song id joined together, hashed as UTF-8.
                            String link = new StringBuilder(App.nativeLib.getGgSongUrl(activity)).append(songId).append("&api_sig=").append(Util.md5Charset(new StringBuilder("YOUR_API_SECRET").append("productID").append(songId).toString(), "UTF-8")).toString();

                            HashMap<String, Object> item = new HashMap<String, Object>();

                            item.put("key_song_name", songName);
                            item.put("key_artist_name", artistName);
                            item.put("key_album_name", albumName);
                            item.put("key_song_size", songSize);
                            item.put("key_download_link", link);
                            item.put("key_link_loaded", false);
                            item.put("key_search_engine", 5);

                            publishProgress(item);
                        } catch (Exception ignored) {
                        }
                    }

                } else return false;

            } else return false;

        } catch (Exception e) {
            return false;
        } catch (Error e) {
            System.gc();
            return false;
        } finally {
            Util.closeStreams(reader, request);
        }

        return true;
    }

    /**
     * Queries the Gs site, encoding the keyword and decoding the page as GBK, and reads the rows
     * picked by MusicNodeFilter.
     */
    private Boolean searchGsHtml() {
        try {
            Parser parser = new Parser();
            // siteUrl is also the prefix of each download link built below.
            String siteUrl = App.nativeLib.getGsSearchUrl(activity);
            String url = new StringBuilder(siteUrl).append("/music.so?pf=mp3&w=02009900&dr=1").append("&query=").append(URLEncoder.encode(activity.keyword, "GBK")).append("&page=").append(activity.page).toString();
            request = new GetMethod(url);
            request.addRequestHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.1; .NET CLR 3.5.30729)");
            App.httpManager.executeMethod(request);
            reader = new BufferedReader(new InputStreamReader(request.getResponseBodyAsStream(), "GBK"), 32768);

            String line;
            StringBuilder buf = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                buf.append(line);
            }

            parser.setInputHTML(buf.toString());
            org.htmlparser.util.NodeList matches = parser.extractAllNodesThatMatch(new MusicNodeFilter(this));

            int count = matches.size();
            if (count > 0)
                for (int i = 0; i < count; ++i) {
                    try {
                        TableRow row = (TableRow) matches.elementAt(i);
                        // Columns 1 to 3 hold song, artist and album links, column 6 the play
                        // control and column 8 the size text; a row missing any of them throws and
                        // is skipped.
                        TableColumn[] columns = row.getColumns();

                        String songName = ((LinkTag) columns[1].getFirstChild()).getLinkText();
                        String artistName = ((LinkTag) columns[2].getFirstChild()).getLinkText();
                        String albumName = ((LinkTag) columns[3].getFirstChild()).getLinkText();

                        String songSize = columns[8].toPlainTextString();
                        // Cuts after the first "M", e.g. "3.5MB" gives "3.5M"; text without an "M"
                        // becomes empty.
                        songSize = songSize.substring(0, songSize.indexOf("M") + 1).trim();

                        // Sizes starting with 0, such as "0.8M", are skipped.
                        if (songSize.startsWith("0")) continue;

                        String link = ((LinkTag) columns[6].getFirstChild().getFirstChild()).getAttribute("onclick");
                        // Takes the text between the first apostrophe and the character before the
                        // first comma. Example: "play('/a/b',1)" gives "/a/b", which is appended
                        // to siteUrl.
                        link = new StringBuilder(siteUrl).append(link.substring(link.indexOf("'") + 1, link.indexOf(",") - 1)).toString();

                        HashMap<String, Object> item = new HashMap<String, Object>();

                        item.put("key_song_name", songName);
                        item.put("key_artist_name", artistName);
                        item.put("key_album_name", albumName);
                        item.put("key_song_size", songSize);
                        item.put("key_download_link", link);
                        item.put("key_link_loaded", false);
                        item.put("key_search_engine", 3);

                        publishProgress(item);
                    } catch (Exception ignored) {
                    }
                }
            else return false;

        } catch (Exception e) {
            return false;
        } catch (Error e) {
            System.gc();
            return false;
        } finally {
            Util.closeStreams(reader, request);
        }

        return true;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        boolean hasResult = false;

        // Indexes 0 to 2 fall through: when a pair finds nothing, setSearchMode raises engineIndex
        // and the next block runs in this same call; index 3 is the last and does not advance.
        if (activity.engineIndex == 0) {
            // Both searches always run before their results are combined, so hits from both are
            // published.
            boolean ggFound = searchGgHtml();
            boolean ssFound = searchSsJson();
            hasResult = ggFound || ssFound;
            if (!hasResult) {
                setSearchMode(1);
            }
        }

        if (activity.engineIndex == 1) {
            boolean wkFound = searchWkHtml();
            boolean mxFound = searchMxJsonList();
            hasResult = wkFound || mxFound;
            if (!hasResult)
                setSearchMode(2);
        }

        if (activity.engineIndex == 2) {
            boolean hashListFound = searchHashList();
            boolean pageBeanFound = searchPageBean();
            hasResult = hashListFound || pageBeanFound;
            if (!hasResult)
                setSearchMode(3);
        }

        if (activity.engineIndex == 3) {
            boolean dbFound = searchDbXml();
            boolean gsFound = searchGsHtml();
            hasResult = dbFound || gsFound;
        }

        // Holds the outcome of the last block that ran.
        return hasResult;
    }

    @Override
    protected final void onPreExecute() {
        // Only the first page hides the list and shows a modal, non-cancelable dialog; later pages
        // show just the footer spinner.
        if (activity.page == 1) {

            if (activity.listView.getVisibility() == View.VISIBLE)
                activity.listView.setVisibility(View.GONE);

            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(R.string.dialog_search_title);
            progressDialog.setMessage(activity.getString(R.string.dialog_search_msg));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        View pb_footer = activity.findViewById(R.id.pb_footer);
        TextView tv_footer = (TextView) activity.findViewById(R.id.tv_footer);
        pb_footer.setVisibility(View.VISIBLE);
        tv_footer.setText(R.string.tv_list_footer_load);

        // These stay disabled until onPostExecute enables them again, so no second search can
        // start while this one runs.
        activity.footerView.setClickable(false);
        activity.searchButton.setEnabled(false);
        activity.engineButton.setEnabled(false);
    }

    @Override
    protected final void onProgressUpdate(Object... items) {
        // Results that arrive after the activity starts finishing are dropped.
        if (!activity.isFinishing()) {
            activity.listView.setVisibility(View.GONE);
            // Each publishProgress call passes exactly one map, read here as items[0].
            activity.results.add((HashMap<String, Object>) items[0]);
            activity.adapter.notifyDataSetChanged();
            // The dialog closes on the first result of page 1, so the list shows while the search
            // goes on.
            if (activity.page == 1 && progressDialog != null && progressDialog.isShowing())
                try {
                    progressDialog.dismiss();
                } catch (Exception ignored) {
                }
            activity.listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected final void onPostExecute(Object state) {
        boolean hasResult = (Boolean) state;

        if (activity.page == 1) {

            if (progressDialog != null && progressDialog.isShowing())
                try {
                    progressDialog.dismiss();
                } catch (Exception ignored) {
                }
        }

        // Shown only when the last source pair tried found nothing.
        if (!hasResult)
            Toast.makeText(activity, "No result was found! Please change your search keywords and check your network!", Toast.LENGTH_LONG).show();

        View pb_footer = activity.findViewById(R.id.pb_footer);
        TextView tv_footer = (TextView) activity.findViewById(R.id.tv_footer);
        pb_footer.setVisibility(View.GONE);
        tv_footer.setText(R.string.tv_list_footer_more);

        activity.footerView.setClickable(true);
        activity.searchButton.setEnabled(true);
        activity.engineButton.setEnabled(true);

        // Calls clear on the activity's task, drops its reference to it, then requests garbage
        // collection.
        if (activity.searchTask != null) {
            activity.searchTask.clear();
            activity.searchTask = null;
            System.gc();
        }
    }
}
