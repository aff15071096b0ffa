/*
 * Checks getContrastColor on both sides of its 127.5 brightness cut-off.
 */
package com.wellaren.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorUtilsTest {

    @Test
    public void darkColoursGetWhiteAndLightColoursBlack() {
        // For #3F51B5: 0.299·63 + 0.587·81 + 0.114·181 ≈ 87, which is below 127.5, so the result
        // is white.
        assertEquals(Color.WHITE, ColorUtils.getContrastColor(Color.parseColor("#3F51B5")));
        assertEquals(Color.WHITE, ColorUtils.getContrastColor(Color.BLACK));
        // For #FFEB3B: 0.299·255 + 0.587·235 + 0.114·59 ≈ 221, which is above 127.5, so the result
        // is black.
        assertEquals(Color.BLACK, ColorUtils.getContrastColor(Color.parseColor("#FFEB3B")));
        assertEquals(Color.BLACK, ColorUtils.getContrastColor(Color.WHITE));
    }
}
