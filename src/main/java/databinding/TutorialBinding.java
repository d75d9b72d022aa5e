/*
 * Inflates the tutorial layout without a parent and caches its skip and close texts, dismiss
 * button, ViewPager2, TabLayout and hint container. The pager, tabs and buttons are then reached
 * through fields rather than repeated findViewById calls.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;

import com.lanledor.discoveryexpedition.R;

/**
 * View binding of layout/tutorial.xml.
 */
public final class TutorialBinding {
    private final FrameLayout rootView;
    public final TextView skipButton;
    public final TextView closeButton;
    public final Button dismissButton;
    public final ViewPager2 viewPager;
    public final TabLayout tabLayout;
    public final LinearLayout hintView;

    private TutorialBinding(FrameLayout rootView) {
        this.rootView = rootView;
        skipButton = rootView.findViewById(R.id.skipButton);
        closeButton = rootView.findViewById(R.id.closeButton);
        dismissButton = rootView.findViewById(R.id.dismissButton);
        viewPager = rootView.findViewById(R.id.viewPager);
        tabLayout = rootView.findViewById(R.id.tabLayout);
        hintView = rootView.findViewById(R.id.hintView);
    }

    public static TutorialBinding inflate(LayoutInflater inflater) {
        // The root must be a FrameLayout or the cast throws; with no parent given, the root's XML
        // layout parameters are ignored.
        return new TutorialBinding((FrameLayout) inflater.inflate(R.layout.tutorial, null, false));
    }

    public FrameLayout getRoot() {
        return rootView;
    }
}
