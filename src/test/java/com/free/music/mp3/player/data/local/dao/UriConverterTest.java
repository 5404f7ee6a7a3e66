package com.free.music.mp3.player.data.local.dao;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UriConverterTest {
    @Test
    public void uriSurvivesTheColumn() {
        UriConverter converter = new UriConverter();
        Uri art = Uri.parse("content://media/external/audio/albumart/7");
        assertEquals(art, converter.convertToEntityProperty(converter.convertToDatabaseValue(art)));
    }
}
