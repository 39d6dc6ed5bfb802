package com.taltaro.cityss.util;

import android.content.Context;
import android.util.Log;

import com.taltaro.cityss.R;

import java.lang.reflect.Field;
import java.util.HashMap;

import app.config.BuildFlags;

/**
 * Resolves drawable names to resource ids and keeps successful lookups in a static map.
 */
public abstract class FlagResolver {

    // Cache de nombres y ID
    private static HashMap cache;

    /**
     * Limpia el cache empleado por la función getDrawableId
     */
    public static void clearCache() {
        FlagResolver.cache = new HashMap();
    }

    /**
     * Esta función obtiene el valor id de un elemento drawable cuyo nombre es nombreImagen
     * @param nombreImagen String with the name for the resource.
     * @param context Current Context from activity
     * @return int Returns the id for the drawable, returns -1 if it can't find the resource for the string passed
     */
    public static int getDrawableId(String nombreImagen, Context context) {

        // cache starts null, so clearCache must run before the first lookup.
        Object obj = cache.get(nombreImagen);
        if (obj != null) {
            return ((Integer)obj).intValue();
        }
        try {
            int resId = context.getResources().getIdentifier(nombreImagen, "drawable", context.getPackageName());
            // getIdentifier returns 0 for unknown names. That case returns -1 without caching, so
            // a missing name is looked up again on every call.
            if (resId != 0)                                        //Si existe el drawable
            {
                if (BuildFlags.debugLog) Log.d("cityidentity", "CacheImagenes existe el recursos " + nombreImagen);
                Class<?> idClass = R.drawable.class;
                Field field = idClass.getDeclaredField(nombreImagen);
                // The field is static, so the instance argument is ignored.
                int id = field.getInt(field);
                cache.put(nombreImagen, id);
                return id;
            }
        } catch (Exception e)                                //Si no existe la imagen buscada
        {
            // Reflection failures also end in -1 and are not cached.
            if (BuildFlags.debugLog) Log.e("cityidentity", "CacheImagenes NO existe el recursos " + nombreImagen);
            e.printStackTrace();
        }
        return -1;                                            //Si no se encontro la imagen buscada
    }

}
