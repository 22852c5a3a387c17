/*
 * The three lifecycle states a game reports through getStatus().
 */
package com.cdroid.game;

public enum GameStatus {
    CREATED, RUNNING, ENDED
}
