/*
 * Caches lists and maps of response objects under a string key through ResponseDAO, using Gson to
 * turn objects into JSON text and back. Writes convert that text to a JSONArray or JSONObject
 * before saving. Every read goes through getMap, which rebuilds a Map<String,T> from the stored
 * JSON object, and the list and lookup methods take their results from that map. Failures are
 * caught, so a failed read gives an empty map.
 */
package com.norvolin.android.core.helpers.response;

import android.content.Context;

import com.google.gson.Gson;
import com.norvolin.android.core.utils.database.ResponseDAO;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of the {@link ResponseHelper} which stores the responses through the {@link ResponseDAO}.
 */
class ResponseHelperImpl implements ResponseHelper
{
    private final String TAG = ResponseHelperImpl.class.getSimpleName();

    private final ResponseDAO responseDAO;
    private final Gson gson;

    ResponseHelperImpl(Context context)
    {
        responseDAO = new ResponseDAO(context);
        gson = new Gson();
    }

    @Override
    public void deleteByKey(String key) {
        responseDAO.deleteByKey(key);
    }

    @Override
    public <T> Object findByIdAndKey(String id, String key, Class<T> clazz) {
        // Returns null when the id is not a key of the stored map, or when the map could not be
        // read.
        return getMap(key, clazz).get(id);
    }

    @Override
    public <T> ArrayList<T> getList(String key, Class<T> clazz) {
        // Returns a new list, so changing it does not alter the map it was built from.
        return new ArrayList<>(getMap(key, clazz).values());
    }

    @Override
    public <T> Map<String,T> getMap(String key, Class<T> clazz) {
        Map<String, T> map = new HashMap<>();
        try
        {
            JSONObject jsonObject = responseDAO.getResponseMapByKey(key);

            // The element type is erased at runtime, so GenericJsonMap supplies Map<String, clazz>
            // to let Gson build each value as an instance of clazz.
            map = gson.fromJson(jsonObject.toString(), new GenericJsonMap(clazz));
        }
        catch (Exception e)
        {
            e.toString();
        }

        return map;
    }

    @Override
    public <T> void persist(List<T> list, String key)
    {
        try {
            JSONArray jsonArray = new JSONArray(gson.toJson(list));
            responseDAO.saveOrUpdate(jsonArray, key);
        } catch (JSONException e) {
            e.toString();
        }
    }

    @Override
    public void persistMap(Map<String, Object> map, String key)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(gson.toJson(map));
            responseDAO.saveOrUpdateMap(jsonObject, key);
        }
        catch (JSONException e)
        {
            e.toString();
        }
    }

    /**
     * Describes the parameterized type Map<String, T> for Gson; the owner type is null because Map
     * is not nested in another class.
     */
    public class GenericJsonMap<T> implements ParameterizedType
    {

        private Class<?> keyClass = String.class;
        private Class<?> valueClass;

        public GenericJsonMap(Class<T> cls) {
            this.valueClass = cls;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{keyClass, valueClass};
        }

        @Override
        public Type getRawType() {
            return Map.class;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }
    }
}
