/*
 * Builds list rows for file search results shown in a FileListActivity. Each row shows the
 * filename with query matches in blue, the category code, the title or path, the author or
 * modified time, a hit summary or size, and a thumbnail for image and video files. Row checkboxes
 * write into the caller's shared checked list and report the total checked to the host. The popup
 * button opens MoreOptionsDialog with the row position and category parts.
 */
package com.cyverix.main;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.dialog.MoreOptionsDialog;

import com.cyverix.R;
import com.cyverix.index.CommonSearch;
import com.cyverix.index.FileSearcher;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.math.NumberUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchResultAdapter extends BaseAdapter {
    /**
     * Shared with the caller and indexed by row position; getView restores from it and the
     * checkbox listener writes to it, so it must be at least as long as rows.
     */
    protected ArrayList<Boolean> checked;
    public String query;
    ArrayList<FileSearcher.SearchResult> rows;
    /**
     * Per-row values whose parity picks the alternating background color.
     */
    private final ArrayList<Integer> positions;
    private final FileListActivity host;
    private LayoutInflater inflater;
    /**
     * Filename whose row gets a yellow background; null marks no row.
     */
    private String highlightText;

    public SearchResultAdapter(Context ctx, ArrayList<Boolean> ckd,
                               ArrayList<FileSearcher.SearchResult> r, ArrayList<Integer> pos) {
        // Cache the LayoutInflate to avoid asking for a new one each time.
        inflater = LayoutInflater.from(ctx) ;
        this.rows = r;
        // The context is cast, so it must be a FileListActivity or a subclass, or construction
        // throws ClassCastException.
        this.host = (FileListActivity)ctx;
        checked = ckd;
        positions = pos;
        highlightText = null;
    }

    /** 파일 경로로 MediaStore에서 썸네일 bitmap을 가져온다. */
    public static Bitmap loadThumbnail(ContentResolver cr, String sPath, String type) {
        // query-arguments for MediaStore
        Uri filesUri = MediaStore.Files.getContentUri("external");
        // Matches the MediaStore Files row whose DATA column equals the given path, then uses its
        // _ID to request a MICRO_KIND image or video thumbnail.
        String strWhere = MediaStore.Files.FileColumns.DATA + "=?";
        String[] strWhereParams = new String[]{sPath};

        // Execute query
        Cursor cur = cr.query(filesUri, null, strWhere, strWhereParams, null);

        if ((null != cur) && (cur.moveToFirst())) {
            int derivedID = cur.getInt(cur.getColumnIndex(MediaStore.Files.FileColumns._ID));
            cur.close();
            if (type.equals("image")) {
                return MediaStore.Images.Thumbnails.getThumbnail(cr,
                        derivedID, MediaStore.Images.Thumbnails.MICRO_KIND, null);
            }
            if (type.equals("video")) {
                return MediaStore.Video.Thumbnails.getThumbnail(cr,
                        derivedID, MediaStore.Video.Thumbnails.MICRO_KIND, null);
            }
        }
        // Reached when no row matched or the type is neither "image" nor "video"; null makes the
        // caller fall back to Glide.
        if (cur != null) cur.close();
        return null;
    }

    /** 선택한 엔트리를 렌더링 시 다른 색으로 강조한다.*/
    public void setHighlightText(String text) {
        this.highlightText = text;
    }

    @Override
    public int getCount() {
        if (rows == null) return 0;
        return rows.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no listener, check
        // state or color from a recycled row carries over.
        final View row = inflater.inflate(R.layout.eng_list_row, parent, false);

        TextView filenameView = (TextView) row.findViewById(R.id.col_filename);
        final TextView type = (TextView) row.findViewById(R.id.col_type);
        final TextView title = (TextView) row.findViewById(R.id.col_title);
        final TextView author = (TextView) row.findViewById(R.id.col_author);
        final TextView serial = (TextView) row.findViewById(R.id.col_serial);
        final TextView cntTerms = (TextView) row.findViewById(R.id.col_scope_hits);
        final CheckBox chkItem = (CheckBox) row.findViewById(R.id.chk_item);
        final ImageButton ops = (ImageButton) row.findViewById(R.id.btn_more);
        final ImageView thumbnailVw = (ImageView) row.findViewById(R.id.thumbnail);

        // 결과 목록이 모두 갖춰졌을 때 위치에 따라 행 배경색을 번갈아 준다.
        if(host instanceof EngListActivity &&
                host.fileIndex.results.size() == ((EngListActivity)host).fileIndex.pendingResults.size() &&
                this.positions.size() > 0) {
            // Applied only when the host is an EngListActivity, all pending results have arrived
            // and positions is non-empty; for example positions [0, 0, 1] colors rows 0 and 1
            // lavender and row 2 orange.
            if(positions.get(position)%2 == 0) {
                row.setBackgroundColor(Color.rgb(250, 211, 255));  // 연보라색
            } else {
                row.setBackgroundColor(Color.rgb(250, 230, 222));  // 주황색
            }
        }

        // 강조 대상 파일명과 같은 행은 다른 색으로 표시한다.
        if(highlightText != null && rows.get(position).filename.equals(highlightText)) {
            // Set after the alternating color, so the highlight color wins for the matching
            // filename.
            row.setBackgroundColor(Color.rgb(250, 230, 78));
        }

        String text = rows.get(position).filename;
        if(this.query != null && !this.query.equals("")) {
            String[] terms;
            // The host index splits the query into terms and CommonSearch turns them into one
            // pattern matched case-insensitively; each match's range from getHighlightRange gets a
            // blue span.
            terms = host.fileIndex.splitTerms(this.query);
            CommonSearch cs = new CommonSearch(terms);
            String regex = cs.getPatternString();
            Pattern delimiterPattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            Matcher matcher = delimiterPattern.matcher(text);
            Spannable span = new SpannableString(text);
            // Set once before the loop so the filename still shows when nothing matches; it is set
            // again after each span is added.
            filenameView.setText(span);
            while (matcher.find()) {
                int pos[] = cs.getHighlightRange(matcher);
                span.setSpan(new ForegroundColorSpan(Color.BLUE), pos[0], pos[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                filenameView.setText(span);
            }
        } else {
            filenameView.setText(text);
        }

        // 선택이 유지되는 chbox: 한번 켜고 다른 파일로 이동해도 켜진채로 있어야 한다.
        chkItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean changed) {
                // After updating this entry, every true entry is counted, e.g. [true, false, true]
                // gives 2, and the total goes to the host.
                if (chkItem.isChecked()) {
                    checked.set(position, true);
                } else {
                    checked.set(position, false);
                }
                int cnt = 0;
                for (boolean curValue : checked) {
                    if (curValue)
                        cnt++;
                }
                host.updateSelectionCount(cnt);
            }
        });

        // clear를 하더라도 클릭 한 chbox는 계속 붙어야 함.
        if(position < checked.size()) {
            // Only turns the box on, since a fresh row starts unchecked; because the listener is
            // already attached, this also fires it, writing true again and resending the count.
            if (checked.get(position)) {
                chkItem.setChecked(true);
            }
        } else {
            // When checked is shorter than rows, a dialog reports the index and size instead of
            // reading past the end.
            TextApp.showMessageDialog("index:"+String.valueOf(position) +
                    " size:" + String.valueOf(checked.size()), TextApp.getAppContext(), null);
        }
        // chbox 또는 popup 메뉴
        if (FileListActivity.selectMode) {
            // The static selectMode decides for every row whether the checkbox or the popup button
            // is shown.
            ops.setVisibility(View.GONE);
            chkItem.setVisibility(View.VISIBLE);
        } else {
            ops.setVisibility(View.VISIBLE);
            chkItem.setVisibility(View.GONE);
        }

        // parts[0] is the category code, also shown in the type column, and parts[1] goes to the
        // dialog; "fc", "fo" and "fn" pick the popup icon, "fo" also colors the filename and hits
        // orange, and any other code hides the button.
        final String[] parts = TextApp.splitCategory(rows.get(position));
        if(parts[0].equals("fc")) {
            ops.setImageResource(R.drawable.ic_pop_menu1);
        }
        else if(parts[0].equals("fo")) {
            ops.setImageResource(R.drawable.ic_pop_menu2);
            filenameView.setTextColor(Color.rgb(244, 122, 40));
            cntTerms.setTextColor(Color.rgb(244, 122, 40));
        } else if(parts[0].equals("fn")) {
            ops.setImageResource(R.drawable.ic_pop_menu);
        } else {
            ops.setVisibility(View.GONE);
        }

        String sKey = "font_eng_list";
        // Float.valueOf throws NumberFormatException if the stored size is not numeric.
        String size = MainActivity.app.prefStore.prefs.getString(sKey, "12");
        float fSize = Float.valueOf(size);
        filenameView.setTextSize(fSize);
        type.setText(parts[0]);

        String sTitle = rows.get(position).title;
        String sAuthor = rows.get(position).author;
        String sCntTerms = rows.get(position).percent + " " + rows.get(position).matchCount;

        // 제목이 없으면 경로를, 작성자가 없으면 수정 일시를 보여준다.
        if(sTitle == null || sTitle.trim().equals("")) {
            // A null or blank title is replaced by the file's folder path.
            sTitle = rows.get(position).path;
        }
        if(sAuthor == null || sAuthor.trim().equals("")) {
            // A blank author stays empty unless the modified value is numeric, in which case it is
            // shown as "yy/MM/dd HH:mm".
            sAuthor = "";
            // modified is used as epoch milliseconds only when NumberUtils.isNumber accepts it. It is formatted
            // in the default time zone.
            if(NumberUtils.isNumber(rows.get(position).modified)) {
                long millis = Long.valueOf(rows.get(position).modified);
                Date date = new Date(millis);
                DateFormat df = new SimpleDateFormat("yy/MM/dd HH:mm");
                sAuthor = df.format(date);
            }
        }
        title.setText(sTitle);
        author.setText(sAuthor);
        serial.setText(rows.get(position).rank);

        File filePath = new File(rows.get(position).path, rows.get(position).filename);
        String hits = "";   // 파일 크기 또는 검색된 용어들
        // An empty percent means there is no term-hit data: folders show their child count and
        // other files show their formatted size when it is numeric; otherwise percent and match
        // count are joined by a space.
        if(rows.get(position).percent == null || rows.get(position).percent.equals("")) {
            if(parts[0].equals("fo")) {
                String[] items = filePath.list();   // null if this map does not denote a directory
                if(items == null) {
                    hits = "<dir> 0 file(s)";
                } else {
                    hits = "<dir> " + (items.length) + " file(s)";
                }
            } else {
                if(NumberUtils.isNumber(rows.get(position).size)) {
                    hits = TextApp.formatFileSize(Long.valueOf(rows.get(position).size));
                }
            }
        } else {
            hits = sCntTerms;
        }
        cntTerms.setText(hits);
        // 이미지와 동영상인 경우만 썸네일을 보여준다.
        try {
            // The extension test runs on the lowercased path, so upper-case extensions also match
            // the lists.
            boolean thumbOn = false;
            String lowerPath = filePath.toString().toLowerCase();
            String mediaType = null;
            if(FilenameUtils.isExtension(lowerPath, ResourceConstants.imageExtensions)) {
                thumbOn = true;
                mediaType = "image";
            } else if(FilenameUtils.isExtension(lowerPath, ResourceConstants.videoExtensions)) {
                thumbOn = true;
                mediaType = "video";
            }
            if(thumbOn) {
                Bitmap thumbnail = loadThumbnail(host.getContentResolver(), filePath.toString(), mediaType);
                if(thumbnail == null) {
                    // Without a MediaStore thumbnail, Glide loads the file itself scaled to 96x96
                    // and caches it on disk; any exception is printed and the row is left without
                    // a thumbnail.
                    com.bumptech.glide.DrawableRequestBuilder request = Glide.with(host).load(filePath);
                    request.override(96, 96);
                    request.diskCacheStrategy(DiskCacheStrategy.ALL);
                    request.into(thumbnailVw);
                } else {
                    BitmapDrawable d = new BitmapDrawable(host.getResources(), thumbnail);
                    thumbnailVw.setImageDrawable(d);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ops.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment = new MoreOptionsDialog();
                Bundle bundle = new Bundle();
                bundle.putInt("pos", position);
                bundle.putString("type1", parts[0]);
                bundle.putString("type2", parts[1]);
                newFragment.setArguments(bundle);
                FragmentTransaction ft = host.getFragmentManager().beginTransaction();
                ft.add(newFragment, null);
                // Adding with commitAllowingStateLoss lets the dialog open even after the activity
                // state was saved, though it may then be lost on restore.
                ft.commitAllowingStateLoss();
            }
        });
        return row;
    }
}
