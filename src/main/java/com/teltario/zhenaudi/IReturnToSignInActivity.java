/*
 * Callback contract for sending the user back to sign-in, optionally with a caption string
 * resource.
 */
package com.teltario.zhenaudi;

public interface IReturnToSignInActivity {
    void returnSignIn(int captionResId);
    void returnSignIn();
}
