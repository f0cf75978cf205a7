/*
 * Checks ChannelMatrix.permutedMatrix by applying each matrix to a colour the way the fragment
 * shader does and comparing the channel order and inversion that result.
 */
package com.prisanex;

import com.badlogic.gdx.math.Matrix4;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;

public class ChannelMatrixTest {
    /** The colour as the fragment shader gives it: texFragBase *= u_mat4. */
    static float[] filter(Matrix4 matrix, float... rgba) {
        float[] out = new float[4];
        // Output channel j sums every input i weighted by val[4*j+i], so each run of four values
        // in val builds one output channel.
        for (int j = 0; j < 4; j++)
            for (int i = 0; i < 4; i++)
                out[j] += rgba[i] * matrix.val[4 * j + i];
        return out;
    }

    @Test
    public void positionsReorderAndShiftInvertsTheChannels() {
        float[] colour = {0.2f, 0.5f, 0.9f, 1};
        assertArrayEquals(colour, filter(ChannelMatrix.permutedMatrix(0, false, false), colour), 1e-6f);
        // Position 1 swaps green and blue, and position 4 gives green, blue, red.
        assertArrayEquals(new float[]{0.2f, 0.9f, 0.5f, 1}, filter(ChannelMatrix.permutedMatrix(1, false, false), colour), 1e-6f);
        assertArrayEquals(new float[]{0.5f, 0.9f, 0.2f, 1}, filter(ChannelMatrix.permutedMatrix(4, false, false), colour), 1e-6f);
        // With shift on, position 2 turns (0.2, 0.5, 0.9) into (0.5, 0.8, 0.1): green (0.5 is its
        // own inverse), then 1 - 0.2 and 1 - 0.9, with alpha kept at 1.
        assertArrayEquals(new float[]{0.5f, 0.8f, 0.1f, 1}, filter(ChannelMatrix.permutedMatrix(2, true, false), colour), 1e-6f);
        assertArrayEquals(colour, filter(ChannelMatrix.permutedMatrix(9, false, false), colour), 1e-6f);
    }
}
