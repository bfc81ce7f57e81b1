/*
 * htmlparser filter that keeps only link tags whose href ends in ".mp3", ignoring case, so
 * "Song.MP3" matches. Links without an href are rejected.
 */
package easy.mp3.music.search;

import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.tags.LinkTag;

final class Mp3LinkFilter implements NodeFilter {

    final LinkLoadTask task;

    Mp3LinkFilter(LinkLoadTask linkLoadTask) {
        task = linkLoadTask;
    }

    @Override
    public final boolean accept(Node node) {
        if (node instanceof LinkTag) {
            String link = ((LinkTag) node).getAttribute("href");
            if (link != null && link.toLowerCase().endsWith(".mp3")) {
                return true;
            }
        }
        return false;
    }
}
