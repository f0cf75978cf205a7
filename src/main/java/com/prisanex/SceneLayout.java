/*
 * Keeps screen size, background paging and light item motion in static fields that callers set and
 * read. resize sets baseSize, which fling and computeMove compare against; setPages resets the
 * paging that fling then steps through, leaving scrollPending and scrollOffset for the caller.
 * setupItems keeps the items, configureItems places them and stores timing, sway and pace, and
 * updateItems gives each idle item its next move.
 */
package com.prisanex;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * The screen size, the background's scroll pages and the light items' paths over the background.
 * Item layouts: 0 rise, 1 fall, 2 wander.
 */
public final class SceneLayout {

    public enum Style {
        LIGHT
    }

    public static int screenWidth, screenHeight;
    /** The shorter screen side. */
    public static float baseSize;
    public static boolean scrollAvailable, scrollPending, scrollReady, moveNeeded;
    public static float scrollOffset, touchX, moveX, moveY;

    private static float pageStep, seconds, sway, pace;
    /** The page the background is scrolled to, 0 while centred. */
    private static int page;
    private static Image[] items;

    public static void resize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        baseSize = Math.min(width, height);
    }

    /**
     * Splits the part of the background wider than the screen into pages steps. Called whenever
     * the background is centred again.
     */
    public static void setPages(int pages, float screenSize) {
        // E.g. a background fitted 1920 px wide on a 1080 px screen in 6 pages gives 140 px a
        // step; a background no wider than the screen leaves scrollAvailable false.
        pageStep = (screenSize - screenWidth) / pages;
        scrollAvailable = pageStep > 0;
        page = 0;
    }

    /** Scrolls one step the finger's way if faster than half the base size a second. */
    public static void fling(float velocityX, int pages) {
        int direction = velocityX > 0 ? 1 : -1;
        // The page stays within pages / 2 of the centre: with 6 pages, from page 3 another step
        // gives |4| * 2 = 8 > 6, so it is refused. A speed of exactly half the base size does not
        // scroll.
        scrollPending = Math.abs(velocityX) > baseSize / 2 && Math.abs(page + direction) * 2 <= pages;
        if (scrollPending) {
            page += direction;
            // Only this step's signed distance, not the total scrolled.
            scrollOffset = direction * pageStep;
        }
    }

    /** The reach is half the base size. */
    public static void computeMove(float factor, float x, float y, float itemX, float itemY) {
        float dx = x - itemX, dy = y - itemY;
        // Squared distances avoid a square root; with baseSize 1080, points within 540 px count.
        // moveX and moveY are set whether or not a move is needed.
        moveNeeded = dx * dx + dy * dy < baseSize * baseSize / 4;
        // factor 0 keeps the item where it is, 1 puts it on the point, 0.5 halfway.
        moveX = itemX + dx * factor;
        moveY = itemY + dy * factor;
    }

    /** Keeps the spawned items for configureItems, which spreads them over the background. */
    public static void setupItems(ParticleSpawner spawner, int layout, Style style) {
        items = spawner.particles;
    }

    /**
     * Spreads the items over width x height. Each later move lasts seconds and covers speed x 10
     * px a second per unit of the item's scale, drifting sideways up to sway of that.
     */
    public static void configureItems(float width, float height, float seconds, float sway, float speed) {
        SceneLayout.seconds = seconds;
        SceneLayout.sway = sway;
        // Distance per move at scale 1; e.g. speed 2 and 3 seconds give 60 px.
        pace = speed * 10 * seconds;
        for (Image item : items)
            item.setPosition(MathUtils.random(width - item.getWidth()), MathUtils.random(height - item.getHeight()));
    }

    public static void updateItems(boolean enabled, ParticleSpawner spawner, float width, float height, float zoom, int layout) {
        if (!enabled)
            return;
        for (Image item : spawner.particles) {
            // An item still running its move is skipped, so each gets one move at a time and a new
            // one only after the last ends.
            if (item.getActions().size > 0)
                continue;
            // Any layout other than 0 or 1 wanders.
            boolean wander = layout != 0 && layout != 1;
            float length = pace * item.getScaleX() * zoom, x = item.getX(), y = item.getY();
            // Rising and falling items drift sideways by up to sway of their length; wandering
            // ones move up to length on each axis.
            float dx = length * (wander ? MathUtils.random(-1f, 1f) : MathUtils.random(-sway, sway));
            float dy = wander ? length * MathUtils.random(-1f, 1f) : layout == 0 ? length : -length;
            // Rising and falling items that have left the area start again on its other side.
            if (layout == 0 && y > height)
                item.setY(y = -item.getHeight());
            else if (layout == 1 && y < -item.getHeight())
                item.setY(y = height);
            // x is always clamped; y is clamped only when wandering, so rising and falling items
            // can leave the area and be wrapped on a later call.
            item.addAction(Actions.moveTo(MathUtils.clamp(x + dx, 0, width - item.getWidth()),
                    wander ? MathUtils.clamp(y + dy, 0, height - item.getHeight()) : y + dy, seconds));
        }
    }
}
