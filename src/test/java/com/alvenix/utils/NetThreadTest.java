/*
 * Runs NetThread's GET and file upload against an HttpServer on the loopback address, started
 * fresh before each test and stopped after it. Every request goes to answer, which records the
 * Cookie header and the body in seen, adds a RETCODE header for /file and /login only, and replies
 * 200 with one fixed UTF-8 JSON body. The tests then check the ResultStatusData fields. Their
 * message and login flag come from the two StatusData rows that setUp adds to AppApplication's
 * statusDatas.
 */
package com.alvenix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvenix.data.ResultStatusData;
import com.alvenix.data.StatusData;
import com.alvenix.iscore.AppApplication;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** NetThread against a loopback HTTP server: the RETCODE header, the body and the status table. */
@RunWith(RobolectricTestRunner.class)
public class NetThreadTest {

    HttpServer server;
    String base;
    final Map<String, String> seen = new HashMap<String, String>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so base is built from the port the server
        // actually got.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        AppApplication app = AppApplication.getInstance();
        // The table maps a RETCODE to its message and login flag: 1001 is marked true, which is
        // what makes isNeedLogin true for /login below.
        app.statusDatas.add(new StatusData("4002", "文件保存成功", false));
        app.statusDatas.add(new StatusData("1001", "密码错误", true));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void answer(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        // Each request overwrites both entries, so seen holds only the latest request; the upload
        // test reads it right after its single call.
        seen.put("cookie", ex.getRequestHeaders().getFirst("Cookie"));
        seen.put("body", read(ex.getRequestBody()));
        if (path.equals("/file")) {
            ex.getResponseHeaders().add("RETCODE", "4002");
        } else if (path.equals("/login")) {
            ex.getResponseHeaders().add("RETCODE", "1001");
        }
        // The declared length is the byte count: the body has 9 characters, but 值 takes 3 bytes in
        // UTF-8, so out.length is 11.
        byte[] out = "{\"a\":\"值\"}".getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Copies until read returns -1 at the end of the stream, then decodes the whole request
        // body as UTF-8.
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toString("UTF-8");
    }

    @Test
    public void getReadsRetCodeBodyAndStatusTable() {
        ResultStatusData login = NetThread.GetData(base + "login?USER=u");
        assertEquals(200, login.getResponseCode());
        assertEquals("1001", login.getRetCode());
        assertEquals("密码错误", login.getRetMessage());
        assertTrue(login.isNeedLogin());
        assertEquals("{\"a\":\"值\"}", login.getData());

        ResultStatusData none = NetThread.GetData(base + "plain");
        assertEquals(200, none.getResponseCode());
        // Without a RETCODE header the code comes back as an empty string, not null, and the login
        // flag stays false.
        assertEquals("", none.getRetCode());
        assertFalse(none.isNeedLogin());

        // With the server stopped the connection fails, and GetData reports that as response code
        // -1 instead of throwing.
        server.stop(0);
        assertEquals(-1, NetThread.GetData(base + "plain").getResponseCode());
    }

    @Test
    public void postFileSendsTheFileAsBodyPartWithTheSessionCookie() throws Exception {
        AppApplication.getInstance().JSESSIONID = "S123";
        File file = File.createTempFile("pic", ".jpg");
        FileOutputStream fos = new FileOutputStream(file);
        fos.write("JPEGDATA".getBytes(StandardCharsets.UTF_8));
        fos.close();
        Map<String, File> files = new HashMap<String, File>();
        // The map is keyed by path; the checks below show that the part is named by postFile's
        // last argument and that its filename is the file's own name.
        files.put(file.getPath(), file);

        ResultStatusData result = NetThread.postFile(base + "file?RESOURCEID=" + file.getName(),
                new HashMap<String, String>(), files, "BODY");

        assertEquals("4002", result.getRetCode());
        assertEquals("文件保存成功", result.getRetMessage());
        // The cookie comes from AppApplication's JSESSIONID and is sent as JSESSIONID=value.
        assertEquals("JSESSIONID=S123", seen.get("cookie"));
        String body = seen.get("body");
        assertTrue(body, body.contains("name=\"BODY\"; filename=\"" + file.getName() + "\""));
        assertTrue(body.contains("JPEGDATA"));
    }
}
