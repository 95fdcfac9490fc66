/*
 * Presents four ways to add a friend and sends each tap to a separate screen: user search, phone
 * contacts, code scanning, or the user's own QR card. init sets the layout, then fills three rows
 * with a label and icon through CommonItem3Util. It registers the activity itself as the one click
 * listener for all four rows, and onClick dispatches on the tapped view's id.
 */
package com.talrovan.robot.newactivity.chat;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.newactivity.PhoneContactActivity;
import com.talrovan.robot.view.activity.MipcaActivityCapture;
import com.talrovan.robot.view.activity.base.BaseActivity;

public class AddFriActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Rows looked up in init; they are held as fields but read only there.
     */
    private View searchFri,phoneContact,scanFri,myQRCard;
    /**
     * Launches this screen from any context, with no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AddFriActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void init() {
        setContentView(R.layout.activity_addfri);
        super.init();
        searchFri = findViewById(R.id.searchFri);
        CommonItem3Util.setItem(searchFri, R.string.input_phone_dzrid_search, R.drawable.add_srch_fri);
        searchFri.setOnClickListener(this);
        phoneContact = findViewById(R.id.phoneContact);
        CommonItem3Util.setItem(phoneContact, R.string.phone_contact_list, R.drawable.add_phone_fri);
        phoneContact.setOnClickListener(this);
        scanFri = findViewById(R.id.scanFri);
        CommonItem3Util.setItem(scanFri, R.string.scan_add_fri, R.drawable.add_scan_fri);
        scanFri.setOnClickListener(this);
        // The QR card row skips CommonItem3Util, so its text and icon come from the layout alone.
        myQRCard = findViewById(R.id.myQRCard);
        myQRCard.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A tap on any id not listed here does nothing.
        switch (v.getId()) {
            case R.id.searchFri:
                SearchActivity.gotoSearchUser(this);
                break;
            case R.id.scanFri:
                MipcaActivityCapture.start(this);
                break;
            case R.id.phoneContact:
                PhoneContactActivity.addPhoneContact(this);
                break;
            case R.id.myQRCard:
                ShowQRActivity.meQR(this);
                break;
        }
    }
}
