package easy.mp3.music.search;

import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.tags.Div;

/**
 * Matches only Div nodes whose id is exactly "songsListDiv"; any difference in case or spacing
 * fails.
 */
final class SongsListDivFilter implements NodeFilter {

    final SearchTask searchTask;

    SongsListDivFilter(SearchTask searchTask) {
        this.searchTask = searchTask;
    }

    @Override
    public final boolean accept(Node node) {
        if (node instanceof Div) {
            final String id = ((Div) node).getAttribute("id");
            if (id != null && id.equals("songsListDiv")) {
                return true;
            }
        }
        return false;
    }
}
