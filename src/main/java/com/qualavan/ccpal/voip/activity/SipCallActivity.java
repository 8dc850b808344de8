/*
 * Places an outgoing SIP audio call and shows its screen. onCreate records the number in recents,
 * wires the buttons, fills in the number and contact name, and opens a SIP profile built from the
 * stored domain, client id and port. onStart then calls begin, which dials number@domain through
 * that profile. SIP callbacks push status text through updateStatus and start a one-second usage
 * timer once the call connects. Hang-up, whether from the button or the remote side, goes through
 * onCallEnd, which ends and closes the call and finishes the activity; onDestroy closes the
 * profile, the call and the timer.
 */
package com.qualavan.ccpal.voip.activity;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.sip.SipAudioCall;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.net.sip.SipRegistrationListener;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.activity.BaseActivity;
import com.qualavan.ccpal.helpers.MyLog;
import com.qualavan.ccpal.voip.SipConfig;
import com.qualavan.ccpal.voip.helpers.SipRecentsHelper;
import com.qualavan.ccpal.voip.helpers.SipStorageUtils;
import com.qualavan.ccpal.voip.helpers.SipUtilsHelper;
import com.qualavan.ccpal.widgets.CompDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Show call status, and allow operating call
 * 
 */
public class SipCallActivity extends BaseActivity {
	/**
	 * Null until makeAudioCall returns; the button handlers test it so taps before then do
	 * nothing.
	 */
	public SipAudioCall call;
	/**
	 * Created by increaseTime once the call is established and cancelled in onDestroy.
	 */
	private Timer used_Timer;
	public SipManager mSipManager;
	public SipProfile mSipProfile;

	private TextView tvPhone, tvName, tvStatus, tvTime;
	/**
	 * Elapsed seconds, only incremented on the UI thread by the timer task.
	 */
	private int used_time = 0;
	/**
	 * Starts true and is applied when the call is established, so a call opens on the speaker
	 * unless toggled first.
	 */
	private boolean isSpeaker = true;
	private String dialedNumber;

	public static String LOOP_MSG = "";
	/**
	 * Action of the broadcast PendingIntent handed to SipManager.open for incoming calls.
	 */
	public static String SIP_ACTION_STR = "android.SipDemo.INCOMING_CALL";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_voip_calling_pad);
		// Must be present, because processCallNum calls startsWith on it right after.
		dialedNumber = getIntent().getStringExtra("dialedNumber");

		// Insert record to call logs
		SipRecentsHelper.insertCall(this, processCallNum(dialedNumber));

		// Bind buttons event
		bindSpeaker();
		bindSwitchMute();
		bindShowKeyboard();
		bindEndCall();
		bindHideKeypad();

		initValue();

		// prevent auto close screen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Runs in onCreate, before onStart, so the profile exists when begin uses it.
		initManager();
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs again after every return from the background; the call is placed only when
		// none is held yet.
		if (call == null) {
			begin(this, dialedNumber);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		closeSipProfile();
		if(call !=null){call.close();}

		if (used_Timer != null) {
			used_Timer.cancel();
			used_Timer = null;
		}
	}

	private void initValue() {
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvName = (TextView) findViewById(R.id.tvName);
		tvStatus = (TextView) findViewById(R.id.tvStatus);
		tvTime = (TextView) findViewById(R.id.tvTime);

		// Show call number and name
		tvPhone.setText(processCallNum(dialedNumber));
		tvName.setText(getCalledName());
	}

	/**
	 * Speaker On / off
	 */
	private void bindSpeaker() {
		final ImageButton btnSpeaker = (ImageButton) findViewById(R.id.btnSpeaker);
		btnSpeaker.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (call == null) { return; }

				// The flag is flipped first, then applied to the call and mirrored in the icon.
				isSpeaker = !isSpeaker;
				call.setSpeakerMode(isSpeaker);
				btnSpeaker.setBackgroundResource(isSpeaker ? R.drawable.ic_voip_speaker_on : R.drawable.ic_voip_speaker_normal);

			}
		});
	}

	/**
	 * Mic On / off
	 */
	private void bindSwitchMute() {
		final ImageButton btnMute = (ImageButton) findViewById(R.id.btnMute);
		btnMute.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (call == null) { return; }

				// The icon is chosen from isMuted after the toggle, so it follows the call's real
				// state.
				call.toggleMute();
				btnMute.setBackgroundResource(call.isMuted() ? R.drawable.ic_voip_mic_on : R.drawable.ic_voip_mic_normal);

				MyLog.d("ccpal", "muted=" + call.isMuted());
			}
		});
	}

	/*
	 * Show hidden keypad
	 */
	private void bindShowKeyboard() {
		((ImageButton) findViewById(R.id.btnKeypad)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Swaps the button row for the keypad; bindHideKeypad reverses exactly these three
				// changes.
				findViewById(R.id.lyListBtn).setVisibility(View.GONE);
				findViewById(R.id.compKeypad).setVisibility(View.VISIBLE);
				findViewById(R.id.btnHidekeypad).setVisibility(View.VISIBLE);
				findViewById(R.id.lyBottom).postInvalidate();
			}
		});
	}

	/**
	 * Hide keypad
	 */
	private void bindHideKeypad() {
		((Button) findViewById(R.id.btnHidekeypad)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				findViewById(R.id.lyListBtn).setVisibility(View.VISIBLE);
				findViewById(R.id.compKeypad).setVisibility(View.GONE);
				findViewById(R.id.btnHidekeypad).setVisibility(View.GONE);
				findViewById(R.id.lyBottom).postInvalidate();
			}
		});
	}

	private void bindEndCall() {
		findViewById(R.id.btnCallEnd).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Passes the field as it stands; if no call exists yet, onCallEnd just finishes
				// the activity.
				onCallEnd(call);
			}
		});
	}


	private void initManager() {
		if (mSipManager == null) {
			mSipManager = SipManager.newInstance(this);
		}
		initProfile();
	}

	private void initProfile() {
		// On an unsupported device this returns with mSipProfile still null, so the later
		// makeAudioCall in begin throws and is logged there.
		if (!SipUtilsHelper.checkSupportVoip(this)) {
			CompDialog.ShowAlert(this, getString(R.string.ok), null, getString(R.string.msg_cps_warn_voip_not_support), null);
			return;
		}

		if (mSipManager == null) { return; }

		// An earlier profile is closed before the new one replaces it.
		if (mSipProfile != null) {
			closeSipProfile();
		}

		String domain = SipStorageUtils.getSipDomain(this);
		String username = SipStorageUtils.getSipClientId(this);
		// The device IMEI serves as the SIP password.
		String password = SipUtilsHelper.getImei(this);
		int port = SipStorageUtils.getSipPort(this);

		try {
			SipProfile.Builder builder = new SipProfile.Builder(username, domain);
			builder.setPassword(password);
			builder.setPort(port);
			mSipProfile = builder.build();

			Intent i = new Intent();
			i.setAction(SIP_ACTION_STR);
			PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, Intent.FILL_IN_DATA);
			// No listener is given here; registration progress arrives through
			// setRegistrationListener below.
			mSipManager.open(mSipProfile, pi, null);

			mSipManager.setRegistrationListener(mSipProfile.getUriString(), new SipRegistrationListener() {
				public void onRegistering(String localProfileUri) {
					MyLog.i("ccpal", "Registering with SIP Server...");
					String statusText = getString(R.string.msg_cps_call_status_registering);
					updateStatus(statusText);
				}

				public void onRegistrationDone(String localProfileUri, long expiryTime) {
					MyLog.i("ccpal", "onRegistrationDone");
					String statusText = getString(R.string.msg_cps_call_status_registration_done);
					updateStatus(statusText);
				}

				// Failure is only logged, so the status line keeps its last text.
				public void onRegistrationFailed(String localProfileUri, int errorCode, String errorMessage) {
					MyLog.i("ccpal", "Registration failed. -- " + errorMessage);

				}
			});
		} catch (Exception ee) {
			// Any failure from building or opening the profile ends up here, and mSipProfile may
			// already be set if build succeeded.
			MyLog.e("ccpal", "initProfile err --" + ee.getMessage());
		}

	}

	/**
	 * make voip call
	 * 
	 * @param context
	 * @param targetSipID
	 *            SIP id to call at the configured domain
	 * @return always true
	 */
	public boolean begin(Context context, String targetSipID) {
		try {
			// These callbacks come from the SIP stack, not the UI thread, which is why UI work
			// goes through updateStatus and increaseTime.
			SipAudioCall.Listener listener = new SipAudioCall.Listener() {
				@Override
				public void onCalling(SipAudioCall call) {
					MyLog.d("ccpal", "Calling");
				}

				@Override
				public void onCallEstablished(SipAudioCall call) {
					String statusText = getString(R.string.msg_cps_call_status_calling);
					updateStatus(statusText);

					// Audio starts only once the call is established, and the current speaker
					// choice is applied then.
					call.startAudio();
					call.setSpeakerMode(isSpeaker);
					MyLog.d("ccpal", "Call");
					MyLog.d("ccpal", "Call status=" + call.isMuted());

					// Show call usage
					increaseTime();
				}

				@Override
				public void onCallEnded(SipAudioCall call) {
					String statusText = getString(R.string.msg_cps_call_status_call_end);
					updateStatus(statusText);
					// Remote hang-up takes the same teardown path as the end button.
					onCallEnd(call);

				}
			};

			MyLog.d("ccpal", "goto here");
			String domain = SipStorageUtils.getSipDomain(this);
			// The callee URI is the number plus the stored domain, e.g. "100" and "host" give
			// "100@host"; 30 is the timeout in seconds.
			call = mSipManager.makeAudioCall(mSipProfile.getUriString(), targetSipID + "@" + domain, listener, 30);

			MyLog.d("ccpal", "after call");

		} catch (Exception ee) {
			MyLog.e("ccpal", "sip err;" + ee.toString());
			// On failure the profile is closed, and any call held in the field is closed as well.
			if (mSipProfile != null) {
				try {
					mSipManager.close(mSipProfile.getUriString());
				} catch (Exception ee2) {
					MyLog.e("ccpal", "sip err;" + ee2.toString());
				}
				if (call != null) {
					call.close();
				}
			}
		}
		// The result is true whether or not the call was placed.
		return true;
	}

	private void closeSipProfile() {
		if (mSipManager == null) { return; }
		try {
			if (mSipProfile != null) {
				mSipManager.close(mSipProfile.getUriString());
			}
		} catch (Exception ee) {
			MyLog.e("ccpal", "Failed to close sip profile--" + ee.getMessage());
		}
	}

	/**
	 * This parameter hides the field; from the listener it is the call the callback reports.
	 */
	private void onCallEnd(SipAudioCall call) {
		MyLog.d("ccpal", "end");
		if (call == null) {
			finish();
			return;
		}

		try {
			// endCall may throw, but finally still closes the call and finishes the activity.
			call.endCall();
		} catch (Exception ee) {
			MyLog.e("ccpal", "sip end call err-" + ee.toString());
		} finally {
			call.close();

			finish();
		}

	}

	/**
	 * Show call status
	 * 
	 * @param status
	 *            text to show; null or empty hides the status view
	 */
	public void updateStatus(final String status) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Runs on the UI thread, because callers include SIP callbacks.
				if (status == null || status.length() == 0) {
					tvStatus.setVisibility(View.GONE);
				} else {
					tvStatus.setVisibility(View.VISIBLE);
					tvStatus.setText(status);
				}
			}
		});
	}

	/**
	 * Increase call opended seconds
	 */
	public void increaseTime() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					// time
					used_Timer = new Timer();
					TimerTask ttask = new TimerTask() {
						public void run() {
							runOnUiThread(new Runnable() {
								public void run() {
									used_time++;
									// After the first tick used_time is 1, after ten ticks 10, and
									// SipUtilsHelper.getUsedTime formats that count.
									tvTime.setText(SipUtilsHelper.getUsedTime(used_time));
								}

							});
						}
					};
					// Delay 0 and period 1000 ms, so the first tick comes right away and then one
					// per second.
					used_Timer.schedule(ttask, 0, 1000);

				} catch (Exception ee) {
					MyLog.e("ccpal", ee.getMessage());
				}
			}
		});
	}

	/**
	 * Get caller name according to phone number
	 * 
	 * @return contact name, or the unknown-name label if none matches
	 */
	private String getCalledName() {
		String calledMsg = getString(R.string.lb_unkown_name);
		String modPhone = "";
		try {
			// Get list from address book first.
			ContentResolver cr = this.getContentResolver();
			Uri uri = Phone.CONTENT_URI;

			String sort = Phone.SORT_KEY_PRIMARY;
			// Reads every phone row with name and number, ordered by the primary sort key.
			Cursor cur = cr.query(uri, new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, sort);

			int phone_index = cur.getColumnIndex(Phone.NUMBER);
			while (cur.moveToNext()) {
				// Column 0 is DISPLAY_NAME, so rows without a name are skipped.
				if (cur.getString(0) == null) {
					continue;
				}
				// Dashes and spaces are stripped before comparing, e.g. "555-12 34" becomes
				// "5551234", and it is matched against the raw dialed number.
				modPhone = cur.getString(phone_index).replace("-", "").replace(" ", "");
				// The cursor is sorted by the primary sort key, so the first matching contact in
				// that order wins.
				if (modPhone.equalsIgnoreCase(dialedNumber)) {
					String tempName = cur.getString(0);
					if (tempName != null && tempName.length() != 0) {
						calledMsg = tempName;
					}

					break;
				}
			}
			// Reached only if the scan completes; an exception skips the close and returns the
			// unknown label.
			cur.close();

		} catch (Exception em) {
			MyLog.e("ccpal", em.toString());
		}

		return calledMsg;
	}

	private String processCallNum(String targetSipID) {
		String result = targetSipID;
		// A number starting with the configured star prefix loses its first three characters and
		// gets a single "*" in front; the result is used for display and for the recents entry.
		if (result.startsWith(SipConfig.PREFIX_STAR())) {
			result = "*" + result.substring(3);
		}
		return result;
	}
}
