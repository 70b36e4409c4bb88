package com.telvelor.wot.knowlege.api;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;
import com.telvelor.wot.knowlege.api.callbacks.AuthCallback;
import com.telvelor.wot.knowlege.auth.AuthData;
import com.telvelor.wot.knowlege.classes.database.HangarDbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DataUpdater against a stand-in game API on a loopback port (HttpClientFactory's wot.server). */
@RunWith(RobolectricTestRunner.class)
public class CoreDataUpdaterTest {
    private static final long DAY = 24 * 3600;

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;
    private String result;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        reply("/wot/auth/prolongate/", "{\"status\":\"ok\",\"data\":{\"access_token\":\"new-token\",\"expires_at\":\""
                + (System.currentTimeMillis() / 1000 + 14 * DAY) + "\"}}");
        // garage ids: tank (id << 8) | nation id; 1 = ussr, 17 = germany
        reply("/wot/account/info/", "{\"status\":\"ok\",\"data\":{\"42\":{\"private\":{\"garage\":["
                + ((5 << 8) | 1) + "," + ((12 << 8) | 17) + "]}}}}");
        server.start();
        System.setProperty(HttpClientFactory.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        System.clearProperty(HttpClientFactory.SERVER_PROPERTY);
        server.stop(0);
    }

    private void reply(String path, final String body) {
        server.createContext(path, exchange -> {
            synchronized (requests) {
                requests.add(exchange.getRequestURI().getPath());
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private AuthData signIn(long expiresIn) {
        AuthData auth = new AuthData(context);
        auth.accessToken = "token";
        auth.nickname = "player";
        auth.accountId = "42";
        auth.expiresAt = Long.toString(System.currentTimeMillis() / 1000 + expiresIn);
        auth.host = "api.stand-in.test";
        auth.appId = "app";
        auth.save(context);
        return new AuthData(context);
    }

    /** refreshAll, then the tasks' replies delivered on the main looper. */
    private void refreshAll(AuthData auth) throws InterruptedException {
        result = null;
        DataUpdater.refreshAll(context, new AuthCallback() {
            @Override
            public void onSuccess() {
                result = "success";
            }

            @Override
            public void onFailure() {
                result = "failure";
            }
        }, auth);
        for (int i = 0; i < 500 && result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void garageReplyBecomesHangarRows() throws Exception {
        refreshAll(signIn(30 * DAY));

        assertEquals("success", result);
        assertEquals("[/wot/account/info/]", requests.toString());
        SQLiteDatabase db = new HangarDbHelper(context).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT tank_ingame_id, nation FROM hangar ORDER BY tank_ingame_id", null);
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            rows.append(c.getInt(0)).append(' ').append(c.getString(1)).append(';');
        }
        c.close();
        db.close();
        assertEquals("5 ussr;12 germany;", rows.toString());
    }

    @Test
    public void expiredTokenIsClearedAndNearExpiryIsProlonged() throws Exception {
        refreshAll(signIn(-DAY));
        assertEquals("failure", result);
        assertTrue(requests.isEmpty());
        assertFalse(new AuthData(context).authorized);

        refreshAll(signIn(3 * DAY));
        assertEquals("success", result);
        assertEquals("[/wot/auth/prolongate/, /wot/account/info/]", requests.toString());
        assertEquals("new-token", new AuthData(context).accessToken);
    }
}
