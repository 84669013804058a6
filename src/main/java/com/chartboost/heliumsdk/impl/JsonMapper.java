/*
 * Wraps one shared Gson instance to turn objects into JSON strings and back into an instance of a
 * given class.
 */
package com.chartboost.heliumsdk.impl;

import com.google.gson.Gson;

public abstract class JsonMapper
{
    private static final Gson gson = new Gson();

    public static String toJson(Object object)
    {
        return gson.toJson(object);
    }

    public static Object fromJson(String json, Class cls)
    {
        return gson.fromJson(json, cls);
    }
}
