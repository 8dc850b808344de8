/*
 * Shows the dial settings of one stored card and lets them be edited. onCreate loads the card at
 * the position passed in the intent and hands it to the shared CardInfo cache, which initValues,
 * the row handlers and the save step all read instead of _card. Rows do nothing until the top-bar
 * right button switches on edit mode and binds their handlers, most of which open a separate edit
 * screen. onResume re-reads the cache into the rows after such a screen closes. A second press of
 * the same button copies the sample's target number into the cache, runs a Notify on a background
 * thread and closes the screen.
 */
package com.qualavan.ccpal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.net.Notify;
import com.qualavan.ccpal.widgets.CompMenuCfgItemBtn;
import com.qualavan.ccpal.widgets.CompMenuCfgItemBtnSwitch;
import com.qualavan.ccpal.widgets.CompSampleCallPhone;
import com.qualavan.ccpal.widgets.CompTopBar;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CfgSettingOneCardActivity extends BaseActivity {

	/**
	 * Starts false and is set true by the first right-button press; nothing in this class sets it
	 * back to false.
	 */
	private boolean editMode = false;
	private int _pos;
	private CardInfo _card;

	private CompMenuCfgItemBtn cfgPhone;
	private CompMenuCfgItemBtn cfgAccess;

	private CompMenuCfgItemBtnSwitch cfgPrefixKeep;

	private CompMenuCfgItemBtn cfgPrefixStr, cfgSep, cfgEnd;
	private CompSampleCallPhone compSampleCallPhone;
	private CompTopBar compTopbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to position 0 when the caller passed no position extra.
		_pos = this.getIntent().getIntExtra(CfgSettingAllCardsActivity.PARAM_POS, 0);

		_card = StorageUtils.getCard(this, _pos);
		// These calls must come before initValues, which reads every row value from
		// CardInfo.CacheInstance() rather than from _card.
		CardInfo.CacheInstance();
		CardInfo.setCardInfo(_card);

		setContentView(R.layout.page_cfg_one_card);
		this.cfgPhone = (CompMenuCfgItemBtn) findViewById(R.id.cfgPhone);
		this.cfgAccess = (CompMenuCfgItemBtn) findViewById(R.id.cfgAccess);
		this.cfgPrefixKeep = (CompMenuCfgItemBtnSwitch) findViewById(R.id.cfgPrefixKeep);
		this.cfgPrefixStr = (CompMenuCfgItemBtn) findViewById(R.id.cfgPrefixStr);

		this.cfgSep = (CompMenuCfgItemBtn) findViewById(R.id.cfgSep);
		this.cfgEnd = (CompMenuCfgItemBtn) findViewById(R.id.cfgEnd);

		compSampleCallPhone = (CompSampleCallPhone) findViewById(R.id.compSampleCallPhone);

		initTopbar();
		initValues();
		// Row clicks stay inert until bindEvent runs in edit mode.
		unbindEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate as well, so initValues runs twice on first display; later runs pick
		// up values changed by the edit screens started from the rows.
		initValues();
	}

	/**
	 * 初始化值的显示 Description: 初始化值的显示
	 */
	public void initValues() {
		cfgPhone.tvRight.setText(CardInfo.CacheInstance().Phone_number);
		cfgAccess.tvRight.setText(CardInfo.CacheInstance().Access_number);
		cfgPrefixKeep.setIvSwitch(editMode, CardInfo.CacheInstance().Dialing_intl_prefix);
		cfgPrefixStr.tvRight.setText(CardInfo.CacheInstance().Intl_prefix);
		// The prefix string row is shown only while Dialing_intl_prefix is on, and
		// bindEventPrefixKeep keeps this rule when the switch is toggled.
		cfgPrefixStr.setVisibility(CardInfo.CacheInstance().Dialing_intl_prefix ? View.VISIBLE : View.GONE);
		cfgSep.tvRight.setText(CardInfo.CacheInstance().Separator);
		cfgEnd.tvRight.setText(CardInfo.CacheInstance().Ending);

		// Refreshed last so the sample call is built after every row shows the current cached
		// values.
		compSampleCallPhone.initData();
	}

	/**
	 * 顶部条 Description: 顶部条
	 */
	private void initTopbar() {
		compTopbar = (CompTopBar) findViewById(R.id.compTopbar);

		// Cards with Card_id above 1 get no right button, so they can never enter edit mode; cards
		// with id 1 or lower show an Edit button.
		if (_card.Card_id > 1) {
			compTopbar.setRightBtnShow(false);
		} else {
			compTopbar.setRightBtnShow(true);
			compTopbar.setRightBtnText(getText(R.string.btn_Edit).toString());
		}

		compTopbar.addRightBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (editMode) {
					// Second press, in edit mode: the target number is stored in the cache before
					// Notify is built with 1 and the card position. The screen finishes at once
					// without waiting for the executor.
					CardInfo.CacheInstance().Target_num = compSampleCallPhone.getTargetNum();
					Notify notify = new Notify(CfgSettingOneCardActivity.this, 1, _pos);
					ExecutorService exec = Executors.newCachedThreadPool();
					exec.execute(notify);

					CfgSettingOneCardActivity.this.finish();
				} else {
					// First press: enter edit mode, swap the buttons to cancel and done, and
					// attach the row handlers.
					editMode = true;
					compTopbar.setLeftBtnCancle();
					compTopbar.setRightBtnText(CfgSettingOneCardActivity.this.getText(R.string.btn_done_2).toString());
					bindEvent();
				}
			}
		});
	}

	/**
	 * 卸载事件 Description: 卸载事件
	 */
	private void unbindEvent() {
		// cfgPrefixKeep is not cleared here; it has no handler until bindEventPrefixKeep attaches
		// one.
		cfgPhone.addEvent(null);
		cfgAccess.addEvent(null);
		cfgPrefixStr.addEvent(null);
		cfgSep.addEvent(null);
		cfgEnd.addEvent(null);
	}

	/**
	 * 绑定事件 Description: 绑定事件
	 */
	private void bindEvent() {
		bindEventPhone();
		bindEventAccess();
		bindEventPrefixKeep();
		bindEventPrefixNum();
		bindEventSep();
		bindEventEnd();
	}

	/**
	 * 绑定事件-拨号电话 Description: 绑定事件-拨号电话
	 */
	private void bindEventPhone() {
		// Like the access, prefix, separator and ending rows, this only starts an edit screen; the
		// shown value is refreshed by onResume when that screen closes.
		cfgPhone.addEvent(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(CfgSettingOneCardActivity.this, CfgPhoneActivityEdit.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 绑定事件-接入号码 Description: 绑定事件-接入号码
	 */
	private void bindEventAccess() {
		cfgAccess.addEvent(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(CfgSettingOneCardActivity.this, CfgAccessActivityEdit.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 绑定事件-国家字冠 Description: 绑定事件-国家字冠
	 */
	private void bindEventPrefixKeep() {
		cfgPrefixKeep.addEvent(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Flips the cached flag, e.g. false becomes true: the switch redraws on, the
				// prefix string row appears and the sample call is rebuilt with the new setting.
				boolean sw = !CardInfo.CacheInstance().Dialing_intl_prefix;
				cfgPrefixKeep.setIvSwitch(editMode, sw);

				CardInfo.CacheInstance().Dialing_intl_prefix = sw;

				cfgPrefixStr.setVisibility(sw ? View.VISIBLE : View.GONE);

				compSampleCallPhone.initData();
			}
		});
		// Redraws the switch now that editMode is true, so it shows as editable with the current
		// value.
		cfgPrefixKeep.setIvSwitch(editMode, CardInfo.CacheInstance().Dialing_intl_prefix);
	}

	/**
	 * 绑定事件-国家代码 Description: 绑定事件-国家代码
	 */
	private void bindEventPrefixNum() {
		cfgPrefixStr.addEvent(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CfgSettingOneCardActivity.this, CfgPrefixActivityEdit.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 绑定事件-分隔符 Description: 绑定事件-分隔符
	 */
	private void bindEventSep() {
		cfgSep.addEvent(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CfgSettingOneCardActivity.this, CfgSeparatorActivityEdit.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 绑定事件-结尾数字 Description: 绑定事件-结尾数字
	 */
	private void bindEventEnd() {
		cfgEnd.addEvent(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CfgSettingOneCardActivity.this, CfgEndDigitsActivityEdit.class);
				startActivity(intent);
			}
		});
	}

}
