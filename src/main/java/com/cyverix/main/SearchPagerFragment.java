/*
 * Shows a two-page ViewPager under a sliding tab strip, with a list fragment and a detail fragment
 * whose titles come from two string resources. onCreate builds the adapter and onCreateView
 * attaches it, so onCreate has to run first. Of the three buttons, one opens a help dialog, and
 * the left and right arrows step through hits through the hosting activity's resultFragment. The
 * titles list is shared with the adapter by reference.
 */
package com.cyverix.main;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyverix.R;
import com.cyverix.tools.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchPagerFragment extends Fragment {

	TabPagerAdapter pagerAdapter;
	ViewPager pager;
	ImageButton rightButton;
	ImageButton leftButton;
	ImageButton pagingButton;
	TextView percentText;
	private List<String> titles = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titles.add(getActivity().getResources().getString(R.string.prog161));
		titles.add(getActivity().getResources().getString(R.string.prog162));

		// Pages are added through the FragmentManager that holds this fragment, not through a
		// child manager.
		pagerAdapter = new TabPagerAdapter(getFragmentManager(), titles);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_pager, container, false);
		pager = (ViewPager) v.findViewById(R.id.pager);
		rightButton = (ImageButton) v.findViewById(R.id.ac_right);
		leftButton = (ImageButton) v.findViewById(R.id.ac_left);
		pagingButton = (ImageButton) v.findViewById(R.id.isPaging);
		percentText = (TextView) v.findViewById(R.id.page_percent);
		// The hosting activity must be an EngListActivity, because the arrow buttons call its
		// resultFragment.
		final EngListActivity activity = (EngListActivity)getActivity();

		OnClickListener pl = new OnClickListener(){
			@Override
			public void onClick(View v) {
				LayoutInflater inflater= activity.getLayoutInflater();  

				View layout=inflater.inflate ( R.layout.help3, null);  
				Button ok = (Button)layout.findViewById( R.id.btn_ok2 );
				AlertDialog.Builder aboutD=new AlertDialog.Builder( activity );
				aboutD.setView( layout );
				// show() both creates and displays the dialog, and the reference is kept so that
				// the OK button in the custom layout can dismiss it.
				final AlertDialog dialog = aboutD.show();
				ok.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}});
			}};
		pagingButton.setOnClickListener( pl );

		OnClickListener ll = new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Same call as the right arrow but with -1 instead of 1 as the second argument.
				activity.resultFragment.moveToHit(1, -1);
			}};
		leftButton.setOnClickListener( ll );

		OnClickListener rl = new OnClickListener () {
			@Override
			public void onClick(View v) {
				activity.resultFragment.moveToHit(1, 1);
			}};
		rightButton.setOnClickListener( rl );

		// A limit of 3 is more than the two pages on each side, so both pages stay created and
		// switching tabs does not rebuild either one.
		pager.setOffscreenPageLimit(3);
		pager.setAdapter(pagerAdapter);
		SlidingTabLayout tabs = (SlidingTabLayout) v
				.findViewById(R.id.sliding_tabs);

		tabs.setCustomTabView(R.layout.custom_tab, 0);
		tabs.setViewPager(pager);
		tabs.setSelectedIndicatorColors(ContextCompat.getColor(getActivity(),
				R.color.Red));
		tabs.setBackgroundColor(ContextCompat.getColor(getActivity(),
				R.color.PowderBlue));
		return v;
	}

	public class TabPagerAdapter extends FragmentPagerAdapter {
		/**
		 * These fragments are made once for each adapter, and getItem hands back the same
		 * instances. FragmentPagerAdapter calls getItem only when no fragment is yet stored for
		 * that position.
		 */
		public Fragment[] pages = {
				new EngListFragment(),
				new DetailFragment()
		};

		private List<String> titles;

		public TabPagerAdapter(FragmentManager fm, List<String> titles) {
			super(fm);

			this.titles = titles;
		}

		@Override
		public int getCount() {
			return pages.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// With two titles, position 2 would get "" instead of throwing.
			return titles.size() > position ? titles.get(position) : "";
		}

		@Override
		public Fragment getItem(int i) {
			return pages[i];
		}

		// POSITION_NONE: pages are always recreated on data change
		@Override
		public int getItemPosition(Object object){
			return POSITION_NONE;
		}

	}
}
