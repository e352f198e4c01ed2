/*
 * Draws the connecting lines of a game board as a transparent overlay and hands every touch to the
 * hosting activity. The caller supplies viewPoints, the on-screen position of each board point,
 * and a variant. onDraw picks the index pairs for that variant and draws a straight segment
 * between the two points of each pair with a paint built from the current theme. The view holds no
 * state besides these two constructor values, so every redraw reads viewPoints afresh and needs
 * the indices it uses to be filled.
 */
package app.game.board

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PixelFormat
import android.view.MotionEvent
import android.view.SurfaceView
import app.theme.AppTheme
import app.util.ErrorLogger
import com.selrivio.sdk.R
import com.selrivio.tigerandgoats.model.GameVariant
import com.selrivio.tigerandgoats.model.Point
import gameplay.BaseGameActivity

/**
 * viewPoints is indexed by board point, and each x and y is used directly as a canvas coordinate.
 * VARIANT_ONE reads indices up to 24, so it needs at least 25 entries. VARIANT_TWO needs 23 and
 * VARIANT_THREE needs 10.
 */
class BoardView(context: Context, val viewPoints: Array<Point?>, val gameVariant: GameVariant) :
    SurfaceView(context) {

    /**
     * A transparent background, top z-order and a transparent surface format let the lines show
     * over whatever lies behind this view instead of over an opaque surface.
     */
    init {
        setBackgroundColor(Color.TRANSPARENT)
        setZOrderOnTop(true)
        holder.setFormat(PixelFormat.TRANSPARENT)
    }

    /**
     * A null entry hits `!!`, and a short array fails on indexing. The catch below logs either
     * one, and the lines drawn before the failure are kept.
     */
    override fun onDraw(canvas: Canvas) {
        try {
            // The Paint is rebuilt on each draw, so a theme change shows up on the next redraw.
            // Its colour is the theme's background colour resource, and its width comes from the
            // line_3 dimension. STROKE style with anti-aliasing gives smooth lines with nothing
            // filled.
            val paint = Paint().apply {
                color = resources.getColor(AppTheme.getSelectedThemeOrDefault().getBackgroundColor())
                strokeWidth = resources.getDimension(R.dimen.line_3)
                style = Paint.Style.STROKE
                isAntiAlias = true
            }

            // Each branch is a fixed list of index pairs, and each drawLine call joins the pair's
            // first point to its second. A variant with no branch draws nothing.
            when (gameVariant) {
                // Sixteen segments in all: five joining i to i+4, five joining i to i+20, two long
                // diagonals, and four joining the midpoint indices 2, 10, 14 and 22.
                GameVariant.VARIANT_ONE -> {
                    // The first five segments join the first and last of each run of five
                    // consecutive indices: 0–4, 5–9, 10–14, 15–19 and 20–24.
                    canvas.drawLine(
                        viewPoints[0]!!.x,
                        viewPoints[0]!!.y,
                        viewPoints[4]!!.x,
                        viewPoints[4]!!.y,
                        paint
                    )
                    canvas.drawLine(
                        viewPoints[5]!!.x,
                        viewPoints[5]!!.y,
                        viewPoints[9]!!.x,
                        viewPoints[9]!!.y,
                        paint
                    )
                    canvas.drawLine(
                        viewPoints[10]!!.x,
                        viewPoints[10]!!.y,
                        viewPoints[14]!!.x,
                        viewPoints[14]!!.y,
                        paint
                    )
                    canvas.drawLine(
                        viewPoints[15]!!.x,
                        viewPoints[15]!!.y,
                        viewPoints[19]!!.x,
                        viewPoints[19]!!.y,
                        paint
                    )
                    canvas.drawLine(
                        viewPoints[20]!!.x,
                        viewPoints[20]!!.y,
                        viewPoints[24]!!.x,
                        viewPoints[24]!!.y,
                        paint
                    )

                    // The next five join each index 0 to 4 with the index 20 higher, so 1 goes to
                    // 21 and 4 goes to 24.
                    canvas.drawLine(
                        viewPoints[0]!!.x,
                        viewPoints[0]!!.y,
                        viewPoints[20]!!.x,
                        viewPoints[20]!!.y,
                        paint
                    )
                    canvas.drawLine(
                        viewPoints[1]!!.x,
                        viewPoints[1]!!.y,
                        viewPoints[21]!!.x,
                        viewPoints[21]!!.y,
                        paint
                    )
                    canvas.drawLine(
                        viewPoints[2]!!.x,
                        viewPoints[2]!!.y,
                        viewPoints[22]!!.x,
                        viewPoints[22]!!.y,
                        paint
                    )
                    canvas.drawLine(
                        viewPoints[3]!!.x,
                        viewPoints[3]!!.y,
                        viewPoints[23]!!.x,
                        viewPoints[23]!!.y,
                        paint
                    )
                    canvas.drawLine(
                        viewPoints[4]!!.x,
                        viewPoints[4]!!.y,
                        viewPoints[24]!!.x,
                        viewPoints[24]!!.y,
                        paint
                    )


                    // These two segments join the opposite extremes of the index range: 0 to 24
                    // and 4 to 20.
                    canvas.drawLine(
                        viewPoints[0]!!.x,
                        viewPoints[0]!!.y,
                        viewPoints[24]!!.x,
                        viewPoints[24]!!.y,
                        paint
                    )
                    canvas.drawLine(
                        viewPoints[4]!!.x,
                        viewPoints[4]!!.y,
                        viewPoints[20]!!.x,
                        viewPoints[20]!!.y,
                        paint
                    )

                    // These four segments form a closed loop 2→10→22→14→2 through the middle index
                    // of each outer run.
                    canvas.drawLine(
                        viewPoints[2]!!.x,
                        viewPoints[2]!!.y,
                        viewPoints[10]!!.x,
                        viewPoints[10]!!.y,
                        paint
                    )
                    canvas.drawLine(
                        viewPoints[2]!!.x,
                        viewPoints[2]!!.y,
                        viewPoints[14]!!.x,
                        viewPoints[14]!!.y,
                        paint
                    )
                    canvas.drawLine(
                        viewPoints[10]!!.x,
                        viewPoints[10]!!.y,
                        viewPoints[22]!!.x,
                        viewPoints[22]!!.y,
                        paint
                    )
                    canvas.drawLine(
                        viewPoints[14]!!.x,
                        viewPoints[14]!!.y,
                        viewPoints[22]!!.x,
                        viewPoints[22]!!.y,
                        paint
                    )
                }

                // Ten segments, with index 0 as a hub shared by the first four.
                GameVariant.VARIANT_TWO -> {
                    // Index 0 is joined in turn to 19, 20, 21 and 22, fanning out from a single
                    // point.
                    canvas.drawLine(
                        viewPoints[0]!!.x,
                        viewPoints[0]!!.y,
                        viewPoints[19]!!.x,
                        viewPoints[19]!!.y,
                        paint
                    )
                    canvas.drawLine(
                        viewPoints[0]!!.x,
                        viewPoints[0]!!.y,
                        viewPoints[20]!!.x,
                        viewPoints[20]!!.y,
                        paint
                    )

                    canvas.drawLine(
                        viewPoints[0]!!.x,
                        viewPoints[0]!!.y,
                        viewPoints[21]!!.x,
                        viewPoints[21]!!.y,
                        paint
                    )
                    canvas.drawLine(
                        viewPoints[0]!!.x,
                        viewPoints[0]!!.y,
                        viewPoints[22]!!.x,
                        viewPoints[22]!!.y,
                        paint
                    )
                    // This segment joins the two outermost fan targets, 19 and 22, and closes the
                    // fan into a shape.
                    canvas.drawLine(
                        viewPoints[19]!!.x,
                        viewPoints[19]!!.y,
                        viewPoints[22]!!.x,
                        viewPoints[22]!!.y,
                        paint
                    )

                    // The next three segments each join the ends of a run of six consecutive
                    // indices: 1–6, 7–12 and 13–18.
                    canvas.drawLine(
                        viewPoints[1]!!.x,
                        viewPoints[1]!!.y,
                        viewPoints[6]!!.x,
                        viewPoints[6]!!.y,
                        paint
                    )
                    canvas.drawLine(
                        viewPoints[7]!!.x,
                        viewPoints[7]!!.y,
                        viewPoints[12]!!.x,
                        viewPoints[12]!!.y,
                        paint
                    )
                    canvas.drawLine(
                        viewPoints[13]!!.x,
                        viewPoints[13]!!.y,
                        viewPoints[18]!!.x,
                        viewPoints[18]!!.y,
                        paint
                    )

                    // These two segments join the first ends of the runs (1 and 13) and then their
                    // last ends (6 and 18).
                    canvas.drawLine(
                        viewPoints[1]!!.x,
                        viewPoints[1]!!.y,
                        viewPoints[13]!!.x,
                        viewPoints[13]!!.y,
                        paint
                    )
                    canvas.drawLine(
                        viewPoints[6]!!.x,
                        viewPoints[6]!!.y,
                        viewPoints[18]!!.x,
                        viewPoints[18]!!.y,
                        paint
                    )
                }

                // Six segments using indices 0 to 9 only.
                GameVariant.VARIANT_THREE -> {
                    // Index 0 is joined to 9, 7 and 8, which are the last three indices.
                    canvas.drawLine(
                        viewPoints[0]!!.x,
                        viewPoints[0]!!.y,
                        viewPoints[9]!!.x,
                        viewPoints[9]!!.y,
                        paint
                    )
                    canvas.drawLine(
                        viewPoints[0]!!.x,
                        viewPoints[0]!!.y,
                        viewPoints[7]!!.x,
                        viewPoints[7]!!.y,
                        paint
                    )

                    canvas.drawLine(
                        viewPoints[0]!!.x,
                        viewPoints[0]!!.y,
                        viewPoints[8]!!.x,
                        viewPoints[8]!!.y,
                        paint
                    )

                    // Each of these segments joins the ends of a run of three indices: 1–3, 4–6
                    // and 7–9. The segment 7–9 overlaps the fan endpoints above.
                    canvas.drawLine(
                        viewPoints[1]!!.x,
                        viewPoints[1]!!.y,
                        viewPoints[3]!!.x,
                        viewPoints[3]!!.y,
                        paint
                    )
                    canvas.drawLine(
                        viewPoints[4]!!.x,
                        viewPoints[4]!!.y,
                        viewPoints[6]!!.x,
                        viewPoints[6]!!.y,
                        paint
                    )
                    canvas.drawLine(
                        viewPoints[7]!!.x,
                        viewPoints[7]!!.y,
                        viewPoints[9]!!.x,
                        viewPoints[9]!!.y,
                        paint
                    )
                }
            }

        } catch (e: Exception) {
            // The failure is logged under the simple name of GamePlay instead of being rethrown,
            // so a faulty board draw does not crash the UI thread.
            ErrorLogger.logException(GamePlay::class.java.simpleName, e)
        }
    }

    /**
     * The view's context must be a BaseGameActivity, or the cast throws ClassCastException on the
     * first touch. Whether the gesture is consumed, and so whether later events in it arrive,
     * depends only on what handleTouch returns.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return (context as BaseGameActivity).handleTouch(event)
    }


}
