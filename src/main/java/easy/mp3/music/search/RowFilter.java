/*
 * htmlparser filter that keeps table rows whose class attribute starts with "row", such as "row1"
 * or "rowEven". The check is case-sensitive, and rows without a class are rejected.
 */
package easy.mp3.music.search;

import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.tags.TableRow;

final class RowFilter implements NodeFilter {

    final LinkLoadTask task;

    RowFilter(LinkLoadTask linkLoadTask) {
        task = linkLoadTask;
    }

    @Override
    public final boolean accept(Node node) {
        if (node instanceof TableRow) {
            String tag = ((TableRow) node).getAttribute("class");
            if (tag != null && tag.startsWith("row")) {
                return true;
            }
        }
        return false;
    }
}
