package com.melteno.garsabex.start;

import android.content.Context;

import com.melteno.garsabex.OneApplication;

import java.io.IOException;
import java.io.UncheckedIOException;

/** The app's own Application on a later run: the data the previous run kept is put back before it starts. */
public class LaterRunApplication extends OneApplication {

    @Override
    protected void attachBaseContext(Context base) {
        try {
            Start.copy(Start.SAVED_DATA, base.getDataDir().toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        super.attachBaseContext(base);
    }
}
