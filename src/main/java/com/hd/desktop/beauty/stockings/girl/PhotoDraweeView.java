/*
 * A SimpleDraweeView that zooms and drags: its Attacher keeps the matrix that is applied before
 * the drawee draws. setPhotoUri loads an image and tells the Attacher its size once it is set.
 */
package com.hd.desktop.beauty.stockings.girl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

public class PhotoDraweeView extends SimpleDraweeView {
	private Attacher mAttacher;

	public PhotoDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The Attacher is made with the view, so the listener setters below can run before any
		// image loads.
		mAttacher = new Attacher(this);
	}

	public Attacher getAttacher() {
		return mAttacher;
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mAttacher.mPhotoTapListener = listener;
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mAttacher.mViewTapListener = listener;
	}

	public void setOnScaleChangeListener(OnScaleChangeListener listener) {
		mAttacher.mScaleChangeListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The zoom matrix is concatenated before the drawee draws and the canvas is restored
		// afterwards, so the transform applies only to this view's own drawing.
		int saveCount = canvas.save();
		canvas.concat(mAttacher.getDrawMatrix());
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the Attacher, which always returns true, so the view consumes all
		// events, taps included.
		return mAttacher.onTouch(event);
	}

	public void setPhotoUri(Uri uri) {
		DraweeController controller = Fresco.newDraweeControllerBuilder()
				.setUri(uri)
				.setOldController(getController())
				.setControllerListener(new BaseControllerListener<ImageInfo>() {
					@Override
					public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
						// Without image info no size reaches the Attacher, so its bounds keeping
						// stays as it was.
						if (imageInfo != null) {
							mAttacher.update(imageInfo.getWidth(), imageInfo.getHeight());
						}
					}
				})
				.build();
		setController(controller);
	}
}
