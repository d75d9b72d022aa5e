/*
 * Inflates the settings screen without a parent and caches its views by id: the version and status
 * texts, the back, market and cache rows typed as TextView, and two Switch controls for ad push
 * and push. getRoot returns the LinearLayout root to show.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lanledor.discoveryexpedition.R;

/**
 * View binding of layout/setting.xml.
 */
public final class SettingBinding {
    private final LinearLayout rootView;
    public final TextView versionText;
    public final TextView statusText;
    public final TextView backButton;
    public final TextView marketRow;
    public final TextView cacheRow;
    public final Switch adPushSwitch;
    public final Switch pushSwitch;

    private SettingBinding(LinearLayout rootView) {
        this.rootView = rootView;
        versionText = rootView.findViewById(R.id.versionText);
        statusText = rootView.findViewById(R.id.statusText);
        backButton = rootView.findViewById(R.id.backButton);
        marketRow = rootView.findViewById(R.id.marketRow);
        cacheRow = rootView.findViewById(R.id.cacheRow);
        adPushSwitch = rootView.findViewById(R.id.adPushSwitch);
        pushSwitch = rootView.findViewById(R.id.pushSwitch);
    }

    /**
     * Each lookup runs once; an id absent from the layout leaves its field null rather than
     * failing.
     */
    public static SettingBinding inflate(LayoutInflater inflater) {
        return new SettingBinding((LinearLayout) inflater.inflate(R.layout.setting, null, false));
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
