/*
 * Inflates the permission notice dialog's layout without a parent and caches its agree Button and
 * its decline view. The decline view is typed as a TextView, so only TextView methods are
 * reachable through that field.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanledor.discoveryexpedition.R;

/**
 * View binding of layout/dialog_permission_notice.xml.
 */
public final class DialogPermissionNoticeBinding {
    private final FrameLayout rootView;
    public final Button agreeButton;
    public final TextView declineButton;

    private DialogPermissionNoticeBinding(FrameLayout rootView) {
        this.rootView = rootView;
        agreeButton = rootView.findViewById(R.id.agreeButton);
        declineButton = rootView.findViewById(R.id.declineButton);
    }

    public static DialogPermissionNoticeBinding inflate(LayoutInflater inflater) {
        // Throws ClassCastException if the layout's root is not a FrameLayout.
        return new DialogPermissionNoticeBinding((FrameLayout) inflater.inflate(R.layout.dialog_permission_notice, null, false));
    }

    public FrameLayout getRoot() {
        return rootView;
    }
}
