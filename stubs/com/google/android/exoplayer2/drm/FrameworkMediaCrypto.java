// Stand-in for ExoPlayer's FrameworkMediaCrypto.
package com.google.android.exoplayer2.drm;

/**
 * Empty, unlike ExoPlayer's, which holds a scheme UUID and session id.
 */
public class FrameworkMediaCrypto {
}
