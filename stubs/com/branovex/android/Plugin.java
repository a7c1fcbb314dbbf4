// Stand-in for the player SDK's plug-in type.
package com.branovex.android;

import android.content.Context;

import androidx.annotation.NonNull;

public abstract class Plugin {

    protected abstract void register();

    public abstract void init(Context context);

    @NonNull
    public abstract String getId();
}
