/*
 * Shows the host FileListActivity's search results as swipeable full-screen images, starting at
 * the "pos" argument. Buttons open, delete, share or inspect the file on the current page. The
 * pager adapter holds the same results list as the activity's FileSearcher, so list changes show
 * after notifyDataSetChanged, which onDone calls. MoreOptionsDialog is used only through its
 * methods, as a helper for these file actions. The activity's photoViewerOpen and selectedPosition
 * fields follow the viewer's lifetime and current page.
 */
package app.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.bm.library.PhotoView;
import com.cyverix.R;
import com.cyverix.index.FileSearcher;
import com.cyverix.main.FileListActivity;
import com.cyverix.main.MainActivity;
import com.cyverix.main.TextApp;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.util.ArrayList;

public class PhotoViewerDialog extends DialogFragment implements View.OnClickListener, MoreOptionsDialog.OnDoneListener {

	private FileListActivity activity;
	private PhotoPagerAdapter adapter;
	private FileSearcher files;
	private MoreOptionsDialog moreOptions;
	private int position;
	private ViewPager pager;

	@Override
	public void onDone() {
		// Rebuilds pages after the results list changed; getItemPosition decides which pages are
		// replaced.
		this.adapter.notifyDataSetChanged();
	}

	public void setHost(FileListActivity mainContext) {
		this.activity = mainContext;
		this.files = mainContext.getIndex();
	}

	@Override
	public void onClick(View v) {
		// Close is handled before the result checks, so the viewer can be closed even when no
		// results remain.
		if (v.getId() == R.id.btn_close) {
			dismiss();
			return;
		}
		int index = pager.getCurrentItem();
		if ((files.results).size() == 0)
			return;
		// Guards a current page past the end of the list. For example, page 3 with only 3 results
		// left shows "index:3 size:3" instead of reading out of bounds.
		if (index >= files.results.size()) {
			TextApp.showMessageDialog("index:" + String.valueOf(index) + " size:" + String.valueOf(files.results.size()), activity,
					null);
			return;
		}
		FileSearcher.SearchResult match = files.results.get(index);
		File file = TextApp.getResultFile(index, files);
		switch (v.getId()) {
		case R.id.btn_open:
			moreOptions.openFile(file, activity);
			break;
		case R.id.btn_delete:
			// This dialog is passed as the done listener, so its onDone can refresh the pager
			// after the delete.
			moreOptions.showDeleteConfirmation(file, activity, match, this);
			break;
		case R.id.btn_share:
			moreOptions.shareFile(activity, file, "image/*");
			break;
		case R.id.file_info:
			// FileInfoDialog looks up the same position in the activity's FileSearcher, so the
			// info matches the page being shown.
			DialogFragment newFragment = new FileInfoDialog();
			Bundle bundle = new Bundle();
			bundle.putInt("pos", index);
			newFragment.setArguments(bundle);
			FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
			ft.add(newFragment, null);
			ft.commitAllowingStateLoss();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainActivity.app = (TextApp) TextApp.getAppContext();
		this.moreOptions = new MoreOptionsDialog();
		// The helper must have the host activity attached before any button or page tap uses it.
		this.moreOptions.attachActivity((FileListActivity) getActivity());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        setHost((FileListActivity) getActivity());
		// photoViewerOpen stays 1 while the viewer exists and is reset to 0 in onDestroy.
		activity.photoViewerOpen = 1;
		Dialog photoViewer = new Dialog(getActivity(),R.style.AlertDialogCustom);
		photoViewer.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		Bundle bundle = this.getArguments();
		this.position = bundle.getInt("pos");
		LayoutInflater inflater = activity.getLayoutInflater();
		View root = inflater.inflate(R.layout.image_info_pager, null);
		photoViewer.setContentView(root);
		this.pager = (ViewPager) root.findViewById(R.id.pager_info);
		// The adapter gets the results list itself, so it sees removals made through the
		// activity's index.
		adapter = new PhotoPagerAdapter(activity, files.results);
		pager.setAdapter(adapter);
		pager.setCurrentItem(position);

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageSelected(int position) {
					// Records the visible page in the host activity.
					activity.selectedPosition = pager.getCurrentItem();
			}
		});
		ImageButton openBtn = (ImageButton) root.findViewById(R.id.btn_open);
		ImageButton deleteBtn = (ImageButton) root.findViewById(R.id.btn_delete);
		ImageButton closeBtn = (ImageButton) root.findViewById(R.id.btn_close);
		ImageButton fileInfo = (ImageButton) root.findViewById(R.id.file_info);
        ImageButton shareBtn = (ImageButton) root.findViewById(R.id.btn_share);
		openBtn.setOnClickListener(this);
		fileInfo.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
		return photoViewer;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.photoViewerOpen = 0;
	}

	public class PhotoPagerAdapter extends PagerAdapter {

		private Context context;
		private ArrayList<FileSearcher.SearchResult> images;

		public PhotoPagerAdapter(Context mainContext, ArrayList<FileSearcher.SearchResult> files) {
			this.context = mainContext;
			this.images = files;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// object is the page view returned by instantiateItem; it is looked up among the
			// container's children and removed, and clearing it only ends the search.
			if (object != null) {
				ViewGroup viewpager = ((ViewGroup) container);
				int cnt = viewpager.getChildCount();
				for (int i = 0; i < cnt; i++) {
					View view = viewpager.getChildAt(i);
					if (view == object) {
						viewpager.removeView(view);
						object = null;
						break;
					}
				}
			}
		}

		@Override
		public int getCount() {
			if (images != null)
				return images.size();
			return 0;
		}

		/**
		 * Returns the object's index in images, or POSITION_NONE when it is not in the list.
		 */
		@Override
		public int getItemPosition(Object object) {
			if (images.contains(object))
				return images.indexOf(object);
			// POSITION_NONE tells the ViewPager to drop that page and instantiate it again when
			// notifyDataSetChanged runs.
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// One-based, so the first of 5 results is titled 1/5.
			return String.valueOf(position+1) + "/" + String.valueOf(images.size());
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View item = View.inflate(context, R.layout.full_image, null);
			PhotoView photoView = (PhotoView) item.findViewById(R.id.file_info_fullImage);
			photoView.enable();
			TextView textName = (TextView) item.findViewById(R.id.textName);
			// Uses the pager's current item rather than this page's position, since a tap lands on
			// the page being shown.
			photoView.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
					File file = TextApp.getResultFile(pager.getCurrentItem(), files);
					moreOptions.openFile(file, activity);
		        }
		    });
			File file = TextApp.getResultFile(position, files);
			textName.setText(FilenameUtils.getName(file.toString()));
			com.bumptech.glide.DrawableRequestBuilder rb = com.bumptech.glide.Glide.with(context).load(file.toString());
			// With the disk cache off, Glide reads the file at that path again instead of serving
			// a stored copy from its disk cache.
			rb.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
			rb.into(photoView);
			((ViewPager) container).addView(item);
			return item;
		}

		/**
		 * A page matches its key because instantiateItem returns the page view itself.
		 */
		@Override
		public boolean isViewFromObject(View view, Object arg1) {
			return view == arg1;
		}

		@Override
		public void restoreState(Parcelable parcelable, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, so a restored pager builds its pages afresh from the
			// list.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}
}
