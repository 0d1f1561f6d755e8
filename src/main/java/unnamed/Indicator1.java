/*
 * Nine dots in a 3x3 grid; draw hands gridDot each dot's own value for both of its last two
 * arguments, and createAnimators gives each dot its own animation through loop.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading indicator type 1: a 3x3 grid of dots, each pulsing (smaller and fainter) at its own pace.
 */
public class Indicator1 extends ShapeIndicator {

    public Indicator1() {
        super(1, 1, 1, 1, 1, 1, 1, 1, 1);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        for (int i = 0; i < 9; i++) {
            gridDot(canvas, paint, i, values[i], values[i]);
        }
    }

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        // Entry i of both arrays belongs to dot i; with durations from 720 to 1450 ms and delays
        // from 0 to 640 ms, the dots drift out of step as each goes through 1, 0.5 and 1.
        long[] durations = {720, 1020, 1280, 1420, 1450, 1180, 870, 1450, 1060};
        long[] delays = {0, 250, 640, 410, 270, 130, 80, 460, 360};
        for (int i = 0; i < 9; i++) {
            loop(animators, i, durations[i], delays[i], 1, 0.5f, 1);
        }
        return animators;
    }
}
