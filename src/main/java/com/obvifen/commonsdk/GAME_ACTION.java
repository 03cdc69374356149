/*
 * Game progress stages reported by sendStatistics and UserData.type.
 */
package com.obvifen.commonsdk;

public enum GAME_ACTION {
    LOAD_RESOURCE,
    LOGIN_GAME,
    SELECT_SERVER,
    CREATE_ROLE,
    ENTER_SERVER,
    ROLE_LEVEL_UP
}
