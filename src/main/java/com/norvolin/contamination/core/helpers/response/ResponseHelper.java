/*
 * Declares a store of cached responses. A list or a string-keyed map is saved under a key and read
 * back as a typed map, as a list of its values, or as a single entry by id.
 */
package com.norvolin.contamination.core.helpers.response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface ResponseHelper {
    public void deleteByKey(String key) ;

    public <T> Object findByIdAndKey(String id, String key, Class<T> cls);

    public <T> ArrayList<T> getList(String key, Class<T> cls);

    public <T> Map<String, T> getMap(String key, Class<T> cls);

    public <T> void persist(List<T> list, String key);

    public void persistMap(Map<String, Object> map, String key) ;
}
