/*
 * Keeps one lazily built instance around the Gson that AppUtil supplies and uses it to turn JSON
 * text into an object of a requested class, printing any parse exception and returning null
 * instead.
 */
package security.telvevik.com.commonlib;

import com.google.gson.Gson;

public class JsonHelper
{
    private static JsonHelper instance;

    private final Gson gson;

    private JsonHelper()
    {
        gson = AppUtil.gson();
    }

    /**
     * Synchronized so that two threads making the first call at once still build only one
     * instance.
     */
    public static synchronized JsonHelper getInstance()
    {
        if (instance == null)
        {
            instance = new JsonHelper();
        }
        return instance;
    }

    /**
     * Returns null when the text is null, empty or does not parse.
     */
    public <T> T fromJson(String json, Class<T> clazz)
    {
        try
        {
            return gson.fromJson(json, clazz);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
