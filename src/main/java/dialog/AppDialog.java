/*
 * Builds a titleless Dialog from the dialog_app layout and sends the title, the message and both
 * buttons to its own views. setTitle is overridden so a title lands in the layout's text view
 * rather than in the hidden window title.
 */
package dialog;

import android.content.Context;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lanledor.discoveryexpedition.R;

/**
 * The app's own dialog: a title, an optional message and up to two buttons. A button shows only
 * once it has a listener; pressing it closes the dialog, then calls the listener.
 */
public class AppDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final Button positiveButton;
    private final Button negativeButton;

    public AppDialog(Context context) {
        super(context);
        // Must come before setContentView, because the window refuses feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_app);
        titleView = findViewById(R.id.dialogTitle);
        messageView = findViewById(R.id.dialogMessage);
        positiveButton = findViewById(R.id.positiveButton);
        negativeButton = findViewById(R.id.negativeButton);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
        // The message view is shown only once this is called; until then its visibility is
        // whatever the layout gives it.
        messageView.setVisibility(View.VISIBLE);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButton(positiveButton, text, listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setButton(negativeButton, text, listener);
    }

    private void setButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(listener == null ? View.GONE : View.VISIBLE);
        // Each call replaces the earlier click listener. dismiss runs before the caller's
        // listener, so the dialog is already closing when that code runs.
        button.setOnClickListener(view -> {
            dismiss();
            listener.onClick(view);
        });
    }
}
