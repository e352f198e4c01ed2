/*
 * Models a ten-vertex triangular board as a graph and maps it onto screen coordinates. init runs
 * createGraph once to fill a per-vertex jump table and an eight-slot direction table, and the
 * lookup methods only read those arrays afterwards. placeTigers puts the single tiger on vertex 0.
 * buildPathPoints does not use the graph tables: it turns a bounding box into ten points, with
 * apex 0, the bottom row 7, 8, 9, and two interior rows between them.
 */
package app.board

import com.selrivio.sdk.R
import com.selrivio.tigerandgoats.SelriVioApplication
import com.selrivio.tigerandgoats.model.PlayerType
import com.selrivio.tigerandgoats.model.Point
import app.lornezo.PointMath

class TenPointBoard : BoardGraph {

    /**
     * Each row lists (jumped, landing) pairs for a source vertex, so 0 over 1 lands on 4 and 1
     * over 4 lands on 7. createGraph replaces every row with a shorter array, so callers only see
     * the listed pairs and never the eight-slot default.
     */
    private val jumpMoves = Array(10){Array(8){IntArray(2)} }
    /**
     * Slot d holds the neighbour in direction d, or -1 if there is none. Every edge is stored from
     * both ends with directions that differ by 4: vertex 1 stores 4 under direction 3, and vertex
     * 4 stores 1 under direction 7.
     */
    private val neighbours = Array(10){ IntArray(8){-1} }

    init {
        createGraph()
    }

    private fun createGraph() {
        // Jump Moves ( jumped vertex, landing vertex )
        jumpMoves[0] = arrayOf (
        intArrayOf(1, 4),
        intArrayOf(2, 5),
        intArrayOf(3, 6)
        )
        jumpMoves[1] = arrayOf (
        intArrayOf(2, 3),
        intArrayOf(4, 7)
        )
        jumpMoves[2] = arrayOf(
            intArrayOf(5, 8)
        )
        jumpMoves[3] = arrayOf (
            intArrayOf(2, 1),
            intArrayOf(6, 9)
        )
        jumpMoves[4] = arrayOf (
        intArrayOf(1, 0),
        intArrayOf(5, 6)
        )
        jumpMoves[5] = arrayOf(
            intArrayOf(2, 0)
        )
        jumpMoves[6] = arrayOf (
        intArrayOf(3, 0),
        intArrayOf(5, 4)
        )
        jumpMoves[7] = arrayOf (
        intArrayOf(4, 1),
        intArrayOf(8, 9)
        )
        jumpMoves[8] = arrayOf(
            intArrayOf(5, 2)
        )
        jumpMoves[9] = arrayOf (
        intArrayOf(6, 3),
        intArrayOf(8, 7)
        )


        // Neighbour Moves ( direction, neighbours )
        neighbours[0][3] = 1
        neighbours[0][4] = 2
        neighbours[0][5] = 3

        neighbours[1][3] = 4
        neighbours[1][6] = 2
        neighbours[1][7] = 0

        neighbours[2][0] = 0
        neighbours[2][2] = 1
        neighbours[2][4] = 5
        neighbours[2][6] = 3

        neighbours[3][1] = 0
        neighbours[3][2] = 2
        neighbours[3][5] = 6

        neighbours[4][3] = 7
        neighbours[4][6] = 5
        neighbours[4][7] = 1

        neighbours[5][0] = 2
        neighbours[5][2] = 4
        neighbours[5][4] = 8
        neighbours[5][6] = 6

        neighbours[6][1] = 3
        neighbours[6][2] = 5
        neighbours[6][5] = 9

        neighbours[7][6] = 8
        neighbours[7][7] = 4

        neighbours[8][0] = 5
        neighbours[8][2] = 7
        neighbours[8][6] = 9

        neighbours[9][1] = 6
        neighbours[9][2] = 8

    }

    override fun placeTigers(positionStatus: IntArray) {
        positionStatus[0] = PlayerType.TIGER.id()
    }


    override fun findJumpTarget(source: Int, jumped: Int): Int {
        // Returns the first matching landing vertex, or -1 when the pair is not listed. For
        // example, (0, 2) gives 5 and (2, 1) gives -1. A source outside 0..9 throws.
        return jumpMoves[source].firstOrNull { it[0] == jumped }?.get(1)?:-1
    }

    override fun getNeighbours(vertex: Int): IntArray {
        // Returns the stored row itself, so a caller that writes into it changes the board.
        return neighbours[vertex]
    }

    override fun getJumpMoves(vertex: Int): Array<IntArray> {
        return jumpMoves[vertex]
    }

    override fun buildPathPoints(startPoint: Point, endPoint: Point): Array<Point?> {
        val padding = SelriVioApplication.instance.resources.getDimension(R.dimen.padding_12)
        // The inner area is centred vertically only when it is taller than it is wide. For box
        // (0,0)-(300,500) with padding 12, 476 > 300, so yOffset = 200/2 + 12 = 112, which leaves
        // a 276 by 276 inner square.
        val yOffset = if (endPoint.y - startPoint.y - (2 * padding) > endPoint.x - startPoint.x) {
            ((endPoint.y - startPoint.y) - (endPoint.x - startPoint.x)) / 2 + padding
        } else padding

        val pxst = Point(startPoint.x + padding, startPoint.y + yOffset)
        val pxed = Point(endPoint.x - padding, endPoint.y - yOffset)
        val positionCoordinates = arrayOfNulls<Point>(10)

        for (i in positionCoordinates.indices) {
            positionCoordinates[i] = null
        }

        positionCoordinates[0] = Point(pxst.x + (pxed.x - pxst.x) / 2, pxst.y)
        positionCoordinates[7] = Point(pxst.x, pxed.y)
        positionCoordinates[8] =
            Point(positionCoordinates[0]!!.x, pxed.y)
        positionCoordinates[9] = pxed

        positionCoordinates[1] = PointMath.interpolate(positionCoordinates[7]!!, positionCoordinates[0]!!, 0.66666667f)
        positionCoordinates[2] = PointMath.interpolate(positionCoordinates[8]!!, positionCoordinates[0]!!, 0.66666667f)
        positionCoordinates[3] = PointMath.interpolate(positionCoordinates[9]!!, positionCoordinates[0]!!, 0.66666667f)
        positionCoordinates[4] = PointMath.interpolate(positionCoordinates[7]!!, positionCoordinates[0]!!, 0.33333333f)
        positionCoordinates[5] = PointMath.interpolate(positionCoordinates[8]!!, positionCoordinates[0]!!, 0.33333333f)
        positionCoordinates[6] = PointMath.interpolate(positionCoordinates[9]!!, positionCoordinates[0]!!, 0.33333333f)

        return positionCoordinates
    }


}
