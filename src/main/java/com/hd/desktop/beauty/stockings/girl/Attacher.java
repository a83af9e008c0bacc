/*
 * Zoom and drag state of a PhotoDraweeView: a Matrix that the view concatenates before drawing,
 * driven by pinch and drag gestures and by setScale. The image is kept on screen (centred when
 * smaller than the view); pinching below MIN_SCALE springs back on release.
 */
package com.hd.desktop.beauty.stockings.girl;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class Attacher implements OnScaleDragGestureListener {
	/**
	 * MIN_SCALE is enforced only when a pinch ends, so a pinch may shrink the image below it for a
	 * while; MAX_SCALE is checked before each pinch step.
	 */
	static final float MIN_SCALE = 1f;
	static final float MAX_SCALE = 8f;
	static final long ZOOM_DURATION = 200;

	PhotoDraweeView mView;
	Matrix mMatrix = new Matrix();
	/**
	 * These stay -1 until update is called, and getDisplayRect returns null while either is not
	 * positive, so no bounds are kept before an image is set.
	 */
	int mImageWidth = -1, mImageHeight = -1;
	ScaleGestureDetector mScaleDetector;
	GestureDetector mGestureDetector;

	OnPhotoTapListener mPhotoTapListener;
	OnViewTapListener mViewTapListener;
	OnScaleChangeListener mScaleChangeListener;

	public Attacher(PhotoDraweeView view) {
		mView = view;
		mScaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scaleFactor = detector.getScaleFactor();
				// A step that would pass MAX_SCALE is dropped whole, not clamped: at scale 6 a
				// factor of 1.5 would give 9, so nothing changes.
				if (getScale() * scaleFactor <= MAX_SCALE) {
					Attacher.this.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
				}
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				Attacher.this.onScaleEnd();
			}
		});
		mGestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Dragging is ignored during a pinch; the scroll distances run from the new
				// position to the old one, hence the negation.
				if (!mScaleDetector.isInProgress()) {
					onDrag(-distanceX, -distanceY);
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				RectF rect = getDisplayRect();
				if (mPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
					// The photo listener gets the tap as fractions of the shown image: with left
					// 100 and width 400, a tap at x 300 gives 0.5. Taps outside the image, or any
					// tap without a photo listener, go to the view listener in view pixels.
					mPhotoTapListener.onPhotoTap(mView, (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
				} else if (mViewTapListener != null) {
					mViewTapListener.onViewTap(mView, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	public boolean onTouch(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	public Matrix getDrawMatrix() {
		return mMatrix;
	}

	public float getScale() {
		// Only uniform postScale and postTranslate calls reach this matrix, so its x scale is the
		// zoom.
		float[] values = new float[9];
		mMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** The size of the loaded image, so that its bounds can be kept on screen. */
	public void update(int imageWidth, int imageHeight) {
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
		checkBoundsAndInvalidate();
	}

	public void setScale(final float scale, final float focusX, final float focusY, boolean animate) {
		if (!animate) {
			// The scale argument is absolute; dividing by the current scale gives the relative
			// factor onScale takes, e.g. from 2 to 1 gives 0.5.
			onScale(scale / getScale(), focusX, focusY);
			return;
		}
		final float fromScale = getScale();
		final long startTime = SystemClock.uptimeMillis();
		mView.post(new Runnable() {
			@Override
			public void run() {
				// Each frame interpolates the absolute scale linearly over ZOOM_DURATION; t is
				// capped at 1 so the last frame lands on the target and stops reposting.
				float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) ZOOM_DURATION);
				onScale((fromScale + t * (scale - fromScale)) / getScale(), focusX, focusY);
				if (t < 1f) {
					mView.postOnAnimation(this);
				}
			}
		});
	}

	@Override
	public void onDrag(float dx, float dy) {
		mMatrix.postTranslate(dx, dy);
		// The bounds check after every drag recentres a side narrower than the view, so that side
		// cannot be dragged.
		checkBoundsAndInvalidate();
	}

	/** A fling is not continued. */
	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		mMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
		checkBoundsAndInvalidate();
		if (mScaleChangeListener != null) {
			mScaleChangeListener.onScaleChange(scaleFactor, focusX, focusY);
		}
	}

	@Override
	public void onScaleEnd() {
		if (getScale() < MIN_SCALE) {
			// From, say, 0.6 the image animates back to 1 about the view's centre.
			setScale(MIN_SCALE, mView.getWidth() / 2f, mView.getHeight() / 2f, true);
		}
	}

	RectF getDisplayRect() {
		if (mImageWidth <= 0 || mImageHeight <= 0) {
			return null;
		}
		RectF rect = new RectF(0, 0, mImageWidth, mImageHeight);
		// The rectangle is set to where the hierarchy draws the image, then mapped through the
		// zoom matrix into view coordinates.
		mView.getHierarchy().getActualImageBounds(rect);
		mMatrix.mapRect(rect);
		return rect;
	}

	void checkBoundsAndInvalidate() {
		RectF rect = getDisplayRect();
		if (rect != null) {
			// In a 1000-wide view a 600-wide image at left 100 moves by 100 to sit centred, and a
			// 1500-wide image at left 50 moves by -50.
			mMatrix.postTranslate(boundsDelta(rect.left, rect.right, mView.getWidth()),
					boundsDelta(rect.top, rect.bottom, mView.getHeight()));
		}
		mView.invalidate();
	}

	/** The shift that centres a side shorter than the view, or closes a gap at either edge. */
	static float boundsDelta(float start, float end, int viewSize) {
		if (end - start <= viewSize) {
			return (viewSize - (end - start)) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}
}
