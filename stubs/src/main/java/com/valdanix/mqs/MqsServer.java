package com.valdanix.mqs;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;

/**
 * Stand-in for the remote "mqs" message-queue service: a queue is a file in the folder given at
 * start, a message a non-blank line of it. POST /mqs/getMsgCount with the queue name as the body
 * (as the ui's Feign client sends it) answers the number of messages, or 404 for no such queue.
 * Start: java -cp stubs.jar com.valdanix.mqs.MqsServer PORT QUEUE_FOLDER
 */
public class MqsServer {

	public static HttpServer start(int port, Path folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/mqs/getMsgCount", exchange -> {
			String queueName = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
					.lines().collect(Collectors.joining()).trim();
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
