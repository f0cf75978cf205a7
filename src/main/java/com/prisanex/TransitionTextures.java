/*
 * Loads a numbered series of textures through a libGDX AssetManager and works out the size and
 * offsets for drawing them so they cover the screen. load queues paths built as prefix + id +
 * suffix, loads the first one at once to set the sizes, and leaves the rest to updateLoading,
 * which the caller polls until it returns true. getTexture hands out textures by index, and
 * updateScale recomputes the sizes for a new scale from the first texture.
 */
package com.prisanex;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;

public final class TransitionTextures {
    
    /**
     * Owns every loaded texture; clear in load and dispose in dispose unload them.
     */
    private AssetManager assets;
    private Texture[] textures;
    private String pathPrefix, pathSuffix;
    /**
     * Parallel to textures: the path of slot i is pathPrefix + fileIds[i] + pathSuffix.
     */
    private int[] fileIds;

    /**
     * Set from the first texture by load and updateScale: fitted is the screen-covering size,
     * scaled is that times the scale, and the offsets are half of the overflow.
     */
    public float fittedWidth = 1024, fittedHeight = 1024, offsetX = 0, offsetY = 0;
    public int textureWidth = 1024, textureHeight = 1024;
    public float scaledWidth = 1024, scaledHeight = 1024;
    /**
     * Set once updateLoading has copied the remaining textures into the array, and cleared by each
     * load.
     */
    private boolean loaded = false;

    public TransitionTextures() {
        assets = new AssetManager(new FileHandleResolver() {
            @Override
            public FileHandle resolve(final String fileName) {
                // Asset names are resolved as files in local storage.
                return Gdx.files.local(fileName);
            }
        });
        // Texture holds this manager in a static field, so libGDX uses the manager of the most
        // recently constructed instance when it reloads managed textures.
        Texture.setAssetManager(assets);
    }

    public TransitionTextures(final Context c, final int orientationOffset) {
        assets = new AssetManager(new FileHandleResolver() {
            @Override
            public FileHandle resolve(final String fileName) {
                // Here names are resolved through OffsetAssetFile with the context and orientation
                // offset, not through local storage.
                return new OffsetAssetFile(fileName, c, orientationOffset);
            }
        });
        Texture.setAssetManager(assets);
    }

    /**
     * Scales by the larger of the two screen ratios, so the image covers the screen and is cropped
     * on one axis; a 1024 x 1024 texture on a 1080 x 1920 screen gives ratios 1.05 and 1.875, so
     * the width becomes 1920.
     */
    public static float fitWidth(final float width, final float height) {
        final float widthRatio = Gdx.graphics.getWidth() / width;
        final float heightRatio = Gdx.graphics.getHeight() / height;
        return widthRatio > heightRatio ? widthRatio * width : heightRatio * width;
    }

    /**
     * Uses the same larger ratio as fitWidth, keeping the aspect; in that example the height is
     * also 1920.
     */
    public static float fitHeight(final float width, final float height) {
        final float widthRatio = Gdx.graphics.getWidth() / width;
        final float heightRatio = Gdx.graphics.getHeight() / height;
        return widthRatio > heightRatio ? widthRatio * height : heightRatio * height;
    }

    public Texture getTexture(final int id) {
        // If this slot's file is not loaded yet, the call blocks until the whole queue finishes;
        // slots other than 0 are filled only by updateLoading, which must have returned true for
        // them to be set.
        if (!this.assets.isLoaded(this.pathPrefix + this.fileIds[id] + this.pathSuffix)) {
            this.assets.finishLoading();
        }
        return this.textures[id];
    }

    public void updateScale(final float scale) {
        // Requires that load has run; if slot 0 is empty, the last known size is kept.
        this.textureWidth = this.textures[0] != null ? this.textures[0].getWidth() : this.textureWidth;
        this.textureHeight = this.textures[0] != null ? this.textures[0].getHeight() : this.textureHeight;
        this.fittedWidth = fitWidth(this.textureWidth, this.textureHeight);
        this.fittedHeight = fitHeight(this.textureWidth, this.textureHeight);
        this.scaledWidth = this.fittedWidth * scale;
        this.scaledHeight = this.fittedHeight * scale;
        // With fittedWidth 1920 and scale 1.2, scaledWidth is 2304 and offsetX is 192, half of the
        // extra width.
        this.offsetX = (this.scaledWidth - this.fittedWidth) * 0.5f;
        this.offsetY = (this.scaledHeight - this.fittedHeight) * 0.5f;
    }

    public void load(final String prefix, final int[] ids, final String suffix, final float scale) {
        // the textures of an earlier load are unloaded first
        this.assets.clear();
        this.pathPrefix = prefix;
        this.fileIds = ids;
        this.pathSuffix = suffix;
        this.loaded = false;
        this.textures = new Texture[ids.length];
        final TextureLoader.TextureParameter params = new TextureLoader.TextureParameter();
        // Nearest filtering when the texture is shrunk, linear filtering when it is enlarged.
        params.minFilter = Texture.TextureFilter.Nearest;
        params.magFilter = Texture.TextureFilter.Linear;
        for (int i = 0; i < this.textures.length; ++i) {
            switch (i) {
                default: {
                    // Other indices are only queued here; the manager loads them over later update
                    // calls.
                    this.assets.load(prefix + ids[i] + suffix, Texture.class, params);
                    break;
                }
                case 0: {
                    // The first texture is loaded synchronously so its size is known right away
                    this.assets.load(prefix + ids[0] + suffix, Texture.class, params);
                    this.assets.finishLoading();
                    this.textures[0] = (Texture) this.assets.get(prefix + ids[0] + suffix);
                    this.textureWidth = this.textures[0].getWidth();
                    this.textureHeight = this.textures[0].getHeight();
                    this.fittedWidth = fitWidth(this.textureWidth, this.textureHeight);
                    this.fittedHeight = fitHeight(this.textureWidth, this.textureHeight);
                    this.scaledWidth = this.fittedWidth * scale;
                    this.scaledHeight = this.fittedHeight * scale;
                    this.offsetX = (this.scaledWidth - this.fittedWidth) * 0.5f;
                    this.offsetY = (this.scaledHeight - this.fittedHeight) * 0.5f;
                    break;
                }
            }
        }
    }

    /**
     * Unloads the textures and releases the manager; the object is not used afterwards.
     */
    public void dispose() {
        this.assets.dispose();
    }

    public boolean updateLoading() {
        // update returns true once the queue is done; slots from 1 onward are then copied from the
        // manager once, and later calls just return true.
        if (this.assets.update() && !this.loaded) {
            for (int i = 1; i < this.textures.length; ++i) {
                this.textures[i] = (Texture) this.assets.get(this.pathPrefix + this.fileIds[i] + this.pathSuffix);
            }
            this.loaded = true;
        }
        return this.loaded;
    }
}
