/*
 * Submit handler for the license form. It copies the username and license fields, with all spaces
 * removed, into the activity's chartUrl and songUrlTemplate, and checks their shape. If the shape
 * check passes it starts a LicenseVerifyTask. pageIndex counts submissions; after three, the next
 * one resets it, closes dialog 15 and opens a mail chooser prefilled with the entered values.
 */
package easy.mp3.music.search;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.lang.ref.WeakReference;

final class LicenseSubmitListener implements View.OnClickListener {

    final SearchActivity activity;
    private final EditText username;
    private final EditText license;

    LicenseSubmitListener(SearchActivity searchActivity, EditText user,
            EditText lic) {
        activity = searchActivity;
        username = user;
        license = lic;
    }

    @Override
    public final void onClick(View v) {
        activity.chartUrl = username.getText().toString()
                .replaceAll(" +", "");
        activity.songUrlTemplate = license.getText().toString().replaceAll(
                " +", "");
        // The username must contain "@" and have at least 3 characters, and the license needs 16.
        // E.g. "a b@c" becomes "ab@c" and passes, while "abc" fails for lack of "@".
        if (activity.chartUrl.indexOf("@") < 0 || activity.chartUrl.length() < 3
                || activity.songUrlTemplate.length() < 16) {
            // 0 is the value of Toast.LENGTH_SHORT.
            Toast.makeText(activity, "Invalid username or license!", 0).show();
            return;
        }
        // After three tries, offer to mail support instead
        if (activity.pageIndex < 3) {
            ++activity.pageIndex;
            activity.songLoadTask = new WeakReference<LicenseVerifyTask>(
                    new LicenseVerifyTask(activity));
            activity.songLoadTask.get().execute();
        } else {
            try {
                activity.pageIndex = 0;
                // dismissDialog throws if dialog 15 is not managed by the activity. The catch then
                // also skips the mail intent.
                activity.dismissDialog(15);
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL,
                        new String[] { "support@app.example" });
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                        "Activate premium member license failed!");
                emailIntent.putExtra(Intent.EXTRA_TEXT,
                        "I can not activate the license using my username and license:\n" +
                        "username: " + activity.chartUrl + "\n"
                                + "license: " + activity.songUrlTemplate);

                activity.startActivity(Intent.createChooser(emailIntent,
                        "Send mail..."));
            } catch (Exception e) {
            }
        }
    }

}
