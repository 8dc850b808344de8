/*
 * Runs the activation flow for a SIP calling account. It fills the phone and email fields from
 * stored values or device defaults and checks them. It then sends an activation request on a
 * background HandlerThread and handles the result code on the UI thread. When the server asks for
 * re-input, a dialog collects a code, and a verify request goes through the same handler. Success
 * on either path saves the phone, writes a card entry under a fixed card name and returns to the
 * main screen. A stored countdown, polled each second by a Timer, swaps the apply button for a
 * disabled one that shows the seconds left.
 */
package com.qualavan.ccpal.voip.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.activity.BaseActivity;
import com.qualavan.ccpal.activity.MainActivity;
import com.qualavan.ccpal.helpers.MyLog;
import com.qualavan.ccpal.helpers.MyNumberHelper;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.helpers.UIHelper;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.voip.SipConfig;
import com.qualavan.ccpal.voip.helpers.EmailHelper;
import com.qualavan.ccpal.voip.helpers.SipStorageUtils;
import com.qualavan.ccpal.voip.helpers.SipUtilsHelper;
import com.qualavan.ccpal.voip.net.StActivate;
import com.qualavan.ccpal.voip.net.StVerify;
import com.qualavan.ccpal.widgets.CompDialog;
import com.qualavan.ccpal.widgets.CompPhoneInput;
import com.qualavan.ccpal.widgets.CompTextInput;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SipInitActivity extends BaseActivity {
    private CompPhoneInput phoneInput;
    private CompTextInput compEmailInput;
    private CompTextInput voucherInput;
    private TextView voucherText;
    /**
     * Both start empty, so the empty checks in onCreate and onResume fall back to storage or
     * device defaults on first use.
     */
    private String phone = "";
    private String email  = "";
    private Button btnApply ;
    private Button btnApplyDis;
    private StActivate stActivate;
    private StVerify stVerify;
    /**
     * Each thread is quit before it is replaced or when the activity is destroyed, so repeated
     * clicks do not leave loopers running.
     */
    private HandlerThread ve_handler_thread;
    private HandlerThread at_handler_thread;
    private static final int MSG_ACTIVATE = 1;
    private static final int MSG_VERIFY   = 2;
    /**
     * Created only by an apply click and bound to the activation thread's looper; the verify click
     * also posts to it, which works because the verify dialog only appears after an activation
     * result.
     */
    private Handler mhandler;
    /**
     * Records whether the latest result came from verify rather than activate; finishConfig clears
     * the scheme voucher numbers only when it is true.
     */
    private boolean verifyOn  = false;
    private Timer btnLeftTimer;
    /**
     * Loaded once in onCreate and filled with the remaining seconds as text on every timer tick.
     */
    private String msg_wait_format;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_voip_activate);

        phoneInput = findViewById(R.id.compPhoneInput);
        // The phone is taken from the stored SIP phone first; if that is empty, the device number
        // is used and saved, so later launches read it from storage.
        if (phone.equalsIgnoreCase("")) {
            if (SipStorageUtils.getSipPhone(this).equalsIgnoreCase("")) {
                phone = MyNumberHelper.getMyNumber(this);
                SipStorageUtils.setSipPhone(this, phone);
            }else {
                phone = SipStorageUtils.getSipPhone(this);
            }
        }
        phoneInput.setPhoneNumber(phone);

        // A stored email wins; otherwise the helper's default email fills the field.
        email = SipStorageUtils.getUserEmail(this);
        if (email.equalsIgnoreCase("")) {
            email = EmailHelper.Instance().getDefaultEmail(this);
        }
        compEmailInput = findViewById(R.id.compEmailInput);
        compEmailInput.setText(email);

        phoneInput.setPhoneNumber(phone);

        MyLog.d("ccpal", "SipInitActivity -- SchemePrams, vo=" + MainActivity.voNum + ",po="+ MainActivity.poNum + "isCPS=" + MainActivity.isCPS);
        // The voucher label and input stay hidden unless the scheme supplied a non-empty voucher
        // number.
        if (MainActivity.voNum.length() > 0 ) {
            voucherText = findViewById(R.id.textVoucher);
            voucherText.setVisibility(View.VISIBLE);
            voucherInput = findViewById(R.id.compVoucherInput);
            voucherInput.setVisibility(View.VISIBLE);
            voucherInput.setText(MainActivity.voNum);
        }
        btnApply = findViewById(R.id.btnApply);
        btnApplyDis = findViewById(R.id.btnApplyDis);
        msg_wait_format = getString(R.string.msg_cps_wait_for_seconds);
        bindEvent();
        phoneInput.requestFocus();
        // Phone gets focus by default; email only takes it when a phone is already present and the
        // email is blank.
        if (phoneInput.getPhoneNumber().isEmpty()) {
            phoneInput.requestFocus();
        } else if (compEmailInput.getText().isEmpty()) {
            compEmailInput.requestFocus();
        }
        // Starts polling at once, so a wait period left over from an earlier attempt keeps the
        // apply button disabled on reopen.
        updateBtnTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-resolves the phone only while it is still empty, then rewrites the field, which
        // replaces any unsaved edit with the last value held in phone.
        if (phone.equalsIgnoreCase("")) {
            if (SipStorageUtils.getSipPhone(this).equalsIgnoreCase("")) {
                phone = MyNumberHelper.getMyNumber(this);
                SipStorageUtils.setSipPhone(this, phone);
            }else {
                phone = SipStorageUtils.getSipPhone(this);
            }
        }
        phoneInput.setPhoneNumber(phone);
    }

    private void bindEvent() {
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phone = phoneInput.getPhoneNumber();
                // Only length is checked here: a 6-character entry such as "123456" is rejected
                // with a toast, while any 7 or more pass.
                if (phone.length() < 7) {
                    UIHelper.Instance().toastShow(SipInitActivity.this, getString(R.string.popup_invalid_phone_msg));
                    return;
                }
                email = compEmailInput.getText();
                if (!EmailHelper.Instance().emailIsValid(email)) {
                    UIHelper.Instance().toastShow(SipInitActivity.this, getString(R.string.msg_cps_err_wrong_email_format));
                    return;
                }
                UIHelper.Instance().ShowLoading(SipInitActivity.this, R.string.connect_msg);
                // A new request object is built per click so the handler reads the result code of
                // the latest attempt.
                stActivate = new StActivate(SipInitActivity.this, phone, email);
                if (at_handler_thread != null) {
                    at_handler_thread.quit();
                }
                at_handler_thread = new HandlerThread("act");
                at_handler_thread.start();
                // Network requests run on the background looper; the result is dispatched by message
                // type to the UI thread, where its dialogs, toasts and views belong.
                mhandler = new Handler(at_handler_thread.getLooper()) {
                    @Override
                    public void handleMessage(Message message) {
                        final int what = message.what;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The message type picks which request's result to read; any
                                // message other than MSG_ACTIVATE is treated as a verify result.
                                if (what == MSG_ACTIVATE) {
                                    verifyOn = false;
                                    finishActivate(stActivate.resp_code);
                                } else {
                                    verifyOn = true;
                                    finishVerify(stVerify.resp_code);
                                }
                            }
                        });
                    }
                };
                // The request runs synchronously on the background looper, and its message is sent
                // only after it returns, so resp_code is already set when the UI thread reads it.
                mhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stActivate.run();
                        mhandler.sendEmptyMessage(MSG_ACTIVATE);
                    }
                });
            }
        });
    }


    /**
     * Closes the loading indicator and maps the activation code to a toast. CODE_OK also completes
     * setup, CODE_REINPUT opens the code-entry dialog, and unknown codes get the generic network
     * message.
     */
    private void finishActivate(int code) {
        MyLog.d("ccpal", "SipInitActivity finishActivate -- code:" + code);
        UIHelper.Instance().CloseLoading();
        switch (code){
            case StActivate.CODE_SEND_CODE_FAILED:
                showWarnMsg(R.string.msg_cps_warn_activate_2000, code);
                break;
            case StActivate.CODE_MASTER_NOT_EXIST:
                showWarnMsg(R.string.msg_cps_warn_activate_2002, code);
                break;
            case StActivate.CODE_EMAIL_ALREADY_USED:
                showWarnMsg(R.string.msg_cps_warn_activate_2003, code);
                break;
            case StActivate.CODE_ACCOUNT_INHIBITED:
                showWarnMsg(R.string.msg_cps_warn_activate_2004, code);
                break;
            case StActivate.CODE_NOT_SUPPORT_COUNTRY:
                showWarnMsg(R.string.msg_cps_warn_activate_3002, code);
                break;
            case StActivate.CODE_REINPUT:
                showReInputDialog(code);
                break;
            case StActivate.CODE_OK:
                showWarnMsg(R.string.msg_cps_warn_activate_1002, code);
                finishConfig();
                break;
            default:
                showWarnMsg(R.string.msg_cps_warn_net_oops, code);
                break;

        }
    }

    /**
     * The toast shows the message text followed by the numeric code in parentheses, so the code
     * stays visible for every warning.
     */
    private void showWarnMsg(int msgId, int code) {
        UIHelper.Instance().toastShowSimple(this, getString(msgId) + "(" + code + ")");
    }

    private void showConfirmMsg(int msgId, int code) {
        CompDialog.ShowConfirm(this, null, null, getString(R.string.ok), "", getString(msgId) + "(" + code + ")", null);
    }

    /**
     * Shows the phone with a "+" prefix in the prompt, then resets the stored countdown and
     * restarts polling so the apply button stays disabled while the user waits for the code.
     */
    private void showReInputDialog(int code) {
        String s = "+" + phoneInput.getPhoneNumber();
        CompDialog.ShowConfirmWithInput(this, null, getVerifyLis(), getString(R.string.btn_cancel), getString(R.string.ok), "", String.format(getString(R.string.msg_cps_dialog_activate_1003), s), getString(R.string.lb_cps_activate_reinput_hint));
        SipUtilsHelper.setLeftTime(this, SipConfig.SAFE_SENCONDS);
        updateBtnTimer();
    }

    private View.OnClickListener getVerifyLis() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = SipInitActivity.this;
                // The code is read from the shared dialog's input field; an empty entry is
                // rejected before any request is sent.
                String vcode = CompDialog.getInstance(context).getEditInputText();
                String phone = phoneInput.getPhoneNumber();
                if (vcode.length() == 0) {
                    UIHelper.Instance().toastShow(context, context.getString(R.string.lb_cps_activate_reinput_hint));
                    return;
                }
                UIHelper.Instance().ShowLoading(SipInitActivity.this, R.string.connect_msg);
                // Uses the email currently in the field, not the value captured at the apply
                // click.
                String vemail = compEmailInput.getText();
                if (ve_handler_thread != null) {
                    ve_handler_thread.quit();
                }
                ve_handler_thread = new HandlerThread("ver");
                ve_handler_thread.start();
                stVerify = new StVerify(SipInitActivity.this, phone, vcode, vemail);
                // Posted to the same handler as activation, so the verify request runs on the
                // activation thread's looper and reports back through the same message switch.
                mhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stVerify.run();
                        mhandler.sendEmptyMessage(MSG_VERIFY);
                    }
                });
            }
        };
    }

    /**
     * Both successful verify outcomes complete setup without a toast; failures and unknown codes
     * only show a warning and leave the dialog open.
     */
    private void finishVerify(int code) {
        MyLog.d("ccpal", "SipInitActivity finishVerify -- code:" + code);
        UIHelper.Instance().CloseLoading();
        switch (code){
            case StVerify.CODE_VEIRFY_CODE_FAILED:
                showWarnMsg(R.string.msg_cps_warn_verify_2000, code);
                break;
            case StVerify.CODE_MASTER_NOT_EXIST:
                showWarnMsg(R.string.msg_cps_warn_activate_2002, code);
                break;
            case StVerify.CODE_NOT_SUPPORT_COUNTRY:
                showWarnMsg(R.string.msg_cps_warn_activate_3002, code);
                break;
            case StVerify.CODE_ACTIVATE_OK:
                finishConfig();
                break;
            case StVerify.CODE_RE_ACTIVATE_OK:
                finishConfig();
                break;
            default:
                showWarnMsg(R.string.msg_cps_warn_net_oops, code);
                break;
        }
    }

    private void finishConfig() {
        // Dismisses the verify dialog if one is open, saves the phone and restarts the countdown
        // before the card list is touched.
        CompDialog.getInstance(this).dismiss();
        SipStorageUtils.setSipPhone(this, phoneInput.getPhoneNumber());
        SipUtilsHelper.setLeftTime(this, SipConfig.SAFE_SENCONDS);

        List<CardInfo> list = StorageUtils.getCardList(this);
        CardInfo cardInfo = null;
        String sCardName = getString(R.string.lb_cps_cfg_card_name);
        int index = 0;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // Matches the first card whose name equals the localized card name, ignoring case;
                // its position is kept so updateCard can overwrite that entry.
                if (list.get(i).Card_name.equalsIgnoreCase(sCardName)) {
                    cardInfo = list.get(i);
                    index = i;
                    break;
                }
            }
        }
        // A new card is inserted with empty logo data, and the CPS-only flag is set when the
        // scheme marked CPS. Voucher numbers are cleared only after a verify result.
        if (cardInfo == null) {
            cardInfo = new CardInfo();
            cardInfo.Phone_number = phoneInput.getPhoneNumber();
            cardInfo.Card_name = getString(R.string.lb_cps_cfg_card_name);
            cardInfo.Activated = true;
            cardInfo.Enabled = true;
            cardInfo.Card_logo_b64str = "";
            if (MainActivity.isCPS) {
                MainActivity.CPSOnly = true;
                StorageUtils.setCPSOnly(this, true);
            }
            StorageUtils.insertCard(this, cardInfo);
            if (verifyOn) {
                MainActivity.voNum = "";
                MainActivity.poNum = "";
            }
            Intent intent = new Intent(this, MainActivity.class);
            // With CLEAR_TOP, if MainActivity is already in the task, every activity above it,
            // this one included, is finished on return.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            // An existing card is overwritten in place at the same index; the CPS flags and
            // voucher numbers are left unchanged on this path.
            cardInfo.Phone_number = phoneInput.getPhoneNumber();
            cardInfo.Card_name = getString(R.string.lb_cps_cfg_card_name);
            cardInfo.Activated = true;
            cardInfo.Enabled = true;
            cardInfo.Card_logo_b64str = "";
            StorageUtils.updateCard(this, index, cardInfo);
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Each call starts a Timer that fires immediately and then every 1000 ms. Each tick moves to
     * the UI thread and reads the stored seconds left. At zero or below, the timer is cancelled
     * and the real button returns. Otherwise, with 30 left, the disabled button reads the wait
     * message filled with "30".
     */
    public void updateBtnTimer() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnLeftTimer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        SipInitActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SipInitActivity v = SipInitActivity.this;
                                int ls = SipUtilsHelper.getLeftTime(v);
                                if (ls <= 0) {
                                    v.btnLeftTimer.cancel();
                                    v.btnApplyDis.setVisibility(View.GONE);
                                    v.btnApply.setVisibility(View.VISIBLE);
                                } else {
                                    // The empty-string concatenation turns the int into text for
                                    // the format string.
                                    String s = String.format(v.msg_wait_format, "" + ls);
                                    v.btnApplyDis.setText(s);
                                    v.btnApplyDis.setVisibility(View.VISIBLE);
                                    v.btnApply.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                };
                btnLeftTimer.schedule(timerTask, 0, 1000);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending posts and messages are removed before the loopers quit, so no queued result
        // reaches finishActivate or finishVerify after destruction.
        if (mhandler != null) {
            mhandler.removeCallbacksAndMessages(null);
        }
        if (at_handler_thread != null) {
            at_handler_thread.quit();
        }
        if (ve_handler_thread != null) {
            ve_handler_thread.quit();
        }
    }
}
