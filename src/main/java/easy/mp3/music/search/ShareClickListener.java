/*
 * Builds a share message with the song and album, fixed promotional text and a link. It sends the
 * message as plain text through the system chooser.
 */
package easy.mp3.music.search;

import android.content.Intent;
import android.view.View;

final class ShareClickListener implements View.OnClickListener {

    final PreviewActivity activity;

    ShareClickListener(PreviewActivity previewActivity) {
        activity = previewActivity;
    }

    @Override
    public final void onClick(View v) {
        // Join the share text
        StringBuilder builder = new StringBuilder(
                "Free MP3 Music \"");
        builder.append(activity.songName);
        builder.append(" - ");
        builder.append(activity.albumName);
        builder
                .append("\" can be downloaded by SongBox for Android.\n\n\n");
        builder
                .append("Sent from SongBox(over 1,000,000 Free MP3 music)\n\n");
        builder.append("http://www.app.example/songbox");

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Free Music from your friend! ");
        intent.putExtra(Intent.EXTRA_TEXT, builder.toString());
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

}
