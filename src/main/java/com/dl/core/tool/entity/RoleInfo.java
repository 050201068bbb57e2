/*
 * Describes a game role: identity, server, guild and guild leader, VIP and role levels,
 * experience, balance, battle strength, creation, login, logout and online times, and the platform
 * user id. It declares only getters, with no setters and no constructor. An instance made with the
 * implicit constructor therefore reports 0 for every number and null for every string until its
 * fields are filled by other means.
 */
package com.dl.core.tool.entity;

/**
 * 角色的数据信息
 */
public class RoleInfo {
    private String roleId;//角色ID

    private String roleName;//角色名称

    private long roleBalance;//玩家游戏币，默认0

    private String serverId;//区服id

    private String serverName;//区服名称

    private String guildId;//帮派ID

    private String guildName;//帮派名称

    /**
     * The guild leader is recorded twice, by user id here and by role id in the next field,
     * alongside the leader's name.
     */
    private String guildLeaderUserId;//帮会长用户id

    private String guildLeaderRoleId;//会长角色id

    private String guildLeaderName;//会长名称

    private int guildLevel;//帮会等级

    private int vipLevel;//VIP等级，默认0

    private long roleExp;//角色经验值，默认0

    private int roleLevel;//角色等级，默认0

    private long loginTime;//登录时间，默认0

    private long logoutTime;//登出时间，默认0

    private long onlineTime;//在线时长，默认0

    private long roleCTime;// 角色创建时间

    private String platformUId;//平台用户id

    private long battleStrength; //战力，默认0

    public long getBattleStrength() {
        return battleStrength;
    }

    public String getGuildId() {
        return guildId;
    }

    public String getGuildLeaderName() {
        return guildLeaderName;
    }

    public String getGuildLeaderRoleId() {
        return guildLeaderRoleId;
    }

    public String getGuildLeaderUserId() {
        return guildLeaderUserId;
    }

    public int getGuildLevel() {
        return guildLevel;
    }

    public String getGuildName() {
        return guildName;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public long getLogoutTime() {
        return logoutTime;
    }

    public long getOnlineTime() {
        return onlineTime;
    }

    public String getPlatformUId() {
        return platformUId;
    }

    public long getRoleBalance() {
        return roleBalance;
    }

    public long getRoleCTime() {
        return roleCTime;
    }

    public long getRoleExp() {
        return roleExp;
    }

    public String getRoleId() {
        return roleId;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public int getVipLevel() {
        return vipLevel;
    }
}
