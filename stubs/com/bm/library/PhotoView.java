// Plain stand-in for the PhotoView image view library: an ImageView whose enable() turns on pinch zoom.
package com.bm.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private ScaleGestureDetector scaleDetector;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Zoom is off until this is called; then a pinch scales the view between 1x and MAX_SCALE. */
	public void enable() {
		scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = Math.max(1f, Math.min(getScaleX() * detector.getScaleFactor(), MAX_SCALE));
				setScaleX(scale);
				setScaleY(scale);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (scaleDetector != null) {
			scaleDetector.onTouchEvent(event);
			if (scaleDetector.isInProgress())
				return true;
		}
		return super.onTouchEvent(event);
	}
}
