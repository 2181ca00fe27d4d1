/*
 * Tests the monthly stock plug-in end to end. Each test builds a request table and calls loadData,
 * and the plug-in fetches daily quotes over HTTP from the local quote server. That server is
 * started before each test and stopped after it. The assertions fix each data set's shape: dates,
 * prices and volume give one row per trading day, oldest first, while scales and labels give a
 * single row. Refused requests must come back as null.
 */
package branorel.server.stock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;
import java.util.Calendar;
import java.util.Hashtable;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import stubs.QuoteServer;

/**
 * Each data set is asked for through loadData, as the chart server does, from the quote server
 * stand-in serving stubs/quotes.csv. The expected values are those of January 2004 in that file:
 * ACME's volumes are in the millions, BRIX's in the thousands.
 */
public class MonthlyStockPlugInTest
{
	private HttpServer quotes;
	private final MonthlyStockPlugIn plugIn = new MonthlyStockPlugIn("test");

	@Before
	public void startQuoteServer() throws Exception
	{
		quotes = QuoteServer.start(0, "stubs/quotes.csv");
		// Pointing the HTTP proxy at the quote server's port sends the plug-in's requests there
		// whatever host their URL names, since the server matches only the /table.csv path; port 0
		// let the system pick a free port, which is read back here.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(quotes.getAddress().getPort()));
	}

	@After
	public void stopQuoteServer()
	{
		quotes.stop(0);
	}

	/**
	 * Leaves stockdata and tupleFormat out of the request when they are null, so that the options
	 * table can supply them; the server URL is passed as null.
	 */
	private Object[][] load(Hashtable options, String symbol, String month, String year, String stockdata, String tupleFormat)
	{
		Hashtable request = new Hashtable();
		request.put("symbol", symbol);
		request.put("month", month);
		request.put("year", year);
		if (stockdata != null) request.put("stockdata", stockdata);
		if (tupleFormat != null) request.put("tupleFormat", tupleFormat);
		return plugIn.loadData(null, options, request);
	}

	private Object[][] load(String symbol, String month, String year, String stockdata)
	{
		return load(new Hashtable(), symbol, month, year, stockdata, null);
	}

	@Test
	public void datesComeInDateOrder()
	{
		// The quote server answers newest first, so rows that start at Jan 01 show that the
		// plug-in puts them back in date order.
		Object[][] dates = load("ACME", "0", "2004", "dates");
		assertEquals(22, dates.length);
		assertArrayEquals(new Object[] {"Jan 01"}, dates[0]);
		assertArrayEquals(new Object[] {"Jan 02"}, dates[1]);
		assertArrayEquals(new Object[] {"Jan 30"}, dates[21]);
	}

	@Test
	public void pricesAreHighLowOpenClose()
	{
		Object[][] prices = load("ACME", "0", "2004", "prices");
		assertEquals(22, prices.length);
		// The quote server sends open, high, low, close, but the first row reads high 24.21, low
		// 23.22, open 23.82, close 23.26, so the plug-in reorders the columns.
		assertArrayEquals(new Object[] {"24.21", "23.22", "23.82", "23.26"}, prices[0]);
		assertArrayEquals(new Object[] {"19.93", "19.12", "19.29", "19.82"}, prices[21]);
	}

	@Test
	public void volumeIsScaledToMillionsOrThousands()
	{
		Object[][] millions = load("ACME", "0", "2004", "volume");
		assertEquals(22, millions.length);
		assertArrayEquals(new Object[] {"6.98"}, millions[0]);
		assertArrayEquals(new Object[] {"2.99"}, millions[21]);
		assertArrayEquals(new Object[] {"85.9"}, load("BRIX", "0", "2004", "volume")[0]);
	}

	@Test
	public void scaleIsRowsMinusOne()
	{
		assertArrayEquals(new Object[][] {{"21"}}, load("ACME", "0", "2004", "scale"));
	}

	@Test
	public void volumeScaleInMillionsOrThousands()
	{
		assertArrayEquals(new Object[][] {{"2", "8"}}, load("ACME", "0", "2004", "volume scale"));
		assertArrayEquals(new Object[][] {{"18", "87"}}, load("BRIX", "0", "2004", "volume scale"));
	}

	@Test
	public void volumeScaleLabelWithAndWithoutTupleFormat()
	{
		assertArrayEquals(new Object[][] {{"millions"}}, load("ACME", "0", "2004", "volume scale label"));
		// The label replaces the tupleFormat's $VAR, giving Volume (millions).
		assertArrayEquals(new Object[][] {{"Volume (millions)"}}, load(new Hashtable(), "ACME", "0", "2004", "volume scale label", "Volume ($VAR)"));
		assertArrayEquals(new Object[][] {{"thousands"}}, load("BRIX", "0", "2004", "volume scale label"));
	}

	@Test
	public void priceScaleWidensTheRoundedRange()
	{
		assertArrayEquals(new Object[][] {{"18.0", "26.0"}}, load("ACME", "0", "2004", "price scale"));
	}

	@Test
	public void optionsFillWhatTheRequestLacks()
	{
		Hashtable options = new Hashtable();
		options.put("symbol", "BRIX");
		options.put("stockdata", "volume scale label");
		// The request's ACME wins over the options' BRIX, as the ACME label millions shows, while
		// the missing stockdata comes from the options.
		assertArrayEquals(new Object[][] {{"millions"}}, load(options, "ACME", "0", "2004", null, null));
	}

	@Test
	public void repeatedRequestIsAnsweredFromTheCache()
	{
		Object[][] first = load("BRIX", "1", "2004", "dates");
		assertEquals(20, first.length);
		// Once the server is stopped, the plug-in can answer only from what it kept after the
		// first call.
		quotes.stop(0);
		assertArrayEquals(first, load("BRIX", "1", "2004", "dates"));
	}

	@Test
	public void refusedRequestsGiveNull()
	{
		String nextYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);
		// In order: an empty symbol, month 12 past the zero-based range, a two-digit year, a year
		// after the current one, an unknown data set, and a symbol the quote server answers with
		// 404.
		assertNull(load("", "0", "2004", "dates"));
		assertNull(load("ACME", "12", "2004", "dates"));
		assertNull(load("ACME", "0", "04", "dates"));
		assertNull(load("ACME", "0", nextYear, "dates"));
		assertNull(load("ACME", "0", "2004", "candles"));
		assertNull(load("NOPE", "0", "2004", "dates"));
	}
}
