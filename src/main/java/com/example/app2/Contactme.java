/*
 * Activity that shows two image views filled with bitmaps decoded from drawable resources, with
 * the action bar's up arrow turned on. During onCreate it also loads two typefaces from the assets
 * folder into the fields tf3 and tf4.
 */
package com.example.app2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ImageView;

import pun.jal.mycity.R;

public class Contactme extends Activity {
	
	
	private ImageView imagefb,imageViewRound,imagegmail;
	Typeface tf3,tf4;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.contactme);
        // These lookups need setContentView above to have set the layout first; called earlier,
        // findViewById would find no views and return null.
        imagefb = (ImageView) findViewById(R.id.imageView1);
        imagegmail = (ImageView) findViewById(R.id.imageView2);
         
       // Both drawables are decoded to full Bitmaps on the main thread during onCreate, so they
       // are set on the views before the first draw.
       Bitmap icon1 = BitmapFactory.decodeResource(getResources(), R.drawable.gmail1);
       Bitmap bImage = BitmapFactory.decodeResource(getResources(), R.drawable.download);
        
  
        
        imagefb.setImageBitmap(bImage);
        
        imagegmail.setImageBitmap(icon1);
       
        
        
        // loading font from asset folder
        
        String path3 = "fonts/Aerolite.ttf";
        String path4 = "fonts/HEADOH__.TTF";
        
        tf3 = Typeface.createFromAsset(getAssets(), path3);
        tf4 = Typeface.createFromAsset(getAssets(), path4);
		
	}

}
