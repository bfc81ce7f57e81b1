package easy.mp3.music.search;

import a.b.b_2;
import a.b.d_2;

/**
 * Accepts a.b.f.d nodes whose class is exactly songName, songer or rq; a class list like "songName
 * bold" does not match.
 */
final class SongInfoFilter implements d_2 {

    final SearchTask searchTask;

    SongInfoFilter(SearchTask searchTask) {
        this.searchTask = searchTask;
    }

    @Override
    public final boolean a(b_2 node) {
        if (node instanceof a.b.f.d) {
            final String className = ((a.b.f.d) node).a("class");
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
