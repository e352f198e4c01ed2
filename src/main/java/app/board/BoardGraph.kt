package app.board

import com.selrivio.tigerandgoats.model.Point

/**
 * The point graph of one board layout: its links, its jumps, where the tigers start and where
 * each point sits on screen. Callers reach the same four lookups under three sets of names (the
 * board under neighborsOf/jumpsFrom/jumpOver, the agents under neighbors/jumps/jumpTarget).
 */
interface BoardGraph {
    /** Writes TIGER.id() at the start points only. */
    fun placeTigers(positionStatus: IntArray)

    /** Landing point of a jump from source over jumped, or -1. */
    fun findJumpTarget(source: Int, jumped: Int): Int

    /** Eight slots by direction, -1 where there is no link. */
    fun getNeighbours(vertex: Int): IntArray

    /** Each entry is [over, landing]. */
    fun getJumpMoves(vertex: Int): Array<IntArray>

    /** One screen point per vertex inside the given corners. */
    fun buildPathPoints(startPoint: Point, endPoint: Point): Array<Point?>

    fun neighborsOf(vertex: Int): IntArray = getNeighbours(vertex)
    fun jumpsFrom(vertex: Int): Array<IntArray> = getJumpMoves(vertex)
    fun jumpOver(source: Int, jumped: Int): Int = findJumpTarget(source, jumped)
    fun createViewPoints(start: Point, end: Point): Array<Point?> = buildPathPoints(start, end)

    fun neighbors(vertex: Int): IntArray = getNeighbours(vertex)
    fun jumps(vertex: Int): Array<IntArray> = getJumpMoves(vertex)
    fun jumpTarget(source: Int, jumped: Int): Int = findJumpTarget(source, jumped)
}
