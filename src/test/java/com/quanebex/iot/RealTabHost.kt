package com.quanebex.iot

import android.widget.TabHost
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowViewGroup

/**
 * Robolectric's own TabHost shadow keeps tab indicators out of the TabWidget, where MainActivity looks for
 * them: these shadows (robolectric.properties) let the platform's TabHost and TabSpec code run instead.
 */
@Implements(TabHost::class)
class RealTabHost : ShadowViewGroup()

@Implements(TabHost.TabSpec::class)
class RealTabSpec
