package com.qualavan.ccpal.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.CountryPrefix;
import com.qualavan.ccpal.helpers.MyLog;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.helpers.UIHelper;
import com.qualavan.ccpal.helpers.VersionHelper;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.net.GetCardLogo;
import com.qualavan.ccpal.net.GetDACard;
import com.qualavan.ccpal.net.Notify;
import com.qualavan.ccpal.net.ServerTalk;
import com.qualavan.ccpal.voip.activity.SipInitActivity;
import com.qualavan.ccpal.widgets.CompLogoBar;
import com.qualavan.ccpal.widgets.CompPhoneInput;
import com.qualavan.ccpal.widgets.CompTextInput;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CfgAutoConfigCardActivity extends Activity {    
	
	/**
	 * Intent extra key read by initData; the phone-entry screens put the typed code here, minus
	 * its first character.
	 */
	public static String CARD_ID = "cid";
	CompPhoneInput compPhoneInput;
	CompTextInput compTextInput;
	
	private String cardId;
	private String cardPin;
	private String cardPhoneNum;
	
	private String cardLogoUrl;	
	/**
	 * First object of the JSON array returned by GetDACard, set in setCardLogoUrl and read through
	 * the private getString helper.
	 */
	private JSONObject card_json_info;
	/**
	 * Logo content returned by GetCardLogo; shown by CompLogoBar and later stored in
	 * CardInfo.Card_logo_b64str.
	 */
	private String card_logo_b64;
	/**
	 * Set from the link's auto parameter; only the value 1 makes finishGetCard submit the form by
	 * itself.
	 */
	private int _auto_click = 0;
	private ServerTalk stGetCard;
	private ServerTalk stGetLogo;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_splash);
        VersionHelper.compare(this);
        MyLog.d("ccpal", "CfgAutoConfigCardActivity -- onCreate()");
        UIHelper.Instance().ShowLoading(this);
        
        initData();
        if (MainActivity.isCPS) {
        	Intent intent = new Intent(CfgAutoConfigCardActivity.this, SipInitActivity.class);
			startActivity(intent);
        }
        else
        	bindEvent();
    }
    
    private void initData(){
    	Intent intent = getIntent();
		
		String cid = intent.getStringExtra(CARD_ID); 
		// Any non-empty extra, "-1" included, is used as the card id and the link data is ignored,
		// leaving the pin and phone null.
		if((cid != null && cid.length() > 0) || "-1".equals(cid)){ //auto config
			this.cardId = cid;
			return;
		}
		
		String urlData = intent.getDataString();
		if(urlData == null || urlData.indexOf("ccpal://") < 0)
			return;
		
		//turn the scheme data into a query string: ccpal://?cid=..&pin=..&phone=..
		String tmpSchemePrams = urlData.replace("ccpal://", "ccpal://?");
		MyLog.d("ccpal", "CfgAutoConfigCardActivity -- initData tmpSchemePrams="+tmpSchemePrams);
		Uri uri = Uri.parse(tmpSchemePrams);
		//get CPS params.
		MainActivity.poNum = uri.getQueryParameter("po");
		if (MainActivity.poNum == null)
			MainActivity.poNum = "";
		MainActivity.voNum = uri.getQueryParameter("vo");
		if (MainActivity.voNum == null)
			MainActivity.voNum = "";
		if (MainActivity.voNum.length() > 0 || MainActivity.poNum.length() > 0)
			MainActivity.isCPS = true;
		else
			MainActivity.isCPS=false;
		
		this.cardId = uri.getQueryParameter("cid");
		if( this.cardId != null && this.cardId.length() > 0){
			this.cardPin = uri.getQueryParameter("pin");
	        this.cardPhoneNum = uri.getQueryParameter("phone");
	        // For example auto=1 sets _auto_click to 1; a non-numeric value leaves it at 0.
	        if(uri.getQueryParameter("auto") != null && uri.getQueryParameter("auto").length() >0) {
	        	try {
	        		this._auto_click =Integer.parseInt(uri.getQueryParameter("auto"));
	        	} catch (NumberFormatException e) { // not a number: no auto click
	        	}
	        }
		}
		MyLog.d("ccpal",String.format("CfgAutoConfigCardActivity -- initData cid=%s; phone=%s", cardId, cardPhoneNum));
    }
    
    private void bindEvent(){
    	// The request object is kept in a field so the pooled task can read its thread id after
    	// running it; GetDACard.run is called directly inside that task, so the network work
    	// happens on the pool thread.
    	stGetCard = new GetDACard(this, this.cardId, this.cardPin, this.cardPhoneNum);
    	ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
        cachedThreadPool.submit(runableUI_getdacard);
    }

    /**
     * Built while the activity is constructed, so the Handler binds to that thread's looper and
     * finishGetCard runs where views can be touched; the weak reference lets a destroyed activity
     * be collected, and the message is then dropped.
     */
    private final FinishGetCardHandler handler_finishGetCard = new FinishGetCardHandler(CfgAutoConfigCardActivity.this);
    static class FinishGetCardHandler extends Handler {
    	protected final WeakReference<CfgAutoConfigCardActivity> _activity;
    	
    	FinishGetCardHandler(CfgAutoConfigCardActivity activity){
    		_activity = new WeakReference<CfgAutoConfigCardActivity>(activity);
    	}
		@Override
		public void handleMessage(Message msg) {
			CfgAutoConfigCardActivity activity = _activity.get();
            if (activity == null) {
                return;
            }
            
			activity.finishGetCard();
		}
    }
   
    private final GetDaCardRunableUI runableUI_getdacard = new GetDaCardRunableUI(CfgAutoConfigCardActivity.this);
    /**
     * Fetch chain run on the pool thread: card record, then logo URL parsing, then logo, then a
     * message to the UI handler; it holds the activity only weakly.
     */
    static class GetDaCardRunableUI implements Runnable{
    	protected final WeakReference<CfgAutoConfigCardActivity> _activity;
    	
    	GetDaCardRunableUI(CfgAutoConfigCardActivity activity){
    		_activity = new WeakReference<CfgAutoConfigCardActivity>(activity);
    	}
		@Override
		public void run() {
			try{
				CfgAutoConfigCardActivity activity = _activity.get();
	            if (activity == null) {
	                return;
	            }
				activity.stGetCard.run();
				// ServerTalk keeps each request's result in static arrays indexed by its thread
				// id; status 0 counts as success, and the message is the card JSON text.
				int serverStatus = ServerTalk.savedServerStatus[activity.stGetCard.getThreadId()];
				MyLog.d("ccpal", "CfgAutoConfigCardActivity -- serverStatus - stGetCard:" + serverStatus);
				if (serverStatus == 0){
					String message = ServerTalk.savedServerMessage[activity.stGetCard.getThreadId()];
	        		activity.setCardLogoUrl(message);
	        		// If setCardLogoUrl failed to parse, cardLogoUrl keeps its previous value,
	        		// which is null on a first run, and that value is passed to GetCardLogo.
	        		activity.stGetLogo = new GetCardLogo(activity, activity.cardLogoUrl);
	        		activity.stGetLogo.run();
	        		
	        		serverStatus = ServerTalk.savedServerStatus[activity.stGetLogo.getThreadId()];
	        		MyLog.d("ccpal", "CfgAutoConfigCardActivity -- serverStatus - - stGetLogo:" + serverStatus);
	        		if (serverStatus != 0){
	        			activity.cancel();
	        			return;
	        		}
	        		message = ServerTalk.savedServerMessage[activity.stGetLogo.getThreadId()];
	        		activity.card_logo_b64 = message;
	        		// Views may only be changed on the UI thread, so the rest of the work is
	        		// posted to the handler.
	        		activity.handler_finishGetCard.sendEmptyMessage(0);
				}					
				else					
					activity.cancel();	
				
			}catch(Exception e){
				MyLog.d("ccpal", e.getMessage());
				// Any exception in the chain ends the activity, the same way a failed status does.
				if (_activity.get() != null) _activity.get().cancel();
			}
		}
    	
    }
    
    /**
     * Expects a JSON array whose first element is the card object, e.g.
     * [{"card_logo_url":"…","card_id":"7"}]; the object is kept for getString and its logo URL is
     * extracted.
     */
    private void setCardLogoUrl(String str){    	
    	try {
			JSONArray Jarray = new JSONArray(str); 
			card_json_info = Jarray.getJSONObject(0);
			cardLogoUrl = (String) card_json_info.get("card_logo_url");
			MyLog.d("ccpal",cardLogoUrl);
			
		} catch (JSONException e) {
			// A parse error is only logged, and the chain continues with whatever card_json_info
			// and cardLogoUrl held before.
			MyLog.w("ccpal", e.getMessage());
		}
    }
    
    /**
     * Runs on the UI thread through the handler and replaces the splash layout with the activation
     * form; it either leaves for SipInitActivity when the card record has CPS data or fills the
     * phone and PIN fields from the record.
     */
    public void finishGetCard(){
    	MyLog.d("ccpal", "CfgAutoConfigCardActivity -- finishGetCard()");
    	try {
			UIHelper.Instance().CloseLoading();
			
			setContentView(R.layout.page_cfg_auto_activation);
			
			Button btnContinue = (Button) findViewById(R.id.btnContinue);
			btnContinue.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finishConfig();
				}
			});
			
			compPhoneInput = (CompPhoneInput) findViewById(R.id.myPhoneInput);
			compTextInput = (CompTextInput) findViewById(R.id.CardNumber);
			CompLogoBar compLogoBar = (CompLogoBar) findViewById(R.id.compLogobar);
			compLogoBar.loadLogo(card_logo_b64);
			
			// This is the private JSON helper, not Context.getString; CPS applies when vo or po is
			// non-empty or cps equals "1", and the record's values then overwrite the static ones
			// from initData, "" included.
			String paramCPS = this.getString("cps");
			if (paramCPS == null)
				paramCPS = "";
			String paramPO = this.getString("po");
			if (paramPO == null)
				paramPO = "";
			String paramVO = this.getString("vo");
			if (paramVO == null)
				paramVO = "";
			if (paramVO.length()>0||paramPO.length()>0||paramCPS.equals("1"))//check if CPS Param exist
			{
				MyLog.d("ccpal", "CfgAutoConfigCardActivity.finishGetCard(), got CPS params, vo="+paramVO+",po="+paramPO);
				MainActivity.isCPS = true;
				MainActivity.voNum = paramVO;
				MainActivity.poNum = paramPO;

				Intent intent = new Intent(CfgAutoConfigCardActivity.this, SipInitActivity.class);
				startActivity(intent);
				return;
			}
			
			//non-CPS, normal card number dial.
			String value = this.getString("phone_number");
			String altValue = this.getString("pnum");
			if(value != null && value.length() >0)
				this.cardPhoneNum = value;
			else
				this.cardPhoneNum = altValue;
			compPhoneInput.setPhoneNumber(this.cardPhoneNum);

			// With pinless_dialing "1" the PIN label and field are hidden; otherwise the PIN comes
			// from card_number, or from pcd when card_number is empty.
			String pinless = this.getString("pinless_dialing");
			if ("1".equals(pinless)) {
				findViewById(R.id.lbPinCode).setVisibility(View.GONE);
				compTextInput.setVisibility(View.GONE);
			} else {
				value = this.getString("card_number");
				altValue = this.getString("pcd");
				if(value != null && value.length() >0)
					this.cardPin = value;
				else
					this.cardPin = altValue;
				compTextInput.setText(this.cardPin);
			}

			// Auto-click submits straight away and goes through the same checks as a button press.
			if (_auto_click == 1) finishConfig();
		} catch (JSONException e) {
			MyLog.w("ccpal", "CfgAutoConfigCardActivity -- finishGetCard:" + e.getMessage());
		}
    }
    
    /**
     * Checks the phone and its country, copies the card record and form values into the shared
     * CardInfo cache, starts a Notify task and opens MainActivity; each early return leaves the
     * user on this form.
     */
    public void finishConfig(){
    	MyLog.d("ccpal", "CfgAutoConfigCardActivity -- finishConfig");

    	String phone_number = compPhoneInput.getPhoneNumber();
    	if (phone_number.length() == 0){
    		String msg = getString(R.string.popup_invalid_phone_msg);
    		UIHelper.Instance().toastShowSimple(CfgAutoConfigCardActivity.this, msg);
    		return;
    	}
    	
    	try {
			String card_id = getString("card_id");
			String card_name = getString("card_name");
			String country_code = getString("country_code");
			// The card's country_code must equal the code CountryPrefix derives from the entered
			// phone; this check returns before anything is written to the cache.
			if(!country_code.equals(CountryPrefix.getCountryCode(phone_number))){
				UIHelper.Instance().toastShowSimple(CfgAutoConfigCardActivity.this, getString(R.string.msg_warn_phone_card_not_same_country));
				return;
			}
			
			String intl_prefix = getString("intl_prefix");
			String dialing_intl_prefix_str = getString("dialing_intl_prefix");
			// Only the exact string "1" turns on the international prefix.
			boolean dialing_intl_prefix = dialing_intl_prefix_str.equals("1")? true: false;
			String access_number = getString("access_number");
			String separator_string = getString("separator_string");
			String ending_string = getString("ending_string");
			String pinless_dialing = getString("pinless_dialing");
			String card_email = getString("card_mail");
			String card_website = getString("card_website"); 
			
			// card_id must parse as an int; an empty or non-numeric value throws
			// NumberFormatException, which is caught below, and nothing is stored and no screen is
			// opened.
			CardInfo.CacheInstance().Card_id = Integer.parseInt(card_id);
			CardInfo.CacheInstance().Card_name = card_name; 
			// Holds the logo URL for now and is overwritten with the logo content after the PIN
			// branch.
			CardInfo.CacheInstance().Card_logo_b64str = cardLogoUrl;
			CardInfo.CacheInstance().Country_code = country_code;
			CardInfo.CacheInstance().Intl_prefix = intl_prefix;
			CardInfo.CacheInstance().Dialing_intl_prefix = dialing_intl_prefix;
			CardInfo.CacheInstance().Access_number = access_number;
			CardInfo.CacheInstance().Separator = separator_string;
			CardInfo.CacheInstance().Phone_number = phone_number;
			CardInfo.CacheInstance().Card_number = compTextInput.getText().toString();

			// Style 1 is used for pinless cards, which keep the raw separator, and style 3 for all
			// others.
			if ("1".equals(pinless_dialing)) {
				CardInfo.CacheInstance().Separator_style = 1;
			} else {
				CardInfo.CacheInstance().Separator_style = 3;

				// By this point the cache already holds the new name, numbers and separator, so
				// this return leaves the CardInfo cache partly updated.
				if (CardInfo.CacheInstance().Card_number == null
						|| CardInfo.CacheInstance().Card_number.length() == 0) {
					String msg = getString(R.string.msg_warn_pin_not_empty);
					UIHelper.Instance().toastShowSimple(CfgAutoConfigCardActivity.this, msg);
					return;
				}

				// Each "%" is replaced by the PIN, e.g. separator "%#" with PIN 1234 gives
				// "1234#"; on an exception the string is kept unreplaced.
				try {
					CardInfo.CacheInstance().Separator = separator_string.replace("%",
							CardInfo.CacheInstance().Card_number);
				} catch (Exception e) {
					CardInfo.CacheInstance().Separator = separator_string;
				}

				try {
					CardInfo.CacheInstance().Ending = ending_string.replace("%",
							CardInfo.CacheInstance().Card_number);
				} catch (Exception e) {
					CardInfo.CacheInstance().Ending = ending_string;
				}
			}
																
			CardInfo.CacheInstance().Card_email = card_email;
			CardInfo.CacheInstance().Card_logo_b64str = card_logo_b64;
			CardInfo.CacheInstance().Card_website = card_website;
			CardInfo.CacheInstance().Activated = true;
			CardInfo.CacheInstance().Enabled = true;
			
			// Saved cards are matched by Card_name: a match starts Notify with mode 1 and the
			// card's index, while no match or an empty or null list starts Notify with mode 0.
			List<CardInfo> tmpCardList = StorageUtils.getCardList(this);
			if (tmpCardList!=null && tmpCardList.size()>0){
				int index = 0;
				// The loop stops at the first match, so index equals the list size only when no
				// name matched.
				for (; index<tmpCardList.size(); index++){
					if (tmpCardList.get(index).Card_name.equals(CardInfo.CacheInstance().Card_name)){
						Notify notify = new Notify(this, 1, index);
						ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
						cachedThreadPool.execute(notify);
						break;
					}
				}
				if (index>=tmpCardList.size()){
					Notify notify = new Notify(this, 0);
					ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
					cachedThreadPool.execute(notify);
				}
			}
			else{
				Notify notify = new Notify(this, 0);
				ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
				cachedThreadPool.execute(notify);
			}
			
			Intent intent = new Intent(CfgAutoConfigCardActivity.this, MainActivity.class);
			// CLEAR_TOP removes the activities above an existing MainActivity, this one included.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			startActivity(intent);
			
			
		} catch (JSONException | NumberFormatException e) {
			MyLog.w("ccpal", "CfgAutoConfigCardActivity -- finishConfig:" + e.getMessage());
		}
    }
    
    /**
     * Can be called from the pool thread in the fetch chain; it closes the loading view and
     * finishes the activity.
     */
    private void cancel(){
    	MyLog.d("ccpal", "CfgAutoConfigCardActivity -- cancel()");
    	UIHelper.Instance().CloseLoading();
    	
    	this.finish();
    }
    
	/**
	 * Returns "" for a missing key, an empty value or the literal text "null", so callers never
	 * get null; for example {"pcd":"null"} yields "".
	 */
	private String getString(String name) throws JSONException{
		String ret = "";
		if (card_json_info.has(name)) {
			ret = card_json_info.getString(name);
			if (ret == null || ret.length() == 0 || ret.equals("null"))
				ret = "";
		} else
			ret = "";
		return ret;
	}
}
