/*
 * Lets greenDAO keep Uri properties in text columns: writing stores the Uri's toString, and
 * reading rebuilds it from that string with Uri.parse.
 */
package com.free.music.mp3.player.data.local.dao;

import android.net.Uri;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Converts column values between <code>Uri</code> and <code>String</code>.
 */
public class UriConverter implements PropertyConverter<Uri, String> {
    @Override
    public String convertToDatabaseValue(Uri entityProperty) {
        return entityProperty.toString();
    }

    @Override
    public Uri convertToEntityProperty(String databaseValue) {
        return Uri.parse(databaseValue);
    }
}
