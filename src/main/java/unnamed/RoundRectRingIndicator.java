/*
 * Draws eight rounded bars on a ring, one every 45 degrees, each turned to its own angle and
 * scaled and faded by the inherited scaleFactors and alphas at its index.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

public class RoundRectRingIndicator extends BaseIndicator {
    @Override
    public void draw(Canvas canvas, Paint paint) {
        float radius = getWidth() / 10;
        for (int i = 0; i < 8; i++) {
            canvas.save();
            // Passes width/2.5 minus the bar radius as the distance: width 100 gives radius 10 and
            // distance 40 minus 10, that is 30.
            PointF point = calculatePoint(getWidth(), getHeight(),
                    getWidth() / 2.5f - radius,
                    Math.PI * 2 / 8 * i);
            canvas.translate(point.x, point.y);
            canvas.scale(scaleFactors[i], scaleFactors[i]);
            canvas.rotate(45 * i);
            paint.setAlpha(alphas[i]);
            RectF rectF=new RectF(-radius, -radius / 1.5f, radius * 1.5f, radius / 1.5f);
            canvas.drawRoundRect(rectF, 5.0f, 5.0f, paint);
            canvas.restore();
        }
    }
}
