// Stand-in for the Google Mobile Ads SDK 19.x (ad service): only the members this project calls.
// Callbacks run on the main looper; an ad unit id containing "nofill" gets no fill.
package com.google.android.gms.ads;

public final class LoadAdError {
    private final int code;
    private final String message;
    private final ResponseInfo responseInfo;

    public LoadAdError(int code, String message, ResponseInfo responseInfo) {
        this.code = code;
        this.message = message;
        this.responseInfo = responseInfo;
    }

    public int getCode() { return code; }

    public String getMessage() { return message; }

    public ResponseInfo getResponseInfo() { return responseInfo; }
}
