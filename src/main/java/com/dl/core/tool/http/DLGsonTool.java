/*
 * Converts between JSON and objects with one shared Gson, and signs or checks objects that are
 * SignedEntity instances. Outgoing signed entities get a timestamp and an MD5 signature built from
 * their sorted, non-empty fields plus a game key read from resources. Incoming signed entities are
 * parsed twice: once into the entity and once into a raw JsonObject, so the signature can be
 * rebuilt from the exact fields received and handed to the entity. The instance is a lazily
 * created holder singleton, so the key is read on first use.
 */
package com.dl.core.tool.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import com.dl.core.tool.entity.SignedEntity;
import com.dl.core.tool.util.LogUtil;
import com.dl.core.tool.util.Md5Utils;
import com.dl.core.tool.util.ResourceUtil;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class DLGsonTool {
    private Gson gson;
    private String gameKey;

    private static class InstanceHolder{
        private static final DLGsonTool instance = new DLGsonTool();
    }

    public static DLGsonTool getInstance(){
        return InstanceHolder.instance;
    }

    /**
     * Keys are sorted with String.compareTo, which is case-sensitive and puts uppercase first. The
     * sign and timestamp keys are skipped, as are values whose JSON text is empty or "". Each
     * value is its JSON text, so strings keep their quotes. Example: {b:2, a:"x", c:"", sign:"s"}
     * with timestamp 100 joins to a="x"&b=2; then 100 and the game key are appended before MD5.
     * With no usable field the result is an empty string.
     */
    private String buildSignature(JsonObject jsonObject,long timeStamp){

        StringBuilder stringBuilder = new StringBuilder();
        Set<String> keys = jsonObject.keySet();
        Set<String> sortedKeys = new TreeSet<String>(new Comparator<String>() {
            public int compare(String obj1, String obj2) {
                return obj1.compareTo(obj2);
            }
        });
        sortedKeys.addAll(keys);
        for (String key : sortedKeys) {
            if (jsonObject.get(key) != null) {
                String value = jsonObject.get(key)+"";
                if (!"sign".equals(key) && !"timestamp".equals(key) && !TextUtils.isEmpty(value) && !("\"\"").equals(value)) {
                    stringBuilder.append(key);
                    stringBuilder.append("=");
                    stringBuilder.append(value);
                    stringBuilder.append("&");
                }
            }
        }
        String sign = "";
        if (stringBuilder.length() > 1) {
            // The trailing & is dropped before the timestamp and key are appended.
            String joinKey = stringBuilder.subSequence(0, stringBuilder.length() - 1).toString();
            stringBuilder.setLength(0);
            LogUtil.v("拼接结果："+joinKey+timeStamp);
            joinKey = stringBuilder.append(joinKey).append(timeStamp).append(this.gameKey).toString();
            sign = Md5Utils.md5Hex(joinKey);
        }
        return sign;
    }


    private DLGsonTool(){
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.disableHtmlEscaping();
        gson = gsonBuilder.create();
        // Read once here; every signature built later uses this value.
        gameKey = ResourceUtil.findStringByName("dlGameKey");
    }


    public <T> T fromJson(String json,Class<T> clazz)throws JsonSyntaxException{
        try {


            Object object = getGson().fromJson(json, clazz);
            //处理签名验证
            if(object instanceof SignedEntity) {

                SignedEntity signedEntity = (SignedEntity) object;
                // A second parse keeps the raw fields, so the signature is rebuilt from what was
                // received rather than from what the entity class maps.
                JsonObject jsonObject = getGson().fromJson(json, JsonObject.class);

                long timeStamp = signedEntity.getTimestamp();
                // A zero timestamp skips the check entirely, so verify is never called for it.
                if (0L != timeStamp) {
                    signedEntity.verify(buildSignature(jsonObject, timeStamp));
                }
            }
            return (T)object;

        }catch (Exception e){
            e.printStackTrace();

            // Any failure, including one raised inside verify, is rethrown as JsonSyntaxException
            // carrying only the message.
            throw new JsonSyntaxException(e.getMessage());

        }

    }

    /**
     * Unlike the Class overload, this one does no signature checking and lets Gson's exceptions
     * through unchanged.
     */
    public <T> T fromJson(String json,Type type)throws JsonSyntaxException{

        return getGson().fromJson(json, type);

    }

    public Gson getGson() {
        return gson;
    }


    /**
     * Same scheme as buildSignature, but only keys listed in parameters take part; sign and
     * timestamp stay excluded even if listed.
     */
    public String signDataByParameter(JsonObject jsonObject,long timeStamp,String[] parameters) {
        //拿到参数字符串参与加密
        final List forEncrypt = Arrays.asList(parameters);

        StringBuilder stringBuilder = new StringBuilder();
        Set<String> keys = jsonObject.keySet();
        Set<String> sortedKeys = new TreeSet<String>(new Comparator<String>() {
            public int compare(String obj1, String obj2) {
                return obj1.compareTo(obj2);
            }
        });
        sortedKeys.addAll(keys);
        for (String key : sortedKeys) {
            if (jsonObject.get(key) != null&&forEncrypt.contains(key)) {
                String value = jsonObject.get(key)+"";
                if (!"sign".equals(key) && !"timestamp".equals(key) && !TextUtils.isEmpty(value) && !("\"\"").equals(value)) {
                    stringBuilder.append(key);
                    stringBuilder.append("=");
                    stringBuilder.append(value);
                    stringBuilder.append("&");
                }
            }
        }
        String sign = "";
        if (stringBuilder.length() > 1) {
            String joinKey = stringBuilder.subSequence(0, stringBuilder.length() - 1).toString();
            stringBuilder.setLength(0);
            LogUtil.v("拼接结果："+joinKey+timeStamp);
            joinKey = stringBuilder.append(joinKey).append(timeStamp).append(this.gameKey).toString();
            sign = Md5Utils.md5Hex(joinKey);
        }
        return sign;
    }


    /**
     * A SignedEntity's serialized form must contain a timestamp field, otherwise get returns null
     * and getAsLong throws. A zero timestamp is replaced by the current time in milliseconds, in
     * the JSON only, and that same value is signed. The sign is stored both on the entity and in
     * the returned JSON. Other objects go through plain Gson.
     */
    public String toJson(Object object){
        if(object instanceof SignedEntity){
            SignedEntity signedEntity = (SignedEntity) object;

            JsonObject jsonObject = getGson().toJsonTree(object).getAsJsonObject();

            String sign;
            long timestamp = jsonObject.get("timestamp").getAsLong();
            if(timestamp==0l){
                timestamp = System.currentTimeMillis();
                jsonObject.addProperty("timestamp",timestamp);
            }
            sign =  buildSignature(jsonObject,timestamp);

            signedEntity.setSign(sign);

            jsonObject.addProperty("sign",sign);


            return jsonObject.toString();
        }
        return getGson().toJson(object);
    }
}
