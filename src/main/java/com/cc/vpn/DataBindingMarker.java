package com.cc.vpn;

import androidx.databinding.BindingBuildInfo;

/**
 * Data binding build info marker.
 */
@BindingBuildInfo
public class DataBindingMarker {
}
