/*
 * Creates a batch of Image actors from one texture source, scales each by a speed derived from
 * screen density, and adds them to a group held in a static field, so the group passed to the most
 * recent constructor is the one every instance adds to.
 */
package com.prisanex;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;

public final class ParticleSpawner {

    public Image[] particles;
    private TextureRegion[] regions = null;
    private TextureRegion region = null;
    private Texture texture = null;
    private static Group stage;

    public ParticleSpawner(Texture texture, Group stage) {
        this.texture = texture;
        ParticleSpawner.stage = stage;
    }

    /**
     * Each call replaces the particles array; images added by earlier calls stay in the group.
     */
    public void spawn(int amount, float relativeSpeed) {
        particles = new Image[amount];

        if (regions != null) {
            for (int i = 0; i < particles.length; i++)
                particles[i] = new Image(regions[MathUtils.random(regions.length - 1)]);
        } else if (region != null) {
            for (int i = 0; i < particles.length; i++)
                particles[i] = new Image(region);
        } else if (texture != null) {
            for (int i = 0; i < particles.length; i++)
                particles[i] = new Image(texture);
        }

        float speed = Gdx.graphics.getDensity() * relativeSpeed;

        // Example: density 2 and relativeSpeed 5 give speed 10, so indices 0, 1 and 2 get scales
        // in 8–9, 11–12 and exactly 10.
        for (int i = 0; i < particles.length; i++) {

            float particleSpeed;

            // Vary the speed of two out of every three particles slightly
            switch (i % 3) {
                case 0:
                    particleSpeed = MathUtils.random(0.8f, 0.9f) * speed;
                    break;
                case 1:
                    particleSpeed = MathUtils.random(1.1f, 1.2f) * speed;
                    break;
                default:
                    particleSpeed = speed;
                    break;
            }

            particles[i].setColor(240, 222, 91, 1);

            // Centring the origin makes the scale grow around the middle of the image.
            particles[i].setOrigin(particles[i].getWidth() / 2.0f, particles[i].getHeight() / 2.0f);

            particles[i].setScale(particleSpeed);

            stage.addActor(particles[i]);
        }
    }
}
