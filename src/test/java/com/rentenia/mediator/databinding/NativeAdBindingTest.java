package com.rentenia.mediator.databinding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.rentenia.mediator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeAdBindingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void bothLayoutsInflateWithEveryView() {
        LayoutInflater inflater = LayoutInflater.from(context);

        LayoutFullScreenNativeAdsBinding fullScreen = LayoutFullScreenNativeAdsBinding.inflate(inflater);
        assertSame(fullScreen.getRoot(), fullScreen.adUnit);
        for (Object view : new Object[]{fullScreen.adChoicesContainer, fullScreen.nativeAdBody,
                fullScreen.nativeAdCallToAction, fullScreen.nativeAdIcon, fullScreen.nativeAdMedia,
                fullScreen.nativeAdSocialContext, fullScreen.nativeAdSponsoredLabel, fullScreen.nativeAdTitle}) {
            assertNotNull(view);
        }

        FrameLayout parent = new FrameLayout(context);
        NativeAdsLayoutHolderBinding holder = NativeAdsLayoutHolderBinding.inflate(inflater, parent, true);
        assertSame(parent, holder.getRoot().getParent());
        assertNotNull(holder.nativeAdContainer);
    }

    @Test
    public void bindNamesTheFirstMissingView() {
        FrameLayout root = new FrameLayout(context);
        LinearLayout adChoices = new LinearLayout(context);
        adChoices.setId(R.id.ad_choices_container);
        root.addView(adChoices);

        assertMissing(() -> LayoutFullScreenNativeAdsBinding.bind(root), "id/nativeAdBody");
        assertMissing(() -> NativeAdsLayoutHolderBinding.bind(root), "id/nativeAdContainer");
    }

    private static void assertMissing(Runnable bind, String id) {
        try {
            bind.run();
            fail("bind accepted a layout without " + id);
        } catch (NullPointerException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Missing required view with ID: ")
                    && e.getMessage().endsWith(id));
        }
    }
}
