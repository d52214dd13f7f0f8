/*
 * Holds one distribution channel record: a string id, a numeric code, a category bit mask, a
 * display name and a product id. A record is built either by setting the public fields directly or
 * from a JSON object, and can be written back out as JSON text.
 */
package com.talmelia.channel;

import com.talmelia.util.Util;

import org.json.JSONObject;

/**
 * 应用渠道
 */
public class Channel {
    public int code;
    public String id;
    public int cat;
    public String name;
    public int productId;

    /**
     * Fallback record used when no channel is found. It is not final, and ChannelUtil.getChannel
     * replaces it with each channel it resolves, so later fallbacks return the last resolved
     * channel.
     */
    public static Channel default_channel = new Channel("portal", 0, 255, "\u5b98\u65b9", 1);

    public Channel(){}

    public Channel(String id,int code,int cat,String i_name,int productId){
        this.code = code;
        this.id = id;
        this.cat = cat;
        this.name = i_name;
        this.productId = productId;
    }

    @Override
    public String toString() {
        return "Channel{" +
                "id='" + id + '\'' +
                ", code=" + code +
                ", cat=" + cat +
                ", name='" + name + '\'' +
                ", productId=" + productId +
                '}';
    }

    /**
     * Built by string concatenation, and every value is quoted, numeric ones included: code 5
     * becomes "code":"5".
     */
    public String toJson() {
        return "{" +
                "\"id\":" + "\"" + id +
                "\",\"code\":" + "\"" + code +
                "\",\"name\":" + "\"" + name +
                "\",\"cat\":" + "\"" + cat +
                "\",\"productId\":" + "\"" + productId +
                "\"}";
    }

    /**
     * Reads the same five keys that toJson writes, through the Util helpers.
     */
    public Channel(JSONObject jo){
        id = Util.getStringValueInJSON(jo,"id");
        code = Util.getIntValueInJSON(jo,"code");
        name = Util.getStringValueInJSON(jo,"name");
        cat = Util.getIntValueInJSON(jo, "cat");
        productId = Util.getIntValueInJSON(jo, "productId");
    }

}
