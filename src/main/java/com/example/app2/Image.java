package com.example.app2;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows full size the picture whose bytes come in the extra "image".
 */
public class Image extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		byte[] bytes = getIntent().getByteArrayExtra("image");
		ImageView imageView = new ImageView(this);
		imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
		setContentView(imageView);
	}

}
