/*
 * Builds 4x4 colour-mixing matrices for libGDX, either a fixed permutation of the red, green and
 * blue channels or a matrix that blends through channel rotations over time. permutedMatrix picks
 * the path: fixed matrices come from createMatrix as a new Matrix4 per call, while animatedMatrix
 * keeps its progress in the static shift fields and writes into the shared static transform, so
 * every animated call returns that same object. With channelShift set, both paths negate the
 * weights and add an offset of 1.
 */
package com.prisanex;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

public final class ChannelMatrix {

    private enum ColorChannel {
        Red(1, 0, 0),
        Green(0, 1, 0),
        Blue(0, 0, 1);

        private float x, y, z;

        ColorChannel(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        private float getWeightX() {
            return x;
        }

        private float getWeightY() {
            return y;
        }

        private float getWeightZ() {
            return z;
        }
    }

    public static Matrix4 transform = new Matrix4();

    /**
     * position selects one of six channel orders; values outside 0..5 use the identity order of
     * case 0, and position is ignored entirely when randomChannelShift is true.
     */
    public static Matrix4 permutedMatrix(int position, boolean channelShift, boolean randomChannelShift) {

        Matrix4 matrix;

        if(!randomChannelShift)
            switch (position) {
                case 0:
                    matrix = createMatrix(ColorChannel.Red, ColorChannel.Green, ColorChannel.Blue, 1, channelShift);
                    break;
                case 1:
                    // Red, Blue, Green gives written weight rows (1,0,0), (0,0,1), (0,1,0): the
                    // first channel stays and the second and third swap.
                    matrix = createMatrix(ColorChannel.Red, ColorChannel.Blue, ColorChannel.Green, 1, channelShift);
                    break;
                case 2:
                    matrix = createMatrix(ColorChannel.Green, ColorChannel.Red, ColorChannel.Blue, 1, channelShift);
                    break;
                case 3:
                    matrix = createMatrix(ColorChannel.Green, ColorChannel.Blue, ColorChannel.Red, 1, channelShift);
                    break;
                case 4:
                    matrix = createMatrix(ColorChannel.Blue, ColorChannel.Red, ColorChannel.Green, 1, channelShift);
                    break;
                case 5:
                    matrix = createMatrix(ColorChannel.Blue, ColorChannel.Green, ColorChannel.Red, 1, channelShift);
                    break;
                default:
                    matrix = createMatrix(ColorChannel.Red, ColorChannel.Green, ColorChannel.Blue, 1, channelShift);
                    break;
            }
        else
            matrix = animatedMatrix(channelShift);

        return matrix;

    }

    private static Matrix4 createMatrix(ColorChannel channel1, ColorChannel channel2, ColorChannel channel3, float alpha, boolean shifted) {

        Vector3 vectorX = new Vector3(), vectorY = new Vector3(), vectorZ = new Vector3();

        vectorX.x = channel1.getWeightX();
        vectorX.y = channel1.getWeightY();
        vectorX.z = channel1.getWeightZ();
        vectorY.x = channel2.getWeightX();
        vectorY.y = channel2.getWeightY();
        vectorY.z = channel2.getWeightZ();
        vectorZ.x = channel3.getWeightX();
        vectorZ.y = channel3.getWeightY();
        vectorZ.z = channel3.getWeightZ();

        float[] values;

        float offsetX = 1, offsetY = 1, offsetZ = 1;

        // Shifted mode negates the channel weights and adds a full offset (inverted colors)
        if (shifted) {
            vectorX.x *= -1;
            vectorX.y *= -1;
            vectorX.z *= -1;
            vectorY.x *= -1;
            vectorY.y *= -1;
            vectorY.z *= -1;
            vectorZ.x *= -1;
            vectorZ.y *= -1;
            vectorZ.z *= -1;
        } else {
            offsetX = 0;
            offsetY = 0;
            offsetZ = 0;
        }

        // libGDX reads this array in column-major order, so each written group of four becomes one
        // column, the first holding the x weights of the three channels plus offsetX and the last
        // being (0, 0, 0, alpha); alpha is 1 for every caller here.
        values = new float[]{
                vectorX.x, vectorY.x, vectorZ.x, offsetX,
                vectorX.y, vectorY.y, vectorZ.y, offsetY,
                vectorX.z, vectorY.z, vectorZ.z, offsetZ,
                0, 0, 0, alpha
        };

        return new Matrix4(values);

    }

    /**
     * Progress of the three blend phases, each running from 0 to just past 1; being static, it
     * carries over between calls and is shared by every caller.
     */
    private static float shiftR = 0, shiftG = 0, shiftB = 0;

    // Blends through three channel rotations one after another, advancing with the frame time
    private static Matrix4 animatedMatrix(boolean shifted) {

        float[] mR, mG, mB;

        if (shifted) {
            mR = new float[]{
                    (shiftR - 1), 0, -shiftR, 1,
                    -shiftR, (shiftR - 1), 0, 1,
                    0, -shiftR, (shiftR - 1), 1,
                    0, 0, 0, 1};
            mG = new float[]{
                    0, -shiftG, (shiftG - 1), 1,
                    (shiftG - 1), 0, -shiftG, 1,
                    -shiftG, (shiftG - 1), 0, 1,
                    0, 0, 0, 1
            };
            mB = new float[]{
                    -shiftB, (shiftB - 1), 0, 1,
                    0, -shiftB, (shiftB - 1), 1,
                    (shiftB - 1), 0, -shiftB, 1,
                    0, 0, 0, 1
            };

            // Only the first unfinished phase is applied, with weights built before its shift
            // advances, so they stay within 0..1; each call adds deltaTime / 8.3, about 0.002 at
            // 60 fps, so when called once per frame a phase lasts roughly 8.3 seconds.
            if (shiftR <= 1) {
                transform.set(mR);
                shiftR += Gdx.graphics.getDeltaTime() / 8.3f;
            } else if (shiftG <= 1) {
                transform.set(mG);
                shiftG += Gdx.graphics.getDeltaTime() / 8.3f;
            } else if (shiftB <= 1) {
                transform.set(mB);
                shiftB += Gdx.graphics.getDeltaTime() / 8.3f;
            } else {
                // After all three phases pass 1 they reset together; that call leaves transform
                // holding the last blend.
                shiftR = 0;
                shiftG = 0;
                shiftB = 0;
            }
        } else {
            // At shiftR = 0 mR is the identity and at 1 its written rows are (0,0,1), (1,0,0),
            // (0,1,0); mG starts at that rotation, and mB starts where mG ends and finishes at the
            // identity, so the phases join without a jump.
            mR = new float[]{
                    1 - shiftR, 0, shiftR, 0,
                    shiftR, 1 - shiftR, 0, 0,
                    0, shiftR, 1 - shiftR, 0,
                    0, 0, 0, 1
            };
            mG = new float[]{
                    0, shiftG, 1 - shiftG, 0,
                    1 - shiftG, 0, shiftG, 0,
                    shiftG, 1 - shiftG, 0, 0,
                    0, 0, 0, 1
            };
            mB = new float[]{
                    shiftB, 1 - shiftB, 0, 0,
                    0, shiftB, 1 - shiftB, 0,
                    1 - shiftB, 0, shiftB, 0,
                    0, 0, 0, 1
            };

            if (shiftR <= 1) {
                transform.set(mR);
                shiftR += Gdx.graphics.getDeltaTime() / 8.3f;
            } else if (shiftG <= 1) {
                transform.set(mG);
                shiftG += Gdx.graphics.getDeltaTime() / 8.3f;
            } else if (shiftB <= 1) {
                transform.set(mB);
                shiftB += Gdx.graphics.getDeltaTime() / 8.3f;
            } else {
                shiftR = 0;
                shiftG = 0;
                shiftB = 0;
            }
        }

        return transform;

    }

}
