/*
 * Four strings describing a player's role (id, name, level and server id) with getters and setters
 * and no checks. The SDK's role events put one in their event map, and PayInfo holds one. Being
 * Serializable lets it be serialized as part of a PayInfo.
 */
package com.velvonex.sdk.bean;

import java.io.Serializable;

public class RoleInfo implements Serializable {

    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
}
