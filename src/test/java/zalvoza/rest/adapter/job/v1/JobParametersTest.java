/*
 * Checks what getJobParameters returns for an algorithm job and for a flow job, and what
 * getFlowRaw returns for flow, algorithm and unknown jobs. The two boolean arguments change the
 * shape of the result, as the expected maps show, and a parameter without a value is left out.
 */
package zalvoza.rest.adapter.job.v1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zalvoza.rest.adapter.job.v1.ServerFixture.adapter;
import static zalvoza.rest.adapter.job.v1.ServerFixture.algorithm;
import static zalvoza.rest.adapter.job.v1.ServerFixture.command;
import static zalvoza.rest.adapter.job.v1.ServerFixture.flow;
import static zalvoza.rest.adapter.job.v1.ServerFixture.project;

import zalvoza.logic.CommandStatus;
import zalvoza.logic.algorithms.parameters.SimpleParameter;

import ibase.exception.v2.InternalServiceException;
import ibase.rest.api.job.v2.adapter.JobsServiceAdapter;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

class JobParametersTest {

  @Test
  void algorithmJobParameters() throws Exception {
    JobsServiceAdapter adapter = adapter("alice");
    String jobId = command(project("alice"), algorithm("sum",
        new SimpleParameter<>("count", "Count", "INTEGER", 7),
        new SimpleParameter<>("unset", "Unset", "TEXT", null)), CommandStatus.SCHEDULED).getId();

    // With false, true: name to text value; "unset" has a null value and is absent.
    assertEquals(Map.of("count", "7"), adapter.getJobParameters(jobId, false, true));
    // With true, false: name to a map of its type and "values", which holds the original Integer
    // 7.
    assertEquals(Map.of("count", Map.of("values", 7, "type", "INTEGER")),
        adapter.getJobParameters(jobId, true, false));
    InternalServiceException e = assertThrows(InternalServiceException.class,
        () -> adapter.getJobParameters("unknown", false, true));
    assertEquals("getJobParameters.job.not.found", e.getMessage());
  }

  @Test
  void flowJobParameters() throws Exception {
    JobsServiceAdapter adapter = adapter("alice");
    String jobId = command(project("alice"), flow(
        algorithm("split", new SimpleParameter<>("parts", "Parts", "INTEGER", 2)),
        algorithm("join")), CommandStatus.SCHEDULED).getId();

    // Flow entries are keyed by "<id>_<version>_<node id>", e.g. split_1.0_1. Each holds the
    // node's id, version, name and its own parameters in the type-and-values shape, here with text
    // values. A node without parameters gives an empty map.
    assertEquals(Map.of(
        "split_1.0_1", Map.of("flowNodeId", 1, "version", "1.0", "id", "split", "name", "split name",
            "parameters", Map.of("parts", Map.of("values", "2", "type", "INTEGER"))),
        "join_1.0_2", Map.of("flowNodeId", 2, "version", "1.0", "id", "join", "name", "join name",
            "parameters", Map.of())),
        adapter.getJobParameters(jobId, false, true));
  }

  @Test
  void flowRaw() throws Exception {
    JobsServiceAdapter adapter = adapter("alice");
    String projectId = project("alice");
    String flowJob = command(projectId, flow(algorithm("split"), algorithm("join")),
        CommandStatus.SCHEDULED).getId();
    ByteBuffer raw = adapter.getFlowRaw(flowJob);
    String text = StandardCharsets.UTF_8.decode(raw).toString();
    // The raw flow is UTF-8 text with one "node <id> <algorithm> <version>" part per node.
    assertTrue(text.contains("node 1 split 1.0") && text.contains("node 2 join 1.0"), text);

    String algorithmJob = command(projectId, algorithm("sum"), CommandStatus.SCHEDULED).getId();
    // An algorithm job fails with IllegalArgumentException, but an unknown job fails with
    // InternalServiceException, so the two failures differ in type.
    IllegalArgumentException e =
        assertThrows(IllegalArgumentException.class, () -> adapter.getFlowRaw(algorithmJob));
    assertEquals("getFlowRaw.flow.error", e.getMessage());
    assertThrows(InternalServiceException.class, () -> adapter.getFlowRaw("unknown"));
  }
}
