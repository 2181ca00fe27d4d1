// Example start: does the chart server's part (which can't be had here) of loading the plug-in
// and asking it for a data set.
package stubs;

import branorel.server.stock.MonthlyStockPlugIn;
import chartworks.es.plugin.NDSPlugInAdapter;

import java.util.Arrays;
import java.util.Hashtable;

public class MonthlyStockExample
{
	/** Arguments: symbol month year stockdata [tupleFormat] */
	public static void main(String[] args)
	{
		NDSPlugInAdapter plugIn = new MonthlyStockPlugIn("MonthlyStock");
		Hashtable request = new Hashtable();
		request.put("symbol", args[0]);
		request.put("month", args[1]);
		request.put("year", args[2]);
		request.put("stockdata", args[3]);
		if (args.length > 4) request.put("tupleFormat", args[4]);
		// No chart server runs here, so there is no server URL to hand on.
		Object[][] rows = plugIn.loadData(null, new Hashtable(), request);
		if (rows == null) System.out.println("No data came back.");
		else for (Object[] row : rows) System.out.println(Arrays.toString(row));
	}
}
