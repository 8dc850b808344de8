/*
 * Builds the feedback page for the activated card: it shows the card name and sets up rows to
 * email the card's contact, open its website, email the app's support address, or send a bug
 * report with the log cache. The card rows are hidden when the card has no email or website, and
 * each visible row acts on click.
 */
package com.qualavan.ccpal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qualavan.ccpal.C;
import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.CcpalUtils;
import com.qualavan.ccpal.helpers.MyLog;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.widgets.CompMenuCfgItemBtn;

public class FeedbackActivity extends BaseActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_feedback);
        
        // 当前卡的信息
        final CardInfo card = StorageUtils.getActivitedCard(this);
        ((TextView) findViewById(R.id.tvCardName)).setText(card.Card_name);
        
        // 邮箱-卡商
        bindCardEmail(card);
        // 网站-卡商
        bindCardSite(card);
        // 邮箱-CCPal
        bindCcpalEmail();
        // BUG 反馈
        bindBugReport();
    }
    
    /**
     * 信息反馈-卡商邮箱 Description: 信息反馈-卡商邮箱
     */
    private void bindCardEmail(final CardInfo card)
    {
        CompMenuCfgItemBtn compBtn = (CompMenuCfgItemBtn) findViewById(R.id.lbCardEmail);
        
        // A null or empty email hides the whole row container and no click handler is attached.
        if (card.Card_email == null || card.Card_email.length() <= 0)
        {
            findViewById(R.id.lyCardEmail).setVisibility(View.GONE);
            return;
        }
        
        // Label and card name are joined with a space here; the website label below adds none.
        String text = getText(R.string.lb_contact_email) + " " + card.Card_name;
        compBtn.tvLeft.setText(text);
        compBtn.addEvent(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Uses the final card captured from onCreate, so the email and name are those of
                // the card active when the page opened.
                CcpalUtils.sendMail(card.Card_email, card.Card_name, FeedbackActivity.this);
            }
        });
    }
    
    /**
     * 信息反馈-卡商网站 Description: 信息反馈-卡商网站
     */
    private void bindCardSite(final CardInfo card)
    {
        CompMenuCfgItemBtn compBtn = (CompMenuCfgItemBtn) findViewById(R.id.lbCardWebSite);
        
        // CardWebSite
        if (card.Card_website == null || card.Card_website.length() <= 0)
        {
            findViewById(R.id.lyCardWebSite).setVisibility(View.GONE);
            return;
        }
        
        String text = getText(R.string.lb_contact_website) + card.Card_name;
        compBtn.tvLeft.setText(text);
        compBtn.addEvent(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(FeedbackActivity.this, WebViewActivity.class);
                // The card's website string is passed unchanged as the URL for WebViewActivity.
                intent.putExtra(WebViewActivity.URL, card.Card_website);
                startActivity(intent);
            }
        });
    }
    
    /**
     * 信息反馈-CCPal 邮箱 Description: 信息反馈-CCPal 邮箱
     */
    private void bindCcpalEmail()
    {
        CompMenuCfgItemBtn compBtn = (CompMenuCfgItemBtn) findViewById(R.id.lbCcpalEmail);
        // C.CCPAL_NAME is inserted into the string resource, which is used as a format pattern.
        String text = String.format(getText(R.string.lb_support_email_ccpal).toString(), C.CCPAL_NAME);
        compBtn.tvLeft.setText(text);
        compBtn.addEvent(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Passes an empty second argument where the card email row passes the card name.
                CcpalUtils.sendMail("support@mail.example", "", FeedbackActivity.this);
            }
        });
    }
    
    /**
     * 信息反馈-程序BUG 反馈 Description: 信息反馈-程序BUG 反馈
     */
    private void bindBugReport()
    {
        final CompMenuCfgItemBtn compBtn = (CompMenuCfgItemBtn) findViewById(R.id.setBugReport);
        compBtn.addEvent(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The log cache is read at click time, so the report holds entries logged up to
                // the tap.
                CcpalUtils.sendMailBug("support@mail.example", FeedbackActivity.this, MyLog.getLogCache());
            }
        });
    }
}
