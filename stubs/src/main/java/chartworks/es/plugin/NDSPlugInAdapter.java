// Stand-in for the chart server's plug-in API (the chart server can't be had here).
package chartworks.es.plugin;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/** Base class of the chart data plug-ins. */
public abstract class NDSPlugInAdapter
{
	protected String propsName;

	public NDSPlugInAdapter(String propsName)
	{
		this.propsName = propsName;
	}

	/** The call that the chart server makes for a data set. */
	public abstract Object[][] loadData(URL serverURL, Hashtable options, Hashtable request);

	/** Writes the message, marked with the plug-in's name, to standard error. */
	public void debug(String message)
	{
		System.err.println("[" + propsName + "] " + message);
	}

	/** Copies into target each entry of source whose key target does not hold. */
	public void mergeHashtables(Hashtable target, Hashtable source)
	{
		Enumeration keys = source.keys();
		while (keys.hasMoreElements())
		{
			Object key = keys.nextElement();
			if (!target.containsKey(key)) target.put(key, source.get(key));
		}
	}
}
