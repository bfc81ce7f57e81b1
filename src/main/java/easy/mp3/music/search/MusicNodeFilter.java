/*
 * Selects the table rows holding one result each from a search results page; searchGsHtml passes
 * it to extractAllNodesThatMatch and reads each returned row's cells by position.
 */
package easy.mp3.music.search;

import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.tags.TableRow;

final class MusicNodeFilter implements NodeFilter {

    final SearchTask task;

    MusicNodeFilter(SearchTask task) {
        this.task = task;
    }

    @Override
    public final boolean accept(Node node) {
        if (node instanceof TableRow) {
            String id = ((TableRow) node).getAttribute("id");
            // Matches only TableRow nodes with an id that starts with "musicmc_".
            return id != null && id.startsWith("musicmc_");
        }
        // Any node that is not a table row is rejected, even if it has a matching id.
        return false;
    }
}
