// Stand-in for Google Sign-In's GoogleSignIn (com.google.android.gms:play-services-auth, not served by
// any registry). No Google server is reached: the stand-in keeps one fixed local account, signed in
// when a finished sign-in flow's result is read (getSignedInAccountFromIntent) and cleared by signOut.
// The account and its granted scopes are kept in the app's SharedPreferences.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class GoogleSignIn {
    private static final String DISPLAY_NAME = "Local User";
    private static final String EMAIL = "local.user@localhost";

    private static final String PREFS = "google_sign_in_standin";
    private static final String KEY_SCOPES = "scopes";
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_SCOPES = "scopes";

    private static Context appContext;

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        Set<String> scopeUris = prefs.getStringSet(KEY_SCOPES, null);
        return scopeUris == null ? null : account(scopeUris);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        return new GoogleSignInClient(activity, options);
    }

    /**
     * The account a finished sign-in flow gives, now signed in: the flow's intent
     * (GoogleSignInClient.getSignInIntent) is also its result and names the asked scopes; any other
     * intent is a failed sign-in.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        ArrayList<String> scopeUris = data == null ? null : data.getStringArrayListExtra(EXTRA_SCOPES);
        if (scopeUris != null) {
            source.setResult(account(signIn(appContext, scopeUris)));
        } else {
            // A plain Exception here, where the library fails with an ApiException carrying a
            // status code.
            source.setException(new Exception("Sign-in failed"));
        }
        return source.getTask();
    }

    /** Signs the fixed account in, adding the given scopes to those already granted; returns them all. */
    static Set<String> signIn(Context context, Collection<String> scopes) {
        SharedPreferences prefs = prefs(context);
        Set<String> scopeUris = new HashSet<>(prefs.getStringSet(KEY_SCOPES, new HashSet<String>()));
        scopeUris.addAll(scopes);
        prefs.edit().putStringSet(KEY_SCOPES, scopeUris).apply();
        return scopeUris;
    }

    private static GoogleSignInAccount account(Collection<String> scopeUris) {
        Set<Scope> scopes = new HashSet<>();
        for (String uri : scopeUris) {
            scopes.add(new Scope(uri));
        }
        return new GoogleSignInAccount(DISPLAY_NAME, EMAIL, scopes);
    }

    static void signOut(Context context) {
        prefs(context).edit().remove(KEY_SCOPES).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
