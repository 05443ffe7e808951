// Stands in for Firebase Auth's AuthResult: the value of a successful sign-in.
package com.google.firebase.auth;

public final class AuthResult {
    AuthResult() {
    }
}
