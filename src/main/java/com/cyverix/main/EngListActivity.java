/*
 * Runs the search screen. A query typed into searchInput goes through runSearch and performSearch.
 * Text that starts with @ is handled by runCommand. Any other text becomes a query for fileIndex,
 * and the hits are passed through the exclude keywords, sorted, renumbered by refreshList and
 * shown in the list fragment. Selecting a row either loads the document into the two pager pages
 * through showResult or opens a viewer dialog. fileIndex.results (the shown rows),
 * fileIndex.pendingResults (the total behind the count), groupIds and selectedFlags are shared by
 * the search, filter and restore code and are kept in step by row index. The premium or trial flag
 * MainActivity.setupDone controls the pane buttons, the banner, the filter dialog and the row
 * limit. Screen state is written to mySaveInstance.txt in onSaveInstanceState and read back in
 * onPostCreate, which restarts the activity whenever a saved Bundle arrives.
 */
package com.cyverix.main;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.FolderSelectDialog;
import app.dialog.HelpDialog;
import app.dialog.HistoryDialog;
import app.dialog.IndexMenuDialog;
import app.dialog.IndexWizardDialog;
import app.dialog.MoreOptionsDialog;
import app.dialog.MoreSearchDialog;
import app.dialog.PhotoViewerDialog;
import app.dialog.PremiumDialog;
import app.dialog.SearchFilterDialog;
import app.dialog.TextExtractDialog;
import app.indexing.ApplyFlagTask;
import app.indexing.CleanNamesTask;
import app.indexing.ClearIndexTask;
import app.indexing.IndexCompleteTask;
import app.indexing.IndexTask;
import app.indexing.ReindexFlagTask;
import app.indexing.StatusReportTask;
import app.receiver.BillingHelper;
import app.receiver.ErrorInfo;
import app.receiver.Inventory;
import app.receiver.Purchase;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.main.PollFish;

import com.cyverix.R;
import com.cyverix.index.FileSearcher;
import com.cyverix.index.ShowBase;
import com.cyverix.service.IndexConfig;
import com.cyverix.service.IndexMonitor;
import com.cyverix.tools.ProgressNotifier;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Set;

public class EngListActivity extends FileListActivity implements DetailFragment.PageInfoListener,
		ActivatedListFragment.Callbacks, FolderSelectDialog.ConfirmListener, PollfishSurveyReceivedListener {

	/**
	 * Set once in onPostCreate from the "user_new2" preference. For a user without setupDone it
	 * lowers the content-hit limit in onRowSelected from more than 10 to more than 3, and it
	 * blocks showFilterDialog.
	 */
	public static boolean newUser = false;
	/**
	 * Copied from the "standard" preference by loadPreferences, and forced to true on first run in
	 * onPostCreate.
	 */
	public static boolean standardAnalyzer;
	/**
	 * Copied from the "stemming" preference by loadPreferences, and forced to false on first run.
	 */
	public static boolean stemmingEnabled;
	/**
	 * Epoch milliseconds of the last automatic update binding in onResume. The field is static, so
	 * the 60-second spacing holds across activity instances in one process. Its starting value of
	 * 0 lets the first resume bind at once.
	 */
	private static long lastAutoTime;

	public static SearchData savedObjects = new SearchData();
	/**
	 * Holds the restored IndexStatus only while onPostCreate runs. onSaveInstanceState also builds
	 * a new one here before writing it out.
	 */
	private IndexStatus savedState;
	/**
	 * The file of the row chosen last in onRowSelected. showResult reads it to build currentDoc.
	 */
	private File currentFile;
	public ShowBase currentDoc;
	/**
	 * The query text that fileIndex.toLuceneQuery produced, passed to createSearch for
	 * highlighting. It is empty after an @-command.
	 */
	public String parsedQuery;
	/**
	 * Shown and total row counts, for example "12/40" for 12 rows left out of 40 pending.
	 */
	public String hitCountText;
	/**
	 * The current hit within the open document over its hit count. For example, curHit 0 of 7
	 * gives "1/7".
	 */
	public String hitPosText;

	private ImageButton searchOptButton;
	public ImageButton bulbButton;
	private ImageButton phraseButton;
	private ImageButton proximityButton;
	private ImageButton expandUpButton;
	private ImageButton expandDownButton;
	private ImageButton expandUpTopButton;
	private ImageButton expandDownBottomButton;
	private ImageButton expandReturnButton;
	private FrameLayout detailFrame;
	private FrameLayout listFrame;
	private TextView modeText;
	public TextView premiumText;
	/**
	 * Next position in ResourceConstants.helpStringIds. It wraps to 0 past the end and is saved as
	 * "helpidx" in onDestroy.
	 */
	private int helpIndex;

	/**
	 * Raw "index_dir" preference read in onPostCreate. An empty value makes runSearch clear the
	 * old rows before searching.
	 */
	private String indexDir;
	private String shownCountText;
	private String totalCountText;
	public String queryText = "";
	private String errorMessage;
	/**
	 * minSize through maxModified are the size and modification ranges of the rows that survive
	 * applyExcludeFilter. buildFilterBundle passes them to the filter dialog as its bounds.
	 */
	private long minSize;
	private long maxSize;
	private long minModified;
	private long maxModified;
	/**
	 * A null filterPaths means no search has filled the filter cache, and buildFilterBundle
	 * refuses to open the dialog.
	 */
	private String[] filterPaths, filterExtensions;
	/**
	 * Query history, newest first, in 50 slots. Empty slots are null and only ever sit after the
	 * filled ones, because entries are written from slot 0 and shifted upward.
	 */
	private String[] searchHistory = new String[50];
	public TextView messageView;
	public TextView infoText;
	/**
	 * One editor shared by every preference write in this activity. Each write is followed by
	 * commit(), so nothing waits for a later flush.
	 */
	private SharedPreferences.Editor prefsEditor;
	private AdView bannerAd;
	private CountDownTimer countDownTimer;

	public ImageButton searchButton;
	public AutoCompleteTextView searchInput;

	/**
	 * Every binding made to the index service. onDestroy unbinds each one, so any new bind must be
	 * added here.
	 */
	public LinkedList<ServiceConnection> serviceConnections = new LinkedList<ServiceConnection>();
	public SearchPagerFragment pagerFragment;
	public DetailFragment resultFragment = null;
	public EngListFragment sideFragment = null;

	/**
	 * Receives the billing inventory. It sets MainActivity.setupDone and inventoryLoaded, restores
	 * the saved pane layout, and shows or hides the banner.
	 */
	BillingHelper.InventoryListener updateListener = new BillingHelper.InventoryListener() {
		@Override
		public void onInventoryLoaded(ErrorInfo result, Inventory inventory) {
			Log.d("docPro", "Query inventory finished.");
			if (MainActivity.billingHelper == null)
				return;

			if (result.isFailure()) {
				TextApp.showMessageDialog("Failed to query inventory: ", EngListActivity.this, null);
				return;
			} else {
				Log.d("docPro", "Query inventory was successful.");
				Purchase premium = inventory.getPurchase("bas_version");
				boolean purchased = premium != null;
				// Both flags are cleared before the purchase check, so a value left over from an
				// earlier query cannot survive a result without the purchase.
				MainActivity.setupDone = false;
				MainActivity.inventoryLoaded = false;
				if (purchased) {
					MainActivity.setupDone = true;
					MainActivity.inventoryLoaded = true;
					premiumText.setText("PREM");
				} else { // free version or trial time:
					MainActivity.inventoryLoaded = false;
					// Without the purchase, a trial end time still in the future unlocks features
					// through setupDone. inventoryLoaded stays false, so onResume keeps running
					// the countdown.
					if (remainingTrialTime() > 0) { //trial time activated
						MainActivity.setupDone = true;
					}
				}
				// The pane layout saved by the pane buttons (frame_pos -2..2) comes back, gate kept.
				if (MainActivity.setupDone)
					new ImageButton[] { expandDownBottomButton, expandDownButton, expandReturnButton, expandUpButton,
							expandUpTopButton }[MainActivity.app.prefStore.prefs.getInt("frame_pos", 0) + 2].performClick();
				// With setupDone the banner container is hidden. Otherwise a banner is created and
				// loaded.
				updateAd();
			}
		}
	};

	/**
	 * Records query into string array
	 */
	private String[] recordQuery(String q, AutoCompleteTextView input) {
		// The entry stored is the input's current text. A query that equals the newest entry,
		// ignoring case, is not stored again. A null slot 0 never matches, so the first query is
		// always stored.
		String currentQuery = input.getText().toString();
		if (!currentQuery.equalsIgnoreCase(searchHistory[0])) {
			// Shifts every entry one slot toward the end. The entry in slot 49 is dropped.
			for (int i = searchHistory.length - 1; i > 0; i--)
				searchHistory[i] = searchHistory[i - 1];
			searchHistory[0] = currentQuery;
			// store query into file:
			try {
				// MODE_APPEND makes history.txt grow by one line for each new query. This log is
				// separate from the "history" preference written by saveHistory.
				FileOutputStream os = openFileOutput("history.txt", Context.MODE_APPEND);
				OutputStreamWriter out = new OutputStreamWriter(os);
				out.write(currentQuery + "\n");
				out.flush();
				out.close();
			} catch (IOException e) {
				// A failed write is only logged. The in-memory history is already updated, so
				// suggestions still include the query.
				e.printStackTrace();
			}
		}

		// transform history into an array for Auto Completion
		int amount = 0;
		// The filled slots form a prefix, so counting non-null slots and copying that many from
		// slot 0 yields every entry, newest first.
		for (int k = 0; k < searchHistory.length; k++)
			if (searchHistory[k] != null)
				amount++;
		String[] result = new String[amount];
		for (int j = 0; j < result.length; j++) {
			result[j] = searchHistory[j];
		}
		return result;
	}

	/**
	 * This returns true only for extensions in the text list that are neither pdf nor epub; the
	 * caller then shows those itself. pdf and epub files open TextExtractDialog, and images
	 * PhotoViewerDialog, with the row position under "pos" instead.
	 */
	private boolean showDocumentDialog(int rank) {
		// pdf and epub are tested before the text-extension list, so a pdf or epub goes to
		// TextExtractDialog even when the text list names those extensions.
		DialogFragment newFragment = null;
		boolean showSentences = false;
		String filePath = fileIndex.results.get(rank).filename;
		boolean isPdf = org.apache.commons.io.FilenameUtils.getExtension(filePath).equalsIgnoreCase("pdf");
		boolean readablePdf = isPdf || org.apache.commons.io.FilenameUtils.getExtension(filePath).equalsIgnoreCase("epub");
		String[] fileTypes = TextApp.getTextFileExtensions(MainActivity.app.prefStore.prefs);

		// The text extensions come from preferences, so what counts as plain text can change
		// between calls.
		boolean isText = org.apache.commons.io.FilenameUtils.isExtension(filePath, fileTypes);
		if (isText || readablePdf) {
			if (readablePdf) {
				newFragment = new TextExtractDialog();
			} else
				showSentences = true;
		} else if (org.apache.commons.io.FilenameUtils.isExtension(filePath.toLowerCase(), ResourceConstants.imageExtensions))
			newFragment = new PhotoViewerDialog();

		// A file that is neither text, pdf, epub nor image gets no dialog. It also returns false,
		// so onRowSelected shows nothing for it.
		if (newFragment != null) {
			Bundle args = new Bundle();
			args.putInt("pos", rank);
			newFragment.setArguments(args);
			// commitAllowingStateLoss lets the dialog be added even after the activity state was
			// saved, where commit() would throw.
			FragmentTransaction trans = getFragmentManager().beginTransaction();
			trans.add(newFragment, null);
			trans.commitAllowingStateLoss();
		}
		return showSentences;
	}

	/**
	 * Replaces the shown and pending rows with the favorite folders. Each favorite becomes a row
	 * of type "fo_v", and folders that no longer exist are skipped.
	 */
	private void loadFavorites() {
		fileIndex.results.clear();
		fileIndex.pendingResults.clear();
		String[] favorites = MainActivity.app.getExistingPrefList("favorite_dir");
		// favNames is read by the same index as favorites, so it needs an entry for every favorite
		// directory or the loop throws.
		String[] favNames = MainActivity.app.getPrefList("favorite_name");
		if (favorites != null) {
			for (int i = 0; i < favorites.length; i++) {
				File dir = new File(favorites[i]);
				// A temporary rank such as "  1" for the first favorite. refreshList renumbers all
				// rows after sorting.
				String position = String.format("%3d", i + 1);
				FileSearcher.SearchResult result = new FileSearcher.SearchResult(
						favorites[i], favNames[i], "", "", "", null, position, "", "", "fo_v");
				if (dir.exists()) {
					fileIndex.results.add(result);
					fileIndex.pendingResults.add(result);
				}
			}
		}

		// Uses the same sort as performSearch. refreshList("") clears the adapter's highlight
		// query.
		sortEntries(1, 0, fileIndex.results);
		refreshList("");
	}

	private void setSuggestions(AutoCompleteTextView input, String[] result) {
		ArrayAdapter<String> autoCompleteAdapter = new ArrayAdapter<>(this,
				android.R.layout.simple_list_item_1, result);
		input.setAdapter(autoCompleteAdapter);
	}

	/**
	 * Starts the survey SDK in release and reward modes for this activity. onResume calls it for
	 * users without a loaded inventory, and a survey that arrives is handled in
	 * onPollfishSurveyReceived.
	 */
	private void showFeedbackForm() {
		PollFish.ParamsBuilder config = new PollFish.ParamsBuilder("YOUR_API_KEY");
		config.releaseMode(true);
		config.rewardMode(true);
		config.build();
		PollFish.initWith(this, config);
	}

	private void openMarket() {
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
		}
	}

	private String cleanQuery(EditText input) {
		// Leading and trailing spaces are trimmed before the syntax is stripped, so the wrapped
		// result has no spaces inside the quotes at either end.
		String query = input.getText().toString().trim();
		// This strips query syntax so the phrase and proximity buttons can re-wrap the text. It
		// removes *, ", ( and ?, the uppercase words AND, OR and NOT (whole words only, so ANDROID
		// stays), and ~ followed by 1–3 digits. For example, "foo bar"~5 becomes foo bar.
		query = query.replaceAll("\\*|\"|\\(|\\?|\\b(AND|OR|NOT)\\b|~\\d{1,3}", "");
		return query;
	}

	/**
	 * Joins the filled history slots with commas into the "history" preference, which onCreate
	 * splits on commas. A comma inside a query therefore splits that entry in two on reload.
	 */
	private void saveHistory() {
		String historyText = "";
		for (int i = 0; i < searchHistory.length; i++)
			if (searchHistory[i] != null)
				historyText += searchHistory[i] + ",";
		// With no history nothing is written, and any earlier "history" value stays.
		if (historyText.length() > 0) {
			// Drops the trailing comma, so "a,b," is stored as "a,b".
			historyText = historyText.substring(0, historyText.length() - 1);
			MainActivity.app.prefStore.prefs.edit().putString("history", historyText)
					.commit();
		}
	}

	/**
	 * Opened when a pane button is pressed without setupDone. The message is R.string.prog3132.
	 */
	private void showPurchaseDialog() {
		Bundle args = new Bundle();
		args.putString("pur_message", this.getString(R.string.prog3132));
		DialogFragment dialog = new PremiumDialog();
		dialog.setArguments(args);
		dialog.show(getFragmentManager(), "tag");
	}

	/**
	 * The OK button has an empty handler, so it only closes the dialog.
	 */
	private void showNoResultDialog() {
		View textlayout = getLayoutInflater().inflate(R.layout.no_result, null);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setIcon(R.drawable.ic_noti_dict);
		dialog.setView(textlayout);
		dialog.setPositiveButton(getString(R.string.strOk), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.create().show();
	}

	/**
	 * Asks for a rating. "Rate 5 stars" stores 1000, which onCreate treats as done, so the dialog
	 * never returns. "Not Now" stores 0, so the dialog appears again on the 21st launch after
	 * that. Closing it with neither button keeps the count rising, so it appears again on the next
	 * launch.
	 */
	private void showRatingDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("If you like this app, Please give me a 5-star rating to support me in making the app better.");
		builder.setIcon(R.drawable.ic_noti_dict);
		builder.setPositiveButton("Rate 5 stars", (dialog, which) -> {
            // The store page is opened after the 1000 is committed, so the choice is kept even if
            // the store launch fails.
            prefsEditor.putInt("rating", 1000);
            prefsEditor.commit();
            openMarket();
        })
				.setNegativeButton("Not Now", (dialog, which) -> {
                    prefsEditor.putInt("rating", 0);
                    prefsEditor.commit();
                });
		builder.create().show();
	}

	/**
	 * Splits the height 7 to 3, about 70% for the detail pane and 30% for the list. A height of 0
	 * lets the weights alone divide the space. The "return" pane button uses this split and stores
	 * it as frame_pos 0.
	 */
	public void setPaneSplitHigh() {
		android.widget.LinearLayout.LayoutParams param;

		FrameLayout detailFrame = (FrameLayout) findViewById(R.id.eng_detail_container);
		param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 7);
		param.height = 0;
		detailFrame.setLayoutParams(param);

		FrameLayout listFrame = (FrameLayout) findViewById(R.id.eng_list);
		param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 3);
		param.height = 0;
		listFrame.setLayoutParams(param);
	}

	/**
	 * Removes every row whose path plus "/" plus filename contains any of the comma-separated
	 * "exclude_keyword" values. For example, the keyword "old_tmp" drops "/docs/old_tmp/a.txt". It
	 * then rebuilds the filter cache and the pending snapshot from the rows that remain.
	 */
	public void applyExcludeFilter() {
		String exKeys = MainActivity.app.prefStore.prefs.getString("exclude_keyword", "");
		String[] excludeKeywords = exKeys.split(",");

		if (!exKeys.equals("")) {
			// The loop walks backward so each removal shifts only rows already checked. groupIds
			// is trimmed at the same index only when it holds entries, which keeps both lists
			// aligned.
			for (int i = fileIndex.results.size() - 1; i >= 0; i--) {
				boolean include = true;
				for (String keyword : excludeKeywords) {
					String absolute = fileIndex.results.get(i).path + "/"
							+ fileIndex.results.get(i).filename;
					if (absolute.contains(keyword)) {
						include = false;
						break;
					}
				}
				if (!include) {
					fileIndex.results.remove(i);
					if (groupIds.size() > 0)
						groupIds.remove(i);
				}
			}
		}
		// get all found paths/extensions lists for filter dialog
		if (fileIndex.results.size() == 0)
			return;
		// On empty results this is never reached, so filterPaths stays null and buildFilterBundle
		// reports that there is no cache data.
		Set<String> PathSet = new HashSet<>();
		// The sets collect distinct parent paths and extensions for the filter dialog. Their array
		// order follows the HashSet and is unspecified.
		Set<String> ExtSet = new HashSet<>();
		// size and modified are parsed as longs, so a non-numeric value throws
		// NumberFormatException. Both ranges start from the first row, and the loop then widens
		// them over all rows.
		maxSize = minSize = Long.valueOf(fileIndex.results.get(0).size);// initial
		maxModified = minModified = Long
				.valueOf(fileIndex.results.get(0).modified);

		for (FileSearcher.SearchResult resultContainer : fileIndex.results) {
			long testSize = Long.valueOf(resultContainer.size);
			if (testSize > maxSize)
				maxSize = testSize;
			if (testSize < minSize)
				minSize = testSize;

			long testModified = Long.valueOf(resultContainer.modified);
			if (testModified > maxModified)
				maxModified = testModified;
			if (testModified < minModified)
				minModified = testModified;
			PathSet.add(resultContainer.path);
			ExtSet.add(org.apache.commons.io.FilenameUtils.getExtension(resultContainer.filename));
		}
		// The filter choices are taken only after the exclusion, so excluded folders are never
		// offered.
		this.filterPaths = PathSet.toArray(new String[PathSet.size()]);
		this.filterExtensions = ExtSet.toArray(new String[ExtSet.size()]);
		// save non-transformed all index for filter dialog
		groupIdsAlt.clear();
		groupIdsAlt.addAll(groupIds);
		// Save non-filtered search results for filter
		fileIndex.pendingResults.clear();
		// pendingResults becomes the excluded but unsorted and unfiltered list. refreshList uses
		// its size as the total in hitCountText.
		fileIndex.pendingResults.addAll(fileIndex.results);
	}

	/**
	 * Bind background index update service.
	 */
	public void bindUpdateService() {
		// Binds the index service with a StatusReportTask. onResume calls this for "newly_auto".
		ServiceConnection s = TextApp.bindIndexService(new StatusReportTask(this, true), this);
		serviceConnections.add(s);
	}

	/**
	 * Time left until the epoch-millisecond "limited_time", or 0 when it is missing or has passed.
	 * For example, an end 90 minutes from now returns 5,400,000.
	 */
	public long remainingTrialTime() {
		long currentTime = new Date().getTime();
		long endTime = MainActivity.app.prefStore.prefs.getLong("limited_time", 0);
		if (endTime > currentTime)
			return endTime - currentTime;
		return 0;
	}

	/**
	 * Clears the document from both pager pages and shows the R.string.mark01 placeholder. It
	 * needs resultFragment and sideFragment, which onPostCreate finds. notifyDataSetChanged makes
	 * the pager fetch its pages again.
	 */
	public void resetDisplay() {
		// Reset display
		this.resultFragment.searchResult = null;
		sideFragment.searchResult = null;
		this.resultFragment.pathText = getString(R.string.mark01);
		pagerFragment.pagerAdapter.notifyDataSetChanged();
	}

	public void setPaneSplitLow() {
		android.widget.LinearLayout.LayoutParams param;

		FrameLayout detailFrame = (FrameLayout) findViewById(R.id.eng_detail_container);
		param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 2.5f);
		param.height = 0;
		detailFrame.setLayoutParams(param);

		FrameLayout listFrame = (FrameLayout) findViewById(R.id.eng_list);
		param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 7.5f);
		param.height = 0;
		listFrame.setLayoutParams(param);
	}

	public void setPaneSplitFull() {
		android.widget.LinearLayout.LayoutParams param;

		FrameLayout detailFrame = (FrameLayout) findViewById(R.id.eng_detail_container);
		param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 8.5f);
		param.height = 0;
		detailFrame.setLayoutParams(param);

		FrameLayout listFrame = (FrameLayout) findViewById(R.id.eng_list);
		param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.5f);
		param.height = 0;
		listFrame.setLayoutParams(param);
	}

	/**
	 * Keeps the row count and replaces the hit position, so "12/40" and "3/7" show as "12/40:3/7".
	 */
	@Override
	public void onPageInfo(String text) {
		infoText.setText(hitCountText + ":" + text);
	}

	// Renumbers the results and refreshes the list
	public void refreshList(String text) {
		// Ranks are right-aligned to three places, so 7 becomes "  7" and 123 stays "123".
		// onRowSelected trims and parses them back as 1-based positions.
		String pendingCount = String.valueOf(fileIndex.pendingResults.size());
		int order = 0;
		for (FileSearcher.SearchResult resultContainer : fileIndex.results) {
			order++;
			resultContainer.rank = String.format("%3d", order);
		}

		// Shown rows over the pending total, for example "12/40". The hit position restarts at
		// "0/0" until a document is opened.
		hitCountText = String.valueOf(fileIndex.results.size()) + "/" + pendingCount;
		infoText.setText(getString(R.string.prog35) + hitCountText);
		hitPosText = "0/0";
		if (modeText != null)
			updateModeLabel();
		// Rebuilt with one false per row, so selectedFlags always matches the new row count.
		selectedFlags.clear();
		for (FileSearcher.SearchResult resultContainer : fileIndex.results) {
			selectedFlags.add(false);
		}
		SearchResultAdapter adapter = (SearchResultAdapter) listFragment
				.getListAdapter();
		// A null text keeps the adapter's previous highlight query, which applyFilters relies on.
		// An empty string clears it.
		if (text != null)
			adapter.query = text;
		// Setting the same adapter again makes the list redraw from the changed lists. The adapter
		// must already be set, as onPostCreate does.
		listFragment.getListView().setAdapter(adapter);
	}

	// Shows a result list from MoreSearchDialog, sorted unless sortOrder is negative, with the
	// filter keys and pendingResults rebuilt as after a search
	public void showResults(int sortOrder, int sortDirection, ArrayList<FileSearcher.SearchResult> list) {
		fileIndex.results.clear();
		fileIndex.results.addAll(list);
		// Cleared first, so if the exclusion leaves no rows the filter dialog reports missing
		// cache data instead of offering the previous search's ranges.
		filterPaths = null;
		// applyExcludeFilter refills pendingResults only when rows remain, so an empty list shows
		// "0/0".
		fileIndex.pendingResults.clear();
		applyExcludeFilter();
		if (sortOrder >= 0)
			sortEntries(sortOrder, sortDirection, fileIndex.results);
		refreshList("");
	}

	@Override
	public void updateStatus(final String text1, final String text2) {
		// Can be called off the UI thread, so the text is posted to the handler. Only text1 is
		// displayed.
		handler.post(new Runnable() {
			@Override
			public void run() {
				messageView.setText(text1);
			}
		});
	}

	/**
	 * Fills args with the filter choices and ranges for SearchFilterDialog. It returns null after
	 * showing a message when nothing was searched or the cache is empty, and callers must then
	 * skip the dialog.
	 */
	public Bundle buildFilterBundle(Bundle args) {
		if (fileIndex.pendingResults.size() == 0) {
			TextApp.showMessageDialog("No results, Search first!", this, null);
			return null;
		}
		if (this.filterPaths == null) {
			TextApp.showMessageDialog("No cache data, please search again!", this, null);
			return null;
		}

		args.putStringArray("filter_key", this.filterPaths);
		args.putStringArray("filter_key2", this.filterExtensions);
		args.putLong("max_size", maxSize);
		args.putLong("min_size", minSize);
		args.putLong("max_modified", maxModified);
		args.putLong("min_modified", minModified);
		return args;
	}

	/**
	 * Drives the trial countdown in premiumText. Any running timer is cancelled first, so only one
	 * timer writes the label.
	 */
	public void startCountdown(long millis, long interval) {
		if (countDownTimer != null)
			countDownTimer.cancel();
		countDownTimer = new CountDownTimer(millis, interval) {
			@Override
			public void onFinish() {
				// When the countdown ends without a purchase, the features lock again, the label
				// is cleared and the banner comes back.
				if (!MainActivity.inventoryLoaded) {
					MainActivity.setupDone = false;
					premiumText.setText("");
					updateAd();
				}
			}

			@Override
			public void onTick(long millisUntilFinished) {
				// onResume passes a 60,000 ms interval, so this is whole minutes. For example,
				// 5,400,000 ms gives 90 minutes, shown as "1h:30m". The minutes are truncated, so
				// the last 59 seconds show "0h:0m".
				int minutes_left = (int) (millisUntilFinished / interval);
				int hours_left = minutes_left / 60;
				minutes_left = minutes_left % 60;
				String remaining_time = String.format(Locale.getDefault(),
						"%dh:%dm", hours_left, minutes_left);
				premiumText.setText(remaining_time);
			}
		}.start();
	}

	/**
	 * Handles a row tap. Directories open straight away. For files the open is recorded, the
	 * free-use limit on content hits is checked, and the result goes to the pager or to a viewer
	 * dialog.
	 */
	@Override
	public void onRowSelected(int index) {
		if (fileIndex == null)
			return;
		currentFile = TextApp.getResultFile(index, fileIndex);
		// When the file no longer exists, checkFileExists returns false and the row is ignored.
		if(!TextApp.checkFileExists(currentFile, this)) return;
		// Stored before any dialog opens, so onSaveInstanceState and the photo viewer restore see
		// this row.
		selectedPosition = index;
		MoreOptionsDialog dialog = new MoreOptionsDialog();
		if (currentFile.isDirectory()) {
			dialog.openFile(currentFile, this);
			return;
		} else {
			// Files are added to the same savedObjects lists that the @rf and @ff commands read
			// back.
			dialog.recordRecentAccess(currentFile, savedObjects.matches,
					savedObjects.phrases);
		}

		// Counts "fc" rows from the top down to and including the chosen row. For example,
		// choosing rank 5 when rows 0 to 4 are fc, fn, fc, fc, fc gives 4. That is above 3, so a
		// new user without setupDone gets the purchase dialog, while other users are limited only
		// past 10.
		int rank = Integer.parseInt(fileIndex.results.get(index).rank
				.trim());
		int fcCount = 0;
		for (int i = 0; i < rank; i++) {
			if (fileIndex.results.get(i).type.equals("fc"))
				fcCount++;
		}
		// && binds tighter than ||, so this reads as fcCount > 10, or fcCount > 3 for a new user.
		if (!MainActivity.setupDone
				&& (fcCount > 10 || fcCount > 3 && newUser)) {
			Bundle args = new Bundle();
			args.putString("pur_message", getString(R.string.prog313));
			DialogFragment premiumDialog = new PremiumDialog();
			premiumDialog.setArguments(args);
			premiumDialog.show(getFragmentManager(), "tag");
			return;
		}

		boolean showSentence = false;
		boolean showNow = true;
		// A filename hit that has a text cache is shown on pager page 1. Without a cache,
		// showDocumentDialog decides, and a false result skips showResult. A content hit ("fc") is
		// shown on page 0 or 1 according to "list_sentence", which defaults to page 0.
		if (!fileIndex.results.get(index).type.equals("fc")) {
			File txtFile = ShowBase.getTextCacheFile(this.currentFile);
			if (!txtFile.exists())
				showNow = showDocumentDialog(index);
		} else {
			showSentence = MainActivity.app.prefStore.prefs.getBoolean("list_sentence", true);
		}
		if (showNow)
			showResult(index, showSentence);
	}

	/**
	 * Acts on a new survey only when "chk_notify" is on. It posts a notification that opens
	 * MainSurveyActivity and also shows the same text in a dialog.
	 */
	@Override
	public void onPollfishSurveyReceived(com.pollfish.classes.SurveyInfo survey) {
		if (MainActivity.app.prefStore.prefs.getBoolean("chk_notify", false) == false)
			return;
		// an auto-popup message:
		ProgressNotifier notify = new ProgressNotifier(this, false, R.drawable.ic_noti, 1);
		Intent notiIntent = new Intent(this, MainSurveyActivity.class);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every survey
		// instead of creating a new one.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, notiIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		String title = "DocSearch";
		String info = "A new survey is available now";
		notify.showNotification(title, info, resultPendingIntent);
		TextApp.showMessageDialog(info, this, null);
	}

	/**
	 * Runs on the UI thread through the handler. The bulb turns yellow when "has_new" is set, and
	 * an empty status leaves the message line as it was.
	 */
	@Override
	public void showResult(final String statusMsg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!MainActivity.app.prefStore.prefs.getBoolean("has_new", false))
					bulbButton.setImageResource(R.drawable.bulb_blue);
				else
					bulbButton.setImageResource(R.drawable.bulb_yellow);
				if(!statusMsg.equals(""))
					messageView.setText(statusMsg);
			}
		});
	}

	/**
	 * Runs after folders are confirmed in FolderSelectDialog. It marks fc, dc, fn and dn as
	 * needing an update, stores the checked paths in "index_dir", and binds a ReindexFlagTask. The
	 * preferences are committed before the task is bound.
	 */
	@Override
	public void onConfirm(ListView listView) {
		SharedPreferences.Editor editor = MainActivity.app.prefStore.prefs.edit();
		editor.putInt("fc", 1);// re-update
		editor.putInt("dc", 1);
		editor.putInt("fn", 1);
		editor.putInt("dn", 1);
		editor.commit();
		TextApp.saveStringSet(TextApp.getCheckedPaths(listView, true), "index_dir");
		ServiceConnection s = TextApp.bindIndexService(new ReindexFlagTask(this), this);
		serviceConnections.add(s);
	}

	/**
	 * Free new users cannot filter. They see a tip while "help4" is on, and nothing otherwise.
	 * Everyone else gets SearchFilterDialog unless buildFilterBundle already showed why it cannot
	 * open.
	 */
	public void showFilterDialog() {
		if (!MainActivity.setupDone && newUser == true) {
			if (MainActivity.app.prefStore.prefs.getBoolean("help4", true) == true) { //show tip
				DialogFragment dialog = new PremiumDialog();
				Bundle args = new Bundle();
				args.putString("pur_message", getString(R.string.prog3131));
				dialog.setArguments(args);
				dialog.show(getFragmentManager(), "tag");
			}
			return;
		}
		DialogFragment filterDialog = new SearchFilterDialog();
		Bundle b = new Bundle();
		b = buildFilterBundle(b);
		if (b == null)
			return;
		filterDialog.setArguments(b);
		filterDialog.show(getFragmentManager(), "tag");
	}

	/**
	 * Opens the file directly. Unlike onRowSelected, this skips the row limit and does not record
	 * the open.
	 */
	@Override
	public void onRowActivated(int index) {
		File file = TextApp.getResultFile(index, fileIndex);
		if(!TextApp.checkFileExists(file, this )) return;
		MoreOptionsDialog dialog = new MoreOptionsDialog();
		dialog.openFile(file, this);
	}

	/**
	 * Resets the selection, the filter cache, the keyboard and the detail pages before every
	 * search, so no state from the previous result leaks into the new one.
	 */
	public void runSearch() {
		groupIds.clear();
		selectedPosition = -1;// reset
		this.filterPaths = null;
		this.filterExtensions = null;
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
		resetDisplay();
		// With no index folders configured, the old rows are cleared so they are not shown under
		// the new query.
		if (indexDir.equalsIgnoreCase(""))
			fileIndex.results.clear();

		boolean enableSpecialSearch = MainActivity.app.prefStore.prefs.getBoolean("and_or_setup", false);
		int result = this.performSearch(enableSpecialSearch);
		// Only a positive count records the query, so failed or empty searches stay out of the
		// history and suggestions.
		if (result > 0) {
			String[] history = recordQuery("history", searchInput);
			setSuggestions(searchInput, history);
		}

		// Rotates the tips. For example, with 5 tips index 4 shows the fifth tip and becomes 5,
		// and the next search wraps it to 0.
		if (helpIndex >= ResourceConstants.helpStringIds.length)
			helpIndex = 0;
		String helpString = getResources().getString(ResourceConstants.helpStringIds[helpIndex++]);
		messageView.setText(helpString);
	}

	/**
	 * Runs an @-command of the command list or the history popup (the command list's help text
	 * gives @s and @m) with the More search functions or the recent and frequent lists of
	 * savedObjects, and shows the rows. Returns the row count, or -3 for a command not understood.
	 */
	private int runCommand(String[] cmd) {
		parsedQuery = "";
		// matches() needs the whole token, so only @rf, @rd, @ff and @fd take this branch. A
		// trailing f reads the file lists, and a trailing d reads the extra lists.
		if (cmd[0].matches("@[rf][fd]")) {
			// Recent lists are kept oldest first; frequent ones carry the open count in offset.
			boolean files = cmd[0].endsWith("f");
			ArrayList<String> paths = new ArrayList<>();
			if (cmd[0].startsWith("@r")) {
				// Adding each path at the front reverses the oldest-first list, so the newest
				// entry becomes the first row.
				for (SearchData.Phrase phrase : files ? savedObjects.phrases : savedObjects.extraPhrases)
					paths.add(0, phrase.word);
			} else {
				ArrayList<SearchData.Occurrence> counts = new ArrayList<>(
						files ? savedObjects.matches : savedObjects.extraMatches);
				// Sorts the copy by descending count. For example, counts 3, 9 and 1 become 9, 3
				// and 1, and the saved list itself is left untouched.
				Collections.sort(counts, (a, b) -> b.offset - a.offset);
				for (SearchData.Occurrence count : counts)
					paths.add(count.text);
			}
			ArrayList<FileSearcher.SearchResult> rows = new ArrayList<>();
			for (String path : paths) {
				File file = new File(path);
				// Paths that no longer exist are dropped. The rows get type "fo" for folders and
				// "fn" for files, so they never count toward the "fc" limit in onRowSelected.
				if (file.exists())
					rows.add(new FileSearcher.SearchResult(file.getName(), "", "", file.getParent(),
							"", "", "", String.valueOf(file.lastModified()), String.valueOf(file.length()),
							file.isDirectory() ? "fo" : "fn"));
			}
			// -1 keeps the recent or frequent order built above.
			showResults(-1, 1, rows);
			return fileIndex.results.size();
		}
		// The other commands search the filename index, as More search does, which needs it built.
		if (MainActivity.app.prefStore.prefs.getInt("fn", 0) == 0) {
			TextApp.showMessageDialog(getString(R.string.prog3061), this, null);
			return -3;
		}
		MoreSearchDialog more = new MoreSearchDialog();
		more.attach(this);
		// The rows are sorted as the More search dialog sorts the same search (4 by date, 5 by
		// size); -1 keeps the order the list comes in.
		int order = 4;
		try {
			switch (cmd[0]) {
			case "@a": more.filterByExtensions(ResourceConstants.audioExtensions); break;
			case "@d": more.filterByExtensions(ResourceConstants.documentExtensions); break;
			// Every word after @e is an extension. For example, "@e txt pdf" filters by {"txt",
			// "pdf"}, and a bare "@e" passes an empty array.
			case "@e": more.filterByExtensions(Arrays.copyOfRange(cmd, 1, cmd.length)); break;
			case "@i": more.filterByExtensions(ResourceConstants.imageExtensions); break;
			case "@p": more.filterByExtensions(ResourceConstants.imageExtensions); more.filterPhotos(); break;
			case "@v": more.filterByExtensions(ResourceConstants.videoExtensions); break;
			case "@z": more.filterByExtensions(ResourceConstants.archiveExtensions); break;
			// "@la 100" asks for the 100 largest files. A missing number throws
			// IndexOutOfBoundsException and a non-number throws NumberFormatException, and both
			// are caught below.
			case "@la": more.searchLargest(Integer.valueOf(cmd[1])); order = 5; break;
			case "@s":
				// "@s min max unit" maps the unit to b=0, k=1, m=2, g=3. For example, "@s 0 100 m"
				// calls searchBySize(2, 0, 100).
				more.searchBySize(unitIndex(cmd[3], "b k m g"), Long.valueOf(cmd[1]), Long.valueOf(cmd[2]));
				order = 5;
				break;
			case "@m":
				// "@m from to unit" maps the unit to mi=0, h=1, d=2, w=3, mo=4, y=5. For example,
				// "@m 0 3 d" calls searchByTime(2, 0, 3) and keeps date order 4.
				more.searchByTime(unitIndex(cmd[3], "mi h d w mo y"), Long.valueOf(cmd[1]), Long.valueOf(cmd[2]));
				break;
			case "@du": more.searchDuplicates(); order = -1; break;
			// Unknown commands throw here so they share the input-error message and the -3 return
			// with malformed arguments.
			default: throw new IllegalArgumentException(cmd[0]);
			}
		} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
			TextApp.showMessageDialog("Input error!", this, null);
			return -3;
		}
		more.refreshResults(order, 1);
		return fileIndex.results.size();
	}

	/**
	 * Returns the position of unit in the space-separated list. The match is exact and
	 * case-sensitive, so "M" is rejected for "b k m g".
	 */
	private static int unitIndex(String unit, String units) {
		int index = Arrays.asList(units.split(" ")).indexOf(unit);
		if (index < 0)
			throw new IllegalArgumentException(unit);
		return index;
	}

	/**
	 * Returns the hit count from fileIndex.search, or -3 for input errors. -1 and -2 are error
	 * codes that get their own messages. The count is taken before exclusion, so it can be
	 * positive even when every row is then excluded.
	 */
	public int performSearch(boolean is_and_or_setup) {
		if (queryText.startsWith("@"))
			return runCommand(queryText.split("\\s+"));
		parsedQuery = fileIndex.toLuceneQuery(queryText);
		if (parsedQuery == null) {
			TextApp.showMessageDialog("Input error!", this, null);
			return -3;
		}
		int result = 0;
		// I/O and parse failures are treated like no hits, so the user sees the no-result dialog.
		try {
			result = fileIndex.search(parsedQuery, is_and_or_setup);
		} catch (IOException | org.apache.lucene.queryparser.classic.ParseException e) {
			e.printStackTrace();
			result = 0;
		}
		switch (result) {
		case 0:
			break;
		case -2:
			errorMessage = getString(R.string.warn01);
			break;
		case -1:
			errorMessage = getString(R.string.prog071);
			break;
		default:
			break;
		}
		if (result > 0) {
			applyExcludeFilter();
			sortEntries(1, 0, fileIndex.results);
			// queryText is passed so the adapter can highlight matches in the new rows.
			refreshList(queryText);
		} else if (result == 0) {
			showNoResultDialog();
			((SearchResultAdapter) listFragment.getListAdapter()).notifyDataSetChanged();
		} else {
			TextApp.showMessageDialog(errorMessage, this, null);
			((SearchResultAdapter) listFragment.getListAdapter()).notifyDataSetChanged();
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 1 is the settings screen started in onOptionsItemSelected.
		super.onActivityResult(requestCode, resultCode, intent);
		// Request 1 is the settings screen opened from the menu. The
		// index is cleared only when settings left fc at 1.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			int needToClear = MainActivity.app.prefStore.prefs.getInt("fc", 0);
			if (needToClear == 1) {
				ServiceConnection s;
				// The connection is recorded like every other binding so that onDestroy unbinds
				// it.
				s = TextApp.bindIndexService(new ClearIndexTask(this), this);
				serviceConnections.add(s);
			}
		}
	}

	/**
	 * Builds the custom action bar, the search box and every button handler, attaches the list and
	 * pager fragments, and starts the billing query. The fragment transactions run after
	 * setContentView, because commit() only schedules them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefsEditor = MainActivity.app.prefStore.prefs.edit();
		// These views live in the action bar's custom view, not in the activity layout, so they
		// are looked up in customNav.
		View customNav = LayoutInflater.from(this).inflate(R.layout.bar_msg, null);
		TextView nameText = (TextView) customNav.findViewById(R.id.m_app_name);
		TextView verText = (TextView) customNav.findViewById(R.id.m_app_ver);
		premiumText = (TextView) customNav.findViewById(R.id.m_app_info);
		modeText = (TextView) customNav.findViewById(R.id.msg);
		infoText = (TextView) customNav.findViewById(R.id.msg1);
		messageView = (TextView) customNav.findViewById(R.id.msg2);
		bulbButton = (ImageButton) customNav.findViewById(R.id.btn_bulb);
		
		Button moreBulbButton = (Button) customNav
				.findViewById(R.id.more_bulb);

		nameText.setText(getString(R.string.strApp));
		verText.setText(TextApp.getVersionName(this));
		if (MainActivity.app.prefStore.prefs.getBoolean("has_new", false) == false)
			bulbButton.setImageResource(R.drawable.bulb_blue);
		else
			bulbButton.setImageResource(R.drawable.bulb_yellow);

		// Adds the list fragment under "list_tag" only when the inherited field is still empty.
		if (listFragment == null) {
			listFragment = new ActivatedListFragment();
			getFragmentManager().beginTransaction()
					.add(R.id.eng_list, listFragment, "list_tag")
					.commit();
		}
		
		// A fresh IndexConfig is created before loadPreferences, so the analyzer flags come from
		// it.
		MainActivity.app.prefStore = new IndexConfig(this);
		loadPreferences();
		// Manage rating
		int rating = MainActivity.app.prefStore.prefs.getInt("rating", 0);
		rating++;
		if (rating > 20 && rating < 1000)
			showRatingDialog();
		if (rating < 1000) {
			prefsEditor.putInt("rating", rating);
			prefsEditor.commit();
		}
		// Query the premium purchase state
		setInventoryListener(updateListener);
		startSetup();
		setupServices();

		// After recreation the pager is looked up by tag so a second one is not added. Otherwise a
		// new one replaces the contents of the detail container.
		if (savedInstanceState != null)
			pagerFragment = (SearchPagerFragment) getFragmentManager()
					.findFragmentByTag("page_tag");
		if (pagerFragment == null) {
			pagerFragment = new SearchPagerFragment();
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.eng_detail_container,
							pagerFragment, "page_tag").commit();

		}
		
		setContentView(R.layout.activity_eng_list);
		
		ActionBar actionBar = getActionBar();
		
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		moreBulbButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Needs the filename index, like the @-commands. The dialog gets "pos" 2,
						// while searchOptButton passes 0.
						int num = MainActivity.app.prefStore.prefs.getInt("fn", 0);
						if (num == 0) {
							TextApp.showMessageDialog(
									getString(R.string.prog3061), EngListActivity.this,
									null);
							return;
						}
						DialogFragment dialog = new MoreSearchDialog();
						Bundle b = new Bundle();
						b.putInt("pos", 2);
						dialog.setArguments(b);
						FragmentTransaction ft = getFragmentManager()
								.beginTransaction();
						ft.add(dialog, null);
						ft.commitAllowingStateLoss();
					}
				});

		// Resumes the tip rotation where onDestroy left it, wrapping an out-of-range saved index
		// back to 0.
		helpIndex = MainActivity.app.prefStore.prefs.getInt("helpidx", 0);
		if (helpIndex >= ResourceConstants.helpStringIds.length)
			helpIndex = 0;
		String helpString = getResources().getString(ResourceConstants.helpStringIds[helpIndex++]);
		messageView.setText(helpString);
		actionBar.setCustomView(customNav);
		actionBar.setDisplayShowCustomEnabled(true);
		updateModeLabel();
		// show search history:
		String content = MainActivity.app.prefStore.prefs.getString("history", "");
		// Only the first 50 entries fit searchHistory, but the full split array feeds the
		// suggestions. With no history there are no entries.
		String[] historyEntries = content.isEmpty() ? new String[0] : content.split(",");
		// For example, 70 saved entries fill all 50 slots and the remaining 20 appear only in the
		// suggestions.
		int count = (historyEntries.length > 50) ? 50 : historyEntries.length;
		for (int q = 0; q < count; q++) {
			searchHistory[q] = historyEntries[q];
		}
		searchInput = (AutoCompleteTextView) findViewById(R.id.text1);

		setSuggestions(searchInput, historyEntries);
		searchButton = (ImageButton) findViewById(R.id.button1);
		ImageButton clearButton = (ImageButton) findViewById(R.id.button6);
		phraseButton = (ImageButton) findViewById(R.id.button4);
		proximityButton = (ImageButton) findViewById(R.id.button5);
		// "show_icon" decides whether the phrase and proximity buttons show. The clear button's
		// long press flips it.
		boolean showIcons = MainActivity.app.prefStore.prefs.getBoolean("show_icon", true);
		if (showIcons == true) {
			phraseButton.setVisibility(View.VISIBLE);
			proximityButton.setVisibility(View.VISIBLE);
		} else {
			phraseButton.setVisibility(View.GONE);
			proximityButton.setVisibility(View.GONE);
		}
		// Enter or D-pad center on key down runs the search button's click. Returning true
		// consumes the key, so the box receives nothing.
		searchInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER))) {
					searchButton.performClick();
					return true;
				}
				return false;
			}
		});
		
		// The long press is consumed and does nothing, so it never falls through to a click.
		searchButton
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return true;
					}
				});
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Focus moves to main_view before the text is read, which takes it away from the
				// input box.
				findViewById(R.id.main_view).requestFocus();
				queryText = searchInput.getText().toString().trim();
				runSearch();
			}
		});
		
		// Tapping an empty box opens the history suggestions at once, which AutoCompleteTextView
		// otherwise shows only after typing.
		searchInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AutoCompleteTextView view = (AutoCompleteTextView) v;
				if (view.getText().toString().trim().length() == 0)
					view.showDropDown();
			}
		});
		
		// The long press toggles both syntax buttons together and stores the choice in
		// "show_icon".
		clearButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (phraseButton.getVisibility() == View.VISIBLE) {
					phraseButton.setVisibility(View.GONE);
					proximityButton.setVisibility(View.GONE);
					prefsEditor.putBoolean("show_icon", false);
				} else {
					phraseButton.setVisibility(View.VISIBLE);
					proximityButton.setVisibility(View.VISIBLE);
					prefsEditor.putBoolean("show_icon", true);
				}
				prefsEditor.commit();
				return true;
			}
		});
		
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchInput.setText("");
			}
		});
		
		// Wraps the stripped text in quotes. For example, foo "bar"~2 becomes "foo bar".
		phraseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchInput.setText("\""
						+ cleanQuery(searchInput) + "\"");
			}
		});
		
		proximityButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the "proximity" preference, 5 by default, so foo bar becomes "foo bar"~5.
				String proxNum = MainActivity.app.prefStore.prefs.getString("proximity", "5");
				searchInput.setText("\""
						+ cleanQuery(searchInput) + "\"~" + proxNum);
			}
		});

		expandUpButton = (ImageButton) findViewById(R.id.expand_up);
		expandUpTopButton = (ImageButton) findViewById(R.id.expand_up_top);
		expandDownButton = (ImageButton) findViewById(R.id.expand_down);
		expandDownBottomButton = (ImageButton) findViewById(R.id.expand_down_bottom);
		expandReturnButton = (ImageButton) findViewById(R.id.expand_return);
		ImageButton folderMode = (ImageButton) findViewById(R.id.folder_mode);
		ImageButton historyButton = (ImageButton) findViewById(R.id.history);
		ImageButton filterButton = (ImageButton) findViewById(R.id.filter_file);
		searchOptButton = (ImageButton) findViewById(R.id.search_opt);
		ImageButton cmdButton = (ImageButton) findViewById(R.id.cmd);

		listFrame = (FrameLayout) findViewById(R.id.eng_list);
		detailFrame = (FrameLayout) findViewById(R.id.eng_detail_container);

		// Starts the folder browser at the "lastPath" preference, or with an empty name when none
		// is stored.
		folderMode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(EngListActivity.this, FileBrowserActivity.class);
				i.putExtra("folder_name", MainActivity.app.prefStore.prefs.getString("lastPath", ""));
				startActivity(i);
			}
		});
		
		historyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String[] historyItems = getResources().getStringArray(
						R.array.his_array);

				AlertDialog.Builder builder = new AlertDialog.Builder(
						EngListActivity.this);
				// The item positions must match R.array.his_array. Items 0 to 3 run the @rd, @fd,
				// @rf and @ff commands through the search button, item 4 loads favorites and item
				// 5 opens HistoryDialog.
				builder.setItems(historyItems, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									searchInput.setText("@rd");
									searchButton.performClick();
									break;
								case 1:
									searchInput.setText("@fd");
									searchButton.performClick();
									break;
								case 2:
									searchInput.setText("@rf");
									searchButton.performClick();
									break;
								case 3:
									searchInput.setText("@ff");
									searchButton.performClick();
									break;
								case 4:
									loadFavorites();
									break;
								case 5:
									DialogFragment historyDialog = new HistoryDialog();
									historyDialog.show(getFragmentManager(), "tag");
									break;
								default:
									break;
								}
							}
						});
				builder.create().show();
			}
		});

		cmdButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Every command needs the filename index, so the list is not shown until "fn" is
				// set.
				int fn = MainActivity.app.prefStore.prefs.getInt("fn", 0);// get indexed
				if (fn == 0) {
					TextApp.showMessageDialog(
							getString(R.string.prog3061), EngListActivity.this, null);
					return;
				}
				View textlayout = getLayoutInflater().inflate(R.layout.cmdlist, null);
				Button auButton = (Button) textlayout.findViewById(R.id.cm_audio);
				Button doButton = (Button) textlayout.findViewById(R.id.cm_doc);
				Button duButton = (Button) textlayout.findViewById(R.id.cm_du);
				Button exButton = (Button) textlayout.findViewById(R.id.cm_ext);
				Button fdButton = (Button) textlayout.findViewById(R.id.cm_fd);
				Button ffButton = (Button) textlayout.findViewById(R.id.cm_ff);
				Button heButton = (Button) textlayout.findViewById(R.id.cm_help);
				Button imButton = (Button) textlayout.findViewById(R.id.cm_img);
				Button laButton = (Button) textlayout.findViewById(R.id.cm_largest);
				Button phButton = (Button) textlayout.findViewById(R.id.cm_photo);
				Button rdButton = (Button) textlayout.findViewById(R.id.cm_rd);
				Button rfButton = (Button) textlayout.findViewById(R.id.cm_rf);
				Button siButton = (Button) textlayout.findViewById(R.id.cm_size);
				Button upButton = (Button) textlayout.findViewById(R.id.cm_upd);
				Button viButton = (Button) textlayout.findViewById(R.id.cm_video);
				Button zeButton = (Button) textlayout.findViewById(R.id.cm_zip);
				// While "cmd_direct" is checked, which is the default, a command button also runs
				// the search.
				CheckBox directCheck = (CheckBox) textlayout.findViewById(R.id.chk_direct);
				directCheck.setChecked(MainActivity.app.prefStore.prefs.getBoolean("cmd_direct", true));
				directCheck
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton arg0,
									boolean value) {
								prefsEditor.putBoolean("cmd_direct",
										value);
								prefsEditor.commit();
							}
						});

				AlertDialog.Builder dialog = new AlertDialog.Builder(EngListActivity.this);
				dialog.setView(textlayout);
				final AlertDialog alertDialog = dialog.create();
				alertDialog.show();
				// Clears the query first, so help and update leave an empty box. The others put
				// their command text in the box and, when direct mode is on, run it.
				View.OnClickListener listener = new View.OnClickListener() {
					public void onClick(View v) {
						queryText = "";
						searchInput.setText("");
						parsedQuery = "";
						switch (v.getId()) {
						case R.id.cm_audio:
							searchInput.setText("@a");
							break;
						case R.id.cm_doc:
							searchInput.setText("@d");
							break;
						case R.id.cm_du:
							searchInput.setText("@du");
							break;
						case R.id.cm_ext:
							searchInput.setText("@e txt");
							break;
						case R.id.cm_fd:
							searchInput.setText("@fd");
							break;
						case R.id.cm_ff:
							searchInput.setText("@ff");
							break;
						case R.id.cm_help:
							// Describes the argument order and unit letters that runCommand and
							// unitIndex accept.
							String info = "Files size search command: @s 0 100 b (the third parameter-> b:byte / k:kbyte / m:mbyte / g:gbyte)\n\n"
									+ "Files modified/created  search command: @m 0 3 d (the third parameter-> mi:min / h:hour / d:day / w:week / mo:month / y:year)\n\n"
									+ getString(R.string.note_update);

							TextApp.showMessageDialog(info, EngListActivity.this, null);
							break;
						case R.id.cm_img:
							searchInput.setText("@i");
							break;
						case R.id.cm_largest:
							searchInput.setText("@la 100");
							break;
						case R.id.cm_photo:
							searchInput.setText("@p");
							break;
						case R.id.cm_rd:
							searchInput.setText("@rd");
							break;
						case R.id.cm_rf:
							searchInput.setText("@rf");
							break;
						case R.id.cm_size:
							searchInput.setText("@s 0 100 m");
							break;
						case R.id.cm_upd:
							// Starts the index service with a CleanNamesTask and records the
							// connection like the other bindings.
							ServiceConnection s;
							s = TextApp.bindIndexService(new CleanNamesTask(EngListActivity.this),
									EngListActivity.this);
							serviceConnections.add(s);
							break;
						case R.id.cm_video:
							searchInput.setText("@v");
							break;
						case R.id.cm_zip:
							searchInput.setText("@z");
							break;
						}
						// Help and update put no command in the box, so they never trigger a
						// search.
						if (directCheck.isChecked() == true
								&& v.getId() != R.id.cm_help
								&& v.getId() != R.id.cm_upd)
							searchButton.performClick();
						alertDialog.dismiss();
					}
				};
				auButton.setOnClickListener(listener);
				doButton.setOnClickListener(listener);
				duButton.setOnClickListener(listener);
				exButton.setOnClickListener(listener);
				fdButton.setOnClickListener(listener);
				ffButton.setOnClickListener(listener);
				heButton.setOnClickListener(listener);
				imButton.setOnClickListener(listener);
				laButton.setOnClickListener(listener);
				phButton.setOnClickListener(listener);
				rdButton.setOnClickListener(listener);
				rfButton.setOnClickListener(listener);
				siButton.setOnClickListener(listener);
				upButton.setOnClickListener(listener);
				viButton.setOnClickListener(listener);
				zeButton.setOnClickListener(listener);
			}
		});

		filterButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showFilterDialog();
			}
		});

		// Opens MoreSearchDialog with "pos" 0, committed with state loss allowed like the other
		// dialogs added here.
		searchOptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment dialog = new MoreSearchDialog();
				Bundle b = new Bundle();
				b.putInt("pos", 0);
				dialog.setArguments(b);
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.add(dialog, null);
				ft.commitAllowingStateLoss();
			}
		});

		// Each pane button works only with setupDone and stores its layout as frame_pos: 1 here, 2
		// for top, -2 for bottom, -1 for down and 0 for return. updateListener clicks the matching
		// button again after the billing query.
		expandUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (MainActivity.setupDone) {
					detailFrame.setVisibility(View.VISIBLE);
					listFrame.setVisibility(View.VISIBLE);
					// Gives the detail pane 85% of the height and the list 15%.
					setPaneSplitFull();
					prefsEditor.putInt("frame_pos", 1);
					prefsEditor.commit();
				} else {
					showPurchaseDialog();
				}
			}
		});

		expandUpTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (MainActivity.setupDone) {
					detailFrame.setVisibility(View.VISIBLE);
					// Shows only the detail pane.
					listFrame.setVisibility(View.GONE);
					prefsEditor.putInt("frame_pos", 2);
					prefsEditor.commit();
				} else {
					showPurchaseDialog();
				}
			}
		});

		expandDownBottomButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (MainActivity.setupDone) {
					// Shows only the result list.
					detailFrame.setVisibility(View.GONE);
					listFrame.setVisibility(View.VISIBLE);
					prefsEditor.putInt("frame_pos", -2);
					prefsEditor.commit();
				} else {
					showPurchaseDialog();
				}
			}
		});

		expandDownButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (MainActivity.setupDone) {
					detailFrame.setVisibility(View.VISIBLE);
					listFrame.setVisibility(View.VISIBLE);
					// Gives the list 75% of the height and the detail pane 25%.
					setPaneSplitLow();
					prefsEditor.putInt("frame_pos", -1);
					prefsEditor.commit();
				} else {
					showPurchaseDialog();
				}
			}
		});

		expandReturnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Unlike the other pane buttons, this one shows no purchase dialog when locked and
				// simply does nothing.
				if (MainActivity.setupDone) {
					detailFrame.setVisibility(View.VISIBLE);
					listFrame.setVisibility(View.VISIBLE);
					setPaneSplitHigh();
					prefsEditor.putInt("frame_pos", 0);
					prefsEditor.commit();
				}
			}
		});

	}

	/**
	 * Shrinks the survey item's title to 90% and colors it red from "(beta)" to the end. The title
	 * must contain "(beta)", because setSpan rejects the -1 that indexOf returns otherwise.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getItemId() == R.id.optSurvey) {
				CharSequence title = item.getTitle();
				int beta = title.toString().indexOf("(beta)");
				SpannableString spannable = new SpannableString(
						title.toString());
				spannable.setSpan(new RelativeSizeSpan(0.9f), 0,
						spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannable.setSpan(new ForegroundColorSpan(Color.RED),
						beta, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				item.setTitle(spannable);
			}
		}
		return true;
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	/**
	 * Stops the banner, unbinds every recorded service connection, saves the history and stores
	 * helpIndex. helpIndex already points past the tip shown last, so the next launch shows the
	 * following tip.
	 */
	@Override
	protected void onDestroy() {
		if (bannerAd != null)
			bannerAd.destroy();
		Log.d("docPro", "Destroying helper.");
		for (ServiceConnection s : serviceConnections) {
			unbindService(s);
		}
		saveHistory();
		MainActivity.app.prefStore.prefs.edit().putInt("helpidx", helpIndex).commit();
		super.onDestroy();
	}

	/**
	 * Reloads the favorites when asked to. Every intent delivered here must carry a "methodName"
	 * extra, because a null extra would make equals() throw.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getStringExtra("methodName").equals("handleFavoriteDirs"))
			loadFavorites();
	}

	/**
	 * Every item is treated as handled. Settings starts with request code 1, which
	 * onActivityResult checks.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.optHelp:
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			String[] infoTexts = new String[] { "Introduction",
					"Brief user guide" };
			dialog.setItems(infoTexts, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					switch (item) {
					case 0:
						Bundle args = new Bundle();
						args.clear();
						args.putString("helpid", "help");
						DialogFragment helpDialog = new HelpDialog();
						helpDialog.setArguments(args);
						helpDialog.show(getFragmentManager(), "tag");
						break;
					case 1:
						Intent i = new Intent(EngListActivity.this, SplashActivity.class);
						startActivity(i);
						break;
					}
				}
			});
			dialog.create().show(); // For showing the dialog
			break;
		case R.id.optSetting:
			Intent settingIntent = new Intent(EngListActivity.this, PopupDetailActivity.class);
			settingIntent.putExtra("fragsel", 0);
			startActivityForResult(settingIntent, 1);
			break;
		case R.id.optSurvey:
			startActivity(new Intent(EngListActivity.this, MainSurveyActivity.class));
			 break;
		case R.id.optIndex:
				DialogFragment indexDialog = new IndexMenuDialog();
				indexDialog.show(getFragmentManager(), "tag");
				break;
		case R.id.optInstallPlus:
			showInfoDialog();
			break;
		case R.id.optSortFilter:
			showFilterDialog();
			break;
		case R.id.optPurchase:
			Intent purchaseIntent = new Intent(EngListActivity.this, PurchaseActivity.class);
			startActivity(purchaseIntent);
			break;
		default:
			break;
		}
			
		return true;
	}

	/**
	 * The banner is paused before the superclass call. onResume resumes it.
	 */
	@Override
	protected void onPause() {
		if (bannerAd != null)
			bannerAd.pause();
		super.onPause();
	}

	/**
	 * Restores the last screen from mySaveInstance.txt, handles first-run setup and the index
	 * wizard, finds the pager pages and attaches the list adapter.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// A saved Bundle restarts the activity from its intent. The restart has no Bundle, so it
		// goes through the file restore below instead.
		if (savedInstanceState != null) {
			Intent intent = getIntent();
			finish();
			startActivity(intent);
			return;
		}
		TextApp.setOrientationLocked(true, this);
		// "user_new2" is decided only once. A user with neither the text nor the work directory
		// counts as new, and the result is persisted.
		if (MainActivity.app.prefStore.prefs.contains("user_new2")) {
			newUser = MainActivity.app.prefStore.prefs.getBoolean("user_new2", false);
		} else {
			TextApp.showMessageDialog("Docsearch+ is an enhanced version of Docsearch, it offers more features than Docsearch. "
							+ "You can see the differences between the two and install it from [menu->install docsearch+ ].", this, null);
			if (!MainActivity.app.prefStore.textDir.exists()&& !MainActivity.app.prefStore.workDir.exists())
				newUser = true;
			else
				newUser = false;

			prefsEditor.putBoolean("user_new2", newUser);
			prefsEditor.commit();
		}
		// Any failure here, including a missing file, is only logged and the restore is skipped. A
		// file that holds null leaves savedState null, so nothing is restored.
		File myDataDir = TextApp.getAppContext().getFilesDir();
		try {
			FileInputStream fis = new FileInputStream(new File(myDataDir, "mySaveInstance.txt"));
			ObjectInputStream ois = new ObjectInputStream(fis);
			savedState = (IndexStatus) ois.readObject();
			if (savedState != null) {
				fileIndex.results.addAll(savedState.failedItems);
				fileIndex.pendingResults.addAll(savedState.indexedItems);

				// IndexStatus fields carry values unrelated to their names, and the pairing must
				// match onSaveInstanceState exactly: path is parsedQuery, analyzer is queryText,
				// wordCount is selectedPosition and fileCount is photoViewerOpen. failedItems is the
				// results list and indexedItems is the pending list.
				parsedQuery = savedState.path;// pass path info
				queryText = savedState.analyzer;
				searchInput.setText(queryText);
				selectedPosition = savedState.wordCount;// previous position
				totalCountText = String.valueOf(fileIndex.pendingResults.size());
				shownCountText = String.valueOf(fileIndex.results.size());
				hitCountText = shownCountText + "/" + totalCountText;
				infoText.setText(getString(R.string.prog35) + hitCountText);

				// The rest of the pairing matches onSaveInstanceState: includedTypes is
				// filterExtensions, excludedDirs is filterPaths, startTime and endTime are maxSize
				// and minSize, and indexedBytes and totalBytes are maxModified and minModified.
				filterExtensions = savedState.includedTypes;
				filterPaths = savedState.excludedDirs;
				maxSize = savedState.startTime;
				minSize = savedState.endTime;
				maxModified = savedState.indexedBytes;
				minModified = savedState.totalBytes;
				// One false per restored row keeps selectedFlags aligned with the results.
				selectedFlags.clear();
				for (FileSearcher.SearchResult resultContainer : fileIndex.results) {
					selectedFlags.add(false);
				}
				// A saved photoViewerOpen of 1 means the picture viewer was open, so it is reopened at
				// the restored row.
				if (savedState.fileCount == 1) { // if it was picture view mode
					DialogFragment dialog = new PhotoViewerDialog();
					Bundle args = new Bundle();
					args.putInt("pos", selectedPosition);
					dialog.setArguments(args);
					FragmentTransaction trans = getFragmentManager()
							.beginTransaction();
					trans.add(dialog, null);
					trans.commitAllowingStateLoss();
				}
			}
			ois.close();
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		indexDir = MainActivity.app.prefStore.prefs.getString("index_dir", "");
		// Demo-only is true when no folders are configured or every folder's last path segment is
		// "docsearch_demo", ignoring case, or empty. For example, adding "/sdcard/Docs" makes it
		// false.
		String[] strDirectories = MainActivity.app.getExistingPrefList("index_dir");
		boolean hasOnlyDemo = true;
		if (strDirectories != null) {
			for (String file : strDirectories) {
				if (!org.apache.commons.io.FilenameUtils.getName(file).equalsIgnoreCase("docsearch_demo")
						&& !org.apache.commons.io.FilenameUtils.getName(file).equalsIgnoreCase(""))
					hasOnlyDemo = false;
			}
		}
		int fn = MainActivity.app.prefStore.prefs.getInt("fn", 0);
		MainActivity.app.prefStore.prefs.getInt("fc", 0);
		// Without a filename index and with only the demo folder, the index wizard opens.
		if (fn == 0 && hasOnlyDemo) {
			DialogFragment dialog = new IndexWizardDialog();
			dialog.show(getFragmentManager(), "tag");
		}

		// The splash guide appears only when nothing was restored and "help2" is still on.
		if (savedState == null && MainActivity.app.prefStore.prefs.getBoolean("help2", true)) {
			Intent i = new Intent(this, SplashActivity.class);
			this.startActivity(i);
		}

		// Initialize on first run
		boolean first_exec = MainActivity.app.prefStore.prefs.getBoolean("first_exec", true);
		// On first run the working folders are made, the demo assets are copied and indexed by
		// CopyDemoTask, and default analyzer and text-extension preferences are written.
		if (first_exec == true && savedInstanceState == null) {
			if (!MainActivity.app.prefStore.workDir.exists())
				MainActivity.app.prefStore.workDir.mkdir();

			if (!MainActivity.app.prefStore.textDir.exists())
				MainActivity.app.prefStore.textDir.mkdir();
			File demoDir = this.getExternalFilesDir("docsearch_demo");

			new CopyDemoTask(this).execute(
					"docsearch",
					demoDir.toString());
			prefsEditor.putBoolean("first_exec", false);
			prefsEditor.putBoolean("standard", true);
			prefsEditor.putBoolean("stemming", false);
			prefsEditor.putString("default_analyzer", "0");
			prefsEditor.putString("txt_ext", "md,java,text,csv,php,lst,nfo,asp,log");
			long time = new Date().getTime();
			prefsEditor.putString("lastDatabaseUpdateTime", String.valueOf(time));
			// commit() returns false when the preferences were not written, and a toast reports
			// it.
			if (!prefsEditor.commit())
				TextApp.showToast(this,
						"can't make directory or initial value!", "long");
			standardAnalyzer = true;
			stemmingEnabled = false;
			MainActivity.app.prefStore.defaultAnalyzer = (MainActivity.app.prefStore.prefs.getString(
					"default_analyzer", "0"));
		}
		// show file list:
		listFragment.setListShown(true);
		// set focus
		findViewById(R.id.main_view).requestFocus();

		// resetDisplay and showResult need both pages, so they are found here by type among the
		// pager's pages.
		for (Fragment fragment : pagerFragment.pagerAdapter.pages) {
			if (fragment instanceof DetailFragment) {
				resultFragment = (DetailFragment) fragment;
			}
			if (fragment instanceof EngListFragment) {
				sideFragment = (EngListFragment) fragment;
			}
		}

		listFragment.getListView().setSelector(R.color.MistyRose);
		listFragment.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The adapter reads selectedFlags, the results and groupIds, which refreshList and the
		// filters change in place.
		SearchResultAdapter adapter = new SearchResultAdapter(this, selectedFlags,
				fileIndex.results, groupIds);
		listFragment.setListAdapter(adapter);

		// The restored row is selected and checked. The file is then overwritten with null, so a
		// later start without saved state restores nothing.
		if (savedState != null) {
			listFragment.getListView().setSelection(selectedPosition);
			listFragment.getListView().setItemChecked(selectedPosition, true);
			savedState = null;// clear
			// clear savedState:
			try {
				FileOutputStream fos = openFileOutput("mySaveInstance.txt", Context.MODE_PRIVATE);
				ObjectOutputStream out = new ObjectOutputStream(fos);
				out.writeObject(savedState);
				out.close();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		listFragment.getListView().setBackgroundColor(Color.rgb(250, 250, 235));
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// premium users don't see the survey item
		if (MainActivity.inventoryLoaded)
			menu.findItem(R.id.optSurvey).setVisible(false);
		else
			menu.findItem(R.id.optSurvey).setVisible(true);

		return true;
	}

	/**
	 * For request 112, a grant calls recreate(). That passes a saved Bundle, so onPostCreate
	 * restarts the activity from its intent. A denial asks again: confirming restarts the activity
	 * and cancelling closes it.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[],
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case 112: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				recreate();
			}
			else {
				TextApp.showConfirmDialog("",
						"The app was not allowed to write to your storage. Hence, it cannot function properly. " +
								"Do you want to consider granting it this permission again?", EngListActivity.this, new TextApp.ConfirmCallback() {
							@Override
							public void onConfirm() {
								Intent intent = getIntent();
								finish();
								startActivity(intent);
							}

							@Override
							public void onCancel() {
								finish();
							}
						});
			}
		}
		}
	}

	/**
	 * Without a purchase, any remaining trial time unlocks features, hides the banner and starts a
	 * one-minute countdown, and the survey SDK starts either way.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!MainActivity.inventoryLoaded) {
			long timeLeft = remainingTrialTime();
			if (timeLeft > 0) {
				MainActivity.setupDone = true;
				updateAd();
				startCountdown(timeLeft, 60 * 1000);
			}
			showFeedbackForm();
		}
		if (bannerAd != null)
			bannerAd.resume();
		if (modeText != null)
			updateModeLabel();
		// savedObjects is reloaded on every resume. When the read fails, the object already in
		// memory stays.
		File myObjectDir = getFilesDir();
		try {
			FileInputStream fis = new FileInputStream(new File(myObjectDir, "myObjects.txt"));
			ObjectInputStream ois = new ObjectInputStream(fis);
			savedObjects = (SearchData) ois.readObject();
			ois.close();
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean newlyAuto = MainActivity.app.prefStore.prefs.getBoolean("newly_auto", false);
		Date auto = new Date();
		// The automatic update is bound only when "newly_auto" is on and more than 60 seconds have
		// passed. For example, a resume 30 seconds after the last binding skips it.
		long delayTime = (auto.getTime() - lastAutoTime) / 1000;
		if (newlyAuto && delayTime > 60) {
			this.bindUpdateService();
			lastAutoTime = new Date().getTime();
		}
	}

	/**
	 * Writes the screen state to mySaveInstance.txt rather than the Bundle, using the same field
	 * pairing that onPostCreate reads back. A write failure is ignored, and the history is saved
	 * either way.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			savedState = new IndexStatus();
			savedState.failedItems = fileIndex.results;
			savedState.indexedItems = fileIndex.pendingResults;
			savedState.excludedDirs = this.filterPaths;
			savedState.includedTypes = this.filterExtensions;
			savedState.startTime = maxSize;
			savedState.endTime = minSize;
			savedState.indexedBytes = maxModified;
			savedState.totalBytes = minModified;
			savedState.fileCount = photoViewerOpen;
			savedState.wordCount = selectedPosition;// current index position
			savedState.path = parsedQuery;// takes parsedQuery
			infoText.getText().toString();
			savedState.analyzer = queryText;
			FileOutputStream fos = openFileOutput(
					"mySaveInstance.txt", Context.MODE_PRIVATE);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(savedState);
			out.close();
			fos.close();
		} catch (IOException e) {
		}
		saveHistory();
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Copies the analyzer flags from the current preference store into the static fields.
	 */
	public void loadPreferences() {
		standardAnalyzer = MainActivity.app.prefStore.prefs.getBoolean("standard",
				true);
		stemmingEnabled = MainActivity.app.prefStore.prefs.getBoolean("stemming", false);
	}

	/**
	 * Builds the document view for the row at index from currentFile and parsedQuery and places it
	 * on both pager pages. For example, curHit 0 and maxHit 7 show "12/40:1/7". Page 0 is the
	 * sentence view and page 1 the other view.
	 */
	public void showResult(int index, boolean showSentence) {
		// Reset to 0 so each newly opened document starts at the top.
		resultFragment.savedScrollFraction = 0;
		this.currentDoc = fileIndex.createSearch(this.currentFile,
				this.parsedQuery, this);
		hitPosText = (currentDoc.curHit + 1) + "/" + currentDoc.maxHit;
		infoText.setText(hitCountText + ":" + hitPosText);
		this.resultFragment.searchResult = this.currentDoc;
		this.sideFragment.searchResult = this.currentDoc;

		this.resultFragment.pathText = this.currentDoc.contentString;
		this.resultFragment.pageText = this.currentFile.toString();
		this.resultFragment.pageIndex = index;
		pagerFragment.pager.getCurrentItem();
		
		if (showSentence)
			pagerFragment.pager.setCurrentItem(0, true); //index from 0->item 0
		else
			pagerFragment.pager.setCurrentItem(1, true); //index from 0->item 1
		// Re-get pages and update
		pagerFragment.pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * With setupDone the ad container is hidden. Otherwise a new banner is added and loaded, and
	 * bannerAd keeps that banner for onPause, onResume and onDestroy.
	 */
	public void updateAd() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.eng_ad);
		if (MainActivity.setupDone)
			layout.setVisibility(View.GONE);
		else {
			bannerAd = new AdView(this);
			bannerAd.setAdUnitId("YOUR_AD_UNIT_ID");
			bannerAd.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
			layout.addView(bannerAd);
			com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
			bannerAd.loadAd(adRequest);
		}
	}

	/**
	 * Narrows the current rows by display folder, display extension, size and modification range,
	 * then sorts them if asked. filterMode 0 keeps the order, -1 uses the saved "sort" preference
	 * and any other value sorts by that mode. groupIds is trimmed at each removed index while it
	 * holds entries.
	 */
	public void applyFilters(long minModified2, long maxModified2,
			long minSize2, long maxSize2, int filterMode, int reverse) {
		ArrayList<FileSearcher.SearchResult> result = fileIndex.results;
		String[] DisplayFolders =  MainActivity.app.getExistingPrefList("display_dir");
		boolean displayed = false;
		if (DisplayFolders != null) {
			// Only rows directly in a listed folder stay. For example, the folder "/sdcard/Docs"
			// keeps a row in "/sdcard/Docs" but drops one in "/sdcard/Docs/sub".
			for (int i = result.size() - 1; i >= 0; i--) {
				displayed = false;
				for (String folder : DisplayFolders) {
					String path1 = new StringBuilder(
							result.get(i).path).append("/").toString();
					String path2 = new StringBuilder(folder).append("/").toString();
					if (path1.equals(path2)) {
						displayed = true;
						break;
					}
				}
				if (!displayed) {
					result.remove(i);
					if (groupIds.size() > 0)
						groupIds.remove(i);
				}
			}
		}
		// ext filter
		boolean bExt = false;
		// Extensions from the comma-separated "display_ext" are compared ignoring case. An empty
		// preference keeps every row.
		String filtExt = MainActivity.app.prefStore.prefs.getString("display_ext", "");
		String[] extensions = filtExt.split(",");
		if (!filtExt.equals("")) {
			for (int i = result.size() - 1; i >= 0; i--) {
				bExt = false;
				for (String ext : extensions) {
					if (org.apache.commons.io.FilenameUtils.getExtension(result.get(i).filename)
							.equalsIgnoreCase(ext)) {
						bExt = true;
						break;
					}
				}
				if (!bExt) {
					result.remove(i);
					if (groupIds.size() > 0)
						groupIds.remove(i);
				}
			}
		}

		// Both ranges are inclusive. For example, with sizes 100 to 5000, a row of 5000 stays and
		// one of 5001 goes. continue skips the groupIds removal for rows that are kept.
		for (int i = result.size() - 1; i >= 0; i--) {
			if (!(Long.valueOf(result.get(i).size) >= minSize2 && Long
					.valueOf(result.get(i).size) <= maxSize2))
				result.remove(i);
			else if (!(Long.valueOf(result.get(i).modified) >= minModified2 && Long
					.valueOf(result.get(i).modified) <= maxModified2))
				result.remove(i);
			else
				continue;
			if (groupIds.size() > 0)
				groupIds.remove(i);
		}
		boolean change = true;
		int newMode = 0;
		int newReverse = 0;
		if (filterMode != 0) {
			if (filterMode == -1) {
				// use the saved sort mode; mode 0 means unsorted
				String[] strFilters = MainActivity.app.prefStore.prefs.getString(
						"sort", "2,0").split(",");
				newMode = Integer.valueOf(strFilters[0]);
				newReverse = Integer.valueOf(strFilters[1]);
				change = newMode != 0;
			} else {
				change = true;
				newMode = filterMode;
				newReverse = reverse;
			}

			if (change == true)
				sortEntries(newMode - 1, newReverse, result);
		}

		// A null text keeps the adapter's existing highlight query.
		refreshList(null);
	}

	/**
	 * Binds the index service with an ApplyFlagTask and records the connection for unbinding in
	 * onDestroy.
	 */
	public void bindIndexService() {
		ServiceConnection s = TextApp.bindIndexService(new ApplyFlagTask(this, true), this);
		serviceConnections.add(s);
	}

	/**
	 * "0" shows STD and any other analyzer value shows STEM.
	 */
	public void updateModeLabel() {
		String analyzer = MainActivity.app.prefStore.defaultAnalyzer;
		if (analyzer.equals("0"))
			modeText.setText("STD");
		else
			modeText.setText("STEM");
	}

	// FileSearcher reads the analyzer on every search, so a new mode only needs the label and a
	// new search
	/**
	 * Starts the index monitor when boot_index is on, and resumes an interrupted index run when
	 * the monitor relaunched the app with the sync extra.
	 */
	private void setupServices() {
		// The monitor service starts only when "boot_index" is on. The "sync" extra binds an
		// IndexCompleteTask whose connection is recorded like the others.
		if (MainActivity.app.prefStore.prefs.getBoolean("boot_index", false))
			startService(new Intent(this, IndexMonitor.class));
		if (getIntent().getBooleanExtra("sync", false))
			serviceConnections.add(TextApp.bindIndexService(new IndexCompleteTask(this), this));
	}

	/**
	 * Copies the demo files and starts indexing them.
	 */
	public static class CopyDemoTask extends AsyncTask<String, String, String> {
		/**
		 * Holds the activity weakly, so the background copy does not keep it from being collected.
		 */
		WeakReference<EngListActivity> activityRef;
		/**
		 * Shown from the constructor, so the task must be created on the UI thread. It cannot be
		 * cancelled, so the user waits until the copy ends.
		 */
		private final ProgressDialog  progressDialog;
		CopyDemoTask(EngListActivity activity){
			activityRef = new WeakReference<EngListActivity>(activity);
			progressDialog = new ProgressDialog(activityRef.get());
			progressDialog.setMessage("");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		/**
		 * Copies the assets in params[0] into the folder in params[1]. Each progress report is
		 * passed to publishProgress, which delivers it to onProgressUpdate on the UI thread. It
		 * returns the destination for onPostExecute.
		 */
		@Override
		protected String doInBackground(String... params) {
			EngListActivity activity = activityRef.get();
			MainActivity.app.copyAssetsDir(activity, params[0], params[1], 1, new TextApp.ProgressCallback() {
				@Override
				public void onProgress(String info) {
					publishProgress("copy demo files:" + info);
				}
			});
			return params[1];
		}

		/**
		 * Starts indexing the copied folder, stores it as the only index folder in comma-ended
		 * list form, and marks fc and dc for update.
		 */
		@Override
		protected void onPostExecute(String outFolder) {
			super.onPostExecute(outFolder);
			EngListActivity activity = activityRef.get();
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			ServiceConnection s = TextApp.bindIndexService(new IndexTask(activity,
					outFolder), activity);
			activity.serviceConnections.add(s);
			SharedPreferences.Editor editor = MainActivity.app.prefStore.prefs.edit();
			editor.putString("index_dir", outFolder + ",");
			editor.putInt("fc", 1);// go to update indexing
			editor.putInt("dc", 1);
			editor.commit();
		}

		/**
		 * Shows the latest copy status in the spinner dialog.
		 */
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			progressDialog.setMessage(values[0]);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		/**
		 * Starts with an empty message before the first progress update arrives.
		 */
		@Override
		protected void onPreExecute() {
			// Prepare stuff before the actual execution, UI thread
			super.onPreExecute();
			progressDialog.setMessage("");
		}
	}
}
