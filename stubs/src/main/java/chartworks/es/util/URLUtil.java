// Stand-in for the chart server's URL utilities (the chart server can't be had here).
package chartworks.es.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class URLUtil
{
	/** URL-encodes a query value. */
	public static String encode(String value)
	{
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
