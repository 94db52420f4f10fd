/*
 * Offers two ways to unlock limited time: buying through PurchaseActivity or watching a rewarded
 * video ad. The watch button fetches the rewarded ad instance, registers this dialog as its
 * listener and starts a load. The load callback shows the ad at once, and opening or closing the
 * ad dismisses the dialog. onRewarded extends the "limited_time" preference and restarts the host
 * activity's countdown, so the host must be an EngListActivity.
 */
package app.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyverix.R;
import com.cyverix.main.EngListActivity;
import com.cyverix.main.MainActivity;
import com.cyverix.main.PurchaseActivity;
import com.cyverix.main.TextApp;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PremiumDialog extends DialogFragment implements RewardedVideoAdListener {

	private Dialog dialog;
	private EngListActivity activity;
	private RewardedVideoAd rewardedAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String  msg = getArguments().getString("pur_message");
		// Kept in a field because the ad callbacks, which arrive after this method returns, use it
		// for strings, the message dialog and the countdown.
		activity = (EngListActivity) getActivity();
		TextView title = new TextView(activity);
		title.setBackgroundColor(Color.BLUE);
		title.setTextColor(Color.WHITE);
		title.setTextSize(16);

		View view = this.getActivity().getLayoutInflater()
				.inflate(R.layout.request_premium, null);

		dialog =  new Dialog(getActivity(), R.style.Theme_AppCompat_Light_Dialog);
		dialog.setContentView(view);

		ImageButton btnRunPurchase = (ImageButton) view
				.findViewById(R.id.btn_run_purchase);
		ImageButton btnRunWatchVideo = (ImageButton) view
				.findViewById(R.id.btn_run_watch_video);
		TextView hintPurchase = (TextView) view.findViewById(R.id.hint_purchase);
	  hintPurchase.setText(msg);

		btnRunPurchase.setOnClickListener((v) -> {
			Intent intent = new Intent(activity, PurchaseActivity.class);
			activity.startActivity(intent);
		  PremiumDialog.this.dismiss();
		});

		btnRunWatchVideo.setOnClickListener((v) -> {

			// rewardedAd is assigned only here, so the ad callbacks below can fire only after this
			// button has been pressed.
			rewardedAd = MobileAds.getRewardedVideoAdInstance(activity);
			rewardedAd.setRewardedVideoAdListener(this);
			loadAd();

		});
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		return dialog;

	}

	private void loadAd() {
		List<String> testDeviceIds = new ArrayList<String>();
		testDeviceIds.add("0FF691AE8DBA34A5A48940ADD6881441");
		testDeviceIds.add("390307B9CD3005D2E45AFF04394C83C0");
		testDeviceIds.add("A253DB5F0126F9401677A6440486A774");
		testDeviceIds.add("45D22FB2306F9BBDEAF55C59845FB037");
		testDeviceIds.add("23E2C3261F37204E4621E26110C9E0F4");
		// The test device list is applied globally through MobileAds before each request is built.
		RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
		builder.setTestDeviceIds(testDeviceIds);
		MobileAds.setRequestConfiguration(builder.build());

		AdRequest req = new AdRequest.Builder().build();

		req.isTestDevice(activity);

		rewardedAd.loadAd("ca-app-pub-0000000000000000/0000000000"
				, req);

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {
		
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int i) {
	
	}

	@Override
	public void onRewardedVideoAdOpened() {
		// dialog is the Dialog built in onCreateDialog; the check avoids dismissing it a second
		// time when both the open and the close callbacks arrive.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}

	}

	@Override
	public void onRewardedVideoStarted() {
		
	}

	@Override
	public void onRewardedVideoAdClosed() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		
	}

	@Override
	public void onRewardedVideoCompleted() {
		
	}

	@Override
	public void onRewardedVideoAdLoaded() {
		Log.i("docBasic", "Rewarded: onRewardedVideoAdLoaded");
		try {
			// The ad is shown as soon as it finishes loading, so the load started by the button
			// leads straight to playback.
			if (rewardedAd.isLoaded()) {
				rewardedAd.show();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onRewarded(RewardItem arg0) {
		long millis = new Date().getTime();
		// The stored end time defaults to now when it is absent, and an end time already in the
		// past is raised to now, so a reward never extends an expired window from its old value.
		long currentMillis = MainActivity.app.prefStore.prefs.getLong("limited_time", millis);

		if (currentMillis < millis) {
			currentMillis = millis;
		}

		int num = arg0.getAmount();

		if (num > 0) {
			SharedPreferences.Editor ed = MainActivity.app.prefStore.prefs.edit();
			// Each reward unit adds 40 minutes, or 2,400,000 ms. With amount 1 and 10 minutes
			// still left, the new end is now plus 50 minutes; with the window expired, it is now
			// plus 40 minutes.
			ed.putLong("limited_time", currentMillis + (num * 40 * 60 * 1000));
			// commit writes synchronously, before the countdown is restarted below.
			ed.commit();

			String trialMsg = activity.getString(R.string.appmsg70) + " 40 minutes" + activity.getString(R.string.appmsg72);

			TextApp.showMessageDialog(trialMsg, activity, null);
			
		    // The countdown ticks once a minute, starting from the remaining time the activity
		    // reports.
		    long millisInFuture = activity.remainingTrialTime();
		    activity.startCountdown(millisInFuture, 60000L);

		}
	}

}
