package app.board

import com.selrivio.sdk.R
import com.selrivio.tigerandgoats.SelriVioApplication
import com.selrivio.tigerandgoats.model.PlayerType
import com.selrivio.tigerandgoats.model.Point

/**
 * The 25-point board: five rows of five, numbered row by row from the top left (index = row * 5
 * + col). Rows and columns are lines; the diagonals (both long ones and the diamond 2-10-22-14)
 * pass only through points whose row + col is even, as BoardView draws them.
 */
class DefaultStrategy : BoardGraph {

    /**
     * Indexed [vertex][direction] with the directions of TenPointBoard: 0 N, 1 NW, 2 W, 3 SW, 4 S,
     * 5 SE, 6 E, 7 NE; -1 means no link that way. The reverse of d is (d + 4) % 8.
     */
    private val neighbours = Array(25) { IntArray(8) { -1 } }

    /** Jump moves ( jumped vertex, landing vertex ): two steps the same way along one line. */
    private val jumpMoves: Array<Array<IntArray>>

    init {
        val rowStep = intArrayOf(-1, -1, 0, 1, 1, 1, 0, -1)
        val colStep = intArrayOf(0, -1, -1, -1, 0, 1, 1, 1)
        for (p in 0 until 25) {
            val row = p / 5
            val col = p % 5
            for (d in 0 until 8) {
                // Odd directions are diagonals, which only even points carry.
                if (d % 2 == 1 && (row + col) % 2 != 0) continue
                val r = row + rowStep[d]
                val c = col + colStep[d]
                if (r in 0..4 && c in 0..4) neighbours[p][d] = r * 5 + c
            }
        }
        jumpMoves = Array(25) { p ->
            (0 until 8).filter { d -> neighbours[p][d] != -1 && neighbours[neighbours[p][d]][d] != -1 }
                .map { d -> intArrayOf(neighbours[p][d], neighbours[neighbours[p][d]][d]) }
                .toTypedArray()
        }
    }

    /** The four corners. */
    override fun placeTigers(positionStatus: IntArray) {
        positionStatus[0] = PlayerType.TIGER.id()
        positionStatus[4] = PlayerType.TIGER.id()
        positionStatus[20] = PlayerType.TIGER.id()
        positionStatus[24] = PlayerType.TIGER.id()
    }

    override fun findJumpTarget(source: Int, jumped: Int): Int {
        return jumpMoves[source].firstOrNull { it[0] == jumped }?.get(1) ?: -1
    }

    override fun getNeighbours(vertex: Int): IntArray {
        return neighbours[vertex]
    }

    override fun getJumpMoves(vertex: Int): Array<IntArray> {
        return jumpMoves[vertex]
    }

    override fun buildPathPoints(startPoint: Point, endPoint: Point): Array<Point?> {
        val padding = SelriVioApplication.instance.resources.getDimension(R.dimen.padding_12)
        // Padded and centred vertically into a square, as on the other boards.
        val yOffset = if (endPoint.y - startPoint.y - (2 * padding) > endPoint.x - startPoint.x) {
            ((endPoint.y - startPoint.y) - (endPoint.x - startPoint.x)) / 2 + padding
        } else padding

        val pxst = Point(startPoint.x + padding, startPoint.y + yOffset)
        val pxed = Point(endPoint.x - padding, endPoint.y - yOffset)
        return Array(25) { i ->
            Point(pxst.x + (i % 5) * (pxed.x - pxst.x) / 4, pxst.y + (i / 5) * (pxed.y - pxst.y) / 4)
        }
    }
}
