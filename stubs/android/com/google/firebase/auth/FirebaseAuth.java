// Stands in for Firebase Auth's FirebaseAuth: phone sign-in checked against the codes PhoneAuthProvider sent.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * getInstance needs no FirebaseApp here; Firebase throws IllegalStateException when the default
 * app is not initialized.
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /** Phone number of the signed-in user, null when signed out. */
    private String currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String phoneNumber = PhoneAuthProvider.verifiedPhoneNumber(credential);
        if (phoneNumber == null)
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The verification code is invalid."));
        currentUser = phoneNumber;
        return Tasks.forResult(new AuthResult());
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
