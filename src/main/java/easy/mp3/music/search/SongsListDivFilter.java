package easy.mp3.music.search;

import a.b.b_2;
import a.b.d_2;

/**
 * Matches only a.b.f.i nodes whose id is exactly "songsListDiv"; any difference in case or spacing
 * fails.
 */
final class SongsListDivFilter implements d_2 {

    final SearchTask searchTask;

    SongsListDivFilter(SearchTask searchTask) {
        this.searchTask = searchTask;
    }

    @Override
    public final boolean a(b_2 node) {
        if (node instanceof a.b.f.i) {
            final String id = ((a.b.f.i) node).a("id");
            if (id != null && id.equals("songsListDiv")) {
                return true;
            }
        }
        return false;
    }
}
