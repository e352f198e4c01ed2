// Stand-in for the game SDK's entity.OnlineMatchResult: one finished online match as stored in the
// player's match history (dao.PlayerDao), built with its Builder.
package com.selrivio.sdk.entity;

public class OnlineMatchResult {
    private final String opponentPlayerId;
    private final String opponentImg;
    private final int playerScore;
    private final int opponentScore;
    private final SDKGameResult gameResult;
    private final SDKGameResultMethod gameResultMethod;
    private final int pointsWon;
    private final int opponentTotalScore;
    private final int gameVariant;
    private final long matchTime;

    private OnlineMatchResult(Builder b) {
        opponentPlayerId = b.opponentPlayerId;
        opponentImg = b.opponentImg;
        playerScore = b.playerScore;
        opponentScore = b.opponentScore;
        gameResult = b.gameResult;
        gameResultMethod = b.gameResultMethod;
        pointsWon = b.pointsWon;
        opponentTotalScore = b.opponentTotalScore;
        gameVariant = b.gameVariant;
        matchTime = b.matchTime;
    }

    public String getOpponentPlayerId() { return opponentPlayerId; }
    public String getOpponentImg() { return opponentImg; }
    public int getPlayerScore() { return playerScore; }
    public int getOpponentScore() { return opponentScore; }
    public SDKGameResult getGameResult() { return gameResult; }
    public SDKGameResultMethod getGameResultMethod() { return gameResultMethod; }
    public int getPointsWon() { return pointsWon; }
    public int getOpponentTotalScore() { return opponentTotalScore; }
    public int getGameVariant() { return gameVariant; }
    public long getMatchTime() { return matchTime; }

    public static class Builder {
        private String opponentPlayerId;
        private String opponentImg;
        private int playerScore;
        private int opponentScore;
        private SDKGameResult gameResult;
        private SDKGameResultMethod gameResultMethod = SDKGameResultMethod.NORMAL;
        private int pointsWon;
        private int opponentTotalScore;
        private int gameVariant;
        private long matchTime;

        public Builder opponentPlayerId(String v) { opponentPlayerId = v; return this; }
        public Builder opponentImg(String v) { opponentImg = v; return this; }
        public Builder playerScore(int v) { playerScore = v; return this; }
        public Builder opponentScore(int v) { opponentScore = v; return this; }
        public Builder gameResult(SDKGameResult v) { gameResult = v; return this; }
        public Builder gameResultMethod(SDKGameResultMethod v) { gameResultMethod = v; return this; }
        public Builder pointsWon(int v) { pointsWon = v; return this; }
        public Builder opponentTotalScore(int v) { opponentTotalScore = v; return this; }
        public Builder gameVariant(int v) { gameVariant = v; return this; }
        public Builder matchTime(long v) { matchTime = v; return this; }

        public OnlineMatchResult build() {
            if (gameResult == null) throw new IllegalStateException("gameResult is not set");
            return new OnlineMatchResult(this);
        }
    }
}
