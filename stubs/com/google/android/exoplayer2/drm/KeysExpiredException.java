// Stand-in for ExoPlayer's KeysExpiredException.
package com.google.android.exoplayer2.drm;

public class KeysExpiredException extends Exception {
}
