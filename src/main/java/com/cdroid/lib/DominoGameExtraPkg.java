/*
 * Adds two public int fields to GameExtraPkg, and the fixed serialVersionUID keeps their
 * serialized form matching.
 */
package com.cdroid.lib;

import com.carl.mpclient.GameExtraPkg;

/** The options of a new game: DominoType.toInt() and the score that ends it. */
public class DominoGameExtraPkg extends GameExtraPkg {
    private static final long serialVersionUID = 1L;
    public int mDominoType;
    public int mScoreLimit;
}
