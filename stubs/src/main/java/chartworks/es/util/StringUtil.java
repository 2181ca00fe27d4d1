// Stand-in for the chart server's string utilities (the chart server can't be had here).
package chartworks.es.util;

public class StringUtil
{
	/** Replaces every occurrence of target in source. */
	public static String replace(String target, String replacement, String source)
	{
		return source.replace(target, replacement);
	}

	/** The character set in which responses are read. */
	public static String getEncoding()
	{
		return "UTF-8";
	}
}
