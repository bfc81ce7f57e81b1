/*
 * Opens InnerChartActivity for a tapped row in OuterChartActivity's list. It passes the row's
 * title and its list position as intent extras.
 */
package easy.mp3.music.search;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

final class ChartItemClickListener implements AdapterView.OnItemClickListener {

    final OuterChartActivity activity;

    ChartItemClickListener(OuterChartActivity outerChartActivity) {
        activity = outerChartActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        // The bound check skips taps whose position has no backing item, so get() cannot go out of
        // range.
        if (position < activity.items.size()) {
            Intent intent = new Intent(activity, InnerChartActivity.class);
            intent.putExtra("bundle_chart_name", ((HashMap) activity.items.get(position))
                    .get("key_row_title").toString());
            intent.putExtra("bundle_click_pos", position);
            activity.startActivity(intent);
        }
    }

}
