/*
 * Runs the SDK's device login, account binding, id check and keep-alive notice under Robolectric
 * against an AuthServer on the loopback address. Each test asserts on what the callbacks deliver
 * and on the "action -> answer" lines the server records. Every test starts its own server and
 * points auth.host at it. start() sets play.adid, reruns onApploctionCreated and polls until a
 * user is cached. Callbacks arrive on other threads, so Result and waitFor block for up to about 5
 * seconds before asserting.
 */
package com.zenratra.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import authserver.AuthServer;
import com.zenratra.auth.data.CacheHelper;
import com.zenratra.auth.data.YFUser;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's jobs, called as an app calls them, against the stand-in auth server. */
@RunWith(RobolectricTestRunner.class)
public class YFUserAgentTest {

    /** HttpHelper reads auth.host once, so every test's server takes the first one's port. */
    private static int port;

    private final Context context = RuntimeEnvironment.getApplication();
    private AuthServer server;

    @Before
    public void startServer() throws Exception {
        // On the first test port is still 0, so the JDK server picks a free port. Storing that
        // port here lets every later server bind the same one.
        server = new AuthServer(port);
        port = server.getPort();
        System.setProperty("auth.host", "http://127.0.0.1:" + port + "/auth");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startLogsTheDeviceInWithItsAdId() throws Exception {
        YFUser user = start("ad-1");
        // Exactly one request was made, the device login, and its answer is the new user's id.
        assertEquals(List.of("10 -> " + user.getUserid()), server.requests);
        assertEquals("ad-1", user.getIdfa());
        assertEquals(context.getPackageName(), user.getBundleid());
        assertEquals(context.getPackageName(), YFUserAgent.getPkg());
        assertEquals("ad-1", YFUserAgent.getIdfa());
    }

    @Test
    public void deviceWithoutAdIdLogsInOnceThenUsesTheCachedUser() throws Exception {
        YFUser user = start("");
        Result again = new Result();
        // This second login must be served from the cache, so the server still records only the
        // one request from start("").
        YFUserAgent.login(again);
        assertEquals(user.getUserid(), again.await().user.getUserid());
        assertEquals(List.of("11 -> " + user.getUserid()), server.requests);
    }

    @Test
    public void bindingAnAccountKeepsTheUserAndSurvivesARestart() throws Exception {
        String userid = start("ad-2").getUserid();
        Result bound = new Result();
        YFUserAgent.login(STYPE.EMAIL, "a@example.com", bound);
        assertEquals(userid, bound.await().user.getUserid());

        // Calling onApploctionCreated again acts as an app restart. The bound user must then come
        // back from the cache with its account fields.
        YFUserAgent.onApploctionCreated(context);
        YFUser cached = YFUserAgent.getCurrentUser();
        // Compares the two users through toString, so every field it prints must match.
        assertEquals(bound.user.toString(), cached.toString());
        assertEquals(STYPE.EMAIL, cached.getStype());
        assertEquals("a@example.com", cached.getSaccount());
        assertEquals(context.getPackageName(), cached.getBundleid());

        // with no user yet, it logs the device in first
        assertTrue(YFUserAgent.logout());
        assertNull(YFUserAgent.getCurrentUser());
        Result rebound = new Result();
        YFUserAgent.login(STYPE.EMAIL, "b@example.com", rebound);
        assertEquals(userid, rebound.await().user.getUserid());
        assertEquals(List.of("10 -> " + userid, "20 -> " + userid, "10 -> " + userid, "20 -> " + userid), server.requests);
    }

    @Test
    public void bindingAnAccountAfterTheAdIdChangedLinksTheNewAdIdToTheUser() throws Exception {
        String userid = start("ad-7").getUserid();
        // The ad id changes before the restart. The test expects the bind that follows to link
        // ad-8 to the same user, so the later device login with ad-8 finds it.
        System.setProperty("play.adid", "ad-8");
        YFUserAgent.onApploctionCreated(context);
        Result bound = new Result();
        YFUserAgent.login(STYPE.EMAIL, "c@example.com", bound);
        assertEquals(userid, bound.await().user.getUserid());

        YFUserAgent.logout();
        assertEquals(userid, start("ad-8").getUserid());
    }

    @Test
    public void checkLoginTakesAKnownIdAndRefusesAnUnknownOne() throws Exception {
        String known = start("ad-3").getUserid();
        YFUserAgent.logout();
        // A second device user becomes current. checkLogin on the first id must make that id
        // current again.
        start("ad-4");
        Result checked = new Result();
        YFUserAgent.checkLogin(known, checked);
        assertEquals(known, checked.await().user.getUserid());
        assertEquals(known, YFUserAgent.getCurrentUser().getUserid());

        Result refused = new Result();
        YFUserAgent.checkLogin("unknown", refused);
        assertEquals(406, refused.await().code);
    }

    @Test
    public void startNoticesTheServerOnlyForAUserLastSeenOver30DaysAgo() throws Exception {
        // lastAliveTime is private, so reflection ages the cached user without going through the
        // SDK.
        Field lastAliveTime = YFUser.class.getDeclaredField("lastAliveTime");
        lastAliveTime.setAccessible(true);
        YFUser user = start("ad-5");
        YFUserAgent.onApploctionCreated(context);
        // A restart with a freshly seen user sends nothing, so only the first device login is
        // recorded.
        assertEquals(1, server.requests.size());

        // 31 × 24 × 60 × 60 × 1000 = 2,678,400,000 ms, which is past 30 days. The L keeps the
        // product in long, since it exceeds Integer.MAX_VALUE.
        long old = System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000;
        lastAliveTime.setLong(user, old);
        // Saved back so that the next onApploctionCreated reads the aged user from the file.
        CacheHelper.saveCurrentUser(user);
        YFUserAgent.onApploctionCreated(context);
        waitFor(() -> server.requests.size() == 2);
        assertEquals("50 -> 1", server.requests.get(1));
        // The refreshed lastAliveTime is written in the background, so it is polled for rather
        // than read once.
        waitFor(() -> {
            try {
                return lastAliveTime.getLong(YFUserAgent.getCurrentUser()) > old;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void loginFailsWhenTheServerCannotBeReached() throws Exception {
        server.stop();
        System.setProperty("play.adid", "ad-6");
        // With the server stopped, this restart leaves no user cached. Both logins below fail to
        // connect, and the SDK reports a different code for each.
        YFUserAgent.onApploctionCreated(context);
        Result device = new Result();
        YFUserAgent.login(device);
        assertEquals(400, device.await().code);

        Result bound = new Result();
        YFUserAgent.login(STYPE.EMAIL, "a@example.com", bound);
        assertEquals(409, bound.await().code);
    }

    /** Starts the app as an Application does and waits for its device login. */
    private YFUser start(String adId) throws InterruptedException {
        // Set before onApploctionCreated so that the device login it leads to uses this ad id.
        System.setProperty("play.adid", adId);
        YFUserAgent.onApploctionCreated(context);
        waitFor(() -> YFUserAgent.getCurrentUser() != null);
        return YFUserAgent.getCurrentUser();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 100 times, 50 ms apart (about 5 seconds), then asserts once more so that a
        // condition still false fails the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static class Result implements LoginCallBack {
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * user and code stay null and 0 for whichever callback did not run, so read them only
         * after await.
         */
        YFUser user;
        int code;

        @Override
        public void onSuccess(YFUser user) {
            this.user = user;
            done.countDown();
        }

        @Override
        public void onFailed(int code, String msg) {
            this.code = code;
            done.countDown();
        }

        Result await() throws InterruptedException {
            // Fails the test if no callback comes within 5 seconds, unlike Example's Printer,
            // which only stops waiting.
            assertTrue(done.await(5, TimeUnit.SECONDS));
            return this;
        }
    }
}
