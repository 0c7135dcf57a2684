// Stand-in of a schema registry server (not available): in memory, on the JDK's HttpServer.
// POST /subjects/<subject>/versions {"schema": ...} answers the schema's id;
// GET /subjects/<subject>/versions/latest answers the id and schema last registered under it.
package io.confluent.kafka.schemaregistry;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SchemaRegistryStandIn {

  private static final ObjectMapper MAPPER = new ObjectMapper();
  private final List<String> schemas = new ArrayList<>();
  private final Map<String, Integer> latestBySubject = new ConcurrentHashMap<>();
  private final HttpServer server;

  /** Listens on the loopback address; port 0 takes a free one. */
  public SchemaRegistryStandIn(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/subjects/", this::handle);
    server.start();
  }

  public String getUrl() {
    return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  private synchronized void handle(HttpExchange exchange) throws IOException {
    // Any request other than POST under a subject answers its latest schema, whatever version,
    // path or method it names; the Confluent registry serves each version, listing and method
    // separately.
    String subject = exchange.getRequestURI().getPath().split("/")[2];
    Object answer;
    int status = 200;
    if ("POST".equals(exchange.getRequestMethod())) {
      String schema = MAPPER.readTree(exchange.getRequestBody()).get("schema").asText();
      if (!schemas.contains(schema)) {
        schemas.add(schema);
      }
      int id = schemas.indexOf(schema) + 1;
      latestBySubject.put(subject, id);
      answer = Map.of("id", id);
    } else if (latestBySubject.containsKey(subject)) {
      int id = latestBySubject.get(subject);
      // The answer omits the version field, which the Confluent registry includes.
      answer = Map.of("subject", subject, "id", id, "schema", schemas.get(id - 1));
    } else {
      status = 404;
      answer = Map.of("error_code", 40401, "message", "Subject not found");
    }
    byte[] body = MAPPER.writeValueAsBytes(answer);
    exchange.getResponseHeaders().set("Content-Type", "application/vnd.schemaregistry.v1+json");
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
