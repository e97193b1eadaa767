package com.quavarel;

import java.util.Vector;

/*
======================================
	FontManager
======================================
*/
public class FontManager {
	private static Vector<Font>	fonts = new Vector<Font>();
	
	private FontManager() {
	}
	
	/**
	 * Returns an index into fonts that serves as the handle for GetCharImage and AddEffect. A null
	 * or empty name falls back to a fixed default name.
	 */
	public static int GetFont(String fontName,int fontSize) {
		int i = 0;
		
		if(fontName == null || fontName.length() == 0)
			fontName = "宋体";
		int fontCode = (fontName + fontSize).hashCode();
		for(i = 0;i < fonts.size();i++) {
			Font font = fonts.elementAt(i);
			if(fontCode == font.hashcode)
				return i;
		}
		
		Font font = new Font(fontName,fontSize);
		fonts.add(font);
		return fonts.size() - 1;
	}
	
	/**
	 * fontValue must be an index from GetFont; Vector.elementAt throws when it is out of range.
	 */
	public static byte[] GetCharImage(int fontValue,char ch,int[] width_height) {
		return fonts.elementAt(fontValue).GetCharImage(ch,width_height);
	}
	

	public static void AddEffect(int fontValue,int offsetX,int offsetY,int color) {
		fonts.elementAt(fontValue).addEffect(offsetX, offsetY, color);
	}
	
	public static void ClearEffect(int fontValue) {
		fonts.elementAt(fontValue).effects.clear();
	}
	
}
