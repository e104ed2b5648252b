/*
 * Holds shared default request options and decides, from a request's precision, whether an image
 * may be loaded at an inexact size.
 */
package coil.util;

import androidx.camera.camera2.adapter.ZoomValue$$ExternalSyntheticOutline0;

import coil.request.DefaultRequestOptions;
import coil.request.ImageRequest;
import coil.size.DisplaySizeResolver;

public abstract class _Requests {
    public static final DefaultRequestOptions DEFAULT_REQUEST_OPTIONS = new DefaultRequestOptions();

    public static final boolean getAllowInexactSize(ImageRequest request) {
        // The first precision ordinal forbids inexact sizes and the second allows them. The third
        // allows them only when no size resolver was set explicitly and the request's resolver is
        // display-sized.
        switch (ZoomValue$$ExternalSyntheticOutline0.ordinal(request.precision)) {
            case 0:
                return false;
            case 1:
                return true;
            case 2:
                if (request.defined.sizeResolver == null && (request.sizeResolver instanceof DisplaySizeResolver)) {
                    return true;
                }
                return false;
            default:
                _Utils$$ExternalSyntheticBUOutline0.m$1();
                return false;
        }
    }
}
