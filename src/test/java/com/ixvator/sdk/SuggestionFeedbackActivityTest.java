/*
 * Drives SuggestionFeedbackActivity through its two text fields and its submit view, then checks
 * what reached the server started by AdServer.start() and which toast appeared. A fresh activity
 * is built in start(), but server.requests may already hold requests made before the test body
 * runs. So the tests look at the last entry or compare against a saved count, never an absolute
 * size. The toast and the finish are awaited with AdServer.waitFor before asserting, as they are
 * not assumed to be in place right after the click.
 */
package com.ixvator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SuggestionFeedbackActivityTest {
	private StubServer server;
	private SuggestionFeedbackActivity activity;

	@Before
	public void start() throws Exception {
		server = AdServer.start();
		activity = Robolectric.buildActivity(SuggestionFeedbackActivity.class).setup().get();
	}

	@Test
	public void feedbackIsPostedAndTheServerAnswerShown() throws Exception {
		submit("没有获得奖励", "user@example.com");
		AdServer.waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		assertEquals("提交成功，谢谢您的反馈!", ShadowToast.getTextOfLatestToast());
		// The last request is the one this submit produced. The JSON body follows the method and
		// path after a single space, so cutting that prefix leaves exactly the text parsed next.
		String request = server.requests.get(server.requests.size() - 1);
		assertTrue(request, request.startsWith("POST /reportQuestion "));
		JSONObject sent = new JSONObject(request.substring("POST /reportQuestion ".length()));
		assertEquals("没有获得奖励", sent.getString("question"));
		assertEquals("user@example.com", sent.getString("email"));
		assertEquals("subSuggestion", sent.getString("methodname"));
		assertEquals(SDK.getUDID(), sent.getString("udid"));
	}

	@Test
	public void emptyOrMalformedFieldsAreToldAndNothingIsSent() throws Exception {
		// The count is saved first so the final check proves that none of the three cases added a
		// request, whatever was sent before.
		int requests = server.requests.size();
		// Each row holds a description, an email and the toast expected for them: an empty
		// description, an empty email, then an email without an at sign.
		String[][] cases = {{"", "user@example.com", "描述不能为空!"}, {"问题", "", "Email地址不能为空!"},
				{"问题", "user-at-example", "邮箱格式不正确!"}};
		for (String[] c : cases) {
			submit(c[0], c[1]);
			AdServer.waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(requests, server.requests.size());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aFailedPostIsTold() throws Exception {
		// The post is made inside AdServer.whileDown so it fails. waitFor throws a checked
		// exception that the lambda cannot pass on, so it is wrapped in an AssertionError.
		AdServer.whileDown(() -> {
			submit("问题", "user@example.com");
			try {
				AdServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertEquals("提交失败!", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	private void submit(String desc, String email) {
		// The first EditText found is filled as the description and the second as the email, so
		// this depends on their order in the view tree. The submit view is looked up by the id
		// 123.
		List<EditText> fields = AdServer.find(activity.getWindow().getDecorView(), EditText.class);
		fields.get(0).setText(desc);
		fields.get(1).setText(email);
		activity.findViewById(123).performClick();
	}
}
