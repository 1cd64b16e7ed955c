// Stand-in for Google Sign-In's GoogleSignInClient (com.google.android.gms:play-services-auth, not
// served by any registry): the sign-in flow's intent asks for the options' scopes (GoogleSignIn signs
// in when its result is read); signing out clears the account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Scope;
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
     * The intent that starts the sign-in flow; given back as the flow's result, it carries the
     * scopes asked for.
     */
    public Intent getSignInIntent() {
        ArrayList<String> asked = new ArrayList<>();
        for (Scope scope : options.scopes) {
            asked.add(scope.getScopeUri());
        }
        // Aimed at the app's own package, not the Play services sign-in screen.
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .setPackage(context.getPackageName())
                .putStringArrayListExtra(GoogleSignIn.EXTRA_SCOPES, asked);
    }

    public Task<Void> signOut() {
        GoogleSignIn.signOut(context);
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
