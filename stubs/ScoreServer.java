import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;

/**
 * Stand-in for the game's global score server, which is not rebuilt: a plain HTTP server on this
 * machine that keeps the name and score pairs submitted while it runs, ranked by score. A POST of
 * "name\nscore" answers the new entry's rank; a GET of ?page=N answers that page's ranked lines.
 * Start it with: java -cp target/classes ScoreServer 8080
 */
public class ScoreServer implements HttpHandler
{
	// Ranked lines on one page of the scorecard
	static final int PAGE_SIZE = 8;
	private final ArrayList<String> names = new ArrayList<String>();
	private final ArrayList<Integer> scores = new ArrayList<Integer>();

	public static void main(String[] args) throws IOException
	{
		System.out.println("Score server on port " + start(Integer.parseInt(args[0])).getAddress().getPort());
	}
	static HttpServer start(int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new ScoreServer());
		server.start();
		return server;
	}
	public void handle(HttpExchange exchange) throws IOException
	{
		StringBuilder answer = new StringBuilder();
		if("POST".equals(exchange.getRequestMethod()))
		{
			String entry = new String(readAll(exchange.getRequestBody()), "UTF-8");
			String name = entry.substring(0, entry.lastIndexOf('\n'));
			int score = Integer.parseInt(entry.substring(entry.lastIndexOf('\n') + 1).trim());
			// Below every equal or higher score
			int rank = 0;
			while(rank < scores.size() && scores.get(rank) >= score)
				rank++;
			names.add(rank, name);
			scores.add(rank, score);
			answer.append("Ranked ").append(rank + 1).append(" of ").append(scores.size());
		}
		else
		{
			String query = exchange.getRequestURI().getQuery();
			int page = query != null && query.startsWith("page=") ? Integer.parseInt(query.substring(5)) : 1;
			for(int i = Math.max(0, (page - 1) * PAGE_SIZE); i < scores.size() && i < page * PAGE_SIZE; i++)
				answer.append(i + 1).append(". ").append(names.get(i)).append(' ').append(scores.get(i)).append('\n');
		}
		byte[] bytes = answer.toString().getBytes("UTF-8");
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for(int b = in.read(); b != -1; b = in.read())
			data.write(b);
		return data.toByteArray();
	}
}
