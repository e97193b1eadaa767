package com.ixvator.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrivan.async.AsyncData;
import com.ixrivan.async.AsyncListener;
import com.ixrivan.comm.ENV;
import com.ixvator.sdk.api.Config;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The ad server's stand-in, started once (AsyncSDKAPI reads Config.baseurl when it loads). */
public final class AdServer {
	private static StubServer server;

	private AdServer() {
	}

	/**
	 * Also gives the device an id, as a real device has, and makes AsyncSDKAPI's cache folder again:
	 * that cache is made once a process, while each test has new files.
	 */
	public static StubServer start() throws Exception {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		ENV.getContextFile(ENV.getRootCache() + "apicache/").mkdirs();
		ENV.getSDCardFile(ENV.getRootCache() + "apicache/").mkdirs();
		if (server == null) {
			server = new StubServer(0, "stubs/data");
			Config.baseurl = server.url("/adWall");
			Config.closeBannerURL = server.url("/rb/2");
			Config.reportQuestionURL = server.url("/reportQuestion");
		}
		return server;
	}

	/** Runs the action while the server cannot be reached, then starts it again at its address. */
	public static void whileDown(Runnable action) throws Exception {
		int port = URI.create(server.url("/")).getPort();
		server.stop();
		try {
			action.run();
		} finally {
			server = new StubServer(port, "stubs/data");
		}
	}

	/** Waits for a request to the ad server that holds each of the JSON strings, and tells whether one came. */
	public static boolean sent(String... strings) throws Exception {
		BooleanSupplier found = () -> server.requests.stream().anyMatch(r -> {
			for (String s : strings) {
				if (!r.contains("\"" + s + "\"")) {
					return false;
				}
			}
			return true;
		});
		waitFor(found);
		return found.getAsBoolean();
	}

	/**
	 * A server for one answer, as a broken or plain one gives it: the head as written, then that
	 * many bytes, then the connection closes. Returns its address, ending in "/".
	 */
	public static String once(String head, int bytes) throws IOException {
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (ServerSocket s = socket; Socket c = s.accept()) {
				c.getInputStream().read(new byte[4096]);
				c.getOutputStream().write((head + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				c.getOutputStream().write(new byte[bytes]);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}).start();
		return "http://127.0.0.1:" + socket.getLocalPort() + "/";
	}

	/** Runs the main looper until the condition holds, for five seconds at most. */
	public static void waitFor(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger's tap: down, then up. */
	public static void tap(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** The views of a type in a view tree, in layout order. */
	public static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> out = new ArrayList<T>();
		if (type.isInstance(root)) {
			out.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(find(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return out;
	}

	/** Fails when a shown text in the view tree is hard to read: under 3 to 1 contrast with the background behind it (WCAG). */
	public static void assertReadable(View root) {
		for (TextView text : find(root, TextView.class)) {
			if (text.isShown() && text.getText().toString().trim().length() > 0) {
				double contrast = contrast(text);
				assertTrue(text.getText() + ": " + contrast, contrast >= 3);
			}
		}
	}

	/** The contrast ratio (WCAG, 1 to 21) of a text's colour with the first background at or behind its centre. */
	private static double contrast(TextView text) {
		View under = text;
		int x = text.getWidth() / 2;
		int y = text.getHeight() / 2;
		while (under.getBackground() == null) {
			x += under.getLeft();
			y += under.getTop();
			under = (View) under.getParent();
		}
		Bitmap drawn = Bitmap.createBitmap(under.getWidth(), under.getHeight(), Bitmap.Config.ARGB_8888);
		under.getBackground().setBounds(0, 0, under.getWidth(), under.getHeight());
		under.getBackground().draw(new Canvas(drawn));
		double a = Color.luminance(text.getCurrentTextColor()) + 0.05;
		double b = Color.luminance(drawn.getPixel(x, y)) + 0.05;
		return Math.max(a, b) / Math.min(a, b);
	}

	/** Records the states and the last data an AsyncData reports. */
	public static class Recorder implements AsyncListener {
		public final List<Integer> states = new ArrayList<Integer>();
		public Object data;

		@Override
		public void onStateChange(AsyncData source, int state, Object data, Object syncHolder) {
			states.add(state);
			this.data = data;
		}
	}
}
