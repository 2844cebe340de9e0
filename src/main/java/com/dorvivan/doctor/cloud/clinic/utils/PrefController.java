/*
 * Persists the logged-in LoginUser and simple settings in SharedPreferences. The account is
 * Java-serialized and Base64-encoded, then stored in a preferences file whose name and key are
 * both the MD5 of "LoginUser". A static field caches it, so getAccount reads storage only until
 * the first load or store. The setting helpers keep Strings and Booleans as text in a named file,
 * and loadParams parses a JSON string from the "params" file.
 */
package com.dorvivan.doctor.cloud.clinic.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.dorvivan.doctor.cloud.clinic.DoctorApplication;
import com.dorvivan.doctor.cloud.clinic.model.LoginUser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PrefController {

    /**
     * Null means nothing has been loaded yet or the account was cleared.
     */
    static LoginUser account;

    public static void storageAccount(Context context, LoginUser account){
        // The same hashed name serves as both the file name and the key.
        String name = Utils.MD5(LoginUser.class.getSimpleName());
        storageObject(context, account, name, name);
        // The cache is set whatever the write's outcome, because storageObject logs and swallows
        // IOException.
        PrefController.account = account;
    }

    public static LoginUser getAccount(){
        if(account == null){
            String name = Utils.MD5(LoginUser.class.getSimpleName());
            // Loads through the application context, so no Context is needed here. Stays null when
            // nothing is stored or when decoding or deserialization fails.
            account = (LoginUser)loadObject(name, name);
        }
        return account;
    }

    public static boolean clearAccout(Context context){
        SharedPreferences spf = sharedPref(context, Utils.MD5(LoginUser.class.getSimpleName()));
        account = null;
        // Clears the whole account file and drops the cache. commit writes synchronously and
        // reports whether it succeeded.
        return spf.edit().clear().commit();
    }

    public static SharedPreferences sharedPref(Context context, String name){
        // MODE_PRIVATE makes the file readable only by this app.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static <T extends Serializable> void storageObject(Context context, T entity, String fileName, String keyName){
        try {
            ByteArrayOutputStream toByte = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(toByte);
            oos.writeObject(entity);
            String str = Base64.encodeToString(toByte.toByteArray(), Base64.DEFAULT);
            // commit writes synchronously; its result is not checked.
            sharedPref(context, fileName).edit().putString(keyName, str).commit();
        } catch (IOException e) {
            Log.e("Prefernce", e.toString());
        }
    }

    private static <T extends Serializable> T loadObject(String fileName, String keyName){
        try {
            SharedPreferences sharedPreferences = sharedPref(DoctorApplication.getDoctorContext(), fileName);
            if (sharedPreferences != null) {
                String content = sharedPreferences.getString(keyName, null);
                if (content != null) {
                    // Reverses storageObject: the Base64 text is decoded back to bytes and then
                    // read as an object.
                    byte[] base64Bytes = Base64.decode(sharedPreferences.getString(keyName, null), Base64.DEFAULT);
                    ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    // Any failure, from bad Base64 to a class mismatch, is caught below and turns
                    // into null.
                    return (T)ois.readObject();
                }
            }
        }catch (Exception e){
            Log.e("Prefernce", e.toString());
        }
        return null;
    }

    /**
     * Only String and Boolean values are written, a Boolean as its text, which loadBooleanParam
     * parses. Other types are ignored, but commit still runs.
     */
    public static void storageParam(Context context, String name, String key, Object value){
        SharedPreferences preferences = sharedPref(context, name);
        SharedPreferences.Editor editor = preferences.edit();

        if(value instanceof String)
           editor.putString(key, (String)value);
        else if(value instanceof Boolean)
            editor.putString(key, value.toString());

        // Commits even when nothing was put, for example when the value is an Integer.
        editor.commit();
    }

    public static String loadParam(Context context, String name, String key){
        SharedPreferences preferences = sharedPref(context, name);
        if(preferences != null){
            // A missing key gives "" rather than null.
            return preferences.getString(key, "");
        }
        return "";
    }

    public static Boolean loadBooleanParam(Context context, String name, String key){
        String result = loadParam(context, name, key);
        // An empty or missing value means false. Otherwise Boolean.valueOf is true only for "true"
        // in any letter case, so "yes" gives false.
        if(TextUtils.isEmpty(result))
            return false;
        else
            return Boolean.valueOf(result);
    }

    public static JSONObject loadParams(Context context, String key){
        SharedPreferences preferences = sharedPref(context, "params");
        if(preferences != null) {
            String value = preferences.getString(key, "");
            try {
                // A missing key yields "", which fails to parse, so the method returns null after
                // printing the JSONException.
                return new JSONObject(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
