/*
 * A plain record of public fields in which mPlayerIds and mPlayerNames run in parallel by seat.
 * Because mRoundWinner starts at -1, a freshly built package reads as a deal.
 */
package com.cdroid.lib;

import java.io.Serializable;

/**
 * The server's whole state of a game, sent for each deal and for each round's end. Bones are
 * codes first * 10 + second (-1 for a bone this device may not see); the board holds move codes
 * first * 100 + second * 10 + end in the order they were placed.
 */
public class DominoGameStatusPkg implements Serializable {
    private static final long serialVersionUID = 1L;
    public long mGameId;
    public long mChatChannel;
    /** The server's time of the current turn's start. */
    public long mTime;
    public int mDominoType;
    public int mScoreLimit;
    public int mRound;
    /** This device's seat. */
    public int mSeat;
    public int mCurrent;
    /** The seat that won the round that just ended, -1 for a deal. */
    public int mRoundWinner = -1;
    public int mEndReason;
    public int mBoneyard;
    public long[] mPlayerIds;
    public String[] mPlayerNames;
    public int[] mScores;
    /**
     * One array per seat: {{51, 22}, {-1, -1}} is 5|1 and 2|2 for seat 0 and two hidden bones for
     * seat 1.
     */
    public int[][] mHands;
    public int[] mBoard;
}
