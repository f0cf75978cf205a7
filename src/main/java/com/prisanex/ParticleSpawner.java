package com.prisanex;

import com.badlogic.gdx.e_2;
import com.badlogic.gdx.graphics.g2d.m;
import com.badlogic.gdx.graphics.l;

public final class ParticleSpawner {

    public com.badlogic.gdx.f.a.b.b[] particles;
    private m[] regions = null;
    private m region = null;
    private l texture = null;
    /**
     * Static, so constructing another spawner redirects spawn on every instance to the newest
     * stage.
     */
    private static com.badlogic.gdx.f.a.e stage;

    public ParticleSpawner(l texture, com.badlogic.gdx.f.a.e stage) {
        this.texture = texture;
        ParticleSpawner.stage = stage;
    }

    /**
     * Replaces the particles array with amount new entries: 0 adds nothing, and a negative amount
     * throws NegativeArraySizeException. If regions, region and texture are all null, the entries
     * stay null and the loop below fails on the first one.
     */
    public void spawn(int amount, float relativeSpeed) {
        particles = new com.badlogic.gdx.f.a.b.b[amount];

        if (regions != null) {
            for (int i = 0; i < particles.length; i++)
                particles[i] = new com.badlogic.gdx.f.a.b.b(regions[com.badlogic.gdx.math.e.a(regions.length - 1)]);
        } else if (region != null) {
            for (int i = 0; i < particles.length; i++)
                particles[i] = new com.badlogic.gdx.f.a.b.b(region);
        } else if (texture != null) {
            for (int i = 0; i < particles.length; i++)
                particles[i] = new com.badlogic.gdx.f.a.b.b(texture);
        }

        // Every particle speed scales linearly with relativeSpeed.
        float speed = e_2.b.f() * relativeSpeed;

        for (int i = 0; i < particles.length; i++) {

            float particleSpeed;

            // Vary the speed of two out of every three particles slightly
            switch (i % 3) {
                case 0:
                    particleSpeed = com.badlogic.gdx.math.e.a(0.8f, 0.9f) * speed;
                    break;
                case 1:
                    particleSpeed = com.badlogic.gdx.math.e.a(1.1f, 1.2f) * speed;
                    break;
                default:
                    particleSpeed = speed;
                    break;
            }

            particles[i].b(240, 222, 91, 1);

            particles[i].d(particles[i].k() / 2.0f, particles[i].l() / 2.0f);

            particles[i].d(particleSpeed);

            stage.b(particles[i]);
        }
    }
}
