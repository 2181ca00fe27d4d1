package branorel.server.stock;

import chartworks.es.plugin.NDSPlugInAdapter;
import chartworks.es.resources.DataCache;
import chartworks.es.util.StringUtil;
import chartworks.es.util.URLUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Serves one month of daily stock data for a symbol as chart data sets, one data set per request
 * type. Each set is cached under its own key.
 */
public class MonthlyStockPlugIn extends NDSPlugInAdapter
{
	/** Number of milliseconds before the cache will expire data (10 minutes).
	 * The delay is there to speed up access to the data and reduce the number
	 * of requests sent to the Yahoo! server.
	 */
	protected int DEFAULT_LIFESPAN	= 600000;
	
	/** Tells the plug-in to return the data set containing volume. */
	protected final int VOL_VALUE			= 1;
	/** Tells the plug-in to return the data set containing dates. */
	protected final int DATE_VALUE			= 2;
	/** Tells the plug-in to return the data set containing prices. */
	protected final int PRICE_VALUE			= 3;
	/** Tells the plug-in to return the data set containing a scale
	 * 	(the number of returned lines minus one). */
	protected final int SCALE_VALUE			= 4;
	
	/** Tells the plug-in to return the data set containing volume scale for
	 *  the volume bar chart.
	 */
	protected final int VOL_SCALE_VALUE		= 5;
	/** Tells the plug-in to return the data set containing price scale for
	 *  the price history chart.
	 */
	protected final int PRICE_SCALE_VALUE 	= 6;
	/** Tells the plug-in to return the data set containing the label for
	 *  the Y axis of the volume bar chart. For example, "millions".
	 */
	protected final int VOL_SCALE_LABEL_VALUE = 7;
	
	/** The date field in the array returned by the plug-in. */
	protected final int DATE_FIELD		= 0; 
	/** The open price field in the array returned by the plug-in. */
	protected final int OPEN_FIELD		= 1;
	/** The day high price field in the array returned by the plug-in. */
	protected final int HIGH_FIELD		= 2;
	/** The day low price field in the array returned by the plug-in. */
	protected final int LOW_FIELD		= 3;
	/** The close price field in the array returned by the plug-in. */
	protected final int CLOSE_FIELD 	= 4;
	/** The volume field in the array returned by the plug-in. */
	protected final int VOL_FIELD		= 5;
	
	
	/** Indicates the volume data set values should be scaled to millions. */							
	protected final int SCALE_MILLIONS  = 1;	//for volume values
	/** Indicates the volume data set values should be scaled to thousands. */
	protected final int SCALE_THOUSANDS = 2; 	//for volume values
	
	/** The format used when outputting the date for the date data set returned
	 * to the chart */
	protected static String OUT_DATE_FORMAT = "MMM dd";
	
	/** The date format used for the dates embedded in the data returned from the
	 * Yahoo! server. Example: November 12, 2002 would be returned by Yahoo! as:
	 * "2002-11-12".
	 */
	protected static final String IN_DATE_FORMAT = "yyyy-MM-dd";
	
	/** The alternate date format used. This is for when a valid date cannot be 
	 * constructed from the other format (so that the last day of the month can be
	 * returned). Only the month and year are stored, so the day is auto-
	 * matically calculated. For example:<br />
	 * <br />
	 * "Jan 02", will translate into "January 31st, 2002". (The last day of Jan).<br />
	 * "Feb 02", will translate into "February 28, 2002". (The last day of Feb).<br />
	 * "Jan 03", will translate into "January 31, 2003". (The last day of Jan).<br />
	 * 
	 */
	protected static final String OPTIN_DATE_FORMAT = "MMM yy";
						
	/** Date format instance used to parse the "IN_DATE_FORMAT". */
	protected static SimpleDateFormat inDF = new SimpleDateFormat(IN_DATE_FORMAT);
	/** Date format instance used to parse the "OPTIN_DATE_FORMAT". */
	protected static SimpleDateFormat optDF = new SimpleDateFormat(OPTIN_DATE_FORMAT);
	/** Date format instance used to print date values for display on the chart. */
	protected static SimpleDateFormat outDF = new SimpleDateFormat(OUT_DATE_FORMAT);
	/** The alternate calendar instance used to examine the returned date when
	 * a date cannot be parsed. If no day is specified, the calendar's fields
	 * are set to the first day of the month and then 1 month is added and
	 * then the date decremented by one. This value is now equivalent to the 
	 * last date of the input month.
	 */										   
	protected static GregorianCalendar optCal = new GregorianCalendar();
	
	/** Thread synchronization lock. Used to prevent multiple threads
	 * from entering a critical section of code.  
	 */
	protected static final Object formatLock = new Object();
	
	
	
	
	
	/** Constructor for the plug-in. Displays a log message.
	 * @param propsName the name passed on to the plug-in adapter.
	 */
	public MonthlyStockPlugIn(String propsName) 
	{
		super(propsName);
		debug("Loading plugin " + propsName);
	}

	
	
	public Object[][] retrieveData(URL serverURL, Hashtable options, Hashtable request)
	{
		debug("retrieveData");
		
		String symbol = (String)request.get("symbol");
		if (symbol != null)
		{
			if (symbol.length() == 0)
			{
				debug("Invalid stock symbol (zero length).");
				return null;
			}
			debug("stock symbol: " + symbol);
			
			String month = (String)request.get("month");
			if (month != null)
			{
				if (month.length() == 0)
				{
					debug("Invalid month (zero length).");
					return null;
				}
				// The month is zero-based, 0 to 11. A value that is not a number makes parseInt
				// throw out of this method.
				if ((Integer.parseInt(month) < 0) || (Integer.parseInt(month) > 11))
				{
					debug("Invalid month value.");
					return null;
				}
				debug("month: " + month);
		
				String year = (String)request.get("year");
				if (year != null)
				{
					// The year must be exactly four characters long.
					if (year.length() != 4)
					{
						debug("Invalid year (must be 4 digits): " + year);
						return null;
					}
					
					
					if (Integer.parseInt(year) < 1987)
					{
						debug("Invalid year (cannot retrieve data before 1997): " + year);
						return null;
					}
					
					if (Integer.parseInt(year) > Calendar.getInstance().get(Calendar.YEAR))
					{
						debug("Invalid year (cannot retrieve year that hasn't happened yet): " + year);
						return null;
					}
					
					debug("year: " + year);
								
					//otherwise, it's ok
					
					if (Integer.parseInt(year) == Calendar.getInstance().get(Calendar.YEAR))
					{
						if (Integer.parseInt(month) > Calendar.getInstance().get(Calendar.MONTH))
						{
							debug("Invalid month (cannot retrieve for month that hasn't occurred).");
							return null;
						}
					}
			
					// Data type names are matched without regard to case. A missing or unknown name
					// returns null.
					String requestDataType = (String)request.get("stockdata");
					if (requestDataType == null) return null;
					if (requestDataType.equalsIgnoreCase("dates")) return getValues(symbol, Integer.parseInt(month), Integer.parseInt(year), DATE_VALUE, null);
					else if (requestDataType.equalsIgnoreCase("prices")) return getValues(symbol, Integer.parseInt(month), Integer.parseInt(year), PRICE_VALUE, null);
					else if (requestDataType.equalsIgnoreCase("volume")) return getValues(symbol, Integer.parseInt(month), Integer.parseInt(year), VOL_VALUE, null);
					else if (requestDataType.equalsIgnoreCase("scale")) return getValues(symbol, Integer.parseInt(month), Integer.parseInt(year), SCALE_VALUE, null);
					else if (requestDataType.equalsIgnoreCase("volume scale")) return getValues(symbol, Integer.parseInt(month), Integer.parseInt(year), VOL_SCALE_VALUE, null);
					else if (requestDataType.equalsIgnoreCase("volume scale label")) 
					{
						// Only the label request uses "tupleFormat", which carries the "$VAR"
						// pattern.
						Object fmtObj = request.get("tupleFormat");
						if (fmtObj != null) return getValues(symbol, Integer.parseInt(month), Integer.parseInt(year), VOL_SCALE_LABEL_VALUE, (String)fmtObj);
						else return getValues(symbol, Integer.parseInt(month), Integer.parseInt(year), VOL_SCALE_LABEL_VALUE, null);
					}
					else if (requestDataType.equalsIgnoreCase("price scale")) return getValues(symbol, Integer.parseInt(month), Integer.parseInt(year), PRICE_SCALE_VALUE, null);
					else return null;
				}
				else
				{
					debug("Invalid year.");
					return null;
				}
			}
			else
			{
				debug("Invalid month.");
				return null;
			}
		}
		else
		{
			debug("Invalid stock symbol.");
			return null;
		}				
	}
	
	public Object[][] loadData(URL serverURL, Hashtable options, Hashtable request)
	{   	
		// This merge runs first because retrieveData reads every parameter from request.
		mergeHashtables(request, options);
		Object[][] returnData = null;
		debug("loadData");
		returnData = retrieveData(serverURL, options, request);
	
		if ((returnData == null)||(returnData.length < 1)) debug("loadData returned no data");
		else debug("loadData set returned with " + returnData.length + " rows and " + returnData[0].length + " columns");
		
		return returnData;
	}

		
	/**
	 * Examines the cache for a data set for a query with the specified symbol,
	 * month, year and data type. If the data set is not cached, it is
	 * requested from the Yahoo! server, parsed and stored in the cache.
	 * Returns the entire data set for the specified request.
	 *  
	 * @param symbol
	 * @param month
	 * @param year
	 * @param dataType is a special value that controls what data are returned.
	 * 		  Available values are:<br />
	 * 		  <br />
	 * 		  <code>PRICE_VALUE</code> - tells the plug-in to return the data set containing high, low, open and close prices.<br />
	 * 		  <code>DATE_VALUE</code> - tells the plug-in to return the data set containing only the date (x) values.<br />
	 * 		  <code>VOL_VALUE</code> - tells the plug-in to return data set containing volume values.<br />
	 * 		  <code>SCALE_VALUE</code>, <code>VOL_SCALE_VALUE</code>, <code>PRICE_SCALE_VALUE</code>,
	 * 		  <code>VOL_SCALE_LABEL_VALUE</code> - scale values and the volume axis label.
	 * @param format the label format used for <code>VOL_SCALE_LABEL_VALUE</code>; "$VAR" is replaced by the label.
	 * 
	 * @return the complete data set for the specified query.
	 */ 
	protected Object[][] getValues(String symbol, int month, int year, int dataType, String format)
	{
		debug("getValues called for type: " + dataType);			
			String key = "";
			int columns = 0;
			
			if (dataType == VOL_VALUE) 
			{
				columns = 1;
				key = symbol + "/" + "VOLUME" + "/" + String.valueOf(month) + "/" + String.valueOf(year);		
			}
			else if (dataType == PRICE_VALUE) 
			{
				columns = 4; //HIGH, LOW, OPEN, CLOSE
				key = symbol + "/" + "PRICES"+ "/" + String.valueOf(month) + "/" + String.valueOf(year);
			}
			else if (dataType == DATE_VALUE) 
			{
				columns = 1;
				key = symbol + "/" + "DATES"+ "/" + String.valueOf(month) + "/" + String.valueOf(year);
			}
			else if (dataType == SCALE_VALUE) 
			{
				columns = 1;
				key = symbol + "/" + "SCALE"+ "/" + String.valueOf(month) + "/" + String.valueOf(year);
			}
			else if (dataType == VOL_SCALE_VALUE) 
			{
				columns = 2; //MIN_VOLUME and MAX_VOLUME
				key = symbol + "/" + "VOLSCALE"+ "/" + String.valueOf(month) + "/" + String.valueOf(year);
			}
			else if (dataType == PRICE_SCALE_VALUE) 
			{
				columns = 2; //MIN_PRICE and MAX_PRICE
				key = symbol + "/" + "PRICESCALE"+ "/" + String.valueOf(month) + "/" + String.valueOf(year);
			}
			else if (dataType == VOL_SCALE_LABEL_VALUE) 
			{
				columns = 1;
				key = symbol + "/" + "VOLSCALELABEL"+ "/" + String.valueOf(month) + "/" + String.valueOf(year) + "/" + format;
			}		
			
			// The key includes the data type (and the label's format), so each type is fetched and
			// cached on its own even for the same symbol, month and year.
			DataCache.CacheElement ce = DataCache.getCache(key, null, null);
					
			if (ce.data == null)
			{
				debug("data not in cache.");
				
				// "d" requests one row per trading day.
				String g = "d";	//g tag is to determine d(aily) w(eekly) m(onthly) interval for the returned data.
				int day = 1;
				
				GregorianCalendar tempCal = new GregorianCalendar();
				// Calendar months are zero-based, like the request's "month", so it is used
				// unchanged. getActualMaximum then gives the month's real length, for example 29
				// for month 1 of 2004.
				tempCal.set(year, month, day);
				
				int dayEnd = tempCal.getActualMaximum(Calendar.DAY_OF_MONTH);
				
				//request the whole month, from the first to the last day
				String datUrl = "http://table.finance.yahoo.com/table.csv?" + 
							 	"a=" + month +
							 	"&b=" + day + 
							 	"&c=" + year +
							 	"&d=" + month +
							 	"&e=" + dayEnd +
							 	"&f=" + year + 
							 	"&g=" + g +
							 	"&y=0" +
							 	"&s=" + URLUtil.encode(symbol) +
							 	"&z=" + URLUtil.encode(symbol) +
							 	"&q=q";
				
				debug("Querying: " + datUrl);			
				
				String response = readCSV(datUrl, true);
				if (response == null)
				{
					debug("Invalid data returned.");
					// A null response is not cached, so the next call for this key fetches again.
					return null;
				}
				
				//other parsing stuff
				String[][] data = null;
				String[] currLine;
				Vector storedLines = new Vector();
				
				int maxVolValue = 0;
				int minVolValue = 0;  //for setting initial volume scale. separate from col0
				float maxPriceValue = 0;
				float minPriceValue = 0;
				
				int col = 0;
				boolean firstVolVal = true; //flag for setting the min volume value.
				boolean firstPriceVal = true;
					
				//each return line is separated by newline char
				try
				{
					StringTokenizer tk = new StringTokenizer (response, "\n", false);
					while (tk.hasMoreTokens())
					{
						//do this before the next token is retrieved,
						//otherwise the array will be of variable size.
						currLine = new String[columns];
						
						String line = tk.nextToken();
						
						//skip empty lines and lines starting with '<'
						if ((line.length() > 0) && (!line.startsWith("<")))  //for 'Invalid symbol' string
						{
							StringTokenizer second = new StringTokenizer(line, ",", false);
							col = 0;
							while (second.hasMoreTokens())
							{
								String currVal = second.nextToken();
								if ((dataType == VOL_VALUE) || (dataType == VOL_SCALE_VALUE) || 
									(dataType == VOL_SCALE_LABEL_VALUE))
								{
									// Columns are matched by position against the *_FIELD
									// constants, so a response must list date, open, high, low,
									// close and volume in that order.
									if (col == VOL_FIELD) 
									{
										currLine[0] = currVal; //slot at index 0
        								
        								//these hold the min and max marks for the volume chart.
        								if (firstVolVal)
        								{
        									// A volume beyond the int range makes parseInt throw.
        									// The catch below then ends parsing and keeps only the
        									// rows stored so far.
        									minVolValue = Integer.parseInt(currVal);
        									firstVolVal = false;
        								}
        								else
        								{
        									if (Integer.parseInt(currVal) < minVolValue) minVolValue = Integer.parseInt(currVal);
        								}
        								
        								if (Integer.parseInt(currVal) > maxVolValue) maxVolValue = Integer.parseInt(currVal);
        							}
        						}									
        						else if (dataType == PRICE_VALUE)
								{
									// Price rows come out as high, low, open, close, which is not
									// the column order of the response.
									if (col == HIGH_FIELD) currLine[0] = currVal; //slot at index 0
									else if (col == LOW_FIELD) currLine[1] = currVal; //slot at index 1
									else if (col == OPEN_FIELD) currLine[2] = currVal; //slot at index 2
									else if (col == CLOSE_FIELD) currLine[3] = currVal; //slot at index 3
       							} 	
       							else if (dataType == DATE_VALUE)
								{
									if (col == DATE_FIELD) currLine[0] = convertDateFormat(currVal);
									debug("date field: found:" + currVal);
							    }
								else if (dataType == PRICE_SCALE_VALUE)
								{
									if ((col == HIGH_FIELD) || (col == LOW_FIELD) || (col == OPEN_FIELD) || (col == CLOSE_FIELD))
									{
										// The first price sets the minimum. The maximum starts at
										// 0 and so relies on positive prices.
										if (firstPriceVal)
										{
											minPriceValue = Float.parseFloat(currVal);  //set the min value 
											firstPriceVal = false;
										}
										else
										{
											if (Float.parseFloat(currVal) < minPriceValue) minPriceValue = Float.parseFloat(currVal);
										}
        								
        								if (Float.parseFloat(currVal) > maxPriceValue) maxPriceValue = Float.parseFloat(currVal);
									}
								}
								col++;
							}
							//add this line. This will insert the lines in reverse order of appearance.
							storedLines.add(0, currLine);
						}
					}
				} //try
				catch (Exception e)
				{
					e.printStackTrace();
				}		
				
				try
				{
					//prepare for dates and scale values (one row each)
					if (dataType == SCALE_VALUE)
					{
						data = new String[1][columns]; //SCALE (y) values only ONE COLUMN!
						// The scale is the row count minus one. For example, 21 trading days give
						// "20".
						data[0][0] = String.valueOf(storedLines.size() - 1);
					}
					else if (dataType == VOL_SCALE_VALUE)
					{
						data = new String[1][columns]; //min and max volume
						determineVolScale(minVolValue, maxVolValue, data);
					}
					else if (dataType == VOL_SCALE_LABEL_VALUE)
					{
						data = new String[1][columns]; //MILLIONS or THOUSANDS depends...
						createLabel(maxVolValue, data, format);
					}
					else if (dataType == PRICE_SCALE_VALUE)
					{
						data = new String[1][columns]; //min and max price
						determinePriceScale(minPriceValue, maxPriceValue, data);
					}
					else if (dataType == VOL_VALUE)
					{
						//values are added to a new vector and converted later, as we can't guess the size.
						Vector totVolValues = scaleVolumes(storedLines, maxVolValue);
						// Volume rows are scaled only after parsing, because the unit depends on
						// the month's maximum volume.
						data = new String[totVolValues.size()][columns];
						totVolValues.copyInto(data);
					}
					else if (dataType == DATE_VALUE)
					{
						data = new String[storedLines.size()][columns];
						storedLines.copyInto(data);
					}
					else
					{
						data = new String[storedLines.size()][columns];
						storedLines.copyInto(data);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// A failure while building the result caches an empty array for the full
					// lifespan, like any other result.
					data = new String[0][0];
				}
				
				ce.data = data;
				// Cached data sets expire after DEFAULT_LIFESPAN milliseconds.
				ce.lifeSpan = DEFAULT_LIFESPAN;
				
				DataCache.putCache(key, ce);
				
				return data;						
			}
			else
			{
				debug("data found in cache.");
			}
			return (Object[][])ce.data;
	}
	
	
	
	//all data is stored in cache for each stock/month/year date. thus, the actual price readings
	//can be used to determine the chart's maximum and minimum.
	protected void determinePriceScale(float minPrice, float maxPrice, Object[][] returnData)
	{
		debug("maxPrice: " + maxPrice);
		debug("minPrice: " + minPrice);
		
		float floatMaxV = 0;
		float floatMinV = 0;
		
		//the minimum is rounded and lowered by one (if positive),
		//the maximum is rounded and raised by two.
		floatMinV = Math.round(minPrice);
		// For example, 12.4 and 15.6 give "11.0" and "18.0". A minimum that rounds to 0 is not
		// lowered, so the axis does not drop below zero.
		if (floatMinV > 0) floatMinV -= 1.0F;
	
		floatMaxV = Math.round(maxPrice) + 2;
		
		returnData[0][0] = String.valueOf(floatMinV);
		returnData[0][1] = String.valueOf(floatMaxV);
	}
	
	protected void determineVolScale(int minVolValue, int maxVolValue, Object[][] returnData)
	{
		debug("maxVolume: " + maxVolValue);
		debug("minVolume: " + minVolValue);
			
		int intMaxV = 0;
		
		//the values are scaled to millions (or thousands) and the maximum is raised by one.
		int intMinV = 0;
		// The 100000 threshold is the same one used by createLabel and scaleVolumes, so the axis,
		// its label and the bar values use the same unit.
		if (maxVolValue > 100000)
		{
			// The division is integer division, so Math.round changes nothing here. For example,
			// 2,300,000 and 5,800,000 give 2 and 6. With a maximum of 450,000 the values are still
			// divided by a million, giving 0 and 1.
			intMinV = Math.round(minVolValue / 1000000);
			intMaxV = Math.round(maxVolValue / 1000000) + 1;
		}
		else
		{
			//try thousands
			intMinV = Math.round(minVolValue / 1000);
			// For example, 12,500 and 80,000 give 12 and 81.
			intMaxV = Math.round(maxVolValue / 1000) + 1 ;
		}
		
		returnData[0][0] = String.valueOf(intMinV);
		returnData[0][1] = String.valueOf(intMaxV);
	}
	
	protected void createLabel(int maxVolumeValue, Object[][] returnData, String format)
	{
		String label;
		if (maxVolumeValue > 100000)
		{
			label = "millions";
		}
		else
		{
			label = "thousands";
		}
		
		if (format != null && format.length() > 0)
		{
			returnData[0][0] = StringUtil.replace("$VAR", label, format);
		}
		else returnData[0][0] = label;
	}
	
	
	
	//the string values are converted to float, scaled, and then converted back to the string.
	//it is not done earlier as we cannot guess the size of the array
	//ahead of time.
	protected Vector scaleVolumes(Vector currValues, int maxVolValue)
	{
		Vector returnValue = new Vector();
		float scale = 0;
		
		Enumeration rows = currValues.elements();
		while (rows.hasMoreElements())
		{
			String[] rawData = (String[])rows.nextElement();
			String[] newData = new String[1]; //there is one field here...vol.
			
			// Rows holding the text "null" are passed through unscaled.
			if (rawData[0].equalsIgnoreCase("null")) 
			{						
				returnValue.addElement(rawData);
				continue;
			}
		
			if (maxVolValue > 100000)
			{
				scale = 1000000;
			}
			else
			{
				scale = 1000;
			}
			
			// For example, 3,450,000 in the millions range becomes "3.45".
			newData[0] = String.valueOf(Float.parseFloat(rawData[0]) / scale);

			returnValue.addElement(newData);
		}
		return returnValue;
	}
	
	
	/** This is the actual request to the Yahoo! server.
	 * Reads the returned CSV, line based file from the URL.
	 * URL contains the entire query.
	 * @param url the URL to connect to
	 * @param skipFirstline if TRUE the first (header) line is removed.
	 * @return the CSV file content in a big string.
	 */
	protected String readCSV(String url, boolean skipFirstline)
	{
		try
		{
			URL connectTo = new URL(url);
			// A FileNotFoundException raised by openStream is caught by the catch below, before
			// the stream overload runs, so it yields null and not the message string.
			return readCSV(connectTo.openStream(), skipFirstline);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	protected String readCSV(InputStream ins, boolean skipFirstline)
	{
		try (BufferedReader br = new BufferedReader(new InputStreamReader(ins, StringUtil.getEncoding())))
		{
			StringBuffer strResult = new StringBuffer();
			// The first line is dropped without a check. A response with only a header gives "".
			if (skipFirstline)	br.readLine();	//remove first line
			String currentLine = null;
			while ((currentLine = br.readLine()) != null)
			{
				// Every line, including the last one, ends with "\n".
				strResult.append(currentLine).append("\n");
			}
			return strResult.toString();
		}
		catch (FileNotFoundException fe)
		{
			fe.printStackTrace();
			// This message is returned as data, not null, so the caller goes on to parse it as a
			// response.
			return "Invalid URL, or no such symbol.";
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
		
	protected String getString(String textValue)
	{
		if (textValue == null)
		{
			return null;
		}
		if (textValue.startsWith("\"") && textValue.endsWith("\""))
		{
			// Exactly one pair of surrounding quotes is removed, and only when both are present.
			textValue = textValue.substring(1, textValue.length() - 1);
		}
		return replace(">", "&gt;", replace("<", "&lt;", replace("&", "&amp;", textValue))).trim();
	}
	
	
	//replaces every occurrence of the target string with the replacement value.
	protected String replace(String target, String replaceValue, String s)
	{
		if ((target == null) || (replaceValue == null) || (s == null)) return null;
		// An empty target would match at every index and never advance, so the string is returned
		// unchanged.
		if (target.length() == 0) return s; //if the target is zero length then return orig.
			
		int targetLen = target.length();
		int size = s.length(); //string size
		StringBuffer toBeReturned = new StringBuffer();
		// A negative start index is treated as 0 by indexOf.
		int currIndex = -1;
		int prevIndex = 0;
			
		while ((currIndex = s.indexOf(target, currIndex)) != -1)
		{
			toBeReturned.append(s.substring(prevIndex, currIndex));
			toBeReturned.append(replaceValue);
			// The search resumes after the match, so inserted text is never rescanned. For
			// example, "a" replaced by "aa" in "aa" gives "aaaa".
			currIndex += targetLen;
			prevIndex = currIndex;
		}
		
		// Append everything after the last match
		if (prevIndex < size)
		{
			toBeReturned.append(s.substring(prevIndex, size));
		}
		return toBeReturned.toString();
	}

	/**
	 * Converts the date format from the Yahoo! web data
	 * to the format needed by the chart.
  	 * <p />
	 * @param originalDate the original date parsed from the Yahoo! server
	 * @return the converted date, in the format "MMM dd", or null if it
	 * 		   could not be parsed.
	 */
	protected String convertDateFormat(String originalDate)
	{	
		//special processing is needed when it looks like:
		//'Jul 02'. from this, we need to get the date for
		//the last day of that month.
		
		//perform the date conversion synchronized.
		
		String toBeReturned = null;
		
		// The date formats and optCal are shared static instances and are not thread-safe, so all
		// parsing and formatting happens under this one lock.
		synchronized (formatLock)
		{			
			Date date = null;
			
			try
			{
				date = inDF.parse(originalDate);
			}
			catch (Exception e) //try this
			{
					try
					{
						//look for valid date of pattern 'Jul 02'
						date = optDF.parse(originalDate);
						
						//add one month and go back one day
						optCal.setTime(date);
						// For example, "Jul 02" parses to July 1, moves to August 1 and then back
						// one day to July 31, which prints as "Jul 31".
						optCal.add(Calendar.MONTH, 1); //next month
						optCal.add(Calendar.DAY_OF_MONTH, -1); //1 day less than actual
						date = optCal.getTime();
					}
					catch (Exception e1) //if two are not parsed must be an invalid date.
					{
						// If neither pattern parses, the method returns null, and the date row
						// holds null.
						date = null;
					}
			}
		
			if (date != null) toBeReturned = outDF.format(date); 					
		}
		return toBeReturned;
	}
	
	
}
