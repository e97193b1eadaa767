/*
 * Package-private value holder whose fields are set directly.
 */
package com.quavarel;

/**
 * One drawing layer of a Font: the glyph drawn again in color, moved by offsetX and offsetY.
 */
class Effect {
	int offsetX;
	int offsetY;
	int color;
}
