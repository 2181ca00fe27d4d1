// Stand-in for the chart server's data cache (the chart server can't be had here).
package chartworks.es.resources;

import java.util.Hashtable;

/** Keeps data sets under a key until their lifespan has passed. */
public class DataCache
{
	public static class CacheElement
	{
		public Object data;
		/** Milliseconds the element is kept after it was stored. */
		public long lifeSpan;
		long storedAt;
	}

	private static final Hashtable<String, CacheElement> cache = new Hashtable<String, CacheElement>();

	/** Returns the element stored under key while it is younger than its lifespan, else a new
	 *  element whose data is null. The plug-in passes null for the last two arguments, which are
	 *  not used here. */
	public static CacheElement getCache(String key, Object unused1, Object unused2)
	{
		CacheElement ce = cache.get(key);
		if ((ce != null) && (System.currentTimeMillis() - ce.storedAt < ce.lifeSpan)) return ce;
		cache.remove(key);
		return new CacheElement();
	}

	public static void putCache(String key, CacheElement ce)
	{
		ce.storedAt = System.currentTimeMillis();
		cache.put(key, ce);
	}
}
