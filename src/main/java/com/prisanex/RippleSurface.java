/*
 * Builds a vertex grid over clip space and rewrites its texture coordinates every frame.
 * createMesh must run first: it fills vertices and grid, which update reads, and returns the mesh
 * that update uploads into. update starts each vertex from its resting u, v in grid, applies the
 * scroll offsets, then pushes it along the line from the touch centre by a sine ring that widens
 * at SPEED and fades over LIFE. touch moves the centre and resets the clock, so a new ring
 * replaces the old one.
 */
package com.prisanex;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

/**
 * A grid over clip space that shows the centre of a texture as TransitionTextures fits it over the
 * screen. update shifts its texture coordinates by the offsets and by a ring of waves that spreads
 * from the last touch and dies away within LIFE seconds.
 */
public final class RippleSurface {

    /**
     * 32 cells a side give 33 x 33 = 1089 vertices and 32 * 32 * 6 = 6144 indices, well inside the
     * short index range.
     */
    private static final int CELLS = 32;
    private static final float LIFE = 2, SPEED = MathUtils.PI, WAVE = 4, AMPLITUDE = 0.01f;

    /** x, y, u, v of each vertex, as the mesh takes them. */
    private float[] vertices;
    /** Resting u, v and ripple position x, y of each vertex. */
    private float[] grid;
    private final Vector3 centre = new Vector3();
    /**
     * Starting at LIFE makes fade zero or below on the first update, so nothing ripples before the
     * first touch.
     */
    private float time = LIFE;

    /**
     * width and height are the texture's pixel size. A vertex at screen pixel (x, y), y top-down,
     * has the ripple position (x, y) * scale / SceneLayout.baseSize. The triangles are wound
     * clockwise.
     */
    public Mesh createMesh(float width, float height, float scale) {
        float w = Gdx.graphics.getWidth(), h = Gdx.graphics.getHeight();
        // The share of the texture seen across each screen side; e.g. a fitted width of 1920 on a
        // 1080 px screen gives spanU 0.5625, so u runs from 0.21875 to 0.78125 around the
        // texture's centre.
        float spanU = w / TransitionTextures.fitWidth(width, height), spanV = h / TransitionTextures.fitHeight(width, height);
        vertices = new float[(CELLS + 1) * (CELLS + 1) * 4];
        grid = new float[vertices.length];
        for (int j = 0, n = 0; j <= CELLS; j++) {
            for (int i = 0; i <= CELLS; i++, n += 4) {
                float fx = (float) i / CELLS, fy = (float) j / CELLS;
                vertices[n] = fx * 2 - 1;
                // Row 0 is the top of the screen at clip y 1, while v grows downward with fy.
                vertices[n + 1] = 1 - fy * 2;
                grid[n] = vertices[n + 2] = 0.5f + (fx - 0.5f) * spanU;
                grid[n + 1] = vertices[n + 3] = 0.5f + (fy - 0.5f) * spanV;
                // In units of the shorter side; e.g. 1080 x 1920 at scale 1 gives x from 0 to 1
                // and y from 0 to about 1.78.
                grid[n + 2] = fx * w * scale / SceneLayout.baseSize;
                grid[n + 3] = fy * h * scale / SceneLayout.baseSize;
            }
        }
        short[] indices = new short[CELLS * CELLS * 6];
        for (int j = 0, k = 0; j < CELLS; j++) {
            for (int i = 0; i < CELLS; i++) {
                // Vertices are stored row by row, so the vertex below top is CELLS + 1 further on.
                short top = (short) (j * (CELLS + 1) + i), bottom = (short) (top + CELLS + 1);
                // top left, top right, bottom right; top left, bottom right, bottom left
                indices[k++] = top;
                indices[k++] = (short) (top + 1);
                indices[k++] = (short) (bottom + 1);
                indices[k++] = top;
                indices[k++] = (short) (bottom + 1);
                indices[k++] = bottom;
            }
        }
        // Four floats per vertex, two for position and two for texture coordinates, so
        // vertices.length / 4 is the vertex count.
        Mesh mesh = new Mesh(false, vertices.length / 4, indices.length,
                new VertexAttribute(VertexAttributes.Usage.Position, 2, "a_position"), VertexAttribute.TexCoords(0));
        mesh.setVertices(vertices);
        mesh.setIndices(indices);
        return mesh;
    }

    /** Starts a ripple at point, given in ripple units. */
    public void touch(Vector3 point) {
        centre.set(point);
        time = 0;
    }

    /**
     * Call once a frame with the mesh createMesh returned. The offsets are fractions of the sprite
     * size, y up. The wave ring is SettingsLoader.rippleSize * 0.03 ripple units wide.
     */
    public void update(Mesh mesh, boolean ripple, float offsetX, float offsetY) {
        time += Gdx.graphics.getDeltaTime();
        // ring falls linearly from 1 at the front to 0 at reach either side of it; e.g. rippleSize
        // 10 gives reach 0.3, and at time 0.5 s the front is at about 1.57, so vertices between
        // 1.27 and 1.87 move. Once time passes LIFE, or ripple is false, fade is not positive and
        // only the offsets apply.
        float fade = ripple ? 1 - time / LIFE : 0, front = time * SPEED, reach = SettingsLoader.rippleSize * 0.03f;
        for (int n = 0; n < grid.length; n += 4) {
            float dx = grid[n + 2] - centre.x, dy = grid[n + 3] - centre.y;
            // The 1e-4 keeps d above zero for a vertex exactly at the centre, since wave divides
            // by d.
            float d = (float) Math.sqrt(dx * dx + dy * dy) + 1e-4f;
            float ring = 1 - Math.abs(d - front) / reach;
            // Along the line from the touch, so dx / d and dy / d give the direction.
            float wave = fade > 0 && ring > 0 ? AMPLITUDE * fade * ring * MathUtils.sin(WAVE * (front - d)) / d : 0;
            // u subtracts offsetX while v adds offsetY because v runs top-down and the offsets are
            // y up; dx * wave has size at most AMPLITUDE, so no vertex shifts more than 0.01 of
            // the texture.
            vertices[n + 2] = grid[n] - offsetX + dx * wave;
            vertices[n + 3] = grid[n + 1] + offsetY + dy * wave;
        }
        // The whole array is uploaded every frame, vertices outside the ring included.
        mesh.setVertices(vertices);
    }
}
