package easy.mp3.music.search;

import lib.html.Node;
import lib.html.NodeFilter;
import lib.html.tags.Element2;

/**
 * Matches the result rows on a page. searchGsHtml reads each row by column index.
 */
final class MusicNodeFilter implements NodeFilter {

    final SearchTask task;

    MusicNodeFilter(SearchTask task) {
        this.task = task;
    }

    @Override
    public final boolean matches(Node node) {
        if (node instanceof Element2) {
            String id = ((Element2) node).getAttribute("id");
            // Matches only Element2 nodes with an id that starts with "musicmc_".
            return id != null && id.startsWith("musicmc_");
        }
        return false;
    }
}
