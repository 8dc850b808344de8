/*
 * Header bar with a centre title, a back control in two forms (an image and a text view), and two
 * optional right-hand text buttons. The constructor inflates the layout, applies the compTitle and
 * btnBackVisit XML attributes, wires both back controls to finish the hosting Activity, and asks
 * SipDotsStateHelper to refresh the bar's state. setCenterText(String) triggers the same refresh.
 * The public setters let screens swap the back image for the text control, show or hide the right
 * buttons and attach click listeners to them.
 */
package com.qualavan.ccpal.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.voip.helpers.SipDotsStateHelper;

public class CompTopBar extends RelativeLayout {

    public CompTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Must run before bindEvent, because bindEvent looks up children that only exist once the
        // layout is inflated.
        setPrameters(context, attrs);
        bindEvent();

        // dots
        refreshDotState();
    }

    private void setPrameters(Context context, AttributeSet attrs){

        // inflate view
        LayoutInflater.from(context).inflate(R.layout.comp_top_bar, this, true);


        // parse custom param
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CompTopBar, 0, 0);

        // title
        String title = typedArray.getString(R.styleable.CompTopBar_compTitle);
        // Without the compTitle attribute, the layout's own header text stays.
        if (title != null) {
            TextView lbTitle = (TextView) findViewById(R.id.lbHeader);
            lbTitle.setText(title);
        }

        // back button
        int leftBtnVisit = typedArray.getInt(R.styleable.CompTopBar_btnBackVisit, View.GONE);
        // The attribute is read as an int and passed straight to setVisibility, so its value must
        // be a View visibility constant (0 visible, 4 invisible, 8 gone). When the attribute is
        // absent, the image back button is hidden.
        findViewById(R.id.btnBack).setVisibility(leftBtnVisit);

        // clear mem
        typedArray.recycle();
    }

    private void bindEvent(){

        // back button
        final ImageView btnBack = (ImageView)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // default, return
                ((Activity)getContext()).finish();
            }
        });

        // back button
        final View tvBtnBack = findViewById(R.id.tvBtnBack);
        tvBtnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // default, return
                ((Activity)getContext()).finish();
            }
        });
    }

    /**
     * Hides both forms of the back control.
     */
    public void setLeftBtnGone(){
        int leftBtnVisit = View.GONE;
        findViewById(R.id.btnBack).setVisibility(leftBtnVisit);
        findViewById(R.id.tvBtnBack).setVisibility(leftBtnVisit);
    }

    /**
     * Shows the text back control in place of the image.
     */
    public void setLeftBtnCancle(){
        findViewById(R.id.btnBack).setVisibility(View.GONE);
        findViewById(R.id.tvBtnBack).setVisibility(View.VISIBLE);
    }

    public void setRightBtnShow(boolean isShow){

        View rightBtn = findViewById(R.id.lbbtn);

        if(isShow) {
            rightBtn.setVisibility(View.VISIBLE);
        } else {
            rightBtn.setVisibility(View.GONE);
        }
    }

    public void setRightBtnText(String txt){

        TextView btnText = (TextView)findViewById(R.id.lbbtn);
        // A null argument keeps the previous text.
        if (txt != null) {
            btnText.setText(txt);
        }
    }

    public void addRightBtnClickListener(OnClickListener listener){

        TextView rightBtn = (TextView)findViewById(R.id.lbbtn);
        // A view holds one click listener, so each call replaces the previous one.
        rightBtn.setOnClickListener(listener);
    }

    public void setRightBtnFlagShow(boolean isShow){

        View rightBtn = findViewById(R.id.lbbtnFlag);

        if(isShow) {
            rightBtn.setVisibility(View.VISIBLE);
        } else {
            rightBtn.setVisibility(View.GONE);
        }
    }

    public void setRightBtnFlagText(String txt){

        TextView btnText = (TextView)findViewById(R.id.lbbtnFlag);
        // A null argument keeps the previous text.
        if (txt != null) {
            btnText.setText(txt);
        }
    }

    public void addRightBtnFlagClickListener(OnClickListener listener){

        TextView rightBtn = (TextView)findViewById(R.id.lbbtnFlag);
        rightBtn.setOnClickListener(listener);
    }

    public void setCenterText(int resId){
        TextView lbTitle = (TextView) findViewById(R.id.lbHeader);
        // Unlike the String overload, this one does not refresh the dot state.
        lbTitle.setText(resId);
    }

    public void setCenterText(String text){
        TextView lbTitle = (TextView) findViewById(R.id.lbHeader);
        lbTitle.setText(text);

        // dots
        refreshDotState();
    }

    public void refreshDotState(){
        // Hands this bar to the helper, which updates its state display.
        SipDotsStateHelper.changeState(this);
    }
}
