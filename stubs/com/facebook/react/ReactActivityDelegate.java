// Stand-in for React Native's ReactActivityDelegate: onCreate loads the app into a root view that is
// set as the activity's content, for the JS side to render into.
package com.facebook.react;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ReactActivityDelegate {
  private final ReactActivity activity;
  private final String mainComponentName;
  private ViewGroup rootView;

  public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  public String getMainComponentName() {
    return mainComponentName;
  }

  public boolean isFabricEnabled() {
    return false;
  }

  public ViewGroup getRootView() {
    return rootView;
  }

  public void onCreate(Bundle savedInstanceState) {
    rootView = new FrameLayout(activity);
    activity.setContentView(rootView);
  }

  public void onDestroy() {}
}
