/*
 * Calls FeedbackUtils.submitFeedback against a StubServer. It checks the boolean result and what
 * the server recorded, read through the content and contact keys of each submission.
 */
package com.rallevel.calendar.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rallevel.calendar.stub.StubServer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Feedback reaches the stand-in server; an empty one is refused. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackUtilsTest {
    @ClassRule public static final StubServer server = new StubServer();

    @Test
    public void feedbackIsSubmitted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(FeedbackUtils.submitFeedback(context, "月视图字太小", "13800138000"));
        // Content made of a single space is refused. The size check below shows it never reaches
        // the server, so only one submission is recorded.
        assertFalse(FeedbackUtils.submitFeedback(context, " ", ""));
        assertEquals(1, server.feedback.size());
        assertEquals("月视图字太小", server.feedback.get(0).get("content"));
        assertEquals("13800138000", server.feedback.get(0).get("contact"));
    }
}
