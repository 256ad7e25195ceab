/*
 * Feeds runStyleTransfer a ScriptedModel whose m1 answers come from a fixed list, one per call,
 * and reads the effects off the logger. The cases are a failure code, the input shape recorded on
 * success, and a GPU failure falling back to a CPU reload and one more run.
 */
package com.telsavel.demoire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;

import org.junit.Test;

/** What runStyleTransfer does with each answer of the model. */
public class ModelRunTest extends AppTestBase {
    /** A model whose runs answer from a script. */
    static final class ScriptedModel extends FilterAlgo {
        final int[] answers;
        int runs;
        int cpuLoads;

        ScriptedModel(int... answers) {
            this.answers = answers;
        }

        @Override
        public boolean m0(int gpu, Context context, AppLogger appLogger) {
            // Every load claims success, and only loads without the GPU are counted, which shows
            // whether a retry reloaded on the CPU.
            cpuLoads += gpu == 0 ? 1 : 0;
            return true;
        }

        @Override
        public int m1(Bitmap bitmap, Bitmap bitmap1, Context context, AppLogger appLogger) {
            // Running past the script's end throws an index exception, so an unexpected extra run
            // fails the test.
            return answers[runs++];
        }

        @Override
        public int[] m2() {
            return new int[]{4, 3};
        }
    }

    static Pair<Bitmap, Bitmap> run(MainActivity activity, ScriptedModel model, int gpu) {
        activity.modelHolder.model = model;
        activity.logger.gpu = gpu;
        // inputWidth is reset to 0 so each check sees only what that run recorded.
        activity.logger.inputWidth = 0;
        return activity.runStyleTransfer(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void failureThrowsSuccessRecordsTheShapeAndOneRetriesOnceWithoutGpu() {
        MainActivity activity = launchReady();
        try {
            run(activity, new ScriptedModel(-1), 0);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().startsWith("E057"));
        }

        ScriptedModel success = new ScriptedModel(0);
        Pair<Bitmap, Bitmap> pair = run(activity, success, 1);
        assertEquals(4, activity.logger.inputWidth);
        assertEquals(3, activity.logger.inputHeight);
        assertNotSame(pair.first, pair.second);

        ScriptedModel gpuFails = new ScriptedModel(1, 0);
        // Answer 1 on the GPU leads to one CPU reload and a second run that answers 0. gpu drops
        // to 0, and inputWidth staying 0 shows the shape is not recorded on this path.
        run(activity, gpuFails, 1);
        assertEquals(2, gpuFails.runs);
        assertEquals(1, gpuFails.cpuLoads);
        assertEquals(0, activity.logger.gpu);
        assertEquals(0, activity.logger.inputWidth);

        ScriptedModel cpuFails = new ScriptedModel(1);
        // Answer 1 with gpu already 0 gets no retry and no exception, and the shape 4 by 3 is
        // recorded.
        run(activity, cpuFails, 0);
        assertEquals(1, cpuFails.runs);
        assertEquals(4, activity.logger.inputWidth);
    }
}
