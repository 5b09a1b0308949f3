/*
 * Immutable pair handed to native ad loading: the placement to request and the AdStyle whose
 * layoutId gives the view the loaded ad is bound into.
 */
package org.o.r.g.request;

/**
 * A native ad to load: the placement and the style its view is made with.
 */
public class AdLoadRequest {
    private final AdRequest2 adRequest;
    private final AdStyle style;

    public AdLoadRequest(AdRequest2 adRequest, AdStyle style) {
        this.adRequest = adRequest;
        this.style = style;
    }

    public AdRequest2 getAdRequest() {
        return adRequest;
    }

    public AdStyle getStyle() {
        return style;
    }
}
