package com.dl.core.event;

import com.dl.core.tool.entity.RoleInfo;

/**
 * 游戏角色信息事件
 *
 */
public class GameRoleEvent {
    /**
     * Mutable holder. The role info can be replaced after the event is created.
     */
    private RoleInfo gameRoleInfo;

    public GameRoleEvent(RoleInfo gameRoleInfo) {
        this.gameRoleInfo = gameRoleInfo;
    }

    public RoleInfo getGameRoleInfo() {
        return gameRoleInfo;
    }

    public void setGameRoleInfo(RoleInfo gameRoleInfo) {
        this.gameRoleInfo = gameRoleInfo;
    }

}
