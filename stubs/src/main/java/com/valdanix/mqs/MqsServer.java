package com.valdanix.mqs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the remote "mqs" message-queue service: a queue is a file in the folder given at
 * start, a message a non-blank line of it. GET /mqs/getMsgCount?queueName=Q answers the number of
 * messages in queue Q, or 404 for no such queue.
 * Start: java -cp stubs.jar com.valdanix.mqs.MqsServer PORT QUEUE_FOLDER
 */
public class MqsServer {

	public static HttpServer start(int port, Path folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/mqs/getMsgCount", exchange -> {
			String queueName = "";
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				if (pair.startsWith("queueName=")) {
					queueName = URLDecoder.decode(pair.substring("queueName=".length()), "UTF-8");
				}
			}
			Path queue = folder.resolve(queueName);
			int status = 404;
			String answer = "no such queue: " + queueName;
			if (!queueName.isEmpty() && Files.isRegularFile(queue)) {
				status = 200;
				answer = String.valueOf(Files.readAllLines(queue).stream().filter(line -> !line.trim().isEmpty()).count());
			}
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Paths.get(args[1]));
	}
}
