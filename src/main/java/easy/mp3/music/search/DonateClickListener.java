/*
 * Opens the donation page through an ACTION_VIEW intent. Any exception from starting the activity,
 * such as no app handling the link, is swallowed, so the click then does nothing.
 */
package easy.mp3.music.search;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class DonateClickListener implements View.OnClickListener {

    final SearchActivity activity;

    DonateClickListener(SearchActivity searchActivity) {
        activity = searchActivity;
    }

    @Override
    public final void onClick(View v) {
        try {
            Uri uri = Uri.parse("http://app.example/donate/index.php");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

}
