/*
 * Stores app settings and a list of calling cards in one SharedPreferences file. Each card is
 * Java-serialized, Base64-encoded and saved under a key from "0" to "n-1". The count n is kept
 * under CUR_NUM, and the index of the activated card under CUR_ACTIVATE, or -1 when no card is
 * activated. When a card is saved as activated, insertCard and updateCard rewrite every other
 * stored card with Activated set to false. removeCard shifts later slots down so the keys stay
 * contiguous. The other accessors each read or write one key, and each write commits
 * synchronously.
 */
package com.qualavan.ccpal.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.widgets.CompTableBarBottom;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class StorageUtils {
	/**
	 * The setting keys below are all non-numeric, so they cannot collide with the integer-string
	 * card slot keys.
	 */
	private static final String FILE_NAME = "global_settings";

	/**
	 * Number of stored card slots, which is also the key of the next free slot.
	 */
	private static final String CUR_NUM = "cur_num";
	/**
	 * Slot index of the activated card, or -1 when none is activated.
	 */
	private static final String CUR_ACTIVATE = "cur_act_pos";
	private static final String LAST_CLOSE_INDEX = "last_close_app_pos";
	
	private static final String DIAL_COUNT = "dial_count";
	
	private static final String CLIENT_ID = "client_id";
	private static final String VERSION = "version";
	
	private static final String USE_CCPAL_DIALER = "affect_native_dialer";
	
	private static final String SERVICE_STATUS_LAST_ACTIVATE_POS = "service_status_last_activated_pos";
	private static final String SERVICE_STATUS_LAST_ACTIVATE_STATUS = "service_status_last_activated_status";
	
	private static final String SWITCH_TAB_POS = "switch_tab_pos";
	private static final String CPS_only = "cps_only";

	private static final String SWITCH_AD = "switch_ad";
	private static final String SIP_LANG = "sip_lang";
	private static final String SIP_LANG_INT = "sip_lang_int";

	/**
	 * Appends the card at slot CUR_NUM and returns its index. For example, with two cards stored
	 * it writes slot "2", sets CUR_NUM to 3 and returns 2. A blank Card_name on the passed object
	 * is replaced with the app name before saving. If an exception is thrown before the count is
	 * raised, any edits already staged are still committed, and the method returns one less than
	 * the old count (-1 for an empty list).
	 */
	public static int insertCard(Context c, CardInfo card) {
		SharedPreferences settings = c.getSharedPreferences(FILE_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();

		int curNum = settings.getInt(CUR_NUM, 0);

		try {
			ByteArrayOutputStream bo;

			if ((card.Card_name == null) || (card.Card_name.length() == 0)) {
				card.Card_name = c.getString(R.string.app_name);
			}

			MyLog.i("ccpal", "Insert new calling card : " + card.Card_name);

			bo = new ByteArrayOutputStream();
			new ObjectOutputStream(bo).writeObject(card);
			String card_str = Base64Helper.encodeToString(bo.toByteArray(), 0);
			editor.putString(curNum + "", card_str);

			if (card.Activated) {
				editor.putInt(CUR_ACTIVATE, curNum);

				// Slots are read from the committed preferences, which do not yet contain the new
				// card, so only the older cards are cleared.
				for (int i = 0; i < curNum; i++) {
					ByteArrayInputStream bi = new ByteArrayInputStream(
							Base64Helper.decode(settings.getString(
									i + "", ""), 0));
					CardInfo tmp_card = (CardInfo) (new ObjectInputStream(bi)
							.readObject());
					tmp_card.Activated = false;
					bo = new ByteArrayOutputStream();
					new ObjectOutputStream(bo).writeObject(tmp_card);
					String tmp_card_str = Base64Helper.encodeToString(
							bo.toByteArray(), 0);
					editor.putString(i + "", tmp_card_str);
				}
			}
			// The count is raised only after the card and any deactivations are staged; the
			// decrement below turns it back into the new slot's index.
			curNum++;
			editor.putInt(CUR_NUM, curNum);
		} catch (Exception e) {
			MyLog.e("ccpal", e.toString());
		}
		
		// commit runs even after an exception, so any partial edits are written.
		editor.commit();
		
		curNum--;
		
		return curNum;
	}

	/**
	 * Overwrites slot pos with the card, giving a blank name the same default as insertCard. If
	 * the card is activated, pos becomes CUR_ACTIVATE and every other slot below CUR_NUM is
	 * rewritten with Activated false; otherwise CUR_ACTIVATE is left unchanged.
	 */
	public static void updateCard(Context c, int pos, CardInfo card) {
		SharedPreferences settings = c.getSharedPreferences(FILE_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();

		try {
			ByteArrayOutputStream bo;

			if ((card.Card_name == null) || (card.Card_name.length() == 0)) {
				card.Card_name = c.getString(R.string.app_name);
			}

			bo = new ByteArrayOutputStream();
			new ObjectOutputStream(bo).writeObject(card);
			String card_str = Base64Helper.encodeToString(bo.toByteArray(), 0);
			editor.putString(pos + "", card_str);

			int curNum = settings.getInt(CUR_NUM, 0);
			if (card.Activated) {
				editor.putInt(CUR_ACTIVATE, pos);

				for (int i = 0; i < curNum; i++) {
					if (i != pos) {
						ByteArrayInputStream bi = new ByteArrayInputStream(Base64Helper.decode(settings.getString(i + "", ""), 0));
						CardInfo tmp_card = (CardInfo) (new ObjectInputStream(bi).readObject());
						tmp_card.Activated = false;
						bo = new ByteArrayOutputStream();
						new ObjectOutputStream(bo).writeObject(tmp_card);
						String tmp_card_str = Base64Helper.encodeToString(bo.toByteArray(), 0);
						editor.putString(i + "", tmp_card_str);
					}
				}
			}
		} catch (Exception e) {
			MyLog.e("ccpal", e.toString());
		}

		editor.commit();		
	}

	/**
	 * Returns null when no card is activated, when the slot is empty, or when decoding fails.
	 */
	public static CardInfo getActivitedCard(Context c) {
		SharedPreferences s = c.getSharedPreferences(
				FILE_NAME, 0);
		try {
			int curAct = s.getInt(CUR_ACTIVATE, -1);
			if (curAct == -1)
				return null;

			String card_str = s.getString(curAct + "", "");
			if (card_str.length() == 0)
				return null;

			ByteArrayInputStream bi = new ByteArrayInputStream(Base64Helper.decode(card_str,0));
			return (CardInfo) (new ObjectInputStream(bi).readObject());
		} catch (Exception e) {
			MyLog.e("ccpal", e.toString());
			return null;
		}
	}

	/**
	 * Returns null for an empty slot or for any read failure.
	 */
	public static CardInfo getCard(Context c, int pos) {
		SharedPreferences settings = c.getSharedPreferences(FILE_NAME, 0);
		try {
			String card_str = settings.getString(pos + "", "");
			if (card_str.length() == 0)
				return null;

			ByteArrayInputStream bi = new ByteArrayInputStream(Base64Helper.decode(card_str, 0));
			return (CardInfo) (new ObjectInputStream(bi).readObject());
		} catch (Exception e) {
			MyLog.e("ccpal", e.toString());
			return null;
		}
	}

	/**
	 * Returns null, not an empty list, when no cards are stored. A failure reading any single slot
	 * also makes the whole result null.
	 */
	public static List<CardInfo> getCardList(Context c) {
		SharedPreferences settings = c.getSharedPreferences(FILE_NAME, 0);
		try {
			int curNum = settings.getInt(CUR_NUM, 0);
			if (curNum == 0)
				return null;

			List<CardInfo> calling_cards = new ArrayList<CardInfo>(curNum);

			for(int i=0;i<curNum;i++){
				ByteArrayInputStream bi = new ByteArrayInputStream(Base64Helper.decode(settings.getString(i + "", ""), 0));
				calling_cards.add((CardInfo) (new ObjectInputStream(bi).readObject()));
			}

			return calling_cards;
		} catch (Exception e) {
			MyLog.e("ccpal", e.toString());
			return null;
		}
	}

	/**
	 * Removes slot pos and moves later cards down one index. For example, with four cards and card
	 * 3 active, removing card 1 copies slot 2 to 1 and slot 3 to 2, deletes key "3", sets CUR_NUM
	 * to 3 and CUR_ACTIVATE to 2. Removing the active card leaves no card active.
	 */
	public static void removeCard(Context c, int pos) {
		SharedPreferences settings = c.getSharedPreferences(FILE_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		int curAct = settings.getInt(CUR_ACTIVATE, -1);
		if (curAct > pos) {
			editor.putInt(CUR_ACTIVATE, curAct - 1);
		} else if (curAct == pos) {
			editor.putInt(CUR_ACTIVATE, -1);
		}
		int curNum = settings.getInt(CUR_NUM, 0);

		// Returning here skips commit, so the CUR_ACTIVATE change staged above is dropped.
		if(pos >= curNum){
			return;
		}
		
		// shift the following cards down by one slot
		for (int i = pos + 1; i < curNum; i++) {
			// Copies the encoded strings as they are, without decoding them.
			String currentItem = settings.getString(i + "", "");
			editor.putString((i - 1) + "", currentItem);
		}

		curNum--;
		// The old last key now duplicates the slot below it, so it is deleted.
		editor.remove(curNum + "");
		editor.putInt(CUR_NUM, curNum);
		editor.commit();
	}

	public static int getActivatePos(Context c) {
		return c.getSharedPreferences(FILE_NAME, 0).getInt(CUR_ACTIVATE, -1);
	}

	public static int getListLen(Context c) {
		return c.getSharedPreferences(FILE_NAME, 0).getInt(CUR_NUM, 0);
	}
	
	public static void setDialCount(Context c, int dial_count) {
		SharedPreferences s = c.getSharedPreferences(FILE_NAME, 0);
		SharedPreferences.Editor editor = s.edit();
		editor.putInt(DIAL_COUNT, dial_count);
		editor.commit();
	}
	
	/**
	 * Adds one to the stored count, starting from 0 if it was never set.
	 */
	public static void setDialCount(Context c) {
		SharedPreferences s = c.getSharedPreferences(FILE_NAME, 0);
		int count = s.getInt(DIAL_COUNT, 0);
		count ++;
		
		SharedPreferences settings = c.getSharedPreferences(FILE_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(DIAL_COUNT, count);
		editor.commit();
	}	

	
	public static int getDialCount(Context c) {
		return c.getSharedPreferences(FILE_NAME, 0).getInt(DIAL_COUNT, 0);
	}
	
	public static void setVersion(Context c, String version){
		SharedPreferences s = c.getSharedPreferences(FILE_NAME, 0);
		SharedPreferences.Editor editor = s.edit();
		editor.putString(VERSION, version);
		editor.commit();
	}
	
	public static String getVersion(Context c){
		return c.getSharedPreferences(FILE_NAME, 0).getString(VERSION, "");
	}
	
	public static void setClientId(Context c, String client_id){
		SharedPreferences s = c.getSharedPreferences(FILE_NAME, 0);
		SharedPreferences.Editor editor = s.edit();
		editor.putString(CLIENT_ID, client_id);
		editor.commit();
	}
	
	public static String getClientId(Context c){
		return c.getSharedPreferences(FILE_NAME, 0).getString(CLIENT_ID, "");
	}	
	
	public static void setAffectNativeDialer(Context c, boolean b){
		SharedPreferences s = c.getSharedPreferences(FILE_NAME, 0);
		SharedPreferences.Editor editor = s.edit();
		editor.putBoolean(USE_CCPAL_DIALER, b);
		editor.commit();		
	}
	
	public static Boolean getAffectNativeDialer(Context c){
		// Defaults to true when never set.
		return c.getSharedPreferences(FILE_NAME, 0).getBoolean(USE_CCPAL_DIALER, true);
	}
	
	public static void setLastCloseIndex(Context c, int lastCloseIndex){
		SharedPreferences s = c.getSharedPreferences(FILE_NAME, 0);
		SharedPreferences.Editor editor = s.edit();
		editor.putInt(LAST_CLOSE_INDEX, lastCloseIndex);
		editor.commit();		
	}
	
	public static int getLastCloseIndex(Context c){
		// Defaults to the keypad tab index when never set.
		return c.getSharedPreferences(FILE_NAME, 0).getInt(LAST_CLOSE_INDEX, CompTableBarBottom.INDEX_KEYPAD);
	}
	
	

	public static void setServiceStatusLastActivatePos(Context c, int last_activate_pos){
		SharedPreferences s = c.getSharedPreferences(FILE_NAME, 0);
		SharedPreferences.Editor editor = s.edit();
		editor.putInt(SERVICE_STATUS_LAST_ACTIVATE_POS, last_activate_pos);
		editor.commit();		
	}	
	
	public static int getServiceStatusLastActivatePos(Context c){
		// Both service-status values default to -1 when never stored.
		return c.getSharedPreferences(FILE_NAME, 0).getInt(SERVICE_STATUS_LAST_ACTIVATE_POS, -1);
	}
	
	public static void setServiceStatusLastActivateStatus(Context c, int last_activate_status){
		SharedPreferences s = c.getSharedPreferences(FILE_NAME, 0);
		SharedPreferences.Editor editor = s.edit();
		editor.putInt(SERVICE_STATUS_LAST_ACTIVATE_STATUS, last_activate_status);
		editor.commit();		
	}	
	
	public static int getServiceStatusLastActivateStatus(Context c){
		return c.getSharedPreferences(FILE_NAME, 0).getInt(SERVICE_STATUS_LAST_ACTIVATE_STATUS, -1);
	}
	
	
	public static void setSwitchTabPos(Context c, int switchTabPos){
		SharedPreferences s = c.getSharedPreferences(FILE_NAME, 0);
		SharedPreferences.Editor editor = s.edit();
		editor.putInt(SWITCH_TAB_POS, switchTabPos);
		editor.commit();
	}	
	
	/**
	 * Tab position, ad switch and language number default to 0 when unset; the language string
	 * defaults to empty.
	 */
	public static int getSwitchTabPos(Context c){
		return c.getSharedPreferences(FILE_NAME, 0).getInt(SWITCH_TAB_POS, 0);
	}
	
	
	public static void setCPSOnly(Context c, boolean cpsOnly){
		SharedPreferences s = c.getSharedPreferences(FILE_NAME, 0);
		SharedPreferences.Editor editor = s.edit();
		editor.putBoolean(CPS_only, cpsOnly);
		editor.commit();
	}	
	
	public static boolean getCPSOnly(Context c){
		return c.getSharedPreferences(FILE_NAME, 0).getBoolean(CPS_only, false);
	}




	public static void setSwitchAd(Context c, int switchAd){
		SharedPreferences s = c.getSharedPreferences(FILE_NAME, 0);
		SharedPreferences.Editor editor = s.edit();
		editor.putInt(SWITCH_AD, switchAd);
		editor.commit();
	}	
	
	public static int getSwitchAd(Context c){
		return c.getSharedPreferences(FILE_NAME, 0).getInt(SWITCH_AD, 0);
	}


	public static String getSipLang(Context c){
		return c.getSharedPreferences(FILE_NAME, 0).getString(SIP_LANG, "");
	}
	public static void setSipLang(Context c, String lang){
		SharedPreferences s = c.getSharedPreferences(FILE_NAME, 0);
		SharedPreferences.Editor editor = s.edit();
		editor.putString(SIP_LANG, lang);
		editor.commit();
	}

	public static int getSipLangValue(Context c){
		return c.getSharedPreferences(FILE_NAME, 0).getInt(SIP_LANG_INT, 0);
	}
	public static void setSipLangValue(Context c, int lang){
		SharedPreferences s = c.getSharedPreferences(FILE_NAME, 0);
		SharedPreferences.Editor editor = s.edit();
		editor.putInt(SIP_LANG_INT, lang);
		editor.commit();
	}
}
