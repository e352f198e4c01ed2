package app.lornezo

import com.selrivio.tigerandgoats.model.Point
import kotlin.math.abs
import kotlin.math.atan2

/**
 * Plane geometry for laying out the board points.
 */
object PointMath {

    /** from + (to - from) * fraction; 0 gives from, 1 gives to. */
    fun interpolate(from: Point, to: Point, fraction: Float): Point {
        return Point(from.x + (to.x - from.x) * fraction, from.y + (to.y - from.y) * fraction)
    }

    /** The unsigned angle a-vertex-b in degrees, 0 to 180. */
    fun angle(a: Point, b: Point, vertex: Point): Double {
        val first = atan2((a.y - vertex.y).toDouble(), (a.x - vertex.x).toDouble())
        val second = atan2((b.y - vertex.y).toDouble(), (b.x - vertex.x).toDouble())
        val degrees = Math.toDegrees(abs(first - second))
        return if (degrees > 180) 360 - degrees else degrees
    }
}
