/*
 * Three compile-time int constants; any class that reads them embeds the values, so changing one
 * means recompiling those readers.
 */
package app.resources2;

public final class ResourceIds
{
    public static final int firstId = 2131296848;

    public static final int secondId = 2131297188;

    public static final int thirdId = 2131297414;
}
