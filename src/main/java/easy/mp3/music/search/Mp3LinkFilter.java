package easy.mp3.music.search;

import a.b.b_2;
import a.b.d_2;

final class Mp3LinkFilter implements d_2 {

    final ChartParser parser;

    Mp3LinkFilter(ChartParser chartParser) {
        parser = chartParser;
    }

    @Override
    public final boolean a(b_2 node) {
        if (node instanceof a.b.f.u) {
            String link = ((a.b.f.u) node).a("href");
            // Case-insensitive suffix check, so "a.MP3" matches but "a.mp3?x=1" does not.
            if (link != null && link.toLowerCase().endsWith(".mp3")) {
                return true;
            }
        }
        return false;
    }
}
