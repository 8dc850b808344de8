/*
 * A settings screen for the call service that shows the phone number, the Wi-Fi state and the
 * account balance, and lets the user choose callback or VoIP, toggle Wi-Fi-only calling and open
 * web pages. onCreate binds the views, restores both choices from SipStorageUtils and attaches the
 * click handlers. Each onResume works out the phone number again, sets the Wi-Fi label and applies
 * visibility from the stored SIP signal string. When that string is non-empty, it starts a balance
 * fetch on a worker thread; a Handler then copies the stored balance into the balance view on the
 * main thread. onStop finishes the activity, so every visit builds it anew.
 */
package com.qualavan.ccpal.voip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.activity.BaseActivity;
import com.qualavan.ccpal.activity.WebViewActivity;
import com.qualavan.ccpal.helpers.MyLog;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.voip.SipConfig;
import com.qualavan.ccpal.voip.helpers.SipStorageUtils;
import com.qualavan.ccpal.voip.helpers.SipUtilsHelper;
import com.qualavan.ccpal.voip.net.StBalance;
import com.qualavan.ccpal.widgets.CompMenuCfgItemBtn;
import com.qualavan.ccpal.widgets.CompMenuCfgItemBtnSwitch;
import com.qualavan.ccpal.widgets.CompTopBar;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;

public class CfgCpsServicesActivity extends BaseActivity {
	private CompTopBar compTopBar;

	private TextView tvCPStype;
	private TextView lbPhone;
	private TextView tvPhone;
	private TextView tvAccBal;
	private TextView tvStatus;

	private String _phoneNum;

	private CheckBox cbUseVoip;
	private CheckBox cbUseCallback;

	private CompMenuCfgItemBtnSwitch cfgUseWifiCallOnly;

	private CompMenuCfgItemBtn cpsReInitApp;
	private CompMenuCfgItemBtn cpsAccountService;
	private CompMenuCfgItemBtn cpsCheckRate;
	private CompMenuCfgItemBtn cpsXdrs;
	private CompMenuCfgItemBtn cpsUserGuide;

	public static boolean forceReturn;

	/**
	 * Remembers the last checkbox tapped: true after callback, false after VoIP. setCheckStatus
	 * stores this value as the cellular-call-only flag.
	 */
	private boolean cbChecked = false;

	/**
	 * Replaced on each onResume that has a signal; BalanceRunableUI calls its run() on the worker
	 * thread.
	 */
	private StBalance stBalance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_voip_cps_service);

		initValues();
		bindEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The number comes from SIP storage first, then from the stored card at the intent's "pos"
		// index, and is otherwise empty. For example, when storage is empty and "pos" is absent,
		// the default -1 gives "".
		_phoneNum = SipStorageUtils.getSipPhone(this);
		if(_phoneNum==null || _phoneNum.length()==0){
			int pos_select = getIntent().getIntExtra("pos",-1);
			if(pos_select >= 0){
				_phoneNum = StorageUtils.getCard(this, pos_select).Phone_number;
			}else{
				_phoneNum = "";
			}
		}
		tvPhone.setText(_phoneNum);

		if(SipUtilsHelper.isWifiOn(this)){
			tvStatus.setText(getString(R.string.lb_cps_cfg_Status_WI_FI_OK));
		}else{
			tvStatus.setText(getString(R.string.lb_cps_cfg_Status_WI_FI_Loss));
		}

		// The fetch starts only when a SIP signal is stored. The worker calls stBalance.run() and
		// then posts to handler_bal, which updates the view on the main thread.
		if(!SipStorageUtils.getSipSignal(this).equalsIgnoreCase("")){
			this.stBalance = new StBalance(this);
			Executors.newCachedThreadPool().submit(this.runableUI_bal);
		}
		// Visibility is reapplied on every resume because the stored signal can change while the
		// screen is away.
		setVisible();
	}

	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public void onStop(){
		super.onStop();
		// Finishing here means any screen started from this one, such as the web pages or
		// SipInitActivity, leaves this one ended rather than kept beneath it.
		finish();
	}

	private void initValues() {
		compTopBar = (CompTopBar) findViewById(R.id.compTopbar);

		lbPhone = (TextView) findViewById(R.id.lbPhone);

		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvAccBal = (TextView) findViewById(R.id.tvAccBal);
		tvStatus = (TextView) findViewById(R.id.tvStatus);

		cbUseVoip = (CheckBox) findViewById(R.id.cfgUseVoip);
		cbUseCallback = (CheckBox) findViewById(R.id.cfgUseCallback);

		cfgUseWifiCallOnly = (CompMenuCfgItemBtnSwitch) findViewById(R.id.cfgUseWifiCallOnly);

		cpsReInitApp = (CompMenuCfgItemBtn) findViewById(R.id.cpsReInitApp);
		cpsAccountService = (CompMenuCfgItemBtn) findViewById(R.id.cpsAccountService);
		cpsCheckRate = (CompMenuCfgItemBtn) findViewById(R.id.cpsCheckRate);
		cpsXdrs = (CompMenuCfgItemBtn) findViewById(R.id.cpsXdrs);
		cpsUserGuide = (CompMenuCfgItemBtn) findViewById(R.id.cpsUserGuide);

		cbUseCallback.setEnabled(true);
		cbUseVoip.setEnabled(true);

		// The selection is shown only through the background drawables, not the CheckBox checked
		// state. The stored cellular-only flag decides which of the pair looks selected.
		if (SipStorageUtils.getUseCallularCallOnly(this)) {
			cbUseCallback.setBackgroundResource(R.drawable.checked);
			cbUseVoip.setBackgroundResource(R.drawable.check);
		} else {
			cbUseCallback.setBackgroundResource(R.drawable.check);
			cbUseVoip.setBackgroundResource(R.drawable.checked);
		}

		cfgUseWifiCallOnly.setIvSwitch(true, SipStorageUtils.getUseWifiOnly(this));
	}

	/**
	 * Without a SIP signal, this hides the balance and status rows and the four account-related
	 * buttons. The re-init button stays visible in both cases.
	 */
	private void setVisible(){
		String SipSignal = SipStorageUtils.getSipSignal(this);
		if(SipSignal==null || SipSignal.length()==0){
			findViewById(R.id.lyAccBal).setVisibility(View.GONE);
			findViewById(R.id.lyStatus).setVisibility(View.GONE);
			cpsAccountService.setVisibility(View.GONE);
			cpsCheckRate.setVisibility(View.GONE);
			cpsXdrs.setVisibility(View.GONE);
			cpsUserGuide.setVisibility(View.GONE);
		}else{
			findViewById(R.id.lyAccBal).setVisibility(View.VISIBLE);
			findViewById(R.id.lyStatus).setVisibility(View.VISIBLE);
			cpsAccountService.setVisibility(View.VISIBLE);
			cpsCheckRate.setVisibility(View.VISIBLE);
			cpsXdrs.setVisibility(View.VISIBLE);
			cpsUserGuide.setVisibility(View.VISIBLE);
		}
	}

	private void bindEvent() {
		cfgUseWifiCallOnly.addEvent(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The new value is read from storage rather than from the switch, so storage stays
				// the single source of truth.
				boolean useWifiOnly = SipStorageUtils.getUseWifiOnly(CfgCpsServicesActivity.this);
				cfgUseWifiCallOnly.setIvSwitch(true, !useWifiOnly);
				SipStorageUtils.setUseWifiOnly(CfgCpsServicesActivity.this,!useWifiOnly);

			}
		});

		bindCheckBoxEvent(cbUseCallback);
		bindCheckBoxEvent(cbUseVoip);
		bindReInitApp();
		bindAccServ();
		bindCheckRate();
		bindXdrs();
		bindUserGuide();
	}

	/**
	 * The tapped box's id is passed on, so one handler serves both checkboxes.
	 */
	private void bindCheckBoxEvent(final CheckBox cb) {
		cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCheckStatus(cb.getId());
			}
		});
	}

	/**
	 * Both boxes are reset to unchecked before the tapped one is marked, which makes the pair act
	 * like radio buttons. Tapping callback sets cbChecked to true and stores true.
	 */
	private void setCheckStatus(int id) {
		cbUseCallback.setBackgroundResource(R.drawable.check);
		cbUseVoip.setBackgroundResource(R.drawable.check);
		switch (id) {
		case R.id.cfgUseCallback:
			cbChecked = true;
			cbUseCallback.setBackgroundResource(R.drawable.checked);
			break;
		case R.id.cfgUseVoip:
			cbChecked = false;
			cbUseVoip.setBackgroundResource(R.drawable.checked);
			break;
		default:
			cbUseVoip.setBackgroundResource(R.drawable.checked);
			break;
		}
		// Saved on every tap, including a repeat tap on the box already selected.
		SipStorageUtils.setUseCallularCallOnly(this, cbChecked);
	}

	private void bindReInitApp() {
		cpsReInitApp.addEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CfgCpsServicesActivity.this, SipInitActivity.class);
				startActivity(intent);
			}
		});
	}

	private void bindAccServ() {
		cpsAccountService.addEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String SipSignal = SipStorageUtils.getSipSignal(CfgCpsServicesActivity.this);
				// The signal is appended directly to the base URL with no separator added here.
				String url = SipConfig.URL_PAGE_TOP_ACCOUNT()+SipSignal;

				Intent intent = new Intent(CfgCpsServicesActivity.this, WebViewActivity.class);
				intent.putExtra(WebViewActivity.URL, url);
				intent.putExtra(WebViewActivity.ALWAYS_IN, true);
				intent.putExtra(WebViewActivity.BTN_PRESS, "AccountService");
				startActivity(intent);
			}
		});
	}

	private void bindCheckRate() {
		cpsCheckRate.addEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String SipSignal = SipStorageUtils.getSipSignal(CfgCpsServicesActivity.this);
				// The option parameter comes from the stored cellular-only flag, so the rate page
				// follows the last callback/VoIP choice.
				String url = SipConfig.URL_PAGE_RATES()+SipSignal+"?option="+SipConfig.PREFIX_CALLBACK(SipStorageUtils.getUseCallularCallOnly(CfgCpsServicesActivity.this));
				MyLog.d("ccpal","check rate url="+url);

				Intent intent = new Intent(CfgCpsServicesActivity.this, WebViewActivity.class);
				intent.putExtra(WebViewActivity.URL, url);
				intent.putExtra(WebViewActivity.ALWAYS_IN, true);
				intent.putExtra(WebViewActivity.BTN_PRESS, "CheckRate");
				startActivity(intent);
			}
		});
	}

	private void bindXdrs() {
		cpsXdrs.addEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String SipSignal = SipStorageUtils.getSipSignal(CfgCpsServicesActivity.this);
				String url = SipConfig.URL_PAGE_XDRS()+SipSignal;

				Intent intent = new Intent(CfgCpsServicesActivity.this, WebViewActivity.class);
				intent.putExtra(WebViewActivity.URL, url);
				intent.putExtra(WebViewActivity.ALWAYS_IN, true);
				intent.putExtra(WebViewActivity.BTN_PRESS, "XDRS");
				startActivity(intent);
			}
		});
	}

	private void bindUserGuide() {
		cpsUserGuide.addEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fixed page that, unlike the other buttons, does not include the SIP signal.
				String url = "https://voip-guide.example/4.0/html/cps/android/index.html";

				Intent intent = new Intent(CfgCpsServicesActivity.this, WebViewActivity.class);
				intent.putExtra(WebViewActivity.URL, url);
				intent.putExtra(WebViewActivity.ALWAYS_IN, true);
				intent.putExtra(WebViewActivity.BTN_PRESS, "USERGUIDE");
				startActivity(intent);
			}
		});
	}

	/**
	 * Each instance keeps only a WeakReference to the activity. A queued message or a running
	 * fetch therefore does not hold a finished activity, and both return early once it has been
	 * collected.
	 */
	private final BalanceHandler handler_bal = new BalanceHandler(this);
	private final BalanceRunableUI runableUI_bal = new BalanceRunableUI(this);

	/**
	 * Shows whatever balance SIP storage holds when the message arrives; StBalance's result is not
	 * read here.
	 */
	private void finishGetBal(){
		String accBal = SipStorageUtils.getSipBalance(this);
		tvAccBal.setText(accBal);
	}

	/**
	 * Created while the activity is constructed on the main thread, so it uses that thread's
	 * looper, and handleMessage may update views.
	 */
	static class BalanceHandler extends Handler {
		protected final WeakReference<CfgCpsServicesActivity> _activity;

		BalanceHandler(CfgCpsServicesActivity activity){
			_activity = new WeakReference<CfgCpsServicesActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			CfgCpsServicesActivity activity = _activity.get();
            if (activity == null) {
               return;
            }
            activity.finishGetBal();
		}
	}

	/**
	 * Runs on a pool thread. If stBalance.run() throws, the exception is logged, no message is
	 * sent and the balance text stays as it was.
	 */
	static class BalanceRunableUI implements Runnable {
		protected final WeakReference<CfgCpsServicesActivity> _activity;

		BalanceRunableUI(CfgCpsServicesActivity activity){
			_activity = new WeakReference<CfgCpsServicesActivity>(activity);
		}
		@Override
		public void run() {
			try {
				CfgCpsServicesActivity activity = _activity.get();
				if (activity == null) {
	                return;
	            }
				activity.stBalance.run();
				activity.handler_bal.sendEmptyMessage(0);
			} catch (Exception e) {
				MyLog.d("ccpal", e.getMessage());
			}
		}
	}
}
