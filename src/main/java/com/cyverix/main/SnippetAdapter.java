/*
 * Shows the snippets of a ShowBase result, one row for each entry of subAlist. In each row the
 * characters from abl2[position] up to ael2[position] are coloured blue. Every row is inflated
 * fresh and convertView is ignored. The text size is kept as a string and parsed for each row, so
 * setTextSize must be called before rows are drawn.
 */
package com.cyverix.main;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyverix.R;
import com.cyverix.index.ShowBase;

class SnippetAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	ShowBase results;
	private String textSize;

	public SnippetAdapter(Context context,ShowBase r){
		mInflater=LayoutInflater.from(context);
		this.results=r;
	}

	public void setTextSize(String size) {
		textSize = size;
	}
  	
	@Override
	public int getCount() {
		// A null subAlist means there are no rows.
		if( results.subAlist == null ){
			return 0;
		}else{
			return results.subAlist.length;
		}
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v=mInflater.inflate(R.layout.eng_list_row2, parent, false);
		TextView tv=(TextView)v.findViewById(R.id.eng_list_rowText2);
		SpannableString ss=new SpannableString(results.subAlist[position]);
		ForegroundColorSpan fcs=new ForegroundColorSpan(Color.BLUE);
		// The span covers start up to end but not end: with start 4 and end 9, characters 4 to 8
		// turn blue. abl2 and ael2 need an entry at every index of subAlist.
		ss.setSpan(fcs, results.abl2[position],
				results.ael2[position], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(ss);
		// The string is parsed on every row, and TextView.setTextSize reads the value as scaled
		// pixels.
		tv.setTextSize(Float.valueOf(textSize).floatValue());
		return v;
	}

}
