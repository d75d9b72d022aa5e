/*
 * Inflates the home layout with no parent and looks up its WebView, splash container and splash
 * image once by id. Callers then use those fields and show the view that getRoot returns.
 */
package databinding;

import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanledor.discoveryexpedition.R;

/**
 * View binding of layout/activity_home.xml.
 */
public final class ActivityHomeBinding {
    private final FrameLayout rootView;
    public final WebView webView;
    public final FrameLayout splashLayout;
    public final ImageView splashImage;

    private ActivityHomeBinding(FrameLayout rootView) {
        this.rootView = rootView;
        webView = rootView.findViewById(R.id.webView);
        splashLayout = rootView.findViewById(R.id.splashLayout);
        splashImage = rootView.findViewById(R.id.splashImage);
    }

    public static ActivityHomeBinding inflate(LayoutInflater inflater) {
        // The cast requires the layout's root to be a FrameLayout; otherwise inflate throws
        // ClassCastException.
        return new ActivityHomeBinding((FrameLayout) inflater.inflate(R.layout.activity_home, null, false));
    }

    public FrameLayout getRoot() {
        return rootView;
    }
}
