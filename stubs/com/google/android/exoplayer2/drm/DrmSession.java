// Stand-in for ExoPlayer's DrmSession.
package com.google.android.exoplayer2.drm;

/**
 * No methods, unlike ExoPlayer's, which exposes state, error and crypto.
 */
public interface DrmSession<T> {
}
