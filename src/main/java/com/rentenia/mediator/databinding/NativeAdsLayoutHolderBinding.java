/*
 * Binds the holder layout for a native ad, exposing its root FrameLayout and the NativeAdLayout
 * child the ad is placed in. Inflating creates the layout and passes the root to bind, which looks
 * up the one required child by ID. If that child is missing, bind throws a NullPointerException
 * naming its ID.
 */
package com.rentenia.mediator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rentenia.mediator.R;
import com.facebook.ads.NativeAdLayout;

public final class NativeAdsLayoutHolderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout adUnit;

  @NonNull
  public final NativeAdLayout nativeAdContainer;

  private NativeAdsLayoutHolderBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout adUnit, @NonNull NativeAdLayout nativeAdContainer) {
    this.rootView = rootView;
    this.adUnit = adUnit;
    this.nativeAdContainer = nativeAdContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeAdsLayoutHolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeAdsLayoutHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout's own root rather than the parent, which
    // bind depends on; attaching happens below only when requested.
    View root = inflater.inflate(R.layout.native_ads_layout_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeAdsLayoutHolderBinding bind(@NonNull View rootView) {
    // The lookup stores its ID so that a missing view can be reported below.
    int id;
    missingId: {
      // adUnit is the root itself cast to FrameLayout, so it and getRoot() return the same view; a
      // root of another type throws ClassCastException here before any lookup.
      FrameLayout adUnit = (FrameLayout) rootView;

      id = R.id.nativeAdContainer;
      NativeAdLayout nativeAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (nativeAdContainer == null) {
        break missingId;
      }

      return new NativeAdsLayoutHolderBinding((FrameLayout) rootView, adUnit, nativeAdContainer);
    }
    // Reached only when the lookup broke out; id still holds nativeAdContainer's ID and is turned
    // into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
