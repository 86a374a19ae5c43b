/*
 * Builds an outgoing location element from coordinates and a description, or wraps a received one.
 * The bubble shows the description after the summary, and a tap opens MapsActivity in view mode at
 * those coordinates.
 */
package com.torletor.onenight.chat;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.tencent.imsdk.TIMLocationElem;
import com.tencent.imsdk.TIMMessage;
import com.torletor.onenight.ui.setting.MapsActivity;

/**
 * A place: its address in the bubble, the map on a tap.
 */
public class LocationMessage extends ChatMessage {

    public LocationMessage(TIMMessage message) {
        super(message);
    }

    public LocationMessage(double lat, double lng, String desc) {
        super(new TIMMessage());
        TIMLocationElem elem = new TIMLocationElem();
        elem.setLatitude(lat);
        elem.setLongitude(lng);
        elem.setDesc(desc);
        message.addElement(elem);
    }

    /**
     * Every accessor expects the location element to be element 0.
     */
    private TIMLocationElem getElem() {
        return (TIMLocationElem) message.getElement(0);
    }

    @Override
    public String getSummary() {
        return "[Location]";
    }

    @Override
    protected CharSequence getText() {
        // A null description gives "[Location] " with a trailing space, instead of "[Location]
        // null".
        return getSummary() + " " + (getElem().getDesc() == null ? "" : getElem().getDesc());
    }

    @Override
    public void onContentClick(Context context) {
        Intent intent = new Intent(context, MapsActivity.class);
        intent.putExtra(MapsActivity.EXTRA_TYPE, MapsActivity.MODE_VIEW);
        intent.putExtra(MapsActivity.EXTRA_LOC, new LatLng(getElem().getLatitude(), getElem().getLongitude()));
        // The description travels under a literal key beside MapsActivity's constants, so both
        // sides must agree on this string.
        intent.putExtra("extra_address_line", getElem().getDesc());
        context.startActivity(intent);
    }
}
