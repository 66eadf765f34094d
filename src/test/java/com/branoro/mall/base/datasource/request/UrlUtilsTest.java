/*
 * Checks the URL and request helpers that the data sources share: joining a base URL to a path,
 * adding encoded query strings, the key/value list that carries parameters, and the form and
 * multipart bodies built from that list. The params helper builds a parameter list from
 * alternating arguments. The read helper writes a body into memory and returns it as text, so each
 * body check compares strings.
 */
package com.branoro.mall.base.datasource.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Iterator;

import okio.Buffer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** URL joining, query building and the request bodies the data sources send. */
@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

    @Test
    public void joinUrlPutsExactlyOneSlashBetweenBaseAndPath() {
        // A trailing slash on the base and a leading slash on the path collapse into one. When
        // neither side has a slash, one is inserted.
        assertEquals("https://mall.example/a/b", UrlUtils.joinUrl("https://mall.example/", "/a/b", null));
        assertEquals("https://mall.example/a/b", UrlUtils.joinUrl("https://mall.example", "a/b", null));
        assertEquals("https://mall.example/x", UrlUtils.buildApiUrl("/x"));
    }

    @Test
    public void joinUrlAppendsEncodedQueryOnlyWhenThereAreParams() {
        // An empty pair list adds no "?" at all.
        assertEquals("https://h.example/p", UrlUtils.joinUrl("https://h.example", "p", Arrays.<NameValuePair>asList()));
        // Values are form-encoded: a space becomes "+", and "&" becomes %26 so it cannot split the
        // pair. Pairs keep their list order.
        assertEquals("https://h.example/p?a=1&q=x+y%26z", UrlUtils.joinUrl("https://h.example", "p",
                Arrays.<NameValuePair>asList(new BasicNameValuePair("a", "1"), new BasicNameValuePair("q", "x y&z"))));
    }

    /**
     * Takes arguments in key, value order: params("a", "1", "b", "2") gives a=1 then b=2, and
     * params() gives an empty list. An odd count throws when the last key reads its value.
     */
    private static KeyValueList<String, String> params(String... kv) {
        KeyValueList<String, String> list = new KeyValueList<>();
        for (int i = 0; i < kv.length; i += 2) {
            list.put(kv[i], kv[i + 1]);
        }
        return list;
    }

    @Test
    public void buildUrlWithQueryEncodesValuesAndJoinsAnExistingQuery() throws Exception {
        // A null URL gives null even when there are parameters.
        assertNull(RequestUtils.buildUrlWithQuery(false, null, params("a", "1"), "UTF-8"));
        assertEquals("https://h.example/p", RequestUtils.buildUrlWithQuery(false, "https://h.example/p", params(), "UTF-8"));
        // "/" inside a value is encoded as %2F.
        assertEquals("https://h.example/p?a=1&b=x+y%2F", RequestUtils.buildUrlWithQuery(false, "https://h.example/p", params("a", "1", "b", "x y/"), "UTF-8"));
        // An existing query stays first, and the new pairs follow after "&" instead of a second
        // "?".
        assertEquals("https://h.example/p?z=0&a=1", RequestUtils.buildUrlWithQuery(false, "https://h.example/p?z=0", params("a", "1"), "UTF-8"));
    }

    @Test
    public void buildUrlWithQueryEncodesTheUrlOnceWhenAsked() throws Exception {
        // With the flag true, text that is already percent-encoded is left alone, so %20 does not
        // become %2520.
        assertEquals("https://h.example/a%20b?q=x%20y", RequestUtils.buildUrlWithQuery(true, "https://h.example/a%20b?q=x%20y", null, "UTF-8"));
        // A raw space in the path becomes %20, not the "+" used for query values.
        assertEquals("https://h.example/a%20b", RequestUtils.buildUrlWithQuery(true, "https://h.example/a b", null, "UTF-8"));
    }

    @Test
    public void putReplacesAKeyAndMovesItLastWhileAddAllKeepsRepeats() {
        KeyValueList<String, String> list = params("a", "1", "b", "2");
        // put on an existing key returns the old entry (value "1") and moves the key to the end,
        // so the order becomes b, a.
        assertEquals("1", list.put("a", "3").getValue());
        Iterator<KeyValueList.KeyValue<String, String>> it = list.iterator();
        assertEquals("b", it.next().getKey());
        assertEquals("3", it.next().getValue());
        assertTrue(!it.hasNext());
        assertNull(list.remove("none"));

        // addAll does not replace keys, so "b" now appears twice. Each remove takes the earliest
        // entry first: "2", then "4".
        list.addAll(params("b", "4"));
        assertEquals("2", list.remove("b").getValue());
        assertEquals("4", list.remove("b").getValue());
    }

    private static String read(RequestBody body) throws Exception {
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return buffer.readUtf8();
    }

    @Test
    public void formBodyIsNullWithoutParamsAndUrlEncodedOtherwise() throws Exception {
        // Both null and empty parameters give no body at all.
        assertNull(RequestUtils.createFormBody(null));
        assertNull(RequestUtils.createFormBody(params()));
        RequestBody body = RequestUtils.createFormBody(params("deal_id", "7", "desc", "a b"));
        assertEquals("application/x-www-form-urlencoded", body.contentType().toString());
        // In this body a space becomes %20, unlike the "+" in query strings.
        assertEquals("deal_id=7&desc=a%20b", read(body));
    }

    @Test
    public void multipartBodySendsFilesUnderTheirOnDiskNameThenTheFormPart() throws Exception {
        // The temp file gets a generated name, so the check below builds the expected filename
        // from file.getName().
        File file = File.createTempFile("pic", ".jpg");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("JPEGDATA".getBytes("UTF-8"));
        }
        KeyValueList<String, RequestUtils.FilePart> files = new KeyValueList<>();
        // The part is sent under the file's name on disk; the checks below expect "other.jpg"
        // nowhere in the body.
        files.put("file", new RequestUtils.FilePart(file, "image/jpeg", "other.jpg"));

        RequestBody body = RequestUtils.createMultipartBody(params("appview", "1"), files);
        String text = read(body);
        assertTrue(body.contentType().toString().startsWith("multipart/form-data"));
        assertTrue(text.contains("name=\"file\"; filename=\"" + file.getName() + "\""));
        assertTrue(!text.contains("other.jpg"));
        assertTrue(text.contains("Content-Type: image/jpeg"));
        // File parts come before the plain form parameters in the body.
        assertTrue(text.indexOf("JPEGDATA") < text.indexOf("appview=1"));
    }
}
