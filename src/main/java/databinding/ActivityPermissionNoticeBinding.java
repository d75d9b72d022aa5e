/*
 * Inflates the permission notice screen without a parent and keeps its LinearLayout root and
 * request button, each looked up once by id; an id absent from the layout leaves its field null.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanledor.discoveryexpedition.R;

/**
 * View binding of layout/activity_permission_notice.xml.
 */
public final class ActivityPermissionNoticeBinding {
    private final LinearLayout rootView;
    public final Button requestButton;

    private ActivityPermissionNoticeBinding(LinearLayout rootView) {
        this.rootView = rootView;
        requestButton = rootView.findViewById(R.id.requestButton);
    }

    public static ActivityPermissionNoticeBinding inflate(LayoutInflater inflater) {
        // Passing no parent means the root's XML layout parameters are not applied here.
        return new ActivityPermissionNoticeBinding((LinearLayout) inflater.inflate(R.layout.activity_permission_notice, null, false));
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
