// Stand-in for the Yahoo! finance quote server (http://table.finance.yahoo.com/table.csv), which
// can't be reached here. It answers /table.csv from a data file of daily quotes.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuoteServer
{
	/** Starts the server on the port (0 picks a free one) with the data file, whose lines read
	 *  symbol,date,open,high,low,close,volume; lines starting with '#' are skipped. */
	public static HttpServer start(int port, String dataFile) throws IOException
	{
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8))
		{
			if ((line.length() > 0) && !line.startsWith("#")) rows.add(line.split(","));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/table.csv", exchange -> answer(exchange, rows));
		server.start();
		return server;
	}

	/** Answers the symbol's rows from day a/b/c to day d/e/f (months zero-based), newest first. */
	static void answer(HttpExchange exchange, List<String[]> rows) throws IOException
	{
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : exchange.getRequestURI().getRawQuery().split("&"))
		{
			String[] nameValue = pair.split("=", 2);
			query.put(nameValue[0], URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", StandardCharsets.UTF_8));
		}
		LocalDate from = day(query, "c", "a", "b");
		LocalDate to = day(query, "f", "d", "e");
		boolean known = false;
		List<String[]> found = new ArrayList<String[]>();
		for (String[] row : rows)
		{
			if (!row[0].equals(query.get("s"))) continue;
			known = true;
			LocalDate date = LocalDate.parse(row[1]);
			if (!date.isBefore(from) && !date.isAfter(to)) found.add(row);
		}
		if (!known)
		{
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		// The dates parsed above as yyyy-MM-dd, so their text sorts in date order.
		found.sort(Comparator.comparing((String[] row) -> row[1]).reversed());
		// These rows stop at Volume, six columns in all, while Yahoo's table.csv also gave an Adj
		// Close column.
		StringBuilder csv = new StringBuilder("Date,Open,High,Low,Close,Volume\n");
		for (String[] row : found)
		{
			csv.append(String.join(",", List.of(row).subList(1, 7))).append('\n');
		}
		byte[] body = csv.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/csv");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	static LocalDate day(Map<String, String> query, String year, String month, String day)
	{
		return LocalDate.of(Integer.parseInt(query.get(year)), Integer.parseInt(query.get(month)) + 1, Integer.parseInt(query.get(day)));
	}

	/** Arguments: port dataFile */
	public static void main(String[] args) throws IOException
	{
		HttpServer server = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("Quote server stand-in on port " + server.getAddress().getPort());
	}
}
