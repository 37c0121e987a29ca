/*
 * Runs the app's first launch through the AppRun rule: sign-in starts with request code 101, a new
 * account signs up, and sign-in is tried with a wrong password and then the right one. A refusal
 * leaves SignInActivity open. Success finishes it and starts GatewayDiscoveryActivity with request
 * code 100, leaving the account's id and auto sign-in set in the AccountManager singleton.
 */
package com.teltario.zhenaudi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.teltario.zhenaudi.account.AccountManager;

/** The start opens sign-in; a new account signs up and signs in, a wrong password is refused. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public AppRun app = new AppRun();

    @Test
    public void signUpAndSignInLeadToGatewayDiscovery() {
        MainActivity main = app.start();
        final SignInActivity signIn = app.started(main, SignInActivity.class);
        assertEquals(101, app.requestCode);

        app.signUp(signIn, AppRun.ACCOUNT, AppRun.PASSWORD);
        // Same account, other password: the refusal message must show and the activity must not be
        // finishing.
        app.signIn(signIn, AppRun.ACCOUNT, "wrong-password");
        final String refused = signIn.getString(R.string.error_account_password);
        app.waitFor("the wrong password refused", new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.dialogText().contains(refused);
            }
        });
        assertFalse(signIn.isFinishing());

        app.signIn(signIn, AppRun.ACCOUNT, AppRun.PASSWORD);
        app.finished(signIn, main);
        app.started(main, GatewayDiscoveryActivity.class);
        assertEquals(100, app.requestCode);
        // The AccountManager singleton keeps the signed-in account and allows auto sign-in for
        // later starts.
        assertEquals(AppRun.ACCOUNT, AccountManager.getInstance().getId());
        assertTrue(AccountManager.getInstance().getAllowAutoSignIn());
    }
}
