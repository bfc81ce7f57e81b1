package easy.mp3.music.search;

import a.b.b_2;
import a.b.d_2;

final class RowFilter implements d_2 {

    final ChartParser parser;

    RowFilter(ChartParser chartParser) {
        parser = chartParser;
    }

    @Override
    public final boolean a(b_2 node) {
        if (node instanceof a.b.f.ag) {
            String tag = ((a.b.f.ag) node).a("class");
            // Case-sensitive prefix match: "row", "row2" and "rowHeader" pass, "Row" does not.
            if (tag != null && tag.startsWith("row")) {
                return true;
            }
        }
        return false;
    }
}
