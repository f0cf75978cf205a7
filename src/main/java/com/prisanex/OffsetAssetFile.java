package com.prisanex;

import android.content.Context;

import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;
import java.io.InputStream;

/**
 * Asset file whose stream starts offset bytes into the Android asset; the base class gets the same
 * file name.
 */
public final class OffsetAssetFile extends FileHandle {

    private Context context;
    private String path;
    private int offset;

    public OffsetAssetFile(String fileName, Context context, int offset) {
        super(fileName);
        this.path = fileName;
        this.context = context;
        this.offset = offset;
    }

    // Opens the asset and skips the leading offset bytes; returns null if the asset cannot be opened
    @Override
    public InputStream read() {
        InputStream is = null;
        try {
            is = context.getAssets().open(path);
            is.skip(offset);
        } catch (IOException exc) {

        }
        return is;
    }
}
