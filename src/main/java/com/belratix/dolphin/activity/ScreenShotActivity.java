package com.belratix.dolphin.activity;

import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.base.util.SoundEffect;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.GLView;

/**
 * Takes a picture of the park (DriveEngine.takeScreenShotGivenOrientation, on the GL thread),
 * shows it and saves it to the gallery on request. Expansion arrows stay hidden meanwhile.
 */
public class ScreenShotActivity extends S8Activity {
	protected ImageView imageView;
	protected View saveButton;
	protected Bitmap picture;

	@Override
	protected void onCreate() {
		super.onCreate();
		setContentView(R.layout.screen_shot_activity);
		imageView = (ImageView) findViewById(R.id.screen_shot_image_view);
		saveButton = findViewById(R.id.save_button);
		findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismissed(v);
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		takePicture();
	}

	protected void takePicture() {
		final GLView gl = AppBase.instance_2().eaglView;
		if (gl == null) return;
		gl.queueEvent(new Runnable() {
			public void run() {
				final Bitmap b = DriveEngine.takeScreenShotGivenOrientation(gl.orientation);
				AppBase.runOnUiThread(new Runnable() {
					public void run() {
						showPicture(b);
					}
				});
			}
		});
	}

	protected void showPicture(Bitmap b) {
		if (b == null || imageView == null) return;
		picture = b;
		imageView.setImageBitmap(b);
		saveButton.setEnabled(true);
		SoundEffect.play("camera_snap");
	}

	/** Saves the picture to the gallery. */
	public void save() {
		if (picture == null) return;
		MediaStore.Images.Media.insertImage(getContentResolver(), picture, "My park", "");
		saveButton.setEnabled(false);
	}

	@Override
	public void dealloc() {
		if (imageView != null) imageView.setImageBitmap(null);
		picture = null;
		super.dealloc();
	}
}
