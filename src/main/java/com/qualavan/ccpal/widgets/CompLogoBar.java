/*
 * Shows a card logo in an inflated image view by decoding the base64 string of the activated card
 * read through StorageUtils. When the string is null or empty it shows the bundled logo drawable
 * instead. The constructor inflates the layout, finds the image view and loads the logo at once,
 * and callers can pass another base64 string later.
 */
package com.qualavan.ccpal.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.Base64Helper;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.models.CardInfo;

public class CompLogoBar extends LinearLayout {

	private ImageView imgView;

	public CompLogoBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.comp_logo_bar, this, true);
		// Must run before loadLogo, which writes to imgView.
		initData();
		
		loadLogo();
		
	}

	private void initData() {
		imgView = (ImageView) findViewById(R.id.imgLogo);
	}
	
	
	public void loadLogo(){
		CardInfo cInfo = StorageUtils.getActivitedCard(getContext());
		// With no activated card the view keeps the image it already shows.
		if(cInfo != null){
			loadLogo(cInfo.Card_logo_b64str);
		}
	}
	
	public void loadLogo(String b64str) {

		if ((b64str != null) && (b64str.length() > 0)) {

			byte[] logoBytes = Base64Helper.decode(b64str, Base64.CRLF);

			BitmapFactory.Options options = new BitmapFactory.Options();
			Bitmap logoBitmap = BitmapFactory.decodeByteArray(logoBytes, 0, logoBytes.length,
					options);

			imgView.setImageBitmap(logoBitmap);

		} else {
			imgView.setImageResource(R.drawable.logo);
		}

	}
}
