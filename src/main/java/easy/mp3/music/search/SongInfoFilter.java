package easy.mp3.music.search;

import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.tags.TableColumn;

/**
 * Accepts TableColumn nodes whose class is exactly songName, songer or rq; a class list like "songName
 * bold" does not match.
 */
final class SongInfoFilter implements NodeFilter {

    final SearchTask searchTask;

    SongInfoFilter(SearchTask searchTask) {
        this.searchTask = searchTask;
    }

    @Override
    public final boolean accept(Node node) {
        if (node instanceof TableColumn) {
            final String className = ((TableColumn) node).getAttribute("class");
            if (className != null) {
                if (className.equals("songName") || className.equals("songer")
                        || className.equals("rq")) {
                    return true;
                }
            }
        }
        return false;
    }
}
