/*
 * Holds one role event from the game and flattens it into a map with the short keys used
 * elsewhere, such as rid and sid.
 */
package com.obvifen.commonsdk;

import java.util.HashMap;
import java.util.Map;

/**
 * One role event that the game reports (type says which).
 */
public class UserData {
    public GAME_ACTION type;
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String roleCTime;
    public String userId;
    public String userName;
    public String serverId;
    public String serverName;

    /**
     * Keys as in PayData's maps.
     */
    public Map<String, Object> getUserDataMap() {
        Map<String, Object> map = new HashMap<>();
        // String.valueOf stores the type's string form, or the text "null" when type is unset.
        // Every other field can be stored as a real null.
        map.put("type", String.valueOf(type));
        map.put("rid", roleId);
        map.put("roleName", roleName);
        map.put("roleLevel", roleLevel);
        map.put("roleCTime", roleCTime);
        map.put("platformUserId", userId);
        map.put("platformUserName", userName);
        map.put("sid", serverId);
        map.put("serverName", serverName);
        return map;
    }
}
