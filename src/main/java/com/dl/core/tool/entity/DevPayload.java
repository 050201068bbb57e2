/*
 * Packs a payment's order, product, server, role and user data into a compact JSON string and
 * rebuilds an object from such a string. Objects come from DevPayloadBuilder, from the public
 * no-argument constructor plus setters, or from loadFromDevPayload. toDevPayload writes eleven
 * fields under the keys "p1" to "p11" through DLGsonTool, and loadFromDevPayload reads the same
 * keys back. gameOrderId and payChannelId are not written, so a round trip loses gameOrderId, and
 * payChannelId comes back as the fixed 101 set by the loader.
 */
package com.dl.core.tool.entity;

import androidx.collection.ArrayMap;

import com.dl.core.tool.http.DLGsonTool;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 开发者透传字段对象
 */
public class DevPayload {

    /**
     * 内部订单号
     */
    private String platformOrderId;
    /**
     * 用户id
     */
    private String platformUId;
    /**
     * 支付渠道
     */
    private int payChannelId;
    /**
     * 产品id
     */
    private String productCode;
    /**
     * 商品id
     */
    private String goodsId;
    /**
     * 区服id
     */
    private String serverId;
    /**
     * 区服名
     */
    private String serverName;
    /**
     * 角色id
     */
    private String roleId;
    /**
     * 角色名
     */
    private String roleName;
    /**
     * 支付金额
     */
    private String amount;
    /**
     * 支付币种
     */
    private String currency;
    /**
     * 游戏订单
     */
    private String gameOrderId;
    /**
     * 游戏透传字段
     */
    private String gameExt;

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getGameExt() {
        return gameExt;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public int getPayChannelId() {
        return payChannelId;
    }

    public String getPlatformOrderId() {
        return platformOrderId;
    }

    public String getPlatformUId() {
        return platformUId;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getRoleId() {
        return roleId;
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

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setGameExt(String gameExt) {
        this.gameExt = gameExt;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setPayChannelId(int payChannelId) {
        this.payChannelId = payChannelId;
    }

    public void setPlatformOrderId(String platformOrderId) {
        this.platformOrderId = platformOrderId;
    }

    public void setPlatformUId(String platformUId) {
        this.platformUId = platformUId;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * 转换为开发者透传数据
     */
    public String toDevPayload() {
        // Key table: p1 platformOrderId, p2 productCode, p3 goodsId, p4 amount, p5 currency, p6
        // serverId, p7 serverName, p8 roleId, p9 roleName, p10 platformUId, p11 gameExt.
        // loadFromDevPayload uses the same table, so a key change has to be made in both methods.
        Map<String, String> devPayload = new ArrayMap<>();
        devPayload.put("p1", getPlatformOrderId());
        devPayload.put("p2", getProductCode());
        devPayload.put("p3", getGoodsId());
        // Appending "" turns a null amount into the text "null". An order without an amount
        // therefore stores p4 as "null", and loading it back gives amount "null" rather than null.
        // The other values are put as they are.
        devPayload.put("p4", getAmount()+"");
        devPayload.put("p5", getCurrency());
        devPayload.put("p6", getServerId());
        devPayload.put("p7", getServerName());
        devPayload.put("p8", getRoleId());
        devPayload.put("p9", getRoleName());
        devPayload.put("p10", getPlatformUId());
        devPayload.put("p11", getGameExt());
        // Returns whatever string the shared DLGsonTool produces for the map.
        return DLGsonTool.getInstance().toJson(devPayload);
    }

    /**
     * 从开发者透传字段还原 DevPayload 对象
     */
    public static DevPayload loadFromDevPayload(String json) {
        // Starts from the no-argument constructor, so every field that the JSON lacks stays null.
        DevPayload devPayload = new DevPayload();
        Type type = new TypeToken<Map<String, String>>() {}.getType();
        // The TypeToken tells the parser to build a Map of String to String.
        Map<String, String> payloadMap = DLGsonTool.getInstance().fromJson(json, type);
        // If the parser returns a null map, every key check is skipped and only payChannelId ends
        // up set. Otherwise each key is copied only when present, and a key present with a null
        // value sets its field to null.
        if (payloadMap != null) {
            if (payloadMap.containsKey("p1")) {
                devPayload.setPlatformOrderId(payloadMap.get("p1"));
            }
            if (payloadMap.containsKey("p2")) {
                devPayload.setProductCode(payloadMap.get("p2"));
            }
            if (payloadMap.containsKey("p3")) {
                devPayload.setGoodsId(payloadMap.get("p3"));
            }
            if (payloadMap.containsKey("p4")) {
                devPayload.setAmount(payloadMap.get("p4"));
            }
            if (payloadMap.containsKey("p5")) {
                devPayload.setCurrency(payloadMap.get("p5"));
            }
            if (payloadMap.containsKey("p6")) {
                devPayload.setServerId(payloadMap.get("p6"));
            }
            if (payloadMap.containsKey("p7")) {
                devPayload.setServerName(payloadMap.get("p7"));
            }
            if (payloadMap.containsKey("p8")) {
                devPayload.setRoleId(payloadMap.get("p8"));
            }
            if (payloadMap.containsKey("p9")) {
                devPayload.setRoleName(payloadMap.get("p9"));
            }
            if (payloadMap.containsKey("p10")) {
                devPayload.setPlatformUId(payloadMap.get("p10"));
            }
            if (payloadMap.containsKey("p11")) {
                devPayload.setGameExt(payloadMap.get("p11"));
            }
        }
        // Set after the map is read and regardless of the input, so every object built here has
        // payChannelId 101, including one whose map came back null.
        devPayload.setPayChannelId(101);
        return devPayload;
    }

    /**
     * Private: only DevPayloadBuilder.build calls it. It copies all thirteen builder fields,
     * including payChannelId and gameOrderId, which the JSON form omits.
     */
    private DevPayload(DevPayloadBuilder builder) {
        platformUId = builder.platformUId;
        payChannelId = builder.payChannelId;
        productCode = builder.productCode;
        serverId = builder.serverId;
        serverName = builder.serverName;
        roleId = builder.roleId;
        roleName = builder.roleName;
        gameOrderId = builder.gameOrderId;
        gameExt = builder.gameExt;
        platformOrderId = builder.platformOrderId;
        goodsId = builder.goodsId;
        amount = builder.amount;
        currency = builder.currency;
    }

    /**
     * Collects fields through chained setters that each return the builder. Anything left unset is
     * null, or 0 for payChannelId, and each build call makes a new DevPayload from the current
     * values.
     */
    public final static class DevPayloadBuilder {
        private String amount;
        private String currency;
        private String gameExt;
        private String gameOrderId;
        private String goodsId;
        private int payChannelId;
        private String platformOrderId;
        private String platformUId;
        private String productCode;
        private String roleId;
        private String roleName;
        private String serverId;
        private String serverName;

        public DevPayloadBuilder amount(String amount) {
            this.amount = amount;
            return this;
        }

        public DevPayload build() {
            return new DevPayload(this);
        }

        public DevPayloadBuilder currency(String currency) {
            this.currency = currency;
            return this;
        }

        public DevPayloadBuilder gameExt(String gameExt) {
            this.gameExt = gameExt;
            return this;
        }

        public DevPayloadBuilder gameOrderId(String gameOrderId) {
            this.gameOrderId = gameOrderId;
            return this;
        }

        public DevPayloadBuilder goodsId(String goodsId) {
            this.goodsId = goodsId;
            return this;
        }

        public DevPayloadBuilder payChannelId(int payChannelId) {
            this.payChannelId = payChannelId;
            return this;
        }

        public DevPayloadBuilder platformOrderId(String platformOrderId) {
            this.platformOrderId = platformOrderId;
            return this;
        }

        public DevPayloadBuilder platformUId(String platformUId) {
            this.platformUId = platformUId;
            return this;
        }

        public DevPayloadBuilder productCode(String productCode) {
            this.productCode = productCode;
            return this;
        }

        public DevPayloadBuilder roleId(String roleId) {
            this.roleId = roleId;
            return this;
        }

        public DevPayloadBuilder roleName(String roleName) {
            this.roleName = roleName;
            return this;
        }

        public DevPayloadBuilder serverId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public DevPayloadBuilder serverName(String serverName) {
            this.serverName = serverName;
            return this;
        }
    }

    /**
     * Used by loadFromDevPayload and open to callers that fill fields with setters. It leaves all
     * strings null and payChannelId at 0.
     */
    public DevPayload() {}

}
