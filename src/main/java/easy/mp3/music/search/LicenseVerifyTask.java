/*
 * Checks the entered username and license against a verify URL in the background and records the
 * premium level that comes back. onPreExecute shows a progress dialog that cannot be cancelled.
 * doInBackground appends chartUrl and songUrlTemplate to the URL from App.nativeLib.getVerifyUrl
 * and reads a one-character reply. onPostExecute closes the progress dialog and shows a toast with
 * the outcome. On success it also closes dialog 15, and it always drops the activity's
 * songLoadTask handle.
 */
package easy.mp3.music.search;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import org.apache.commons.httpclient.methods.GetMethod;
import easy.mp3.main.App;
import easy.mp3.main.R;
import easy.mp3.main.Util;

final class LicenseVerifyTask extends AsyncTask<Object, Object, Object> {

    final SearchActivity activity;
    ProgressDialog dialog;
    GetMethod request;

    LicenseVerifyTask(SearchActivity searchActivity) {
        super();
        activity = searchActivity;
    }

    private Boolean verifyLicense() {
        try {
            StringBuilder builder = new StringBuilder(App.nativeLib
                    .getVerifyUrl(activity));
            builder.append(activity.chartUrl);
            builder.append("&license=");
            builder.append(activity.songUrlTemplate);
            request = new GetMethod(builder.toString());
            App.httpManager.executeMethod(request);

            String type = request.getResponseBodyAsString();
            // Only a one-character body is accepted: "2" becomes type 2, while "10" or an HTML
            // page is rejected before parsing.
            if (type.length() > 1) {
                return false;
            }

            // A non-digit character makes parseInt throw, which the catch turns into failure. "0"
            // falls through to the final return false.
            int t = Integer.parseInt(type);
            if (t > 0) {
                // The level is saved under premium_member_type in prefs_gml. It is also copied to
                // the activity, so SearchItemClickListener's download limit sees it at once.
                SharedPreferences sp = activity.getSharedPreferences(
                        "prefs_gml", 0);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("premium_member_type", t);
                editor.commit();
                activity.premiumMemberType = t;
                return true;
            }
        } catch (Exception e) {
            return false;
        } finally {
            // The reader argument is null because the body was read as a string, so only the
            // request needs closing.
            Util.closeStreams(null, request);
        }
        return false;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return verifyLicense();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean status = (Boolean) result;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        }
        if (status) {
            Toast.makeText(activity, R.string.toast_verify_success,
                    Toast.LENGTH_LONG).show();
            try {
                // Wrapped because dismissDialog throws when dialog 15 is not managed by the
                // activity.
                activity.dismissDialog(15);
            } catch (Exception e) {
            }
        } else {
            Toast.makeText(activity, R.string.toast_verify_failure,
                    Toast.LENGTH_LONG).show();
        }
        // Clearing the handle means the next submit creates and stores a fresh task.
        if (activity.songLoadTask != null) {
            activity.songLoadTask.clear();
            activity.songLoadTask = null;
            System.gc();
        }
    }

    @Override
    protected final void onPreExecute() {
        dialog = new ProgressDialog(activity);
        dialog.setMessage("Verifying your license, please wait...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
    }

}
