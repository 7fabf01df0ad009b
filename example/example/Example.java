// The example: an app's part, with Robolectric as its Android host. It starts the SDK, binds the
// account named by -Dstype and -Daccount, checks the user id and prints each result (see README).
package example;

import com.zenratra.auth.LoginCallBack;
import com.zenratra.auth.STYPE;
import com.zenratra.auth.YFUserAgent;
import com.zenratra.auth.data.YFUser;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws InterruptedException {
        // In YFUserAgentTest this call alone leads to a cached device user some time later. It
        // sets off background work that the login below does not wait for.
        YFUserAgent.onApploctionCreated(RuntimeEnvironment.getApplication());

        STYPE sType = STYPE.valueOf(System.getProperty("stype", "EMAIL"));
        Printer login = new Printer("login " + sType.getName());
        YFUserAgent.login(sType, System.getProperty("account", "someone@example.com"), login);
        // Waits at most 10 seconds and ignores a timeout, so a login that never answers goes on
        // with user still null.
        login.await();

        // Only onSuccess sets user, so a failed or unanswered login skips the check.
        if (login.user != null) {
            Printer check = new Printer("checkLogin");
            YFUserAgent.checkLogin(login.user.getUserid(), check);
            check.await();
        }
        System.out.println("getCurrentUser: " + YFUserAgent.getCurrentUser());
    }

    private static class Printer implements LoginCallBack {
        private final String job;
        /**
         * Either callback counts it down once, so await ends at the first answer.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * Written on the callback's thread. Reading it after a successful await is safe, because
         * the latch gives the write a happens-before link to the read.
         */
        private YFUser user;

        Printer(String job) {
            this.job = job;
        }

        @Override
        public void onSuccess(YFUser user) {
            this.user = user;
            System.out.println(job + " onSuccess: " + user);
            done.countDown();
        }

        @Override
        public void onFailed(int code, String msg) {
            System.out.println(job + " onFailed: " + code + " " + msg);
            done.countDown();
        }

        void await() throws InterruptedException {
            done.await(10, TimeUnit.SECONDS);
        }
    }
}
