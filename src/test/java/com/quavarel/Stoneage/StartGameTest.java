/*
 * Launches GameActivity with an ACTION_MAIN intent and checks the first screen: the GL view, the
 * visible logo, the text field, the SetPath native call and the start of MyService. The log is
 * cleared first so the SetPath line found belongs to this launch. describe walks the decor view
 * depth first to build the printed tree. The same root is then drawn into an ARGB bitmap at its
 * laid-out size.
 */
package com.quavarel.Stoneage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quavarel.GameGLSurfaceView;
import com.quavarel.NativeCalls;
import com.quavarel.Stoneage0.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import service.MyService;

/**
 * Starts the launcher activity as the launcher does. Also the README's start command: it prints
 * the view tree and writes a PNG of the window to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGameTest {

	@Test
	public void startShowsTheGameScreen() throws Exception {
		NativeCalls.clear();
		GameActivity game = Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();

		assertTrue(game.findViewById(R.id.glView) instanceof GameGLSurfaceView);
		assertEquals(View.VISIBLE, game.findViewById(R.id.imageLogo).getVisibility());
		assertTrue(game.findViewById(R.id.textField) instanceof EditText);
		// SetPath is awaited because native calls are logged later. Its line starts with the files
		// directory plus a slash and ends with the channel official.
		String setPath = NativeCalls.await("SetPath ");
		assertTrue(setPath, setPath.startsWith("SetPath " + game.getFilesDir().getPath() + "/ "));
		assertTrue(setPath, setPath.endsWith(" official"));
		Intent service = Shadows.shadowOf(game).getNextStartedService();
		assertEquals(MyService.class.getName(), service.getComponent().getClassName());

		View root = game.getWindow().getDecorView();
		StringBuilder tree = new StringBuilder();
		describe(root, "", tree);
		System.out.println(tree);
		File dir = new File("target/start");
		dir.mkdirs();
		// Bitmap.createBitmap rejects a zero width or height, so this relies on setup() having
		// laid out the window.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(new File(dir, "game.png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("native calls: " + NativeCalls.lines());
		System.out.println("window: " + new File(dir, "game.png").getAbsolutePath());
	}

	/**
	 * Appends one line per view: the class name, the resource entry name if the view has an id,
	 * the size, gone or invisible when not visible, and any TextView text. It then recurses into
	 * children with two more spaces of indent, for example 'FrameLayout #content 480x800'.
	 */
	private static void describe(View view, String indent, StringBuilder out) {
		out.append(indent).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			// getResourceEntryName throws Resources.NotFoundException for an id with no resource
			// entry.
			out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
		}
		out.append(' ').append(view.getWidth()).append('x').append(view.getHeight());
		if (view.getVisibility() != View.VISIBLE) {
			out.append(view.getVisibility() == View.GONE ? " gone" : " invisible");
		}
		if (view instanceof TextView) {
			out.append(" \"").append(((TextView) view).getText()).append('"');
		}
		out.append('\n');
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), indent + "  ", out);
			}
		}
	}
}
