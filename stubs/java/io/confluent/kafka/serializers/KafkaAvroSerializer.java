// Stand-in of the schema registry's Avro serializer (not served): registers the value's schema
// under "<topic>-value" at schema.registry.url, then writes byte 0, the 4-byte schema id and the
// Avro binary of the value. A schema is registered once per subject; its id is kept.
package io.confluent.kafka.serializers;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericContainer;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.EncoderFactory;
import org.apache.avro.specific.SpecificDatumWriter;
import org.apache.kafka.common.errors.SerializationException;
import org.apache.kafka.common.serialization.Serializer;

public class KafkaAvroSerializer implements Serializer<Object> {

  private static final ObjectMapper MAPPER = new ObjectMapper();
  private final Map<Map.Entry<String, Schema>, Integer> ids = new ConcurrentHashMap<>();
  private String registryUrl;

  @Override
  public void configure(Map<String, ?> configs, boolean isKey) {
    // isKey is ignored, so keys are also registered under "<topic>-value", unlike the Confluent
    // serializer, which uses "<topic>-key".
    this.registryUrl = String.valueOf(configs.get("schema.registry.url"));
  }

  @Override
  public byte[] serialize(String topic, Object data) {
    if (data == null) {
      return null;
    }
    // Only GenericContainer values pass this cast; a plain String or number throws here, while the
    // Confluent serializer gives such values a primitive schema.
    Schema schema = ((GenericContainer) data).getSchema();
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeByte(0);
      out.writeInt(register(topic + "-value", schema));
      BinaryEncoder encoder = EncoderFactory.get().binaryEncoder(out, null);
      new SpecificDatumWriter<Object>(schema).write(data, encoder);
      encoder.flush();
      return bytes.toByteArray();
    } catch (IOException e) {
      throw new SerializationException(e);
    }
  }

  private int register(String subject, Schema schema) throws IOException {
    Map.Entry<String, Schema> key = Map.entry(subject, schema);
    Integer id = ids.get(key);
    if (id == null) {
      id = post(subject, schema);
      ids.put(key, id);
    }
    return id;
  }

  private int post(String subject, Schema schema) throws IOException {
    HttpURLConnection connection = (HttpURLConnection)
        URI.create(registryUrl + "/subjects/" + subject + "/versions").toURL().openConnection();
    connection.setRequestMethod("POST");
    connection.setDoOutput(true);
    connection.setRequestProperty("Content-Type", "application/vnd.schemaregistry.v1+json");
    try (OutputStream body = connection.getOutputStream()) {
      MAPPER.writeValue(body, Collections.singletonMap("schema", schema.toString()));
    }
    return MAPPER.readTree(connection.getInputStream()).get("id").asInt();
  }
}
