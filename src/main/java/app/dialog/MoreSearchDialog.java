/*
 * Shows a three-tab search dialog over an EngListActivity and runs file searches whose hits are
 * passed back to that activity. The tabs hold index options, type, extension, size and duplicate
 * searches, and date or age searches. onCreateDialog calls attach, binds every view, loads stored
 * options and calls initControls last, because initControls needs the bound views. Each search
 * runs on an AsyncTask: it fills the shared searchIndex.results list from a Lucene IndexSearcher,
 * an IndexQuery cursor or FileSearcher.searchIndex, and refreshResults then copies the list and
 * any duplicate group numbers into the activity. Options and the type selection live in the app's
 * SharedPreferences.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.callback.IndexTask;

import com.cyverix.R;
import com.cyverix.index.FileIndexer;
import com.cyverix.index.FileSearcher;
import com.cyverix.index.FileSearcher.ResultEntry;
import com.cyverix.index.FileSearcher.SearchResult;
import com.cyverix.index.IndexCallback;
import com.cyverix.index.IndexQuery;
import com.cyverix.main.EngListActivity;
import com.cyverix.main.FileListActivity;
import com.cyverix.main.MainActivity;
import com.cyverix.main.ResourceConstants;
import com.cyverix.main.TextApp;
import com.cyverix.tools.SlidingTabLayout;
import com.cyverix.tools.SpinnerTrigger;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import org.apache.lucene.search.SortField;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.TopFieldDocs;
import org.apache.lucene.search.Sort;

/**
 * Also acts as the IndexCallback for indexing. updateStatus and showResult may be called off the
 * main thread, so both post their work to it before touching btnIndex.
 */
public class MoreSearchDialog extends DialogFragment implements IndexCallback, View.OnClickListener
{
    private ViewPager pagerSearch;
    private EditText largestEdit,
            sizeMaxEdit,
            sizeMinEdit;
    private Button btnSize,
                   btnLargest,
                   btnIndex;
    private EditText dateEdit,
            timeEdit,
            startDateEdit,
            endDateEdit,
            startTimeEdit,
            endTimeEdit,
            amountEdit1,
            amountEdit2,
            excludeKeywordEdit;
    private Button btnList,
            btnAudio,
            btnType,
            btnArchive,
            btnVideo,
            btnTimePick1,
            btnTimePick2,
            btnTimePick3,
            btnCheckNow,
            btnUpdateNewly,
            btnDoc,
            btnImage,
            btnPhoto,
            btnExt,
            btnTime1,
            btnTime,
            btnDuplicate;
    private EditText extensionEdit1,
            extensionEdit2,
            extensionEdit3,
            extensionEdit4,
            extensionEdit5,
            extensionEdit6;
    private Spinner daySpinner,
            sizeSpinner;
    private SpinnerTrigger historySpinner;
    private ListView stemList;
    private CheckBox[] typeBoxes;
    private CheckBox chkFilenameIndex,
            chkContentIndex,
            chkAlways,
            chkThumbnail;
    /**
     * Holds the last SearchResult built by any result loop. It is overwritten on every row, so it
     * only ever reflects the most recent one.
     */
    private SearchResult currentItem;
    private LinkedList<ServiceConnection> connections = new LinkedList<ServiceConnection>();
    /**
     * Created anew by each attach call. Its results list is the single output every search writes
     * and refreshResults reads, and pendingResults is filled only by the duplicate search.
     */
    private FileSearcher searchIndex;
    /**
     * Used to drop index entries whose file no longer exists on disk.
     */
    private FileIndexer indexHelper;
    /**
     * Assigned only when attach finds the index directory and openIndexReader returns a reader.
     * Otherwise it stays null, and the Lucene searches that use it cannot run.
     */
    private IndexSearcher searchEngine;
    /**
     * Holds checked type indices 0 to 6, in the same order as typeBoxes and the cases of
     * matchesTypeFilter.
     */
    private ArrayList<Integer> selectedTypes;
    /**
     * Holds one group number per duplicate result, in result order. runAction empties it before
     * every search.
     */
    private ArrayList<Integer> groups = new ArrayList<Integer>();
    EngListActivity activity;
    /**
     * 24 * 3600 * 1000L is 86,400,000 ms. Week, month and year in searchByTime are 7, 30 and 365
     * times this.
     */
    long dayMillis= 24 * 3600 * 1000L;
    long minuteMillis = 60 * 1000L;
    long hourMillis= 3600 * 1000L;

    /**
     * Fills the third tab and the type dialog with defaults and wires their listeners. It reads
     * fields set in onCreateDialog, so it must run after all views are bound there.
     */
    private void initControls()
    {
        // start date and end date
        Calendar cal = Calendar.getInstance();
        // The date range starts three days before today and ends today, both as yyyyMMdd. The
        // times 000000 and 235959 stretch it from the start of the first day to the last second of
        // today.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        String endDate = df.format(cal.getTime());
        cal.add(Calendar.DATE,-3);
        String startDate = df.format(cal.getTime());
        startDateEdit.setText(startDate);
        endDateEdit.setText(endDate);
        startTimeEdit.setText("000000");
        endTimeEdit.setText("235959");

        // initialize  check box
        boolean chkPosition = MainActivity.app.prefStore.prefs.getBoolean("newly_auto",false);
        chkAlways.setChecked(chkPosition);
        // Both arrays stay empty while no update time is stored. The default "0" therefore gives
        // an empty spinner, and dateEdit and timeEdit are not prefilled.
        long[] lastUpdateTime = new long[0];
        String[] timeString = new String[0];
        String strTime = MainActivity.app.prefStore.prefs.getString("lastDatabaseUpdateTime", "0");
        // The stored value is comma-separated millisecond timestamps. String.split drops trailing
        // empty strings, so every split element is a time.
        String[] result= strTime.split(",");
        if(!strTime.equals("0"))
        {
            lastUpdateTime= new long[result.length];
            timeString= new String[result.length];
            // convert milliseconds to date time
            for(int i = 0; i<lastUpdateTime.length; i++)
            {
                lastUpdateTime[i]= Long.parseLong(result[i]);
                Date dt= new Date(lastUpdateTime[i]);
                timeString[i]= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dt);
            }
            // Only the display strings are reversed, so the last stored time is listed first.
            // lastUpdateTime keeps the stored order, and the prefill further down reads its last
            // element.
            ArrayUtils.reverse(timeString);
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                                    activity, android.R.layout.simple_spinner_item, timeString);
        historySpinner.setAdapter(spinnerArrayAdapter);
        // Converts the chosen "yyyy-MM-dd HH:mm:ss" entry into the two fields findNewFiles joins.
        // For example "... 13:05:09" puts 130509 in timeEdit and the matching yyyyMMdd in
        // dateEdit.
        historySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
                {
                    String para = adapterView.getSelectedItem().toString();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date date = sdf.parse(para);
                        SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
                        SimpleDateFormat timeformat = new SimpleDateFormat("HHmmss");
                        String day = dateformat.format(date);
                        String time = timeformat.format(date);
                        dateEdit.setText(day);
                        timeEdit.setText(time);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {}
            }
        );
        chkAlways.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                SharedPreferences.Editor editUpdateIndex = MainActivity.app.prefStore.prefs.edit();
                if(b) editUpdateIndex.putBoolean("newly_auto", true);
                else editUpdateIndex.putBoolean("newly_auto",false);
                editUpdateIndex.commit();
            }
        });

        // prepare dialogue
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated once and reused each time the type button opens the chooser. That is why its
        // old parent is removed before it is handed to a new AlertDialog.
        final View dialogueView = inflater.inflate(R.layout.file_type, null);

        CheckBox checkAll = (CheckBox) dialogueView.findViewById(R.id.check1) ;
        // Seven boxes. Index i here is the value stored in "type_select", added to selectedTypes
        // and switched on in matchesTypeFilter.
        typeBoxes = new CheckBox[7];
        typeBoxes[0] = (CheckBox)dialogueView.findViewById(R.id.check2) ;
        typeBoxes[1] = (CheckBox)dialogueView.findViewById(R.id.check3) ;
        typeBoxes[2] = (CheckBox)dialogueView.findViewById(R.id.check4) ;
        typeBoxes[3] = (CheckBox)dialogueView.findViewById(R.id.check5) ;
        typeBoxes[4] = (CheckBox)dialogueView.findViewById(R.id.check6);
        typeBoxes[5] =(CheckBox) dialogueView.findViewById(R.id.check7);
        typeBoxes[6] = (CheckBox)dialogueView.findViewById(R.id.check8);

        typeBoxes[0].setText("List videos");
        typeBoxes[1].setText("List audios");
        typeBoxes[2].setText("List documents");
        typeBoxes[3].setText("List archives");
        typeBoxes[4].setText("List images");
        typeBoxes[5].setText("List all file types except the above");
        typeBoxes[6].setText("List all files without extensions");

        // Must come after typeBoxes is filled, because it checks those boxes from the stored
        // selection.
        restoreTypeSelection();
        // Prefills the since-time from the last stored timestamp. Each part is zero padded, so
        // 9:05:07 becomes timeEdit "090507" and dateEdit always gets eight digits.
        if(lastUpdateTime.length>0)
        {
            Date dt= new Date(lastUpdateTime[lastUpdateTime.length - 1]);  // last index
            Calendar cal2 = new GregorianCalendar();
            cal2.setTime(dt);
            int year = cal2.get(Calendar.YEAR);
            int month = cal2.get(Calendar.MONTH)+1;
            int day_of_month = cal2.get(Calendar.DATE);
            int hour_of_day  = cal2.get(java.util.Calendar.HOUR_OF_DAY);
            int minute = cal2.get(java.util.Calendar.MINUTE);
            int seconds = cal2.get(java.util.Calendar.SECOND);
            String tmp1 = String.format("%04d", year)+String.format("%02d", month)+
                    String.format("%02d", day_of_month);
            dateEdit.setText(tmp1);
            tmp1 = String.format("%02d",hour_of_day)+String.format("%02d",minute)+
                    String.format("%02d",seconds);
            timeEdit.setText(tmp1);
        }
        // Starts empty. findNewFiles adds the indices of the boxes checked at the moment the list
        // runs.
        selectedTypes = new ArrayList<Integer>();

        // Request codes 3, 1 and 2 tell onActivityResult which field pair to fill: since-time,
        // range start or range end.
        btnTimePick3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                FragmentManager fm = activity.getFragmentManager();
                DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog();
                dateTimePickerDialog.setTargetFragment(MoreSearchDialog.this, 3);
                dateTimePickerDialog.show(fm, "tag");
            }
        });
        btnTimePick1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                FragmentManager fm = activity.getFragmentManager();
                DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog();
                dateTimePickerDialog.setTargetFragment(MoreSearchDialog.this, 1);
                dateTimePickerDialog.show(fm, "tag");
            }
        });
        btnTimePick2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                FragmentManager fm = activity.getFragmentManager();
                DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog();
                dateTimePickerDialog.setTargetFragment(MoreSearchDialog.this, 2);
                dateTimePickerDialog.show(fm, "tag");
            }
        });
        // Both service buttons only ask the activity to bind its service and then close this
        // dialog. The work happens in the activity.
        btnCheckNow.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                activity.bindUpdateService();
                dismiss();
            }
        });
        btnUpdateNewly.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                activity.bindIndexService();
                dismiss();
            }
        });

        // Creating the task shows its progress dialog straight away on the main thread. The search
        // query fields of the activity are then cleared, so the listed files stand alone.
        btnList.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                NewlyFilesTask task = new NewlyFilesTask();
                task.execute();
                dismiss();
                activity.queryText = "";
                activity.searchInput.setText("");
                activity.parsedQuery = "";
            }
        });

        // Only pushes its state to all seven boxes. Its own state is never saved, and restoring
        // the selection does not set it.
        checkAll.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                if(b==true) {
                    for(int i=0; i<typeBoxes.length; i++)
                        typeBoxes[i].setChecked(true);
                }
                else {
                    for(int i=0; i<typeBoxes.length; i++)
                        typeBoxes[i].setChecked(false);
                }
            }
        });
        btnType.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if (dialogueView .getParent() != null) {
                    ((ViewGroup) dialogueView.getParent()).removeView(dialogueView);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(dialogueView);
                // Saves the checked indices as a comma list, for example boxes 0 and 3 give
                // "0,3,". If nothing is checked the string is empty, and restoreTypeSelection then
                // checks every box.
                builder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences.Editor editCheckPosition = MainActivity.app.prefStore.prefs.edit();
                            StringBuilder typeString= new StringBuilder("");
                            for(int i=0; i< typeBoxes.length; i++)
                            {
                                if(typeBoxes[i].isChecked())
                                {
                                    typeString.append(String.valueOf(i) + ",");
                                }
                            }
                            editCheckPosition.putString("type_select",typeString.toString());
                            editCheckPosition.commit();
                            restoreTypeSelection();
                        }
                    });
                builder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * Splits on '/' and matches whole segments without regard to case. "/a/.Thumbnails/x.jpg"
     * gives true, while "/a/.thumbnails2" gives false. An empty path gives false.
     */
    public static boolean isThumbnailPath(String path) {
        String[] tokens = path.split("/");
        for (String s : tokens) {
            if (s.equalsIgnoreCase(".thumbnails")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the name fits any selected type. If all seven types are selected it skips
     * the checks and returns true. An empty selection gives false.
     */
    private boolean matchesTypeFilter(String filename)
    {
        if(selectedTypes.size()==typeBoxes.length) return true;
        for (Integer selectedType : selectedTypes)
        {
            // Lowercased because FilenameUtils.isExtension compares extensions exactly. "Clip.MP4"
            // is tested as "clip.mp4".
            String tmp = filename.toLowerCase();
            switch (selectedType.intValue())
            {
                case 0:
                    {
                        if (FilenameUtils.isExtension(tmp, ResourceConstants.videoExtensions))
                          return true;
                    }
                    break;
                case 1:
                    {
                        if (FilenameUtils.isExtension(tmp, ResourceConstants.audioExtensions))
                          return true;
                    }
                    break;
                case 2:
                    {
                        if (FilenameUtils.isExtension(tmp, ResourceConstants.documentExtensions))
                          return true;
                    }
                    break;
                case 3:
                    {
                        if (FilenameUtils.isExtension(tmp, ResourceConstants.archiveExtensions))
                          return true;
                    }
                    break;

                case 4:
                    {
                       if (FilenameUtils.isExtension(tmp, ResourceConstants.imageExtensions))
                           return true;
                    }
                    break;

                case 5:
                    {
                        // Case 5 matches only a name with an extension that is in none of the five
                        // lists, so "notes.xyz" can match but "README" cannot.
                        if (!FilenameUtils.isExtension(tmp, ResourceConstants.videoExtensions)
                          && !FilenameUtils.isExtension(tmp, ResourceConstants.audioExtensions)
                          && !FilenameUtils.isExtension(tmp, ResourceConstants.documentExtensions)
                          && !FilenameUtils.isExtension(tmp, ResourceConstants.archiveExtensions)
                          && !FilenameUtils.isExtension(tmp, ResourceConstants.imageExtensions)
                          && !FilenameUtils.getExtension(filename).equals("")) {
                                     return true;
                         }
                        break;
                    }
                case 6:
                    {
                        // Case 6 takes names with no extension at all, such as "README". A
                        // trailing dot, as in "file.", also gives an empty extension.
                        if (FilenameUtils.getExtension(filename).equals(""))
                            return true;
                    }
                    break;
            }

        }
        return false;
    }

    // find new files according to date time
    private boolean findNewFiles()
    {
        String dateTimeString;
        Date sinceDate;
        for(int i=0; i<typeBoxes.length; i++)
        {
            if(typeBoxes[i].isChecked()==true)
            {
                selectedTypes.add(i);
            }
        }
        dateTimeString = dateEdit.getText().toString() + timeEdit.getText().toString();
        // dateEdit and timeEdit are concatenated into 14 digits, yyyyMMdd followed by HHmmss. If
        // parsing fails, the method returns false before touching results.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        try{
            sinceDate= sdf.parse(dateTimeString);
        }catch(ParseException pe){
            pe.printStackTrace();
            return false;
        }
        int i = 0;
        Cursor cursor = IndexQuery.queryFiles(sinceDate.getTime(), 0xFFFFFFFFFFFFFFFFL);
        searchIndex.results.clear();
        // A null cursor or an empty one skips the loop and leaves results empty, and the method
        // still returns false at the end.
        if(cursor != null && cursor.moveToFirst())
        {
            do{
                String data = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                File file = new File(data);
                if(file.exists() && !file.isDirectory())
                {
                    // i counts every existing non-directory row before the type filter. The
                    // 1-based numbers and the return value therefore include rows that
                    // matchesTypeFilter later rejects.
                    ++i;
                    String datemod = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));
                    // The name is everything after the last separator and the path everything
                    // before it. For "/sdcard/a.txt" that gives "a.txt" and "/sdcard".
                    String name = data.substring(data.lastIndexOf(File.separator) + 1);
                    String size = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
                    String path = data.substring(0, data.lastIndexOf(File.separator));
                    // "%3d" pads the row number to three characters, so 7 becomes "  7".
                    String idx = String.format("%3d", i);
                    if(size==null || !org.apache.commons.lang3.math.NumberUtils.isNumber(size))
                    {
                        size = "0";
                    }
                    // MediaStore DATE_MODIFIED is in seconds and is turned into milliseconds here,
                    // so "1234" becomes "1234000". A missing or non-numeric value becomes "0".
                    datemod = (datemod==null||!org.apache.commons.lang3.math.NumberUtils.isNumber(datemod))
                       ? "0" : String.valueOf(Long.parseLong(datemod)*1000);
                    if(matchesTypeFilter(name))
                      addFileIfMatches(path, name, "fn", new
                         SearchResult(name, "", "", path, "", "", idx, datemod, size, "fn"));
                }
            } while(cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        SharedPreferences.Editor editCheckPosition = MainActivity.app.prefStore.prefs.edit();
        // Cleared after every run, whether or not anything was found.
        editCheckPosition.putBoolean("has_new",false);
        editCheckPosition.commit();
        return i > 0;
    }

    /**
     * Runs findNewFiles off the main thread. The progress dialog is created and shown in the
     * constructor and cannot be cancelled by the user.
     */
    public class NewlyFilesTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Field initializers run before the constructor body, so getActivity must be non-null
         * here. The task must be created while the fragment is attached.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(MoreSearchDialog.this.getActivity());

        public NewlyFilesTask() {
            progressDialog.setMessage("");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        // run searcher in sub thread
        @Override
        protected Boolean doInBackground(final Void... args)
        {
            return findNewFiles();
        }

        // finish searcher
        @Override
        protected void onPostExecute(final Boolean success)
        {
            super.onPostExecute(success);
            // Runs on the main thread. Position 4 and thread type 1 are the same values SearchTask
            // passes for filter results.
            refreshResults(4, 1);
            activity.bulbButton.setImageResource(R.drawable.bulb_blue);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // false covers both an unparsable since-time and a run that found no existing file.
            if(success!=true)
            {
                TextApp.showLongToast("No data!");
            }
            return;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Wait....");
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Adds a set only when it holds two or more results. Every member gets the same group number,
     * and counter[0] then advances. Sets of sizes 3, 1 and 2 give indices 0,0,0,1,1 and leave
     * counter at 2.
     */
    private void addDuplicateGroup(Set<SearchResult> dupes, ArrayList<Integer> indices, int[] counter) {
        if (dupes.size() > 1) {
            for (SearchResult dummy : dupes) {
                indices.add(counter[0]);
            }
            counter[0]++;
            searchIndex.results.addAll(dupes);
            searchIndex.pendingResults.addAll(dupes);
        }
    }

    /**
     * Called when the keyword field loses focus and again in onDismiss, so the last text is kept
     * even if focus never moved.
     */
    private void saveExcludeKeyword()
    {
        SharedPreferences.Editor editExcludeKeyword = MainActivity.app.prefStore.prefs.edit();
        editExcludeKeyword.remove("exclude_keyword");
        editExcludeKeyword.putString("exclude_keyword",excludeKeywordEdit.getText().toString());
        editExcludeKeyword.commit();
    }

    /**
     * Sorts by numeric size ascending, then by hash text, so equal size and hash end up next to
     * each other. (10,"b"), (5,"c"), (10,"a") become (5,"c"), (10,"a"), (10,"b").
     */
    private static void sortResults(ArrayList<ResultEntry> all) {
       Collections.sort(all, new Comparator() {
            public int compare(Object object, Object object2) {
                ResultEntry r1 = (ResultEntry) object;
                // Sizes are parsed as long, so each size string must be a decimal that fits in a
                // long.
                Long n1 = Long.parseLong(r1.getResult().size);
                ResultEntry r2 = (ResultEntry) object2;

                int tmp = n1.compareTo(Long.parseLong(r2.getResult().size));
                if (tmp != 0) {
                    return tmp;
                } else {
                    return r1.getText().compareTo(r2.getText());
                }
            }
        });
    }


    /**
     * Runs on SearchTask's background thread. groups is emptied first, so only the duplicate
     * search leaves group numbers behind.
     */
    private void runAction(int resId)
    {
        // Each case only fills searchIndex.results. SearchTask.onPostExecute picks the display
        // position from the same resId.
        groups.clear();

        switch (resId) {
            case R.id.btn_doc:
                filterByExtensions(ResourceConstants.documentExtensions);
                break;


            // Photos are image-extension results that also pass the EXIF count test in
            // filterPhotos.
            case R.id.btn_photo: {
                filterByExtensions(ResourceConstants.imageExtensions);
                filterPhotos();
                break;
            }

            case R.id.btn_image:
                filterByExtensions(ResourceConstants.imageExtensions);
                break;
            case R.id.btn_time1:
                String startDate = startDateEdit.getText().toString();
                String endDate = endDateEdit.getText().toString();
                String startTime = startTimeEdit.getText().toString();
                String endTime = endTimeEdit.getText().toString();
                searchByDateRange(startDate,startTime,endDate,endTime);
                break;

            case R.id.btn_ext:
                // Fields left blank still become empty entries. They add extra spaces to the query
                // text in filterByExtensions.
                String[] extensions = new String[6] ;
                extensions[0] =extensionEdit1.getText().toString();
                extensions[1] =extensionEdit2.getText().toString();
                extensions[2] =extensionEdit3.getText().toString();
                extensions[3] =extensionEdit4.getText().toString();
                extensions[4] =extensionEdit5.getText().toString();
                extensions[5] =extensionEdit6.getText().toString();
                filterByExtensions(extensions);
                break;

            case R.id.btn_video:
                filterByExtensions(ResourceConstants.videoExtensions);
                break;

            case R.id.btn_audio:
                filterByExtensions(ResourceConstants.audioExtensions);
                break;

            case R.id.btn_archive:
                filterByExtensions(ResourceConstants.archiveExtensions);
                break;

            case R.id.btn_size:
                // Long.valueOf throws NumberFormatException on empty or non-numeric text, which
                // SearchTask catches.
                searchBySize((int) sizeSpinner.getSelectedItemId(),
                        Long.valueOf(sizeMinEdit.getText().toString()), Long.valueOf(sizeMaxEdit.getText()
                                .toString()));
                break;

            case R.id.btn_largest:
                // Integer.valueOf throws NumberFormatException on empty or non-numeric text in the
                // same way, and SearchTask catches it.
                searchLargest(Integer.valueOf(largestEdit.getText().toString()));
                break;

            case R.id.btn_time:
                // The spinner's item id is used as the unit code in searchByTime's switch.
                searchByTime((int) daySpinner.getSelectedItemId(),
                              Long.valueOf(amountEdit1.getText().toString()),
                              Long.valueOf(amountEdit2.getText().toString()));
                break;

            case R.id.btn_duplicate:
                searchDuplicates();
                break;
        }
    }

    /**
     * Turns size-ordered hits into groups of files with equal size and equal content hash. Results
     * are written in group order, and each result's group number goes into groups.
     */
    private void showDuplicates(TopFieldDocs collector) {
        searchIndex.results.clear();

        // collectFiles hashes only files that share a size with another hit. Its output is then
        // sorted so equal pairs sit together for the loop below.
        ArrayList<ResultEntry> all = collectFiles(collector);
        sortResults(all);

        ArrayList<Integer> indices = new ArrayList<Integer>();
        Set<SearchResult> dupes = new HashSet<SearchResult>();
        int[] counter = new int[1];

        searchIndex.results.clear();
        searchIndex.pendingResults.clear();

        // 0xffffffff is -1 as an int. It marks "no previous entry", so the first entry never
        // triggers a flush and prevHash is not read while still null.
        long prevSize = 0xffffffff;
        String prevHash = null;

        for (ResultEntry entry : all)
        {
            long size = Long.parseLong(entry.getResult().size);
            String hash = entry.getText();
            // A group is flushed when size or hash changes from the previous entry. (10,a),
            // (10,a), (12,b) flush a group of two before (12,b). The final flush then holds (12,b)
            // alone and adds nothing.
            if ((prevSize >= 0) && ((prevSize != size) || !prevHash.equals(hash)))
            {
                addDuplicateGroup(dupes, indices, counter);
                dupes.clear();
            }
            dupes.add(entry.getResult());
            prevSize = size;
            prevHash = hash;
        }
        addDuplicateGroup(dupes, indices, counter);
        // groups ends with one number per result in searchIndex.results, so refreshResults can
        // pass both lists on in step.
        groups.addAll(indices);
    }

    /**
     * Keeps Lucene's sort order. idx comes from the hit position i + 1, not the count of kept
     * results, so skipped hits leave gaps in the numbering.
     */
    private void showSearchResults(TopFieldDocs collector) {
        searchIndex.results.clear();

        for (int i = 0; i < (collector.scoreDocs).length; i++) {
            int docId = (collector.scoreDocs)[i].doc;
            Document d = null;
            try {
                d = (searchEngine.doc(docId));
            } catch (IOException e) {
                e.printStackTrace();
            }
            String name = d.get("filename");
            String datemod = d.get("modified");
            String filename = name.substring(name.lastIndexOf(File.separator) + 1);
            String title = d.get("title");
            String indextype = d.get("indextype");
            String author = d.get("author");
            String size = d.get("file_size");
            String path = name.substring(0, name.lastIndexOf(File.separator));
            String idx = String.format("%3d", i + 1);
            currentItem = new SearchResult(filename, title, author, path, "",
                     "", idx, datemod, size, indextype);
            addFileIfMatches(path, filename, indextype, currentItem);
        }
    }

    /**
     * Builds results from a MediaStore-style cursor with the same column handling as findNewFiles,
     * but with no type filter. count also counts rows that addFileIfMatches drops.
     */
    private void showCursorResults(Cursor cursor) {
        searchIndex.results.clear();

        int count = 0;
        if (!(cursor == null) && cursor.moveToFirst()) {
            do {
               ++count;
                String data = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                String datemod = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));
                String fname = data.substring(data.lastIndexOf(File.separator) + 1);
                String size = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
                String path = data.substring(0, data.lastIndexOf(File.separator));
                String idx = String.format("%3d", count);
                if (size==null || !org.apache.commons.lang3.math.NumberUtils.isNumber(size))
                {
                    size = "0";
                }
                datemod = (datemod==null||!org.apache.commons.lang3.math.NumberUtils.isNumber(datemod))
                        ? "0" : String.valueOf(Long.parseLong(datemod)*1000);
                SearchResult item = new SearchResult(fname, "", "", path, "",
                                    "", idx, datemod, size, "fn");
                currentItem = item;
                addFileIfMatches(path, fname, "fn", item);
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
    }

    /**
     * Resets all boxes and then checks the stored indices. "0,3," splits into "0" and "3", because
     * split drops the trailing empty string. A missing or empty key checks every box.
     */
    private void restoreTypeSelection()
    {
        String typeSelection = MainActivity.app.prefStore.prefs.getString("type_select","");
        if(!typeSelection.equals(""))
        {
             String[] typeArray= typeSelection.split(",");
             for(int i=0; i<typeBoxes.length; i++ ) typeBoxes[i].setChecked(false);
             for(int i=0; i< typeArray.length; i++)
             {
                 int tmp= Integer.parseInt(typeArray[i]);
                 if(tmp>=0) typeBoxes[tmp].setChecked(true);
             }
        }else
        {
            for(int i=0; i< typeBoxes.length; i++) typeBoxes[i].setChecked(true);
        }
    }

    /**
     * Walks hits sorted by size and gathers each run of consecutive documents with the same size.
     * Only runs of two or more are hashed with MD5 and become ResultEntry items. Zero-size files
     * are never collected. Files missing on disk are removed from the index. Thumbnail paths are
     * skipped while "dt" is 0.
     */
    private ArrayList<ResultEntry> collectFiles(TopFieldDocs collector) {
        Document current = null;
        long currentSize = 0;
        String currentHash;
        ArrayList<Document> docMatches = new ArrayList<Document>();
        ArrayList<ResultEntry> duplicates = new ArrayList<ResultEntry>();
        int thumbnailMode = MainActivity.app.prefStore.prefs.getInt("dt", 0);
        String filePath;
        FileInputStream stream;
        // The loop runs one step past the last hit, so the run still open at the end is closed by
        // the -1 size.
        for (int i = 0; i <= (collector.scoreDocs).length; i++) {
            // One step past the last hit, size -1 closes the last run.
            long size = -1;
            if (i < (collector.scoreDocs).length) {
            int docId = (collector.scoreDocs)[i].doc;
            try {
                current = (searchEngine.doc(docId));
            } catch (IOException e) {
                e.printStackTrace();
                current = null;
            }
            filePath = current.get("filename");
            File file = new File(filePath);
            if (!file.exists()) {
                indexHelper.setHost(null);
                indexHelper.removeFromIndex(filePath, false);
                // continue skips the update of currentSize, so a missing file does not break a run
                // of equal sizes around it.
                continue;
            }
            size = Long.parseLong(current.get("file_size"));
            }
            // A size change ends the current run. Sizes 30, 30, 20 close the pair of 30s at i = 2,
            // and the lone 20 is closed at i = 3 and never hashed. The first hit also differs from
            // the starting 0, but docMatches is then empty, so nothing happens.
            if (currentSize != size) {
                if (docMatches.size() > 1) {
                    Iterator iterator = docMatches.iterator();
                    while (iterator.hasNext()) {
                        Document doc = (Document) iterator.next();
                        try {
                            String path;
                            filePath = doc.get("filename");
                            path = filePath.substring(0, filePath.lastIndexOf(File.separator));
                            if (thumbnailMode == 0 && isThumbnailPath(path)) {
                                continue;
                            }
                            File file = new File(filePath);
                            if (!file.exists()) {
                                indexHelper.setHost(null);
                                indexHelper.removeFromIndex(filePath, false);
                                continue;
                            }
                            stream = new FileInputStream(file);
                            currentHash = String.valueOf(org.apache.commons.codec.binary.Hex.encodeHex(org.apache.commons.codec.digest.DigestUtils.md5(stream)));
                            stream.close();
                            String file_size = doc.get("file_size");
                            String datemod = doc.get("modified");
                            String name = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
                            String title = doc.get("title");
                            String indextype = doc.get("indextype");
                            String author = doc.get("author");
                            // i is the position where the run ended, so every member of one run
                            // gets the same idx. For the example above both 30-byte files get "
                            // 3".
                            String idx = String.format("%3d", i + 1);
                            SearchResult item = new SearchResult(name, title, author, path, "",
                                    "", idx, datemod, file_size, indextype);
                            currentItem = item;
                            duplicates.add(new ResultEntry(item, currentHash));
                        } catch (FileNotFoundException fnfe) {
                            fnfe.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                docMatches.clear();
            }
            // size > 0 keeps both zero-byte files and the -1 end marker out of every run.
            if (size > 0) {
                docMatches.add(current);
            }
            currentSize = size;
        }
        return duplicates;
    }

    /**
     * Converts both bounds with the unit multiplier and searches the inclusive range, sorted by
     * ascending size. With multiplier m, min 1 and max 5 the range is m to 5m bytes.
     */
    public void searchBySize(int sizeUnit, long minValue, long maxValue) {
        long multiplier = TextApp.unitMultiplier(sizeUnit);
        TopFieldDocs collector = null;
        SortField cmp = new SortField("file_size", SortField.Type.LONG, false);
        Sort sizeComparator = new Sort(cmp);
        NumericRangeQuery<Long> numericQuery = NumericRangeQuery.newLongRange("file_size", minValue * multiplier, multiplier * maxValue, true, true);
        int maxHits= 1000000000;
        try{
           collector = searchEngine.search(numericQuery, maxHits, sizeComparator);
        }catch(IOException ie){
           ie.printStackTrace();
           return;
        }
        showSearchResults(collector);
    }

    /**
     * The two amounts mean "this long ago", so the window runs from now minus the larger value to
     * now minus the smaller. Unit 2 with 1 and 3 covers now - 259,200,000 to now - 86,400,000 ms.
     * An unknown unit uses the amounts as raw milliseconds.
     */
    public void searchByTime(int timeUnit, long minValue, long maxValue) {
        long timeLimitStart = minValue;
        long timeLimitStop = maxValue;
        switch (timeUnit) {
            default:
                break;
            case 0:
                timeLimitStart = minValue * minuteMillis;
                timeLimitStop = maxValue * minuteMillis;
                break;
            case 1:
                timeLimitStart = minValue * hourMillis;
                timeLimitStop = maxValue * hourMillis;
                break;
            case 2:
                timeLimitStart= minValue * dayMillis;
                timeLimitStop= maxValue * dayMillis;
                break;
            case 3:
                timeLimitStart = minValue * dayMillis * 7;
                timeLimitStop = maxValue * dayMillis * 7;
                break;
            case 4:
                timeLimitStart = minValue * dayMillis * 30;
                timeLimitStop = maxValue * dayMillis * 30;
                break;
            case 5:
                timeLimitStart = minValue * dayMillis * 365;
                timeLimitStop = maxValue * dayMillis * 365;
                break;
        }
        Cursor cursor = IndexQuery.queryFiles(System.currentTimeMillis() - timeLimitStop,
                System.currentTimeMillis() - timeLimitStart);
           showCursorResults(cursor);
    }

    /**
     * On a parse failure it returns without touching searchIndex.results, so whatever the list
     * already holds is what gets shown.
     */
    public void searchByDateRange(String start, String startTime, String stop, String stopTime)
    {
        Date d1= null, d2 =null;
        String s1= start + startTime;
        String s2= stop + stopTime;
        // Date and time strings are joined into 14 digits and parsed as yyyyMMdd followed by
        // HHmmss.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        try{
             d1= sdf.parse(s1);
             d2= sdf.parse(s2);
        }catch(ParseException pe){
             pe.printStackTrace();
             return;
        }
        long t1= d1.getTime();
        long t2= d2.getTime();
        Cursor cursor = IndexQuery.queryFiles(t1, t2);
        showCursorResults(cursor);
    }

   // search index file by extension
    public void filterByExtensions(String[] extensions) {
        ArrayList<SearchResult> searchResult = null;
        String str = "";
        for (String tmp:extensions) {
            str += tmp+" ";
        }
        try{
             // Results are cleared first, so a query that throws leaves nothing for the loop below
             // to filter.
             searchIndex.results.clear();
             searchResult = searchIndex.searchIndex(str,false,
                                         MainActivity.app.prefStore.fileIndexDir);
             searchIndex.results.addAll(searchResult);
        }catch(org.apache.lucene.queryparser.classic.ParseException pe){
             pe.printStackTrace();
        }catch(IOException ie) {
             ie.printStackTrace();
        }

        ArrayList<SearchResult> list = new ArrayList<SearchResult>();
        for (SearchResult result2 : searchIndex.results) {
            boolean contain = false;
            File localFile = new File(result2.path, result2.filename);
            if (!localFile.isDirectory()) {
                for (String tmp:extensions)
                {
                    // Only the filename is lowercased, so "Photo.JPG" is kept for "jpg" but
                    // dropped for "JPG".
                    if (result2.filename.toLowerCase().endsWith("." + tmp)) {
                        contain = true;
                    }
                }
            }
            if (!contain) {
              list.add(result2);
            }
        }
        searchIndex.results.removeAll(list);
    }

    /**
     * Creates a fresh searcher and indexer on every call. It then returns early, leaving
     * searchEngine unset, if the index directory is missing or no reader can be opened.
     */
    public void attach(EngListActivity activity) {
        this.activity = activity;
        searchIndex = new FileSearcher();
        indexHelper = new FileIndexer();
        if (!MainActivity.app.prefStore.fileIndexDir.exists()) {
            return;
        }
        DirectoryReader reader = FileIndexer.openIndexReader(MainActivity.app.prefStore.fileIndexDir);

        if (reader == null) {
           return;
        }
        searchEngine = new IndexSearcher(reader);
    }

    /**
     * Replaces the activity's group ids with groups and hands over the shared results list.
     * Position and thread type are passed through unchanged.
     */
    public void refreshResults(int position, int threadtype) {
        if ((activity instanceof EngListActivity)) {
            activity.resetDisplay();
        }
        // SearchTask passes -1 after a duplicate search, which keeps the group order.
        activity.groupIds.clear();
        activity.groupIds.addAll(groups);
        activity.showResults(position, threadtype, searchIndex.results);
        activity.updateStatus("", "");
    }

    /**
     * type is ignored. Only data is shown, as the index button's label.
     */
    @Override
    public void updateStatus(String data, String type) {
        final String t= data;
        FileListActivity.postToMainThread(new Runnable() {
            @Override
            public void run() {
                btnIndex.setText(t);
            }
        });
    }

    /**
     * Restores the button's normal label and enables it again before passing the message to the
     * host activity.
     */
    @Override
    public void showResult(final String message) {
        FileListActivity.postToMainThread(new Runnable() {
            @Override
            public void run() {
                btnIndex.setText(activity.getString(R.string.upd_filename_index));
                btnIndex.setEnabled(true);
                ((EngListActivity) getActivity()).showResult(message);
            }
        });
    }

    // adds an existing file to the results, or drops a missing one from the index
    public void addFileIfMatches(String path, String name, String indexType, SearchResult item) {
        // Results are kept only for index type "fn" and for non-directories. Paths with a
        // .thumbnails segment are dropped unless "dt" is nonzero.
        File file = new File(path + "/" + name);
        if (file.exists()) {
            boolean showThumbnails = MainActivity.app.prefStore.prefs.getInt("dt", 0) != 0;
            if ((showThumbnails || !isThumbnailPath(path)) && indexType.equals("fn")
                    && !file.isDirectory()) {
                searchIndex.results.add(item);
            }
        } else {
            indexHelper.setHost(null);
            indexHelper.removeFromIndex(path + "/" + name, false);
        }
    }

    /**
     * Asks for every hit with a size from 0 to 9,999,999,999 inclusive, sorted by descending size,
     * which is the order collectFiles relies on to form runs.
     */
    public void searchDuplicates()
    {
        Sort sizeComparator = new Sort(new SortField("file_size", SortField.Type.LONG, true));
        NumericRangeQuery<Long> numericQuery = NumericRangeQuery.newLongRange("file_size", 0L, 9999999999L, true, true);
        int maxHits= 1000000000;
        TopFieldDocs collector = null;
        try {
            collector = searchEngine.search(numericQuery, maxHits, sizeComparator);
        }catch(IOException ie){
            ie.printStackTrace();
            return;
        }
        showDuplicates(collector);
    }

    /**
     * Keeps only the results for which readExifInfo counts 8 or more EXIF attributes.
     */
    public void filterPhotos() {
        File file2;
        ArrayList<SearchResult> list = new ArrayList<SearchResult>();
        for (SearchResult item : searchIndex.results) {
            file2 = new File(item.path + "/" + item.filename);
            String pType = MainActivity.app.readExifInfo(file2, true);
            if (Integer.parseInt(pType) < 8) {
                list.add(item);
            }
        }
        searchIndex.results.removeAll(list);
    }

    /**
     * Returns the numHits largest files by descending size, within the same size range as the
     * duplicate search.
     */
    public void searchLargest(Integer numHits) {
        SortField cmp = new SortField("file_size", SortField.Type.LONG, true);
        Sort sizeComparator = new Sort(cmp);
        NumericRangeQuery<Long> numericQuery = NumericRangeQuery.newLongRange("file_size", 0L, 9999999999L, true, true);
        TopFieldDocs collector = null;
        try {
             collector = searchEngine.search(numericQuery, numHits, sizeComparator);
        }catch(IOException ie){
             ie.printStackTrace();
             return;
        }
        showSearchResults(collector);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
    }

    /**
     * attach must run first, because activity supplies the inflater and the dialog context. The
     * three pages are inflated up front, and the pager shows them in the order of the tab titles.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        attach((EngListActivity) getActivity());
        // The "pos" argument picks the tab shown first, 0 to 2.
        int position = getArguments().getInt("pos");
        LayoutInflater inflater = activity.getLayoutInflater();
        final View searchPager = inflater.inflate(R.layout.more_search_pager, null);

        // setup pager tab
        View moreSearch = inflater.inflate(R.layout.more_search, null);
        View moreSearch2 = inflater.inflate(R.layout.more_search2, null);
        View moreSearch3 = inflater.inflate(R.layout.newly_file, null);
        ArrayList<View> moreSearchLst = new ArrayList<View>();
        moreSearchLst.add(moreSearch);
        moreSearchLst.add(moreSearch2);
        moreSearchLst.add(moreSearch3);
        ArrayList<String> tabLst = new ArrayList<String>();
        tabLst.add("Search setting");
        tabLst.add("Search function");
        tabLst.add("Search by time");

        Dialog dialog = new Dialog(activity, R.style.Theme_AppCompat_Light);
        dialog.setTitle(getString(R.string.strMoreSearch));
        dialog.setContentView(searchPager);
        pagerSearch = (ViewPager)searchPager.findViewById(R.id.pager_search);

        SearchPagerAdapter adapter = new SearchPagerAdapter(moreSearchLst, tabLst);

        pagerSearch.setAdapter(adapter);
        pagerSearch.setCurrentItem(position);

        SlidingTabLayout computationTabs =
                (SlidingTabLayout) searchPager.findViewById(R.id.more_tabs);
        computationTabs.setCustomTabView(R.layout.custom_tab, 0);
        computationTabs.setViewPager(pagerSearch);

        int bgColor = ContextCompat.getColor(getActivity(), R.color.Red);
        computationTabs.setSelectedIndicatorColors(bgColor);

        btnVideo = (Button) moreSearch2.findViewById(R.id.btn_video);
        btnArchive = (Button) moreSearch2.findViewById(R.id.btn_archive);
        btnIndex =(Button) moreSearch2.findViewById(R.id.btn_index);
        btnAudio = (Button) moreSearch2.findViewById(R.id.btn_audio);
        btnDoc = (Button) moreSearch2.findViewById(R.id.btn_doc);
        btnImage = (Button) moreSearch2.findViewById(R.id.btn_image);
        btnPhoto = (Button) moreSearch2.findViewById(R.id.btn_photo);
        btnExt = (Button) moreSearch2.findViewById(R.id.btn_ext);

        extensionEdit1= (EditText) moreSearch2.findViewById(R.id.text82);
        extensionEdit2= (EditText) moreSearch2.findViewById(R.id.text83);
        extensionEdit3= (EditText) moreSearch2.findViewById(R.id.text84);
        extensionEdit4= (EditText) moreSearch2.findViewById(R.id.text85);
        extensionEdit5= (EditText) moreSearch2.findViewById(R.id.text86);
        extensionEdit6= (EditText) moreSearch2.findViewById(R.id.text87);

        btnDuplicate = (Button) moreSearch2.findViewById(R.id.btn_duplicate);
        btnLargest = (Button) moreSearch2.findViewById(R.id.btn_largest);
        largestEdit = (EditText) moreSearch2.findViewById(R.id.text12);
        btnSize= (Button) moreSearch2.findViewById(R.id.btn_size);
        sizeMinEdit = (EditText) moreSearch2.findViewById(R.id.text22);
        sizeMaxEdit = (EditText) moreSearch2.findViewById(R.id.text24);
        sizeSpinner =(Spinner) moreSearch2.findViewById(R.id.size_item);

        stemList = (ListView) moreSearch.findViewById(R.id.stem_lst);
        chkFilenameIndex = (CheckBox) moreSearch.findViewById(R.id.opt_chk1);
        chkContentIndex = (CheckBox) moreSearch.findViewById(R.id.opt_chk3);
        excludeKeywordEdit =(EditText) moreSearch.findViewById(R.id.ex_keyword);
        chkThumbnail = (CheckBox) moreSearch.findViewById(R.id.chk_thumbnail);

        //modified date time
        daySpinner = (Spinner) moreSearch3.findViewById(R.id.day_item);
        btnTimePick3 = (Button) moreSearch3.findViewById(R.id.btn_time_pick3);
        btnCheckNow = (Button) moreSearch3.findViewById(R.id.btn_check_now);
        chkAlways = (CheckBox) moreSearch3.findViewById(R.id.chk_always);
        btnUpdateNewly =(Button) moreSearch3.findViewById(R.id.btn_update_newly);
        historySpinner = (SpinnerTrigger) moreSearch3.findViewById(R.id.update_history);
        dateEdit= (EditText) moreSearch3.findViewById(R.id.text_date);
        timeEdit = (EditText) moreSearch3.findViewById(R.id.text_time);
        btnList = (Button) moreSearch3.findViewById(R.id.btn_list);
        btnType = (Button) moreSearch3.findViewById(R.id.btn_type);

        btnTime= (Button) moreSearch3.findViewById(R.id.btn_time);
        btnTime1= (Button) moreSearch3.findViewById(R.id.btn_time1);
        amountEdit2 = (EditText) moreSearch3.findViewById(R.id.text94);
        amountEdit1 = (EditText) moreSearch3.findViewById(R.id.text92);
        startDateEdit = (EditText) moreSearch3.findViewById(R.id.text921);
        endDateEdit = (EditText) moreSearch3.findViewById(R.id.text941);
        startTimeEdit = (EditText) moreSearch3.findViewById(R.id.text922);
        endTimeEdit = (EditText) moreSearch3.findViewById(R.id.text942);
        btnTimePick1= (Button) moreSearch3.findViewById(R.id.btn_time_pick1);
        btnTimePick2= (Button) moreSearch3.findViewById(R.id.btn_time_pick2);

        // set default values
        String excludeKeyword = MainActivity.app.prefStore.prefs.getString("exclude_keyword","");
        excludeKeywordEdit.setText(excludeKeyword);
        // "dc" and "dn" default to 1 and "dt" to 0. A box is checked only when its stored value is
        // exactly 1.
        int checkContent = MainActivity.app.prefStore.prefs.getInt("dc", 1);
        int checkFilename = MainActivity.app.prefStore.prefs.getInt("dn", 1);
        int checkThumbnail = MainActivity.app.prefStore.prefs.getInt("dt", 0);
        if(checkContent==1) chkContentIndex.setChecked(true);
        else chkContentIndex.setChecked(false);
        if(checkFilename==1) chkFilenameIndex.setChecked(true);
        else chkFilenameIndex.setChecked(false);
        if(checkThumbnail==1) chkThumbnail.setChecked(true);
        else chkThumbnail.setChecked(false);

        excludeKeywordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(!b)
                {
                    saveExcludeKeyword();
                }
            }
        });
        // save option changes
        chkContentIndex.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                // Checking the box is refused with a message while the "fc" flag is 0. The forced
                // setChecked(false) runs this listener again, which saves "dc" as 0.
                int temp = MainActivity.app.prefStore.prefs.getInt("fc",0);
                if(temp==0 && b)
                {
                    TextApp.showMessageDialog("Note:Can't change the setting unless you build file content index.",
                                                   activity, null);
                    chkContentIndex.setChecked(false);
                    return;
                }
                SharedPreferences.Editor editor = MainActivity.app.prefStore.prefs.edit();
                if(b) editor.putInt("dc", 1);
                else editor.putInt("dc", 0);
                editor.commit();
            }
        });

        chkThumbnail.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                SharedPreferences.Editor editor = MainActivity.app.prefStore.prefs.edit();
                if(b) editor.putInt("dt", 1);
                else editor.putInt("dt", 0);
                editor.commit();
            }
        });

        // Works like the content box: while "fn" is 0, checking is refused and the forced uncheck
        // saves "dn" as 0.
        chkFilenameIndex.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                int temp = MainActivity.app.prefStore.prefs.getInt("fn",0);
                if(temp==0 && b)
                {
                    TextApp.showMessageDialog("Note:Can't change the setting unless you create filename index.",
                                         activity,null);
                    chkFilenameIndex.setChecked(false);
                    return;
                }
                SharedPreferences.Editor editor = MainActivity.app.prefStore.prefs.edit();
                if(b) editor.putInt("dn", 1);
                else editor.putInt("dn", 0);
                editor.commit();
            }
        });

        // select stem mode
        String stemNames[] = new String[] {ResourceConstants.searchModes[0][2],
                                           ResourceConstants.searchModes[1][2]};
        StringListAdapter stemAdapter = new StringListAdapter(activity, stemNames);
        stemList.setAdapter(stemAdapter);
        stemList.setItemChecked(Integer.valueOf(MainActivity.app.prefStore.defaultAnalyzer),true);

        // Row 0 is accepted only while standardAnalyzer is set, and row 1 only while
        // stemmingEnabled is set. Any other click shows a message and writes no preference.
        final AdapterView.OnItemClickListener stemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            if(position==0&&EngListActivity.standardAnalyzer==true)
            {
                MainActivity.app.prefStore.defaultAnalyzer = Integer.toString(position);
                MainActivity.app.prefStore.prefs.edit().putString("default_analyzer",
                              MainActivity.app.prefStore.defaultAnalyzer).commit();
                activity.updateModeLabel();
            }
            else if(position==1&&EngListActivity.stemmingEnabled==true)
            {
                MainActivity.app.prefStore.defaultAnalyzer = Integer.toString(position);
                MainActivity.app.prefStore.prefs.edit().putString("default_analyzer",
                              MainActivity.app.prefStore.defaultAnalyzer).commit();
                activity.updateModeLabel();
            }else
            {
                TextApp.showMessageDialog(getString(R.string.prog013), activity, null);
            }
            }
        };
        stemList.setOnItemClickListener(stemClickListener);
       // Posted so it runs after this method returns, by which time the adapters set below are in
       // place. The third entry is then selected.
       daySpinner.post(new Runnable()
       {
        @Override
        public void run() {
            daySpinner.setSelection(2);
            }
       });

        sizeSpinner.post(new Runnable()
        {
            @Override
            public void run() {
                sizeSpinner.setSelection(2);
            }
        });

        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(activity,R.array.time_spinner, android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        daySpinner.setAdapter(adapter2);
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(activity,R.array.size_spinner, android.R.layout.simple_spinner_item);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sizeSpinner.setAdapter(adapter3);
        // These buttons all share onClick, which uses the view id to tell apart indexing from each
        // search.
        btnVideo.setOnClickListener(this);
        btnArchive.setOnClickListener(this);
        btnIndex.setOnClickListener(this);
        btnAudio.setOnClickListener(this);
        btnDoc.setOnClickListener(this);
        btnImage.setOnClickListener(this);
        btnPhoto.setOnClickListener(this);
        btnLargest.setOnClickListener(this);
        btnDuplicate.setOnClickListener(this);
        btnSize.setOnClickListener(this);
        btnTime1.setOnClickListener(this);
        btnExt.setOnClickListener(this);
        btnTime.setOnClickListener(this);
        // Called last, because it wires listeners on fields bound above.
        initControls();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Unbinds every connection held in the list.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        for (ServiceConnection connection : connections) {
            activity.unbindService(connection);
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        saveExcludeKeyword();
    }

    /**
     * Only minutes are taken from the picker, and seconds are written as "00". 14:07 becomes
     * "140700", with the date as yyyyMMdd. A missing extra gives time 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Long timeInMillis= data.getLongExtra("date_time", 0);
        Date dt= new Date(timeInMillis);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat sdft = new SimpleDateFormat("HHmm");
        if(requestCode==3)
        {
            String dateRet = sdf.format(dt);
            dateEdit.setText(dateRet);
            String timeRet = sdft.format(dt);
            timeEdit.setText(timeRet+"00");
        }
        if(requestCode==1)
        {
            String dateRet = sdf.format(dt);
            startDateEdit.setText(dateRet);
            String timeRet = sdft.format(dt);
            startTimeEdit.setText(timeRet+"00");
        }
        if(requestCode==2)
        {
            String dateRet = sdf.format(dt);
            endDateEdit.setText(dateRet);
            String timeRet = sdft.format(dt);
            endTimeEdit.setText(timeRet+"00");
        }
        return;
    }

    @Override
    public int show(FragmentTransaction fragmentTransaction, String s) {
        return super.show(fragmentTransaction, s);
    }

    /**
     * Every button is refused with a message while the "fn" flag is 0. Otherwise btn_index starts
     * indexing, and any other id clears the query and runs that search.
     */
    @Override
    public void onClick(View v)
    {
        int openMode = MainActivity.app.prefStore.prefs.getInt("fn",0);
        if(openMode==0)
        {
            TextApp.showMessageDialog(getString(R.string.prog3061), activity, null);
            return;
        }
        if(v.getId()==R.id.btn_index)
        {
            IndexTask activityTask = new IndexTask(null, activity);
            activityTask.execute();
        }else
        {
            activity.queryText = "";
            activity.searchInput.setText("");
            activity.parsedQuery = "";
            SearchTask task2 = new SearchTask(v.getId(), getActivity());
            task2.execute();
        }
        // Cleared after either path starts, so no earlier row selection carries over.
        activity.selectedPosition = -1;
    }

    /**
     * Serves the three pre-inflated pages by position. A page is attached when the pager asks for
     * it and detached on destroyItem, and the page view itself is the pager's key object.
     */
    private class SearchPagerAdapter extends PagerAdapter
    {
        private ArrayList<View> pages;
        private final ArrayList<String> titles;

        public SearchPagerAdapter(ArrayList<View> pages, ArrayList<String> titles)
        {
            this.pages = pages;
            this.titles = titles;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view==o;
        }

        @Override
        public int getCount() {
            return this.pages.size();
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int position, Object o)
        {
            viewGroup.removeView((View) o);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Positions beyond the title list get an empty title instead of an exception.
            if(titles.size()>position)
            {
                return titles.get(position);
            }else
            {
                return "";
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View page = pages.get(position);
            container.addView(page);
            return page;
        }
    }

    /**
     * Runs runAction for one button id on a worker thread. The constructor shows a non-cancellable
     * progress dialog, so the task must be created on the main thread.
     */
    private class SearchTask extends AsyncTask<Void, Void,Void> {
        private final int action;
        private final Activity activity;
        private ProgressDialog progressDialog = null;

        public SearchTask(int resId, Activity activity) {
            this.action = resId;
            this.activity = activity;
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(final Void... args) {
            try {
                runAction(this.action);
            } catch (NumberFormatException e) {
                // A size, count or amount field that holds no number lists nothing.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void v) {
            super.onPostExecute(v);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // This dialog is closed before results are pushed to the activity.
            MoreSearchDialog.this.dismiss();
            // Position 4 is used for filter and time results and 5 for the size-ordered results.
            // Duplicates pass -1 so that the rows keep their group order.
            switch (this.action) {
                case R.id.btn_doc:
                case R.id.btn_photo:
                case R.id.btn_image:
                case R.id.btn_time1:
                case R.id.btn_ext:
                case R.id.btn_video:
                case R.id.btn_audio:
                case R.id.btn_archive:
                case R.id.btn_time:
                    MoreSearchDialog.this.refreshResults(4,1);
                    break;
                case R.id.btn_largest:
                case R.id.btn_size:
                    MoreSearchDialog.this.refreshResults(5,1);
                    break;
                case R.id.btn_duplicate:
                    MoreSearchDialog.this.refreshResults(-1,1);
                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Please wait ....");
        }
    }
}
