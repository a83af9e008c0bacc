/*
 * The Application: starts Fresco and keeps the category picked in AcvCategories for AcvCategory.
 * Where no native libraries are packaged (nativeLibraryDir is null), Fresco runs without its
 * native code.
 */
package com.hd.desktop.beauty.stockings.girl;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.soloader.SoLoader;

public class GlobalValue extends Application {
	private String categoryName = "All";

	@Override
	public void onCreate() {
		super.onCreate();
		if (getApplicationInfo().nativeLibraryDir == null) {
			SoLoader.setInTestMode();
			ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
					.experiment().setNativeCodeDisabled(true).build();
			Fresco.initialize(this, config);
		} else {
			Fresco.initialize(this);
		}
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String aCategoryName) {
		this.categoryName = aCategoryName;
	}
}
