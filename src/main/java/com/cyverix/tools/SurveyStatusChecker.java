package com.cyverix.tools;

import android.app.Activity;
import android.os.AsyncTask;

import com.cyverix.main.MainActivity;
import com.cyverix.main.MainSurveyActivity;
import com.cyverix.main.TextApp;

/**
 * Checks the reward status of the last survey (pref request_uuid) for MainSurveyActivity. The
 * survey partner's reward server that confirms a reward is named nowhere in the app, so no reward
 * is ever confirmed here: every check answers {"f"} ("nothing pending, a survey may open") and
 * limited_time is never extended by it.
 */
public class SurveyStatusChecker {
    private final Activity activity;

    public SurveyStatusChecker(Activity activity) {
        this.activity = activity;
    }

    /** The claim check (mode 1); the answer goes to callback on the main thread. */
    public void checkStatus(Activity activity, MainSurveyActivity.SurveyCallback callback) {
        new StatusTask((MainActivity) activity, callback, 1).execute();
    }

    /**
     * Applies an answer of checkStatus. No answer carries a reward (see the class comment), so a
     * claim made from the menu (showMenu) is told so, and a background check stays silent.
     */
    public void applyStatus(String[] status, boolean showMenu) {
        if (showMenu)
            TextApp.showMessageDialog("No survey reward was found.", activity, null);
    }

    /**
     * One status check: mode 1 claims a reward, mode 2 asks before a survey opens. Neither can reach
     * the reward server, so both answer {"f"}.
     */
    public static class StatusTask extends AsyncTask<Void, Void, String[]> {
        private final MainSurveyActivity.SurveyCallback callback;

        public StatusTask(MainActivity activity, MainSurveyActivity.SurveyCallback callback, int mode) {
            this.callback = callback;
        }

        @Override
        protected String[] doInBackground(Void... params) {
            return new String[]{"f"};
        }

        @Override
        protected void onPostExecute(String[] status) {
            callback.onResult(status);
        }
    }
}
