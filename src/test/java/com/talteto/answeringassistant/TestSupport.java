package com.talteto.answeringassistant;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Host helpers for the tests: the main looper's clock only moves when a test moves it, while the app's background
 * threads and the backend stand-in run in real time.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** Lets the app run until the condition holds (at most 30 s of real time). */
    public static void waitFor(String what, BooleanSupplier done) {
        // The deadline is only checked between steps, so a condition that blocks is never timed
        // out.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            runFor(50);
        }
    }

    /** Moves the main clock on by the given time, in steps, giving background threads real time too. */
    public static void runFor(long millis) {
        // Steps are 50 ms, so millis rounds up to a multiple of 50: 120 gives three steps, 150 ms.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // 5 ms of real sleep per step lets background threads and the server move on;
                // runFor(15000) is 300 steps, about 1.5 s.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static String backendUrl() {
        return TestApplication.backend.baseUrl();
    }

    /** A server for one request: it sends the body as one chunk promised a byte longer, then drops the connection. */
    public static String droppingServer(byte[] body) throws IOException {
        // Loopback with a backlog of 1: one accepted connection, then the socket closes.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try (ServerSocket s = server; Socket c = s.accept()) {
                InputStream in = c.getInputStream();
                // The last four bytes read, packed into an int, equal CR LF CR LF once the blank
                // line ending the request head arrives; any request body is ignored.
                for (int last = 0, b; (b = in.read()) != -1 && (last = last << 8 | b) != 0x0d0a0d0a; ) ;  // request head
                OutputStream out = c.getOutputStream();
                // The chunk size is the body length plus one, in hex, so a 10-byte body announces
                // "b" and one byte is always missing when the socket closes.
                out.write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                        + Integer.toHexString(body.length + 1) + "\r\n").getBytes("US-ASCII"));
                out.write(body);
            } catch (IOException ignored) {
            }
        });
        // Daemon, so a server nobody calls does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        // The URL ends in "/" so callers can append a file name.
        return "http://127.0.0.1:" + server.getLocalPort() + "/";
    }

    /** Starts the activity that the app last asked Android to start, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Class<T> expected) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A null intent fails before its component is read.
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to be started, got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** All texts that the view tree shows, one per line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A view that is not VISIBLE hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are skipped, so the result has no blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }

    /** Clicks the first visible view showing exactly this text. */
    public static void clickText(View root, String text) {
        View v = findText(root, text);
        if (v == null) fail("no view shows \"" + text + "\" in:\n" + texts(root));
        v.performClick();
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // The match is exact and depth-first; styling spans are ignored.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
