/*
 * Inflates one page item and caches its start button, title, description and image views. Taking a
 * parent lets the root get layout parameters suited to that parent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanledor.discoveryexpedition.R;

/**
 * View binding of layout/page_item.xml.
 */
public final class PageItemBinding {
    private final LinearLayout rootView;
    public final Button startButton;
    public final TextView titleText;
    public final TextView descriptionText;
    public final ImageView pageImage;

    private PageItemBinding(LinearLayout rootView) {
        this.rootView = rootView;
        startButton = rootView.findViewById(R.id.startButton);
        titleText = rootView.findViewById(R.id.titleText);
        descriptionText = rootView.findViewById(R.id.descriptionText);
        pageImage = rootView.findViewById(R.id.pageImage);
    }

    public static PageItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With the parent given but attach false, layout params are built without adding the view;
        // it is added below only on request, and a null parent with attach true would throw at
        // addView.
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.page_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new PageItemBinding(root);
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
