// Stand-in for Google Sign-In's GoogleSignInClient (com.google.android.gms:play-services-auth, not
// served by any registry): starting the sign-in flow signs the stand-in's fixed local account in with
// the options' scopes; signing out clears it.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * The intent that starts the sign-in flow. The stand-in signs in as the flow starts, and the
     * intent, given back as the flow's result, carries the granted scopes.
     */
    public Intent getSignInIntent() {
        ArrayList<String> granted = new ArrayList<>(GoogleSignIn.signIn(context, options.scopes));
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .setPackage(context.getPackageName())
                .putStringArrayListExtra(GoogleSignIn.EXTRA_SCOPES, granted);
    }

    public Task<Void> signOut() {
        GoogleSignIn.signOut(context);
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
