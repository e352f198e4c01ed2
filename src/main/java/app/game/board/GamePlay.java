package app.game.board;

import android.view.View;
import android.view.ViewGroup;
import app.board.BoardGraph;
import databinding.BoardRoot;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.tigerandgoats.model.GameResult;
import com.selrivio.tigerandgoats.model.GameVariant;
import com.selrivio.tigerandgoats.model.Player;
import com.selrivio.tigerandgoats.model.PlayerType;
import com.selrivio.tigerandgoats.model.Point;
import gameplay.BaseGameActivity;
import java.util.ArrayList;

/**
 * Every board variant implements this contract, so callers can drive a game without knowing which
 * board layout is in use. Written in Java so that Kotlin callers may read its getters both as
 * properties (result, activePlayer) and as calls (getResult()), and implementations may choose
 * the nullability of their results.
 */
public interface GamePlay {

    /** The opponent's info, or null. */
    PlayerInfo getOpponentInfo();

    String getMessage();

    View getPlayerView(PlayerType playerType);
    void recordResult();
    boolean isRepeatedPath(int[] move);
    void startGame();
    Player getPlayerAt(int position);
    void setPlayerInfo(PlayerInfo playerInfo);
    void highlightPoint(int pointIndex);
    void undoMove(Player player, int[] move);
    int countSafePoints();
    boolean canMoveFrom(int pointIndex);
    void clearHints();
    Player getPlayer(PlayerType type);
    Point getPoint(int pointIndex);
    GameVariant gameVariant();
    boolean isGameOver();
    GameResult getResult();
    BoardGraph getBoardModel();
    ArrayList<Integer> getMovableTigers();
    ArrayList<int[]> getLegalMoves();
    int countMovableTigers();
    /** The side to move once the game has started; before that, the side that moves first. */
    Player getCurrentPlayer();
    /** The side to move. */
    Player getActivePlayer();
    void quitGame();
    boolean isEmptyPoint(int pointIndex);
    void removeBead(int pointIndex);
    View createTokenView(PlayerType playerType);
    View createPieceView(int pointIndex, Player player);
    View addPlayerView(PlayerType playerType, ViewGroup container);
    void showMoveHints(int pointIndex);
    void setOpponentInfo(PlayerInfo opponentInfo);
    int[] getTigerPositions();
    void endByConnectionLoss();
    int findNearestPoint(int x, int y);
    boolean isMoveAllowed(int movedFrom, int movedTo);
    void makeMove(int[] move);
    void tryMove(int[] move);
    View getPointView(int index);
    int[] findCapture(int from, int to);
    void undoTriedMove(Player player, int[] move);
    void showMessage(String message);
    String getPlayerName();
    boolean isBlocked();
    void endAsDraw();
    void setPlayerName(String playerName);

    /** A call without isResumed starts a new game. */
    static GamePlay createGame(GameVariant gameVariant, BaseGameActivity activity, BoardRoot boardView,
                               int gameMode, boolean playerOneTiger) {
        return createGame(gameVariant, activity, boardView, gameMode, playerOneTiger, false);
    }

    // gameMode, activity, boardView, playerOneTiger and isResumed are passed unchanged, in the same
    // order, to every board.
    static GamePlay createGame(GameVariant gameVariant, BaseGameActivity activity, BoardRoot boardView,
                               int gameMode, boolean playerOneTiger, boolean isResumed) {
        // This switch has no default branch, so a new GameVariant value will not compile until it
        // is mapped here. Each board class must match the point set BoardView draws for the
        // same variant: 25, 23 and 10 points.
        return switch (gameVariant) {
            case VARIANT_ONE -> new Variant25Board(gameMode, activity, boardView, playerOneTiger, isResumed);
            case VARIANT_TWO -> new Variant23Board(gameMode, activity, boardView, playerOneTiger, isResumed);
            case VARIANT_THREE -> new Variant10Board(gameMode, activity, boardView, playerOneTiger, isResumed);
        };
    }
}
