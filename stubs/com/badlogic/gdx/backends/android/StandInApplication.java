// Stand-in for libGDX's Android application: no EGL or GPU here, so GL answers as a working GPU
// does and draws nothing; graphics, files, audio and input do the device's part for real.
package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Clipboard;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

class StandInApplication implements Application, Files {
    static int handles;
    /** Hands out non-zero handles, compiles and links every shader, completes every framebuffer. */
    static final GL20 gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class}, (proxy, method, args) -> {
        switch (method.getName()) {
            case "glCreateShader": case "glCreateProgram": case "glGenTexture": case "glGenBuffer":
            case "glGenFramebuffer": case "glGenRenderbuffer": case "glGetUniformLocation": case "glGetAttribLocation":
                return ++handles;
            case "glCheckFramebufferStatus":
                return GL20.GL_FRAMEBUFFER_COMPLETE;
            case "glGetShaderiv": case "glGetProgramiv":
                int name = (Integer) args[1];
                ((IntBuffer) args[2]).put(((IntBuffer) args[2]).position(), name == GL20.GL_ACTIVE_UNIFORMS || name == GL20.GL_ACTIVE_ATTRIBUTES ? 0 : 1);
                return null;
            case "glGetString": case "glGetShaderInfoLog": case "glGetProgramInfoLog":
                return "";
        }
        Class<?> type = method.getReturnType();
        return type == int.class ? 0 : type == boolean.class ? false : type == float.class ? 0f : null;
    });

    final Context context;
    final ApplicationListener listener;
    final Handler handler = new Handler(Looper.getMainLooper());
    final Array<LifecycleListener> lifecycleListeners = new Array<>();
    final Audio audio = new MockAudio();
    int width, height;
    float deltaTime;
    long lastFrameMillis;
    boolean created, running;
    InputProcessor processor;
    long eventTime;
    final boolean[] touched = new boolean[20];

    final Graphics graphics = new MockGraphics() {
        public int getWidth() { return width; }
        public int getHeight() { return height; }
        public int getBackBufferWidth() { return width; }
        public int getBackBufferHeight() { return height; }
        public float getDeltaTime() { return deltaTime; }
        public float getDensity() { return context.getResources().getDisplayMetrics().density; }
        public GL20 getGL20() { return gl; }
    };

    final Input input = new MockInput() {
        public void setInputProcessor(InputProcessor inputProcessor) { processor = inputProcessor; }
        public InputProcessor getInputProcessor() { return processor; }
        public long getCurrentEventTime() { return eventTime; }
        public boolean isTouched() { return touched[0]; }
        public boolean isTouched(int pointer) { return touched[pointer]; }
    };

    final Runnable frame = new Runnable() {
        public void run() {
            if (!running)
                return;
            bind();
            long now = SystemClock.uptimeMillis();
            deltaTime = (now - lastFrameMillis) / 1000f;
            lastFrameMillis = now;
            ((MockGraphics) graphics).incrementFrameId();
            listener.render();
            // Re-posts itself, so frames run on the main looper, unlike libGDX's Android backend,
            // which renders on the GL surface view's own thread.
            handler.postDelayed(this, 16);
        }
    };

    StandInApplication(Context context, ApplicationListener listener) {
        this.context = context;
        this.listener = listener;
        GdxNativesLoader.load();
        bind();
    }

    /** The Gdx statics are shared, so each callback points them at this application first. */
    void bind() {
        Gdx.app = this;
        Gdx.graphics = graphics;
        Gdx.gl = Gdx.gl20 = gl;
        Gdx.gl30 = null;
        Gdx.files = this;
        Gdx.audio = audio;
        Gdx.input = input;
    }

    void surfaceChanged(int w, int h) {
        bind();
        width = w;
        height = h;
        if (!created) {
            created = true;
            listener.create();
        }
        listener.resize(w, h);
    }

    void resume() {
        bind();
        if (created)
            listener.resume();
        for (LifecycleListener l : lifecycleListeners)
            l.resume();
        if (!running) {
            running = true;
            lastFrameMillis = SystemClock.uptimeMillis();
            handler.postDelayed(frame, 16);
        }
    }

    void pause() {
        bind();
        running = false;
        handler.removeCallbacks(frame);
        for (LifecycleListener l : lifecycleListeners)
            l.pause();
        if (created)
            listener.pause();
    }

    void touch(MotionEvent event) {
        bind();
        eventTime = event.getEventTimeNanos();
        int action = event.getActionMasked(), index = event.getActionIndex();
        // Calls the processor at once on the calling thread, unlike libGDX's Android input, which
        // queues touch events and hands them over at the start of the next frame.
        for (int i = 0; i < event.getPointerCount(); i++) {
            int pointer = event.getPointerId(i), x = (int) event.getX(i), y = (int) event.getY(i);
            if (processor == null || pointer >= touched.length)
                continue;
            if (action == MotionEvent.ACTION_MOVE) {
                processor.touchDragged(x, y, pointer);
            } else if (i == index && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)) {
                touched[pointer] = true;
                processor.touchDown(x, y, pointer, Input.Buttons.LEFT);
            } else if (i == index && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL)) {
                touched[pointer] = false;
                processor.touchUp(x, y, pointer, Input.Buttons.LEFT);
            }
        }
    }

    /** Internal files are the app's assets. */
    class AssetFileHandle extends FileHandle {
        AssetFileHandle(String path) {
            super(new File(path), FileType.Internal);
        }

        public InputStream read() {
            try {
                return context.getAssets().open(path());
            } catch (IOException ex) {
                throw new GdxRuntimeException("Error reading file: " + path(), ex);
            }
        }

        public FileHandle child(String name) {
            return new AssetFileHandle(path().isEmpty() ? name : path() + "/" + name);
        }

        public FileHandle sibling(String name) {
            return new AssetFileHandle(new File(file.getParent(), name).getPath());
        }

        public FileHandle parent() {
            return new AssetFileHandle(file.getParent() == null ? "" : file.getParent());
        }

        public boolean exists() {
            try {
                read().close();
                return true;
            } catch (Exception ex) {
                return false;
            }
        }
    }

    public FileHandle getFileHandle(String path, FileType type) {
        switch (type) {
            case Internal: return internal(path);
            case Local: return local(path);
            case Classpath: return classpath(path);
            case External: return external(path);
            default: return absolute(path);
        }
    }

    public FileHandle classpath(String path) { return new FileHandle(new File(path), FileType.Classpath) { }; }
    public FileHandle internal(String path) { return new AssetFileHandle(path); }
    public FileHandle external(String path) { return absolute(new File(context.getExternalFilesDir(null), path).getPath()); }
    public FileHandle absolute(String path) { return new FileHandle(path); }
    public FileHandle local(String path) { return new FileHandle(new File(context.getFilesDir(), path), FileType.Local) { }; }
    public String getExternalStoragePath() { return context.getExternalFilesDir(null).getPath(); }
    /**
     * Always reports external storage as available, unlike libGDX, which checks the storage state
     * reported by Environment.
     */
    public boolean isExternalStorageAvailable() { return true; }
    public String getLocalStoragePath() { return context.getFilesDir().getPath(); }
    public boolean isLocalStorageAvailable() { return true; }

    public ApplicationListener getApplicationListener() { return listener; }
    public Graphics getGraphics() { return graphics; }
    public Audio getAudio() { return audio; }
    public Input getInput() { return input; }
    public Files getFiles() { return this; }
    /**
     * Gives null, unlike libGDX, which gives an Android network implementation.
     */
    public Net getNet() { return null; }
    public void log(String tag, String message) { android.util.Log.i(tag, message); }
    public void log(String tag, String message, Throwable exception) { android.util.Log.i(tag, message, exception); }
    public void error(String tag, String message) { android.util.Log.e(tag, message); }
    public void error(String tag, String message, Throwable exception) { android.util.Log.e(tag, message, exception); }
    public void debug(String tag, String message) { android.util.Log.d(tag, message); }
    public void debug(String tag, String message, Throwable exception) { android.util.Log.d(tag, message, exception); }
    /**
     * The level is ignored and always reads LOG_INFO, so debug messages are always written. libGDX
     * stores the level and drops messages above it.
     */
    public void setLogLevel(int logLevel) { }
    public int getLogLevel() { return LOG_INFO; }
    public void setApplicationLogger(ApplicationLogger applicationLogger) { }
    public ApplicationLogger getApplicationLogger() { return null; }
    public ApplicationType getType() { return ApplicationType.Android; }
    public int getVersion() { return android.os.Build.VERSION.SDK_INT; }
    public long getJavaHeap() { return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory(); }
    /**
     * Always 0, unlike libGDX, which reads the native heap size from Debug.
     */
    public long getNativeHeap() { return 0; }
    /**
     * Gives null, unlike libGDX, which returns preferences backed by SharedPreferences.
     */
    public Preferences getPreferences(String name) { return null; }
    /**
     * Gives null, unlike libGDX, which returns an Android clipboard.
     */
    public Clipboard getClipboard() { return null; }
    public void postRunnable(Runnable runnable) { handler.post(() -> { bind(); runnable.run(); }); }
    public void exit() { pause(); }
    public void addLifecycleListener(LifecycleListener listener) { lifecycleListeners.add(listener); }
    public void removeLifecycleListener(LifecycleListener listener) { lifecycleListeners.removeValue(listener, true); }
}
