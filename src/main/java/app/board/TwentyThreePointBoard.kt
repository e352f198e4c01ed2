/*
 * Models a 23-vertex board as a graph of jump and step moves and computes a screen point for each
 * vertex. init calls createGraph once, and after that the lookups only read the tables.
 * placeTigers seeds three tigers. buildPathPoints works only from the bounding box and builds the
 * points in a fixed order. It places the apex and the side-row ends first, then fans the bottom
 * row out from the apex by angle. Next it interpolates three rows along those fan lines, and last
 * it offsets the outer ends of the two upper rows.
 */
package app.board

import com.selrivio.sdk.R
import com.selrivio.tigerandgoats.SelriVioApplication
import com.selrivio.tigerandgoats.model.PlayerType
import com.selrivio.tigerandgoats.model.Point
import app.lornezo.PointMath
import kotlin.math.sin

class TwentyThreePointBoard : BoardGraph {


    private val jumpMoves = Array(23){Array(8){IntArray(2)}}
    /**
     * Slot d is the neighbour in direction d, or -1 when there is none. For example, vertex 0 sets
     * only slots 2, 3, 5 and 6.
     */
    private val neighbours = Array(23){IntArray(8){-1} }

    init {
        createGraph()
    }

    private fun createGraph() {

        // Jump Moves ( jumped vertex, landing vertex )
        jumpMoves[0] = arrayOf (
            intArrayOf(2, 8),
            intArrayOf(3, 9),
            intArrayOf(4, 10),
            intArrayOf(5, 11)
        )
        jumpMoves[1] = arrayOf(
            intArrayOf(7, 13),
            intArrayOf(2, 3)
        )


        jumpMoves[2] = arrayOf(
            intArrayOf(8, 14),
            intArrayOf(3, 4)
        )

        jumpMoves[3] = arrayOf(
            intArrayOf(2, 1),
            intArrayOf(9, 15),
            intArrayOf(4, 5)
        )



        jumpMoves[4] = arrayOf(
            intArrayOf(3, 2),
            intArrayOf(10, 16),
            intArrayOf(5, 6)
        )

        jumpMoves[5] = arrayOf(
            intArrayOf(4, 3),
            intArrayOf(11, 17)
        )

        jumpMoves[6] = arrayOf (
            intArrayOf(5, 4),
            intArrayOf(12, 18)
        )


        jumpMoves[7] = arrayOf(
            intArrayOf(8, 9)
        )




        jumpMoves[8] = arrayOf(
            intArrayOf(14, 19),
            intArrayOf(9, 10),
            intArrayOf(2, 0)
        )



        jumpMoves[9] = arrayOf(
            intArrayOf(8, 7),
            intArrayOf(15, 20),
            intArrayOf(10, 11),
            intArrayOf(3, 0)
        )

        jumpMoves[10] = arrayOf(
            intArrayOf(9, 8),
            intArrayOf(16, 21),
            intArrayOf(11, 12),
            intArrayOf(4, 0)
        )

        jumpMoves[11] = arrayOf(
            intArrayOf(10, 9),
            intArrayOf(17, 22),
            intArrayOf(5, 0)
        )

        jumpMoves[12] = arrayOf(
            intArrayOf(11, 10)
        )

        jumpMoves[13] = arrayOf(
            intArrayOf(14, 15),
            intArrayOf(7, 1)
        )

        jumpMoves[14] = arrayOf(
            intArrayOf(15, 16),
            intArrayOf(8, 2)
        )

        jumpMoves[15] = arrayOf (
            intArrayOf(14, 13),
            intArrayOf(16, 17),
            intArrayOf(9, 3)
        )




        jumpMoves[16] = arrayOf(
            intArrayOf(15, 14),
            intArrayOf(17, 18),
            intArrayOf(10, 4)
        )

        jumpMoves[17] = arrayOf (
            intArrayOf(16, 15),
            intArrayOf(11, 5)
        )



        jumpMoves[18] = arrayOf (
            intArrayOf(17, 16),
            intArrayOf(12, 6)
        )

        jumpMoves[19] = arrayOf(
            intArrayOf(20, 21),
            intArrayOf(14, 8)
        )

        jumpMoves[20] = arrayOf (
            intArrayOf(21, 22),
            intArrayOf(15, 9)
        )

        jumpMoves[21] = arrayOf(
            intArrayOf(20, 19),
            intArrayOf(16, 10)
        )

        jumpMoves[22] = arrayOf(
            intArrayOf(21, 20),
            intArrayOf(17, 11)
        )

        // Neighbour Moves ( direction, neighbours )

        neighbours[0][2] = 2
        neighbours[0][3] = 3

        neighbours[0][5] = 4
        neighbours[0][6] = 5

        neighbours[1][3] = 7
        neighbours[1][6] = 2

        neighbours[2][2] = 1
        neighbours[2][3] = 8
        neighbours[2][6] = 3
        neighbours[2][7] = 0

        neighbours[3][2] = 2
        neighbours[3][3] = 9
        neighbours[3][6] = 4
        neighbours[3][7] = 0

        neighbours[4][1] = 0
        neighbours[4][2] = 3
        neighbours[4][5] = 10
        neighbours[4][6] = 5

        neighbours[5][1] = 0
        neighbours[5][2] = 4
        neighbours[5][5] = 11
        neighbours[5][6] = 6

        neighbours[6][2] = 5
        neighbours[6][5] = 12

        neighbours[7][3] = 13
        neighbours[7][6] = 8
        neighbours[7][7] = 1

        neighbours[8][2] = 7
        neighbours[8][3] = 14
        neighbours[8][6] = 9
        neighbours[8][7] = 2

        neighbours[9][2] = 8
        neighbours[9][3] = 15
        neighbours[9][6] = 10
        neighbours[9][7] = 3

        neighbours[10][1] = 4
        neighbours[10][2] = 9
        neighbours[10][5] = 16
        neighbours[10][6] = 11

        neighbours[11][1] = 5
        neighbours[11][2] = 10
        neighbours[11][5] = 17
        neighbours[11][6] = 12

        neighbours[12][1] = 6
        neighbours[12][2] = 11
        neighbours[12][5] = 18

        neighbours[13][6] = 14
        neighbours[13][7] = 7

        neighbours[14][2] = 13
        neighbours[14][3] = 19
        neighbours[14][6] = 15
        neighbours[14][7] = 8

        neighbours[15][2] = 14
        neighbours[15][3] = 20
        neighbours[15][6] = 16
        neighbours[15][7] = 9

        neighbours[16][1] = 10
        neighbours[16][2] = 15
        neighbours[16][5] = 21
        neighbours[16][6] = 17

        neighbours[17][1] = 11
        neighbours[17][2] = 16
        neighbours[17][5] = 22
        neighbours[17][6] = 18

        neighbours[18][1] = 12
        neighbours[18][2] = 17

        neighbours[19][6] = 20
        neighbours[19][7] = 14

        neighbours[20][2] = 19
        neighbours[20][6] = 21
        neighbours[20][7] = 15

        neighbours[21][1] = 16
        neighbours[21][2] = 20
        neighbours[21][6] = 22

        neighbours[22][1] = 17
        neighbours[22][2] = 21

    }

    /**
     * Computes v * sin(a) / sin(90 - a) with a in degrees, which equals v * tan(a). This is the
     * horizontal offset at depth v of a ray tilted a from the vertical. For example, v = 100 and a
     * = 45 gives 100, and a = 0 gives 0.
     */
    private fun lawOfSines(oppositeSideLend: Float, oppositeAngle: Double): Float {
        val sine1 = sin(Math.toRadians(oppositeAngle))
        val sine2 = sin(Math.toRadians(90 - oppositeAngle))
        return (sine1 * oppositeSideLend / sine2).toFloat()
    }



    /**
     * Writes only indices 0, 3 and 4. The array must hold at least 23 slots, and all other slots
     * are left as the caller set them.
     */
    override fun placeTigers(positionStatus: IntArray) {
        positionStatus[0] = PlayerType.TIGER.id()
        positionStatus[3] = PlayerType.TIGER.id()
        positionStatus[4] = PlayerType.TIGER.id()
    }


    override fun findJumpTarget(source: Int, jumped: Int): Int {
        // Takes the first pair whose jumped vertex matches. For example, (9, 10) gives 11, and an
        // unlisted pair such as (7, 2) gives -1.
        return jumpMoves[source].firstOrNull { it[0] == jumped }?.get(1)?:-1
    }

    override fun getNeighbours(vertex: Int): IntArray {
        return neighbours[vertex]
    }

    override fun getJumpMoves(vertex: Int): Array<IntArray> {
        return jumpMoves[vertex]
    }

    override fun buildPathPoints(startPoint: Point, endPoint: Point): Array<Point?> {
        val padding = SelriVioApplication.instance.resources.getDimension(R.dimen.padding_12)
        // Same centring rule as the smaller board: the extra height is split equally above and
        // below only when the padded height exceeds the width.
        val yOffset = if (endPoint.y - startPoint.y - (2 * padding) > endPoint.x - startPoint.x) {
            ((endPoint.y - startPoint.y) - (endPoint.x - startPoint.x)) / 2 + padding
        } else padding

        val pxst = Point(startPoint.x + padding, startPoint.y + yOffset)
        val pxed = Point(endPoint.x - padding, endPoint.y - yOffset)
        val positionCoordinates = arrayOfNulls<Point>(23)

        for (i in positionCoordinates.indices) {
            positionCoordinates[i] = null
        }
        positionCoordinates[0] = Point(pxst.x + (pxed.x - pxst.x) / 2, pxst.y)
        // The bottom centre is directly below apex 0, and their y-distance is the depth fed into
        // lawOfSines.
        val bottomCenter = Point(pxst.x + (pxed.x - pxst.x) / 2, pxed.y)

        val verticalDistance = (bottomCenter.y - positionCoordinates[0]!!.y)

        // Row of the side vertices 13 and 18, one fifth down from the apex
        val sideRowPoint = PointMath.interpolate(bottomCenter, positionCoordinates[0]!!, 0.2f)
        // 13 and 18 span the full padded width, at the same 0.2 fraction from the bottom toward
        // the apex used for 14 to 17. This keeps them on one row with those vertices.
        positionCoordinates[13] = Point(pxst.x, sideRowPoint.y)
        positionCoordinates[18] = Point(pxed.x, sideRowPoint.y)

        // The angle value is divided into five slices and passed to lawOfSines, which treats it as
        // degrees. The bottom vertices then sit 0.5 and 1.5 slices either side of the vertical, so
        // the inner gaps each cover one slice.
        val dist =
            PointMath.angle(positionCoordinates[13]!!, positionCoordinates[18]!!, positionCoordinates[0]!!) / 5
        val dx1 = 3 * dist / 2.0

        // 19 and 22 are mirrored about the bottom centre at 1.5 slices, and 20 and 21 are mirrored
        // at 0.5 slices, so the bottom row is symmetric.
        positionCoordinates[19] = Point(bottomCenter.x - lawOfSines(verticalDistance, dx1), pxed.y)
        positionCoordinates[22] = Point(bottomCenter.x + lawOfSines(verticalDistance, dx1), pxed.y)

        val dx2 = dist / 2.0
        positionCoordinates[20] = Point(
            bottomCenter.x - lawOfSines(verticalDistance, dx2),
            pxed.y
        )
        positionCoordinates[21] = Point(bottomCenter.x + lawOfSines(verticalDistance, dx2),
            pxed.y
        )



        // Along each fan line from a bottom vertex to the apex, the fractions 0.2, 0.4 and 0.6
        // give the rows 14-17, 8-11 and 2-5. This matches the jump order 0, 2, 8, 14, 19. These
        // lines must run after 19 to 22 are set.
        positionCoordinates[14] = PointMath.interpolate(positionCoordinates[19]!!, positionCoordinates[0]!!, 0.2f)
        positionCoordinates[15] = PointMath.interpolate(positionCoordinates[20]!!, positionCoordinates[0]!!, 0.2f)
        positionCoordinates[16] = PointMath.interpolate(positionCoordinates[21]!!, positionCoordinates[0]!!, 0.2f)
        positionCoordinates[17] = PointMath.interpolate(positionCoordinates[22]!!, positionCoordinates[0]!!, 0.2f)


        positionCoordinates[8] = PointMath.interpolate(positionCoordinates[19]!!, positionCoordinates[0]!!, 0.4f)
        positionCoordinates[9] = PointMath.interpolate(positionCoordinates[20]!!, positionCoordinates[0]!!, 0.4f)
        positionCoordinates[10] = PointMath.interpolate(positionCoordinates[21]!!, positionCoordinates[0]!!, 0.4f)
        positionCoordinates[11] = PointMath.interpolate(positionCoordinates[22]!!, positionCoordinates[0]!!, 0.4f)

        positionCoordinates[2] = PointMath.interpolate(positionCoordinates[19]!!, positionCoordinates[0]!!, 0.6f)
        positionCoordinates[3] = PointMath.interpolate(positionCoordinates[20]!!, positionCoordinates[0]!!, 0.6f)
        positionCoordinates[4] = PointMath.interpolate(positionCoordinates[21]!!, positionCoordinates[0]!!, 0.6f)
        positionCoordinates[5] = PointMath.interpolate(positionCoordinates[22]!!, positionCoordinates[0]!!, 0.6f)

        // The outer ends 1, 7, 6 and 12 are not on fan lines. They are shifted sideways from 2, 8,
        // 5 and 11 by the gap 13-14 on the left or 17-18 on the right, so they need all four of
        // those points computed first.
        positionCoordinates[1] = Point(
            positionCoordinates[2]!!.x - (positionCoordinates[14]!!.x - positionCoordinates[13]!!.x),
            positionCoordinates[2]!!.y
        )
        positionCoordinates[6] = Point(
            positionCoordinates[5]!!.x + (positionCoordinates[18]!!.x - positionCoordinates[17]!!.x),
            positionCoordinates[5]!!.y
        )

        positionCoordinates[7] = Point(
            positionCoordinates[8]!!.x - (positionCoordinates[14]!!.x - positionCoordinates[13]!!.x),
            positionCoordinates[8]!!.y
        )

        positionCoordinates[12] = Point(
            positionCoordinates[11]!!.x + (positionCoordinates[18]!!.x - positionCoordinates[17]!!.x),
            positionCoordinates[11]!!.y
        )

        return positionCoordinates
    }


}
