/*
 * Shows the activated card's name, the app version and a tappable site link.
 */
package com.qualavan.ccpal.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.CcpalUtils;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.models.CardInfo;

public class AboutActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_about);
		
		
		CardInfo card = StorageUtils.getActivitedCard(this);
		TextView tvCardName = (TextView) findViewById(R.id.tvCardName);
		tvCardName.setText(card.Card_name);
		
		String strVerCode = "";
		try {
			// If the package lookup fails, the version stays an empty string and the label shows
			// only the suffix.
			strVerCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// "p" is always appended to the version name before it goes into the label template.
		String text = String.format(getString(R.string.lb_ccpal_version_code), strVerCode + "p");
		((TextView) findViewById(R.id.tvVersion)).setText(text);
		
		bindVisitSite();
	}
	
	private void bindVisitSite( )
	{
		final TextView site = (TextView) findViewById(R.id.tvVisitSite);
		site.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The link target is whatever text the TextView shows, so that text must be a
				// usable address.
				CcpalUtils.launchBrowser(site.getText().toString(), AboutActivity.this);
				
			}
		});
	}
	
}
