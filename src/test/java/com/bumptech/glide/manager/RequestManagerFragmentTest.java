/*
 * Runs image loads end to end against a local HTTP server started for each test. Loads go through
 * the chains reached from hu.a_10 on an Activity and hu.a on a support Fragment. The server counts
 * every request and answers /image.png with a 40x30 PNG and any other path with a 404. Each test
 * polls with waitFor, which idles the main looper so posted results are delivered.
 */
package com.bumptech.glide.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.bumptech.glide.request.target.Target;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.hu;
import unnamed.mm;
import unnamed.om;
import unnamed.or;
import unnamed.pc;

/** Loads through the lifecycle fragments and the Volley module registered by the manifest. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerFragmentTest {
    /**
     * The server's handler thread increments it, so an atomic keeps the count exact when the test
     * thread reads it.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] image = png.toByteArray();
        // Port 0 lets the system pick a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            boolean found = exchange.getRequestURI().getPath().equals("/image.png");
            byte[] body = found ? image : "Not found".getBytes();
            // The length is passed so the response has a fixed Content-Length, for example 9 bytes
            // for the 404 text.
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void servedImageReachesImageViewAndBitmapTarget() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        hu.a_10(activity).a(base + "/image.png").a_13().d().a(view);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "list").commitNow();
        final Bitmap[] delivered = new Bitmap[1];
        // The anonymous target records the bitmap it is handed; the one-slot array lets the
        // callback store a value the test thread reads.
        hu.a(fragment).a(base + "/image.png").a_16().a_13().c().a_11(new pc<Bitmap>() {
            @Override
            public void a(Bitmap resource, or animation) {
                delivered[0] = resource;
            }
        });

        // Both loads must land before the asserts; waiting on only one would leave the other's
        // assert racing its delivery.
        waitFor(() -> view.getDrawable() != null && delivered[0] != null);
        assertTrue(view.getDrawable() instanceof mm);
        // 40 and 30 are the dimensions the server encoded in serve.
        assertEquals(40, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        assertEquals(30, delivered[0].getHeight());
    }

    @Test
    public void notFoundReachesListenerException() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        final Exception[] failure = new Exception[1];
        hu.a_10(activity).a(base + "/missing.png").a_13().d().a(new om<String, mm>() {
            @Override
            public boolean onException(Exception e, String model, Target<mm> target, boolean first) {
                failure[0] = e;
                return false;
            }

            @Override
            public boolean onResourceReady(mm resource, String model, Target<mm> target,
                                           boolean fromMemoryCache, boolean first) {
                return false;
            }
        }).a(view);

        waitFor(() -> failure[0] != null);
        // The cast holds only if the failure arrives as a VolleyError carrying the server's 404
        // status; otherwise a ClassCastException fails the test.
        assertEquals(404, ((VolleyError) failure[0]).networkResponse.statusCode);
        assertNull(view.getDrawable());
    }

    @Test
    public void stoppedFragmentHoldsRequestsUntilStarted() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        // Calling hu.a_10 once and idling before the stop lets any work it posts run while the
        // activity is still started.
        hu.a_10(activity);
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop();

        ImageView view = new ImageView(activity);
        hu.a_10(activity).a(base + "/image.png").a_13().d().a(view);
        // The sleep gives any load that did start time to reach the server, so a zero count means
        // no request was sent, not that one was merely late.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, hits.get());

        controller.start();
        waitFor(() -> view.getDrawable() != null);
        // Exactly one hit: the held request is sent once when the activity starts, not once per
        // lifecycle step.
        assertEquals(1, hits.get());
    }

    /**
     * Polls every 10 ms for up to 10 seconds, idling the main looper each round so handler posts
     * run. The final assert reports a timeout instead of letting a later assert fail with a less
     * clear message.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
