/*
 * Stores four jobs in different states, starts a Kafka cluster in process and a schema registry,
 * runs JobMigration into a one-partition topic, and reads the topic back. Records are keyed by job
 * id, and their values are Avro JobHistoryEvent records framed with the registry's schema id. Only
 * the scheduled job and the finished flow job may yield events: one scheduled event for the
 * former, and a scheduled and a finished event for the latter. The test checks the parameter
 * value, the flow's algorithms and raw text, and the exit data of the finish.
 */
package zalvoza.rest.adapter.job.v1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zalvoza.rest.adapter.job.v1.ServerFixture.algorithm;
import static zalvoza.rest.adapter.job.v1.ServerFixture.command;
import static zalvoza.rest.adapter.job.v1.ServerFixture.finish;
import static zalvoza.rest.adapter.job.v1.ServerFixture.flow;
import static zalvoza.rest.adapter.job.v1.ServerFixture.project;

import br.pucrio.tecgraf.soma.job.Algorithm;
import br.pucrio.tecgraf.soma.job.ExitStatus;
import br.pucrio.tecgraf.soma.job.Flow;
import br.pucrio.tecgraf.soma.job.JobFinishedEvent;
import br.pucrio.tecgraf.soma.job.JobHistoryEvent;
import br.pucrio.tecgraf.soma.job.JobScheduledEvent;

import zalvoza.logic.CommandInfo;
import zalvoza.logic.CommandStatus;
import zalvoza.logic.CommandFinalizationType;
import zalvoza.logic.ExtendedCommandFinalizationInfo;
import zalvoza.logic.algorithms.parameters.SimpleParameter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import io.confluent.kafka.schemaregistry.SchemaRegistryStandIn;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.avro.Schema;
import org.apache.avro.io.DecoderFactory;
import org.apache.avro.specific.SpecificDatumReader;
import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.test.KafkaClusterTestKit;
import org.apache.kafka.common.test.TestKitNodes;
import org.junit.jupiter.api.Test;

class JobMigrationTest {

  private static final String TOPIC = "job-history";

  @Test
  void sendsEachStoredJobHistoryToKafka() throws Exception {
    String projectId = project("alice");
    CommandInfo scheduled = command(projectId,
        algorithm("sum", new SimpleParameter<>("count", "Count", "INTEGER", 7)), CommandStatus.SCHEDULED);
    CommandInfo finished = command(projectId, flow(algorithm("split"), algorithm("join")),
        CommandStatus.EXECUTING);
    // Exit code 5 and guilty node 2, both checked on the finished event below.
    finish(finished, new ExtendedCommandFinalizationInfo(
        CommandFinalizationType.EXECUTION_ERROR, null, 5, 2));
    CommandInfo executing = command(projectId, algorithm("sum"), CommandStatus.EXECUTING);
    // Neither the executing job nor the failed job is expected to yield any event.
    CommandInfo failed = command(projectId, algorithm("sum"), CommandStatus.SYSTEM_FAILURE);
    List<String> ours = List.of(scheduled.getId(), finished.getId(), executing.getId(), failed.getId());

    SchemaRegistryStandIn registry = new SchemaRegistryStandIn(0);
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    // One broker and one controller are enough for a single-partition topic with replication
    // factor 1.
    try (KafkaClusterTestKit cluster = new KafkaClusterTestKit.Builder(new TestKitNodes.Builder()
        .setNumBrokerNodes(1).setNumControllerNodes(1).build()).build()) {
      // Storage is formatted before startup, and the brokers must be ready before the topic can be
      // created.
      cluster.format();
      cluster.startup();
      cluster.waitForReadyBrokers();
      try (Admin admin = Admin.create(cluster.clientProperties())) {
        // A single partition lets consume read every record from partition 0 in the order it was
        // sent.
        admin.createTopics(List.of(new NewTopic(TOPIC, 1, (short) 1))).all().get();
      }

      new JobMigration(cluster.bootstrapServers(), registry.getUrl(), TOPIC).migrateJobs();
      // migrateJobs must leave the thread's context class loader as it found it.
      assertSame(loader, Thread.currentThread().getContextClassLoader());

      // Three values are expected: one for the scheduled job and two for the finished flow.
      Map<String, List<byte[]>> values = consume(cluster.bootstrapServers(), ours, 3);
      // Reads the latest schema registered for the subject "<topic>-value" through the registry's
      // REST interface. Its id must match the one in each value, and its text is the writer schema
      // for decoding.
      JsonNode registered = new ObjectMapper().readTree(
          URI.create(registry.getUrl() + "/subjects/" + TOPIC + "-value/versions/latest").toURL());
      Schema schema = new Schema.Parser().parse(registered.get("schema").asText());
      Map<String, List<Object>> events = values.entrySet().stream().collect(Collectors.toMap(
          Map.Entry::getKey, e -> e.getValue().stream()
              .map(value -> decode(value, registered.get("id").asInt(), schema))
              .collect(Collectors.toList())));

      // Filtering our ids in order keeps only those that have events, so this proves the executing
      // and failed jobs sent nothing.
      assertEquals(List.of(scheduled.getId(), finished.getId()),
          ours.stream().filter(events::containsKey).collect(Collectors.toList()));
      JobScheduledEvent first = (JobScheduledEvent) events.get(scheduled.getId()).get(0);
      assertEquals(1, events.get(scheduled.getId()).size());
      // The integer parameter 7 is sent as the text "7".
      assertEquals("7", ((Algorithm) first.getSpecification()).getParameters().get(0).getValue());

      List<Object> flowEvents = events.get(finished.getId());
      assertEquals(2, flowEvents.size());
      Flow flow = (Flow) assertInstanceOf(JobScheduledEvent.class, flowEvents.get(0)).getSpecification();
      assertEquals(List.of("split", "join"), flow.getAlgorithms().stream()
          .map(Algorithm::getAlgorithmId).collect(Collectors.toList()));
      // The flow's raw definition is UTF-8 text that names each node.
      assertTrue(StandardCharsets.UTF_8.decode(flow.getRaw()).toString().contains("node 2 join"));
      JobFinishedEvent end = assertInstanceOf(JobFinishedEvent.class, flowEvents.get(1));
      assertEquals(5, end.getExitCode());
      assertEquals(ExitStatus.EXECUTION_ERROR, end.getExitStatus());
      assertEquals(2, end.getGuiltyNodeId());
    } finally {
      registry.stop();
    }
  }

  /** Reads the topic until the given keys have the expected number of values, and then a while. */
  private static Map<String, List<byte[]>> consume(String servers, List<String> keys, int expected) {
    // Records are read from the earliest offset, so everything sent before the consumer started is
    // seen.
    Properties properties = new Properties();
    properties.setProperty("bootstrap.servers", servers);
    properties.setProperty("auto.offset.reset", "earliest");
    Map<String, List<byte[]>> values = new HashMap<>();
    try (KafkaConsumer<String, byte[]> consumer = new KafkaConsumer<>(properties,
        new StringDeserializer(), new ByteArrayDeserializer())) {
      consumer.assign(List.of(new TopicPartition(TOPIC, 0)));
      // A 60 s deadline bounds the wait if too few records ever arrive.
      long end = System.currentTimeMillis() + 60_000;
      int found = 0;
      while (System.currentTimeMillis() < end) {
        for (ConsumerRecord<String, byte[]> record : consumer.poll(Duration.ofMillis(500))) {
          // Records for other jobs already on the topic are skipped and not counted.
          if (keys.contains(record.key())) {
            values.computeIfAbsent(record.key(), k -> new ArrayList<>()).add(record.value());
            found++;
          }
        }
        if (found >= expected) {
          // Once enough records are in, the read goes on for 2 s more, so that any extra event
          // still arriving gets collected and fails the size checks.
          end = Math.min(end, System.currentTimeMillis() + 2_000);
        }
      }
    }
    return values;
  }

  private static Object decode(byte[] value, int schemaId, Schema schema) {
    ByteBuffer buffer = ByteBuffer.wrap(value);
    // Each value is a 0 byte, then the schema id as a 4-byte big-endian int, then the Avro binary
    // body from offset 5 to the end.
    assertEquals(0, buffer.get());
    assertEquals(schemaId, buffer.getInt());
    try {
      // The registry's schema is the writer schema and the generated class schema is the reader
      // schema. getEvent unwraps the scheduled or finished event.
      return new SpecificDatumReader<JobHistoryEvent>(schema, JobHistoryEvent.getClassSchema())
          .read(null, DecoderFactory.get().binaryDecoder(value, 5, value.length - 5, null))
          .getEvent();
    } catch (java.io.IOException e) {
      throw new AssertionError(e);
    }
  }
}
