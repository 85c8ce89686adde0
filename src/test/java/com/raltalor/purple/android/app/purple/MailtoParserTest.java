/*
 * Checks MailtoParser on mailto URIs parsed by android.net.Uri. The part before "?" becomes To,
 * query headers come back percent-decoded, and headers that are absent return null. A plain
 * Application replaces the app's own class, so the app's startup does not run.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MailtoParserTest {

    @Test
    public void readsAddressAndDecodedHeaders() {
        MailtoParser parser = new MailtoParser(Uri.parse("mailto:info@example.com?subject=Hello%20you&cc=cc@example.com&body=Line%201"));
        assertEquals("info@example.com", parser.getTo());
        assertEquals("Hello you", parser.getSubject());
        assertEquals("cc@example.com", parser.getCc());
        assertEquals("Line 1", parser.getBody());
        assertNull(parser.getBcc());
    }

    @Test
    public void addressWithoutQueryHasNoHeaders() {
        MailtoParser parser = new MailtoParser(Uri.parse("mailto:info@example.com"));
        assertEquals("info@example.com", parser.getTo());
        assertNull(parser.getSubject());
    }

    @Test
    public void trailingAmpersandAndEqualsInValueAreRead() {
        // "%2B" decodes to "+", the unencoded "=" inside body stays part of its value, and the
        // trailing "&" adds no header.
        MailtoParser parser = new MailtoParser(Uri.parse("mailto:info@example.com?subject=Hi&body=1%2B1=2&"));
        assertEquals("Hi", parser.getSubject());
        assertEquals("1+1=2", parser.getBody());
    }
}
