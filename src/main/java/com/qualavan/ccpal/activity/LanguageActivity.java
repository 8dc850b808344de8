/*
 * Lists the app languages as rows and marks the current one. The position of each row id in btnIds
 * is the language index: it is passed to LangHelper when a row is clicked, and the stored value
 * from getSipLangValue is used as an index into btnIds to find the row to mark.
 */
package com.qualavan.ccpal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.voip.helpers.LangHelper;
import com.qualavan.ccpal.widgets.CompMenuCfgItemBtnLang;

/**
 * 设置语言界面
 */
public class LanguageActivity extends BaseActivity
{
    /** 语言按钮id */
    private int[] btnIds =
        { R.id.btnEnglish, R.id.btnGermany, R.id.btnTaiwan, R.id.btnChina, R.id.btnFrench, R.id.btnSpanish, R.id.btnJapanese, R.id.btnGreek, };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_language);
        // Each row is bound with its array index, so btnIds must stay in the same order as the
        // language values LangHelper uses.
        for (int i = 0; i < btnIds.length; i++)
        {
            final CompMenuCfgItemBtnLang btnSwtich = (CompMenuCfgItemBtnLang)findViewById(btnIds[i]);
            bindLangButton(btnSwtich, i);
        }
        
        // Runs before the stored language is read; a stored value outside 0 to 7 makes the btnIds
        // lookup below throw ArrayIndexOutOfBoundsException.
        LangHelper.Instance().checkLanguage(this);
        int langType = StorageUtils.getSipLangValue(this);
        CompMenuCfgItemBtnLang btnSw = (CompMenuCfgItemBtnLang)findViewById(btnIds[langType]);
        btnSw.setChecked();
        if (btnSw != null)
        {
            btnSw.setChecked();
        }
    }
    
    private void bindLangButton(final CompMenuCfgItemBtnLang btnSwtich, final int i)
    {
        btnSwtich.bind(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Switches language and asks LangHelper to restart, then marks the row and starts
                // this screen again with FLAG_ACTIVITY_CLEAR_TOP.
                SwithLang(i);
                setCurrentChecked(btnSwtich);
                
                NetUpdateLang();

                Intent intent = new Intent(LanguageActivity.this, LanguageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
                LanguageActivity.this.startActivity(intent);
            }
        });
    }
    
    /**
     * 提示语言更改
     */
    private void NetUpdateLang()
    {
    }
    
    /**
     * 选择当前语言
     */
    private void setCurrentChecked(final CompMenuCfgItemBtnLang btnSwtich)
    {
        // Clears the check mark on every row first, so only the chosen row ends up checked.
        for (int i = 0; i < btnIds.length; i++)
        {
            final CompMenuCfgItemBtnLang btnSw = (CompMenuCfgItemBtnLang)findViewById(btnIds[i]);
            btnSw.setCheckGone();
        }
        btnSwtich.setChecked();
    }
    
    /**
     * 切换语言并重新切换不同的布局文件
     */
    private void SwithLang(final int i)
    {
        LangHelper.Instance().switchLanguage(this, i);
        LangHelper.Instance().restartActivity(this);
    }

}
