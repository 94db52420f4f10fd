/*
 * Runs the reward-survey screen around the Pollfish library. Each resume, while inventory is not
 * loaded, may poll the reward status through SurveyStatusChecker and then initializes Pollfish
 * with a new request id. Status results go to applyStatus and restart a countdown toward the
 * limited_time preference, which keeps MainActivity.setupDone true while it runs. The buttons open
 * a survey (after an optional help dialog), claim a reward, report a problem or show help.
 * Pollfish callbacks store the request id, reset the check counter and turn a long enough session
 * into reward time, all kept in SharedPreferences.
 */
package com.cyverix.main;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.dialog.ComplaintDialog;
import app.dialog.SurveyInfoDialog;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;

import com.cyverix.R;

import java.util.Date;
import java.util.Locale;

/**
 * Survey screen. The methods below implement the listed interfaces; onPollfishOpened() sets
 * startTime and onPollfishClosed() measures from it.
 */
public class MainSurveyActivity
        extends FileListActivity
        implements PollfishSurveyReceivedListener, PollfishOpenedListener, PollfishSurveyCompletedListener, PollfishClosedListener, PollfishUserNotEligibleListener
{
    private MainSurveyActivity activity;
    private com.cyverix.tools.SurveyStatusChecker notifier;
    private Button surveyButton;
    /**
     * While true, loadSurvey skips the status check, shows the survey right after initialization
     * and then clears this flag.
     */
    private boolean surveyOpen = false;
    private TextView timeLeftView;
    private CountDownTimer countDownTimer;
    private String requestUuid;
    private SharedPreferences.Editor prefEditor;
    private Date startTime;
    private Date endTime;
    /**
     * Static, so the 30-second gap holds across screen instances. It starts at 0, so the first
     * check in a process always passes the time test.
     */
    private static long lastCheckTime;

    /**
     * Receives the status array that SurveyStatusChecker produces.
     */
    public interface SurveyCallback {
        void onResult(String[] status);
    }

    /**
     * Makes the first occurrence of text a link that is green and 1.2 times larger. text must
     * occur in str, since indexOf returns -1 otherwise and setSpan rejects a negative start.
     */
    private void applyLinkStyle(SpannableString str, String text,
                                ClickableSpan span) {
        int i = str.toString().indexOf(text);
        str.setSpan(span, i, i + text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new ForegroundColorSpan(getResources().getColor(
                R.color.green)), i, i + text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        float sizeRatio = (float)1.2;
        str.setSpan(new RelativeSizeSpan(sizeRatio),
                i, i + text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Counts down to the absolute time stored as limited_time, in milliseconds since the epoch. If
     * none is stored (0) or the time has passed, it returns and leaves any running timer alone.
     * Otherwise it replaces the running timer, so repeated calls never leave two timers writing to
     * the same view.
     */
    private void startCountdown() {
        long now = new Date().getTime();
        long timeLeft = MainActivity.app.prefStore.prefs.getLong("limited_time", 0);
        if (timeLeft - now <= 0)
            return;
        if (countDownTimer != null)
            countDownTimer.cancel();
        // setupDone stays true while the timer runs; onFinish clears it only if inventoryLoaded is
        // still false.
        MainActivity.setupDone = true;
        countDownTimer = new CountDownTimer(timeLeft - now, 1000) {

            public void onTick(long millisUntilFinished) {
                // For example, 90,061,000 ms left gives 1 day, 1 hour, 1 minute and 1 second,
                // shown as "1 days 1 hours 1 minutes 1 seconds". The largest nonzero unit picks
                // the format, and under one second the text becomes empty.
                int seconds = (int) (millisUntilFinished / 1000) % 60;
                int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                int hours = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);
                int days = (int) ((millisUntilFinished / (1000 * 60 * 60 * 24)));
                String str = "";
                if (days > 0) {
                    str = String.format(Locale.getDefault(), "%d days %d hours %d minutes %d seconds",
                            days, hours, minutes, seconds);
                } else if (hours > 0) {
                    str = String.format(Locale.getDefault(), "%d hours %d minutes %d seconds",
                            hours, minutes, seconds);
                } else if (minutes > 0) {
                    str = String.format(Locale.getDefault(), "%d minutes %d seconds",
                            minutes, seconds);
                } else if (seconds > 0) {
                    str = String.format(Locale.getDefault(), "%d seconds",
                            seconds);
                }
                timeLeftView.setText(str);
            }

            public void onFinish() {
                if (!MainActivity.inventoryLoaded) {
                    timeLeftView.setText("");
                    MainActivity.setupDone = false;
                }
            }
        };
        countDownTimer.start();
    }

    private void loadSurvey() {
        // poll the reward status at most every 30 seconds, a limited number of times
        long secondsPassed = (new Date().getTime() - lastCheckTime) / 1000;
        // lastCheckTime is updated only when a check actually starts, so calls that skip the check
        // do not push the next one back.
        if (secondsPassed > 30 && !surveyOpen) {
            int s2sChecks = MainActivity.app.prefStore.prefs.getInt("s2s_checks", 0);
            // Counts 0 to 3 pass, so at most four checks run until onPollfishOpened() resets s2s_checks to 0. The
            // count is committed before the check starts, so it holds even if no result arrives.
            if (s2sChecks <= 3) {
                prefEditor.putInt("s2s_checks", s2sChecks + 1);
                prefEditor.commit();
                SurveyCallback callback = new SurveyCallback() {
                    public void onResult(String[] status) {
                        notifier.applyStatus(status, false);
                        startCountdown();
                    }
                };
                // This background check passes false to applyStatus, where the claim button passes
                // true; both then restart the countdown.
                notifier.checkStatus(this, callback);
                lastCheckTime = new Date().getTime();
            }
        }

        // initialize a request uuid
        requestUuid = TextApp.randomString(10);
        // Each load makes a fresh 10-character id. onPollfishOpened() and onPollfishSurveyCompleted() store it under request_uuid.
        com.pollfish.main.PollFish.ParamsBuilder request = new com.pollfish.main.PollFish.ParamsBuilder("YOUR_SURVEY_API_KEY");
        // initWith runs on every load, so each resume initializes Pollfish again with the newest
        // requestUuid.
        request.indicatorPadding(50);
        request.indicatorPosition(com.pollfish.constants.Position.MIDDLE_RIGHT);
        request.customMode(false);
        request.releaseMode(true);
        request.requestUUID(requestUuid);
        request.rewardMode(true);
        request.build();
        com.pollfish.main.PollFish.initWith(this, request);
        if (surveyOpen) {
            com.pollfish.main.PollFish.show();
            surveyOpen = false;
        }
    }

    /**
     * checked is the stored help5 flag, and the checkbox starts as its negation. Ticking the box
     * stores help5 false, which makes the survey button skip this dialog later. With a callback,
     * OK starts a StatusTask that hands the status to it. Without one (the more button), the
     * checkbox is hidden and OK does nothing further.
     */
    private void showHelpDialog(SurveyCallback callback, boolean checked) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View help = activity.getLayoutInflater().inflate(
                R.layout.survey_help, null);
        TextView txtLoc1 = (TextView)help.findViewById(R.id.text_survey_help);
        TextView txtLoc2 = (TextView)help.findViewById(R.id.text_survey_help2);
        CheckBox checkBox = (CheckBox)help.findViewById(R.id.chk_survey_show);
        checkBox.setChecked(!checked);
        if (callback == null)
            checkBox.setVisibility(View.GONE);
        String helpText1 = txtLoc1.getText().toString();
        String helpText2 = txtLoc2.getText().toString();
        SpannableString styledHelp1 = SpannableString.valueOf(helpText1);
        int color = getResources().getColor(R.color.DarkRed);
        // These are fixed character ranges of the layout strings, so the first text must have at
        // least 120 characters and the second at least 109, or setSpan throws.
        styledHelp1.setSpan(new ForegroundColorSpan(color), 91, 120,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtLoc1.setText(styledHelp1);
        SpannableString styledHelp2 = SpannableString.valueOf(helpText2);
        styledHelp2.setSpan(new ForegroundColorSpan(color), 69, 109,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // "more…" must appear in the second help text, as applyLinkStyle requires.
        applyLinkStyle(styledHelp2, "more…", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                new SurveyInfoDialog().show(getFragmentManager(), "tag");
            }
        });
        txtLoc2.setText(styledHelp2);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        txtLoc2.setMovementMethod(LinkMovementMethod.getInstance());

        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor =
                    MainActivity.app.prefStore.prefs.edit();
            if (isChecked) {
                editor.putBoolean("help5", false);
            } else {
                editor.putBoolean("help5", true);
            }
            editor.commit();
        });

        builder.setView(help);
        builder.setPositiveButton(activity.getString(R.string.strOk), (dialogInterface, i) -> {
            if (callback != null)
                new com.cyverix.tools.SurveyStatusChecker.StatusTask(
                        MainActivity.getInstance(), callback, 2).execute();
        });
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One editor is kept for the screen's lifetime and shared by loadSurvey and the Pollfish
        // callbacks, each of which commits after writing.
        prefEditor = MainActivity.app.prefStore.prefs.edit();
        setContentView(R.layout.main_survey);
        activity = this;
        notifier = new com.cyverix.tools.SurveyStatusChecker(this);

        int importantColor = Color.BLUE;
        int normalColor = Color.WHITE;
        TextView menuItem = new TextView(activity);
        menuItem.setBackgroundColor(importantColor);
        menuItem.setTextColor(normalColor);
        menuItem.setTextSize(14.0f);

        surveyButton = (Button) findViewById(R.id.btn_survey);
        Button claimButton = (Button) findViewById(R.id.btn_claim);
        Button helpButton = (Button) findViewById(R.id.btn_complaint);
        Button moreButton = (Button) findViewById(R.id.btn_more);
        timeLeftView = (TextView) findViewById(R.id.time_left);
        CheckBox chkNotified = (CheckBox) findViewById(R.id.chk_notify);

        // Started before the listeners are set, so a stored deadline shows as soon as the screen
        // opens.
        startCountdown();
        chkNotified.setChecked(MainActivity.app.prefStore.prefs.getBoolean("chk_notify", false));
        chkNotified.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SharedPreferences.Editor editor =
                                MainActivity.app.prefStore.prefs.edit();

                        editor.putBoolean("chk_notify", isChecked);
                        editor.commit();
                    }
                });

        SurveyCallback showSurveyMenu = (status) -> {
            notifier.applyStatus(status, true);
            startCountdown();
        };

        // A status[0] of "t" shows appmsg77 and keeps the survey closed; any other value opens it.
        // The array needs at least one element.
        SurveyCallback openSurvey = new SurveyCallback() {
            @Override
            public void onResult(String[] status) {
                if (status[0].equals("t"))
                    TextApp.showMessageDialog(getString(R.string.appmsg77), activity, null);
                else
                    com.pollfish.main.PollFish.show();
            }
        };

        moreButton.setOnClickListener(view -> {
            showHelpDialog(null, false);
        });

        // help5 defaults to true, so the help dialog shows until its checkbox is ticked. After
        // that, the status is checked and the survey opened directly.
        surveyButton.setOnClickListener(view -> {
            boolean checked = MainActivity.app.prefStore.prefs.getBoolean("help5", true);
            if (!checked) {
                new com.cyverix.tools.SurveyStatusChecker.StatusTask(
                        MainActivity.getInstance(), openSurvey, 2).
                        execute();
            } else
                showHelpDialog(openSurvey, checked);
        });

        claimButton.setOnClickListener(view -> notifier.checkStatus(activity, showSurveyMenu));

        helpButton.setOnClickListener(view -> {
            ComplaintDialog feedback = new ComplaintDialog();
            feedback.show(getFragmentManager(), "tag");
        });
    }

    @Override
    public void onPollfishClosed() {
        endTime = new Date();
        // Counts whole minutes, truncated: 239,999 ms gives 3 and is not recorded, so at least 4
        // minutes are needed. startTime comes from onPollfishOpened(), which has to run first.
        int numMinutes = (int) ((endTime.getTime() - startTime.getTime()) / 60000);
        if (numMinutes > 3) {
            // survey_finish_time holds the close time in milliseconds and valid_reward_time the
            // whole minutes. Shorter sessions leave both unchanged.
            prefEditor.putLong("survey_finish_time", endTime.getTime());
            prefEditor.putInt("valid_reward_time", numMinutes);
            prefEditor.commit();
        }
    }

    @Override
    public void onPollfishSurveyReceived(com.pollfish.classes.SurveyInfo survey) {
        // The offer dialog appears only when chk_notify was turned on; otherwise a received survey
        // shows nothing.
        boolean valueFetch = MainActivity.app.prefStore.prefs.getBoolean("chk_notify", false);
        if (!valueFetch)
            return;

        int surveyLength = survey.getSurveyLOI();
        // The length appears as points and, doubled, as hours: a length of 5 shows "5 points(10
        // hours)".
        int nMins = surveyLength * 2;
        TextApp.showConfirmDialog("New survey",
                getString(R.string.appmsg100) + " " + survey.getSurveyLOI() +
                        " points(" + nMins + " hours) " +
                        getString(R.string.appmsg101), MainSurveyActivity.this, new TextApp.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // Takes the same help-dialog and status-check path as a manual tap.
                surveyButton.performClick();
            }
            @Override
            public void onCancel() {}
        });
    }

    @Override
    public void onPollfishSurveyCompleted(com.pollfish.classes.SurveyInfo survey) {
        int surveyLength = survey.getSurveyLOI();
        int nMins = surveyLength *2;
        TextApp.showMessageDialog(getString(R.string.appmsg97) + " " + survey.getSurveyLOI() +
                " points(" + nMins + " hours) " +
                getString(R.string.appmsg98), this, null);
        // Completion stores the current requestUuid, as opening did.
        prefEditor.putString("request_uuid", requestUuid);
        prefEditor.commit();
    }

    @Override
    public void onUserNotEligible() {
        TextApp.showMessageDialog("Survey Not Available!", this, null);
    }

    @Override
    public void onPollfishOpened() {
        // Opening a survey records when it started and the id Pollfish was initialized with.
        startTime = new Date();
        prefEditor.putString("request_uuid", requestUuid);
        prefEditor.putInt("s2s_checks", 0);
        prefEditor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While inventory is not loaded, each return to this screen reloads Pollfish with a new
        // request id.
        if (!MainActivity.inventoryLoaded)
            loadSurvey();
    }

    @Override
    protected void onDestroy() {
        // The countdown updates this screen's views; a new screen starts its own in onCreate.
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }
}
