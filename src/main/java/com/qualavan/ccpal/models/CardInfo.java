/*
 * Holds one calling card's settings as public serializable fields, plus one process-wide static
 * slot that CacheInstance fills lazily, setCardInfo replaces and Clear empties. Notify reads that
 * slot as the card to send, then clears it after storing an activated card.
 */
package com.qualavan.ccpal.models;

import java.io.Serializable;

public class CardInfo implements Serializable {
	public final static int PinLess = 1;
	public final static int PinNumber = 2;
	public final static int PinAdvance = 3;

	public int Card_id;
	public String Card_name;
	public String Card_logo_url;
	public String Card_logo_b64str;
	public String Card_website;
	public String Card_email;
	public String Phone_number;
	public String Access_number;
	public String Card_number;
	public String Intl_prefix;
	public int Separator_style;
	public String Separator;
	public String Ending;
	public String Ad_Url;
	public String Target_num;
	public String Country_code;
	public boolean Dialing_intl_prefix = false;
	public boolean Enabled = false;
	public boolean Activated = false;
	
	/**
	 * Both start as empty strings rather than null, so string calls on them do not need a null
	 * check.
	 */
	public String En_except = "", Dis_except = "";
	
	public int status = -1;
	
	public CardInfo(){
	}
	
	/**
	 * This slot is shared by every caller in the process. CacheInstance never returns null: after
	 * Clear or setCardInfo(null), the next call creates a fresh, empty card.
	 */
	private static CardInfo instance = null;
	public static CardInfo CacheInstance() {
		if (instance==null){
			instance = new CardInfo();
		}
		return instance;
	}
	
	public static void setCardInfo(CardInfo ci){
		instance = ci;
	}
	
	public static void Clear() {
		instance = null;
	}

}
