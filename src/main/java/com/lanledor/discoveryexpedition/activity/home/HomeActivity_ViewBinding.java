/*
 * Binds a HomeActivity's views. The constructor finds the web view, intro cover and network error
 * layout by id and stores them in the activity's fields. It also routes debounced clicks on the
 * go-home button to onNetworkErrorGoHome. unbind reverses this exactly once.
 */
package com.lanledor.discoveryexpedition.activity.home;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanledor.discoveryexpedition.R;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  private View networkErrorGoHomeView;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    // Without an explicit root, views are searched under the window's decor view, so the
    // activity's content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    this.target = target;
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
    target.mIntroCover = Utils.findRequiredViewAsType(source, R.id.intro_cover, "field 'mIntroCover'", ImageView.class);
    target.mNetworkErrorLayout = Utils.findRequiredViewAsType(source, R.id.network_error_layout, "field 'mNetworkErrorLayout'", FrameLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.network_error_go_home, "method 'onNetworkErrorGoHome'");
    // The button is kept so unbind can detach its listener later.
    networkErrorGoHomeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNetworkErrorGoHome(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeActivity target = this.target;
    // The first unbind clears target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.mIntroCover = null;
    target.mNetworkErrorLayout = null;

    networkErrorGoHomeView.setOnClickListener(null);
    networkErrorGoHomeView = null;
  }
}
