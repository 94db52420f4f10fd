/*
 * Collects date, size, folder, extension and sort choices for the search results and applies them
 * through the host EngListActivity. onCreateDialog fills the fields from the arguments, which give
 * the folder and extension names and the size and modified-time bounds. The two pick buttons open
 * a DateTimePickerDialog, and its result comes back through onActivityResult. On OK the chosen
 * bounds and sort are read back and the checked folders and extensions are saved as string sets.
 * The activity's groupIds and the index results are then reset from their alternate copies, and
 * applyFilters runs before the list adapter is refreshed.
 */
package app.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.cyverix.R;
import com.cyverix.index.FileSearcher;
import com.cyverix.main.EngListActivity;
import com.cyverix.main.SearchResultAdapter;
import com.cyverix.main.TextApp;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

/**
 * Sort and filter options for search results. The host must be an EngListActivity holding groupIds
 * and groupIdsAlt.
 */
public class SearchFilterDialog extends DialogFragment {
	private Spinner sortItemSpinner, sortOrderSpinner, sizeUnitSpinner;
	private Button sortOkButton, timePick1Button, timePick2Button;
	private ListView folderList, extList;
	private TextApp app;
	private EngListActivity activity;
	private FileSearcher index;
	private EditText minSizeEdit, maxSizeEdit, dateFromEdit, dateToEdit, timeFromEdit, timeToEdit;
	private CheckBox folderCheckAll, extCheckAll;
	private FolderCheckAdapter folderAdapter, extAdapter;
	
	/**
	 * An adapter is built even when items is null, but it is attached only when items exist;
	 * otherwise the list gets no adapter and shows the layout's empty view.
	 */
	private void setupExtList(String[] items, View view, boolean[] checked) {
		extList = (ListView) view.findViewById(R.id.list_show_ext);
		extList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		extAdapter = new FolderCheckAdapter(getActivity(), items, checked);
		if (items != null) {
			extList.setAdapter(extAdapter);
		} else {
			extList.setAdapter(null);
			extList.setEmptyView(view.findViewById(R.id.empty));
		}
	}
	
	/**
	 * Follows the same pattern as setupExtList, for the folder list.
	 */
	private void setupFolderList(String[] items, View view, boolean[] checked) {
		folderList = (ListView) view.findViewById(R.id.list_show_folder);
		folderList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		folderAdapter = new FolderCheckAdapter(getActivity(), items, checked);

		if (items != null) {
			folderList.setAdapter(folderAdapter);
		} else {
			folderList.setAdapter(null);
			folderList.setEmptyView(view.findViewById(R.id.empty));
		}

	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A missing date_time extra gives 0 millis. Request codes 1 and 2 are the ones the pick
		// buttons set on the picker, and they choose the from or the to pair of fields.
		long result = data.getLongExtra("date_time", 0);
		Date temp = new Date(result);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

		SimpleDateFormat sdf2 = new SimpleDateFormat("HHmm");
		if (requestCode == 1) {
			dateFromEdit.setText(sdf.format(temp));
			// The picker's time is written to the minute and padded with seconds "00", so 14:05
			// becomes "140500", which matches the HHmmss part parsed on OK.
			timeFromEdit.setText(sdf2.format(temp) + "00");
		}

		if (requestCode == 2) {
			dateToEdit.setText(sdf.format(temp));
			timeToEdit.setText(sdf2.format(temp) + "00");
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// app is read in onCreateDialog and in the OK handler, both for the sort preference.
		app =  (TextApp) TextApp.getAppContext();
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		activity = (EngListActivity)getActivity();
		index = activity.getIndex();
	
		String[] folders = bundle.getStringArray("filter_key");
		// Sorted in String order, which is case-sensitive, so names starting with a capital letter
		// come before lowercase ones.
		Arrays.sort(folders);
		
		String[] exts = bundle.getStringArray("filter_key2");
		Arrays.sort(exts);
		// Bundle.getLong returns 0 for a missing key, so a missing bound becomes 0.
		Long maxFileSize = bundle.getLong("max_size");
		Long minFileSize = bundle.getLong("min_size");
		Long maxDate = bundle.getLong("max_modified");
		Long minDate = bundle.getLong("min_modified");

		View view = this.getActivity().getLayoutInflater()
				.inflate(R.layout.sort_result, null);
		sortItemSpinner = (Spinner) view.findViewById(R.id.sort_item);
		sortOrderSpinner = (Spinner) view.findViewById(R.id.sort_order);
		sortOkButton = (Button) view.findViewById(R.id.sort_ok);
		minSizeEdit = (EditText) view.findViewById(R.id.min_size);
		maxSizeEdit = (EditText) view.findViewById(R.id.max_size);
		dateFromEdit = (EditText) view.findViewById(R.id.text_date01);
		dateToEdit = (EditText) view.findViewById(R.id.text_date02);
		timeFromEdit = (EditText) view.findViewById(R.id.text_time01);
		timeToEdit = (EditText) view.findViewById(R.id.text_time02);
		folderCheckAll = (CheckBox) view.findViewById(R.id.chk_top01);
		extCheckAll = (CheckBox) view.findViewById(R.id.chk_top011);
		sizeUnitSpinner = (Spinner) view.findViewById(R.id.size_item1);
		timePick1Button = (Button) view.findViewById(R.id.btn_time_pick1);
		timePick2Button = (Button) view.findViewById(R.id.btn_time_pick2);

		Date oldest = new Date(minDate);
		Date newest = new Date(maxDate);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

		String oldestDay = sdf.format(oldest);
		String newestDay = sdf.format(newest);
		// The range starts at 000000 on the oldest day and ends at 235959 on the newest day, so
		// the whole of both days is included.
		dateFromEdit.setText(oldestDay);
		timeFromEdit.setText("000000");
		dateToEdit.setText(newestDay);
		timeToEdit.setText("235959");

		// Byte counts are shown in MiB: 1,500,000 bytes is 1.4305... MiB.
		double mins = minFileSize.doubleValue() / 1024 / 1024;
		double maxs = maxFileSize.doubleValue() / 1024 / 1024;
		BigDecimal min = new BigDecimal(mins);
		BigDecimal max = new BigDecimal(maxs);
		// The minimum is floored and the maximum ceilinged at 3 decimals, so the shown range does
		// not shrink past the real bounds: 1.4305... shows as 1.43 for a minimum and 1.431 for a
		// maximum.
		double minResult = min.setScale(3, BigDecimal.ROUND_FLOOR)
				.doubleValue();
		double maxResult = max.setScale(3, BigDecimal.ROUND_CEILING)
				.doubleValue();

		minSizeEdit.setText(String.valueOf(minResult));
		maxSizeEdit.setText(String.valueOf(maxResult));

		String sortString = app.prefStore.prefs.getString("sort", "0,0");
		String[] strs = sortString.split(",");

		// When group ids are present both sort spinners start at 0. Otherwise the saved "item,order"
		// pair is restored, with "0,0" as the default.
		int itemSelected = activity.groupIds.size() > 0 ? 0 : Integer.valueOf(strs[0]);
		int orderSelected = activity.groupIds.size() > 0 ? 0 : Integer.valueOf(strs[1]);

		View.OnClickListener buttonListener = (View arg0) -> {
            // Request code 1 fills the from fields and 2 fills the to fields in onActivityResult;
            // an id matching neither case leaves 0, which onActivityResult ignores.
            int pick = 0;
            
            switch(arg0.getId()) {
            case R.id.btn_time_pick1:
                pick = 1;
                break;
            case R.id.btn_time_pick2:
                pick = 2;
                 break;
            }            
			// The picker is shown through the activity's FragmentManager, not as a child of this
			// dialog.
			FragmentManager fm = activity.getFragmentManager();
			// Create and show the dialog.
			DialogFragment newFragment = new DateTimePickerDialog();
			newFragment.setTargetFragment(SearchFilterDialog.this, pick);
			newFragment.show(fm, "tag");
		  };
		  
		  timePick1Button.setOnClickListener(buttonListener);
		  timePick2Button.setOnClickListener(buttonListener);

		  
		// Both arrays start all false, so no folder or extension is checked until the user ticks
		// it or a check-all box.
		boolean[] foldersChecked = new boolean[folders.length];
		boolean[] extsChecked = new boolean[exts.length];
		setupFolderList(folders,view,foldersChecked);
		setupExtList(exts,view,extsChecked);
		folderCheckAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Fills the array given to the folder adapter, then redraws the list.
					Arrays.fill(foldersChecked, true);
				} else {
					Arrays.fill(foldersChecked, false);
				}
				folderAdapter.notifyDataSetChanged();
			}
		});

		extCheckAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					Arrays.fill(extsChecked, true);
				} else {
					Arrays.fill(extsChecked, false);
				}
				extAdapter.notifyDataSetChanged();
			}
		});

		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter
				.createFromResource(this.getActivity(), R.array.size_spinner,
						android.R.layout.simple_spinner_item);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sizeUnitSpinner.setAdapter(adapter1);
		sizeUnitSpinner.getSelectedItemId();
		// Selections are posted instead of set here; the runnables run later on the UI thread,
		// after this method has given the sort spinners their adapters near its end.
		sizeUnitSpinner.post( new Runnable() {
			
			@Override
			public void run() {
			sizeUnitSpinner.setSelection(2);
			}
			
		});
		
		sortItemSpinner.post( new Runnable() {
			
			@Override
			public void run() {
			sortItemSpinner.setSelection(itemSelected);
			}
			
		});
		
		sortOrderSpinner.post( new Runnable() {
			
			@Override
			public void run() {
			sortOrderSpinner.setSelection(orderSelected);
			}
			
		});
		 
		
		sortOkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				long fromDate = 0;
				long toDate = 0;
				long minSize = 0;
				long maxSize = 0;
				// Each date field is joined with its time field and parsed as yyyyMMddHHmmss in
				// the default time zone, so 8 date digits plus 6 time digits are expected.
				try {
					// If either date fails to parse, the sizes are never computed and all four
					// bounds stay 0 for the filter call below. A size that is not a number leaves
					// that size and any after it at 0.
					Date dateFrom = new SimpleDateFormat("yyyyMMddHHmmss")
							.parse(dateFromEdit.getText().toString()
									+ timeFromEdit.getText().toString());
					Date dateTo = new SimpleDateFormat("yyyyMMddHHmmss")
							.parse(dateToEdit.getText().toString()
									+ timeToEdit.getText().toString());
					fromDate = dateFrom.getTime();
					toDate = dateTo.getTime();
					// TextApp.unitMultiplier maps the selected unit position to a factor. Each
					// typed size, which may be fractional, is multiplied by it and the product is
					// cast to long, truncating toward zero.
					long multiplier = TextApp.unitMultiplier((int) sizeUnitSpinner
							.getSelectedItemId());
					
					minSize = (long) (multiplier * Double
							.valueOf(minSizeEdit.getText().toString()));
					maxSize = (long) (multiplier * Double
							.valueOf(maxSizeEdit.getText().toString()));

				} catch (ParseException | NumberFormatException e) {
					e.printStackTrace();
				}

				int itemSelected = (int) sortItemSpinner.getSelectedItemId();
				int orderSelected  = (int) sortOrderSpinner.getSelectedItemId();
                // The sort choice is saved only when there were no group ids, which matches the rule
                // used to restore it when the dialog opens.
                if (activity.groupIds.size() == 0) {
                	SharedPreferences.Editor ed = app.prefStore.prefs.edit();
            	    ed.remove("sort");
                	ed.putString("sort", itemSelected + "," + orderSelected);
                	ed.commit();                	
                }
                
				// Checked rows are read from the two ListViews, then saved as string sets under
				// display_dir and display_ext.
				Collection<String> folderResult = TextApp.getCheckedPaths(folderList, true);
				Collection<String> extResult = TextApp.getCheckedPaths(extList, true);
				TextApp.saveStringSet(folderResult, "display_dir");
				TextApp.saveStringSet(extResult, "display_ext");
                
				// groupIds and index.results are both refilled from their alternate copies before
				// filtering, so a repeated confirm starts from the same inputs rather than from
				// what the last confirm left.
				activity.groupIds.clear();
				activity.groupIds.addAll(activity.groupIdsAlt);
				
				index.results.clear();
				index.results.addAll(index.pendingResults);
				// With no group ids the sort arguments are passed as -1, -1.
				if (activity.groupIds.size() > 0 ) {
				activity.applyFilters(fromDate, toDate, minSize, maxSize, 
						itemSelected, orderSelected);
				} else {
				activity.applyFilters(fromDate, toDate, minSize, maxSize,
						-1, -1);	
				}
				((SearchResultAdapter)activity.listFragment.getListAdapter()).notifyDataSetChanged();
				// The list adapter is notified after applyFilters, so the result list redraws
				// before the dialog closes.
				dismiss();

			}
		});

		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter
				.createFromResource(this.getActivity(), R.array.sort_array,
						android.R.layout.simple_spinner_item);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sortItemSpinner.setAdapter(adapter2);

		ArrayAdapter<CharSequence> adapter3 = ArrayAdapter
				.createFromResource(this.getActivity(), R.array.order_array,
						android.R.layout.simple_spinner_item);
		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sortOrderSpinner.setAdapter(adapter3);

		// Touching outside cancels the dialog without applying anything; only the OK button
		// filters.
		Dialog dialog = new Dialog(activity, R.style.AlertDialogCustom);
		dialog.setTitle(getString(R.string.prog094));
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);

		return dialog;

	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {
        
		return super.show(transaction, tag);
	}
}
