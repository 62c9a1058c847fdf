package com.purplebrain.giftiz.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Giftiz server, which is not rebuilt: answers 200 to every call at the given port of localhost and keeps each call's path and query.
 */
public class GiftizServerStandIn {

  private final HttpServer server;
  public final List<String> calls = new CopyOnWriteArrayList<String>();

  public GiftizServerStandIn(String url) throws IOException {

    server = HttpServer.create(new InetSocketAddress("localhost", URI.create(url).getPort()), 0);
    server.createContext("/", exchange -> {
      calls.add(exchange.getRequestURI().toString());
      exchange.sendResponseHeaders(200, -1);
      exchange.close();
    });
    server.start();
  }

  public void stop() {

    server.stop(0);
  }
}
