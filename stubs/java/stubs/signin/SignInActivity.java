/*
 * Answers at once with a made-up token; real Facebook and Google sign-in wait for the user.
 */
package stubs.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Facebook and Google sign-in screens. It signs in the account that was picked
 * (the "account" extra, else "player") and returns RESULT_OK with its "id" and "token"; the
 * "cancel" extra makes it return RESULT_CANCELED instead, as a user backing out would.
 */
public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getBooleanExtra("cancel", false)) {
            setResult(RESULT_CANCELED);
        } else {
            String account = intent.getStringExtra("account");
            String id = intent.getStringExtra("provider") + "-" + (account == null ? "player" : account);
            setResult(RESULT_OK, new Intent().putExtra("id", id).putExtra("token", "token-" + id));
        }
        finish();
    }
}
