package com.dl.core.tool.http;

import android.text.TextUtils;

import b.b.c.f;
import b.b.c.g;
import b.b.c.o;
import b.b.c.u;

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
    private f gson;
    private String gameKey;

    private static class InstanceHolder{
        private static final DLGsonTool instance = new DLGsonTool();
    }

    public static DLGsonTool getInstance(){
        return InstanceHolder.instance;
    }

    private String buildSignature(o jsonObject,long timeStamp){

        StringBuilder stringBuilder = new StringBuilder();
        Set<String> keys = jsonObject.s();
        Set<String> sortedKeys = new TreeSet<String>(new Comparator<String>() {
            public int compare(String obj1, String obj2) {
                return obj1.compareTo(obj2);
            }
        });
        sortedKeys.addAll(keys);
        for (String key : sortedKeys) {
            if (jsonObject.a(key) != null) {
                String value = jsonObject.a(key)+"";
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


    private DLGsonTool(){
        g gsonBuilder = new g();
        gsonBuilder.b();
        gson = gsonBuilder.a();
        gameKey = ResourceUtil.findStringByName("dlGameKey");
    }


    public <T> T fromJson(String json,Class<T> clazz)throws u{
        try {


            Object object = getGson().a(json, clazz);
            //处理签名验证
            if(object instanceof SignedEntity) {

                SignedEntity signedEntity = (SignedEntity) object;
                o jsonObject = getGson().a(json, o.class);

                long timeStamp = jsonObject.a("timestamp").l();
                if (0L != timeStamp) {
                    signedEntity.verify(buildSignature(jsonObject, timeStamp));
                }
            }
            return (T)object;

        }catch (Exception e){
            e.printStackTrace();

            throw new u(e.getMessage());

        }

    }

    public <T> T fromJson(String json,Type type)throws u{

        return getGson().a(json, type);

    }

    public f getGson() {
        return gson;
    }


    public String signDataByParameter(o jsonObject,long timeStamp,String[] parameters) {
        //拿到参数字符串参与加密
        final List forEncrypt = Arrays.asList(parameters);

        StringBuilder stringBuilder = new StringBuilder();
        Set<String> keys = jsonObject.s();
        Set<String> sortedKeys = new TreeSet<String>(new Comparator<String>() {
            public int compare(String obj1, String obj2) {
                return obj1.compareTo(obj2);
            }
        });
        sortedKeys.addAll(keys);
        for (String key : sortedKeys) {
            if (jsonObject.a(key) != null&&forEncrypt.contains(key)) {
                String value = jsonObject.a(key)+"";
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


    public String toJson(Object object){
        if(object instanceof SignedEntity){
            SignedEntity signedEntity = (SignedEntity) object;

            o jsonObject = getGson().b(object).j();

            String sign;
            long timestamp = jsonObject.a("timestamp").l();
            if(timestamp==0l){
                timestamp = System.currentTimeMillis();
                jsonObject.a("timestamp",timestamp);
            }
            sign =  buildSignature(jsonObject,timestamp);

            signedEntity.setSign(sign);

            jsonObject.a("sign",sign);


            return jsonObject.toString();
        }
        return getGson().a(object);
    }
}
