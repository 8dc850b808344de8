/*
 * A settings screen with three switches: local-call enable, cellular-call-only and Wi-Fi-only.
 * initValues sets each switch from SipStorageUtils. Each click handler reads the stored value,
 * shows its inverse and writes the inverse back. The cellular-only switch also changes its left
 * label and refreshes the top bar's dot. It uses the same cellular-only and Wi-Fi-only storage
 * methods as the callback/VoIP checkboxes and the Wi-Fi switch in CfgCpsServicesActivity.
 */
package com.qualavan.ccpal.voip.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.activity.BaseActivity;
import com.qualavan.ccpal.voip.helpers.SipStorageUtils;
import com.qualavan.ccpal.voip.net.StBalance;
import com.qualavan.ccpal.widgets.CompMenuCfgItemBtnSwitch;
import com.qualavan.ccpal.widgets.CompTopBar;

public class CfgSettingCpsCardActivity extends BaseActivity {
	private CompTopBar compTopBar;
	private TextView lbPhone;

	private TextView tvPhone;
	private TextView tvAccBal;
	private TextView tvStatus;

	private CompMenuCfgItemBtnSwitch cfgLocalCallEn;
	private CompMenuCfgItemBtnSwitch cfgUseCallularCallOnly;
	private CompMenuCfgItemBtnSwitch cfgUseWifiCallOnly;

	private StBalance stBalance;
	private String _phoneNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_voip_cfg_cps_card);

		initValues();
		bindEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setVisible();
	}

	private void initValues(){
		compTopBar = (CompTopBar)  findViewById(R.id.compTopbar);
		lbPhone = (TextView) findViewById(R.id.lbPhone);

		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvAccBal = (TextView) findViewById(R.id.tvAccBal);
		tvStatus = (TextView) findViewById(R.id.tvStatus);

		cfgLocalCallEn = (CompMenuCfgItemBtnSwitch) findViewById(R.id.cfgLocalCallEn);
		cfgUseCallularCallOnly = (CompMenuCfgItemBtnSwitch) findViewById(R.id.cfgUseCallularCallOnly);
		cfgUseWifiCallOnly = (CompMenuCfgItemBtnSwitch) findViewById(R.id.cfgUseWifiCallOnly);

		cfgLocalCallEn.setIvSwitch(true, SipStorageUtils.getSetLocalCallEnable(this));
		cfgUseCallularCallOnly.setIvSwitch(true, SipStorageUtils.getUseCallularCallOnly(this));
		// The label reflects the stored flag: the "_true" text when cellular-only is on, the plain
		// text otherwise.
		if(SipStorageUtils.getUseCallularCallOnly(this)){
			cfgUseCallularCallOnly.tvLeft.setText(getString(R.string.lb_cps_cfg_use_callular_call_only_true));
		}else{
			cfgUseCallularCallOnly.tvLeft.setText(getString(R.string.lb_cps_cfg_use_callular_call_only));
		}
		cfgUseWifiCallOnly.setIvSwitch(true, SipStorageUtils.getUseWifiOnly(this));
	}

	private void setVisible(){
		String SipSignal = SipStorageUtils.getSipSignal(this);
		if(SipSignal==null || SipSignal.length() == 0){

		}else{

		}
	}

	private void bindEvent(){
		cfgLocalCallEn.addEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Storage rather than the switch state is the source of truth, so repeated taps
				// alternate the stored value.
				boolean enable = SipStorageUtils.getSetLocalCallEnable(CfgSettingCpsCardActivity.this);
				cfgLocalCallEn.setIvSwitch(true, !enable);
				SipStorageUtils.setSetLocalCallEnable(CfgSettingCpsCardActivity.this,!enable);
			}
		});

		cfgUseCallularCallOnly.addEvent(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean useCallularCallOnly = SipStorageUtils.getUseCallularCallOnly(CfgSettingCpsCardActivity.this);
				cfgUseCallularCallOnly.setIvSwitch(true, !useCallularCallOnly);
				// The label branches on the old value. A flag that was true becomes false and gets
				// the plain label, and a flag that was false gets the "_true" label.
				if(useCallularCallOnly){
					cfgUseCallularCallOnly.tvLeft.setText(getString(R.string.lb_cps_cfg_use_callular_call_only));
				}else{
					cfgUseCallularCallOnly.tvLeft.setText(getString(R.string.lb_cps_cfg_use_callular_call_only_true));
				}
				SipStorageUtils.setUseCallularCallOnly(CfgSettingCpsCardActivity.this,!useCallularCallOnly);
				// Called after the new flag has been stored.
				compTopBar.refreshDotState();
			}
		});

		cfgUseWifiCallOnly.addEvent(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This follows the same read, invert and store pattern as the local-call switch.
				boolean useWifiOnly = SipStorageUtils.getUseWifiOnly(CfgSettingCpsCardActivity.this);
				cfgUseWifiCallOnly.setIvSwitch(true, !useWifiOnly);
				SipStorageUtils.setUseWifiOnly(CfgSettingCpsCardActivity.this,!useWifiOnly);

			}
		});

	}
}
