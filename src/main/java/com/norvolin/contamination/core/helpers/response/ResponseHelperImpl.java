/*
 * Caches response data as JSON through ResponseDAO. persist and persistMap turn objects into JSON
 * with Gson and save them under a key. getMap loads the JSONObject stored for a key, and Gson
 * rebuilds it as a Map<String, T>. getList and findByIdAndKey both go through getMap, so any load
 * failure reaches them as an empty map.
 */
package com.norvolin.contamination.core.helpers.response;

import android.content.Context;

import com.google.gson.Gson;
import com.norvolin.contamination.core.utils.database.ResponseDAO;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ResponseHelperImpl implements ResponseHelper {
    private final String TAG = getClass().getSimpleName();
    private final Gson gson;
    private final ResponseDAO responseDAO;

    ResponseHelperImpl(Context context) {
        responseDAO = new ResponseDAO(context);
        gson = new Gson();
    }

    public void deleteByKey(String key) {
        responseDAO.deleteByKey(key);
    }

    public <T> Object findByIdAndKey(String id, String key, Class<T> cls) {
        // Returns null when the id is not a key of the map, which includes the case where loading
        // failed.
        return getMap(key, cls).get(id);
    }

    public <T> ArrayList<T> getList(String key, Class<T> cls) {
        Map map = getMap(key, cls);
        // Copies the map's values into a new list; the map's keys are dropped.
        return new ArrayList(map.values());
    }

    public <T> Map<String, T> getMap(String key, Class<T> cls) {
        try {
            JSONObject responseMapByKey = responseDAO.getResponseMapByKey(key);
            // GenericJsonMap supplies the full generic type at runtime, because Class<T> alone
            // carries no type arguments and Gson would not know what the values should be.
            return gson.fromJson(responseMapByKey.toString(), new GenericJsonMap(cls));
        } catch (Exception e) {
            e.toString();
            // Any exception from loading or parsing, such as stored JSON that does not fit cls,
            // gives an empty map instead of propagating.
            return new HashMap();
        }
    }

    public <T> void persist(List<T> list, String key) {
        try {
            // Gson's output is reparsed into an org.json JSONArray because ResponseDAO takes
            // org.json types; a parse failure means saveOrUpdate is never called.
            responseDAO.saveOrUpdate(new JSONArray(gson.toJson(list)), key);
        } catch (JSONException e) {
            e.toString();
        }
    }

    public void persistMap(Map<String, Object> map, String key) {
        try {
            //Save Map here
            responseDAO.saveOrUpdateMap( new JSONObject(gson.toJson(map)), key );
        } catch (JSONException e) {
            e.toString();
        }
    }

    /**
     * Describes Map<String, T> to Gson, with raw type Map and type arguments String and the
     * wrapped class; for Item.class Gson sees Map<String, Item>.
     */
    public class GenericJsonMap<T> implements ParameterizedType {
        private Class<?> other = String.class;
        private Class<?> wrapped;

        public GenericJsonMap(Class<T> cls) {
            wrapped = cls;
        }

        @Override 
        public Type[] getActualTypeArguments() {
            return new Type[]{other, wrapped};
        }

        @Override 
        public Type getOwnerType() {
            // Null marks a top-level type with no enclosing owner.
            return null;
        }

        @Override 
        public Type getRawType() {
            return Map.class;
        }
    }
}
