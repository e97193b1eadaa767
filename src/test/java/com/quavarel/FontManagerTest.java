/*
 * Checks that FontManager returns the same handle for a repeated name and size and a different one
 * for another size. It also checks that GetCharImage fills size with the glyph's width and height
 * and returns one byte per cell of a buffer whose sides go through Font.Power_of_two. That buffer
 * is four times as long while effects are added and returns to its plain length after ClearEffect.
 */
package com.quavarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FontManagerTest {

	@Test
	public void fontsAreReusedAndGlyphsCarryTheirEffects() {
		int font = FontManager.GetFont("Serif", 20);
		assertEquals(font, FontManager.GetFont("Serif", 20));
		assertNotEquals(font, FontManager.GetFont("Serif", 24));

		int[] size = new int[2];
		byte[] plain = FontManager.GetCharImage(font, 'W', size);
		assertTrue(size[0] > 0 && size[1] > 0);
		assertEquals(Font.Power_of_two(size[0]) * Font.Power_of_two(size[1]), plain.length);
		// A buffer of all zeros would mean nothing was drawn, so at least one byte must be above
		// zero.
		assertTrue("the glyph is drawn", max(plain) > 0);

		FontManager.AddEffect(font, 1, 1, 0xff000000);
		FontManager.AddEffect(font, 0, 0, 0xffffffff);
		assertEquals(plain.length * 4, FontManager.GetCharImage(font, 'W', size).length);
		FontManager.ClearEffect(font);
		assertEquals(plain.length, FontManager.GetCharImage(font, 'W', size).length);
	}

	private static int max(byte[] bytes) {
		int max = 0;
		for (byte b : bytes) {
			// Masking with 0xff reads each byte as 0 to 255, so bytes above 127 are not taken as
			// negative and lost from the maximum.
			max = Math.max(max, b & 0xff);
		}
		return max;
	}
}
