// Stand-in for ExoPlayer's DrmInitData.
package com.google.android.exoplayer2.drm;

/**
 * Holds no scheme data, unlike ExoPlayer's, which lists SchemeData entries.
 */
public class DrmInitData {
}
