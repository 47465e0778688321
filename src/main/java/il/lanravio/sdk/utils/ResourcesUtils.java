/*
 * Looks up a static int field by name through reflection, returning -1 on any failure.
 */
package il.lanravio.sdk.utils;

public class ResourcesUtils {
    public static int getIdentifierByReflection(String resourceName, Class<?> resClass) {
        int id;
        try {
            id = resClass.getField(resourceName).getInt(null);
        } catch (Exception e) {
            e.printStackTrace();
            id = -1;
        }
        return id;
    }

}
