/*
 * Reads the password typed into one field as a char array when the dialog button is pressed and
 * passes it to a consumer, with no length or confirmation check.
 */
package app.wallet;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * A listener for a button to use the inputted password.
 */
public final class PasswordReadClickListener implements DialogInterface.OnClickListener {
    public final WalletFragment fragment;
    public final CharArrayConsumer listener;
    public final EditText input;

    public PasswordReadClickListener(WalletFragment fragment, CharArrayConsumer listener, EditText input) {
        this.fragment = fragment;
        this.listener = listener;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The consumer receives the array as read and owns it from here; this listener does not
        // clear it.
        char[] password = WalletFragment.readChars(this.input);
        this.listener.consume(password);
    }
}
