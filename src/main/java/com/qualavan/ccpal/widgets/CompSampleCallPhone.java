/*
 * Compound view that pairs an editable target phone number with a preview label showing that
 * number after translation by TranslateHelper against the cached CardInfo. The constructor
 * inflates the layout and attaches a text watcher, so every edit re-renders the preview. initData
 * has to be called separately to fill the field from the cache, or from a fallback number when the
 * cache holds none.
 */
package com.qualavan.ccpal.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.TranslateHelper;
import com.qualavan.ccpal.models.CardInfo;

public class CompSampleCallPhone extends LinearLayout {

    TextView tvSample;
    EditText etTargetNum;

    public CompSampleCallPhone(Context context, AttributeSet attrs) {
        super(context,attrs);
        LayoutInflater.from(context).inflate(R.layout.comp_sample_callphone,this,true);

        // find views
        tvSample = (TextView)findViewById(R.id.lbSampleStr);
        etTargetNum = (EditText)findViewById(R.id.txtText);

        // bind event
        bindEvent();
    }

    public void initData(){

        // Read from the shared cached card, so the field shows whatever number that cache
        // currently holds.
        String targetNum = CardInfo.CacheInstance().Target_num;

        // use the cached target number, or a default one
        if (targetNum != null && targetNum.length() != 0) {
            etTargetNum.setText(targetNum);
        } else {
            // The field is never left empty after initData. Setting text here also fires the
            // watcher bound in bindEvent, so the preview is already refreshed before the explicit
            // call below.
            etTargetNum.setText("+44123456789");
        }

        // sample
        setSampleCallStr(getTargetNum());
    }

    public String getTargetNum(){
        return etTargetNum.getText().toString();
    }

    private void bindEvent(){

        // translate phone number
        etTargetNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {

                // Reads the field rather than s; after the change both hold the same text.
                String strSample = etTargetNum.getText().toString();

                setSampleCallStr(strSample);
            }
        });
    }

    private void setSampleCallStr(String plain){
        // A null input is shown and translated as an empty string.
        if (plain == null) {
            plain = "";
        }

        // The translator gets the plain number plus the cached card; when it returns null, the
        // untranslated input is shown instead.
        String translated = TranslateHelper.Instance().translate(getContext(), plain, CardInfo.CacheInstance());

        // show on sample phone
        if (translated != null) {
            tvSample.setText(translated);
        } else {
            tvSample.setText(plain);
        }
    }
}
