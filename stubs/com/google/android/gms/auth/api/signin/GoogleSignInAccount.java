// Stand-in for Google Sign-In's GoogleSignInAccount (com.google.android.gms:play-services-auth, not
// served by any registry): the stand-in's fixed local account, without a photo.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public class GoogleSignInAccount {
    private final String displayName;
    private final String email;
    private final Set<Scope> grantedScopes;

    GoogleSignInAccount(String displayName, String email, Set<Scope> grantedScopes) {
        this.displayName = displayName;
        this.email = email;
        this.grantedScopes = grantedScopes;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public Set<Scope> getGrantedScopes() {
        return grantedScopes;
    }
}
