/*
 * Turns a parsed RSQL query into a map from selector to value. An AND node merges the maps of its
 * children, an equality comparison gives one entry, and an OR node or any operator other than ==
 * throws IllegalArgumentException, so only conjunctions of equalities get through.
 */
package zalvoza.rest.adapter.job.v1;

import cz.jirutka.rsql.parser.ast.AndNode;
import cz.jirutka.rsql.parser.ast.ComparisonNode;
import cz.jirutka.rsql.parser.ast.Node;
import cz.jirutka.rsql.parser.ast.OrNode;
import cz.jirutka.rsql.parser.ast.RSQLOperators;
import cz.jirutka.rsql.parser.ast.RSQLVisitor;

import java.util.HashMap;
import java.util.Map;

/**
 * Lê de uma consulta RSQL os valores pedidos: cada comparação
 * {@code seletor==valor} dá uma entrada, e um "e" ({@code ;}) junta as de seus filhos.
 */
public class JobRSQLVisitor implements RSQLVisitor<Map<String, String>, Void> {

  @Override
  public Map<String, String> visit(AndNode node, Void param) {
    Map<String, String> values = new HashMap<>();
    for (Node child : node.getChildren()) {
      // putAll lets a later child overwrite an earlier one, so a==1;a==2 gives {a=2}.
      values.putAll(child.accept(this));
    }
    return values;
  }

  @Override
  public Map<String, String> visit(OrNode node, Void param) {
    throw new IllegalArgumentException("Query not supported: " + node);
  }

  @Override
  public Map<String, String> visit(ComparisonNode node, Void param) {
    if (!RSQLOperators.EQUAL.equals(node.getOperator())) {
      throw new IllegalArgumentException("Query not supported: " + node);
    }
    Map<String, String> values = new HashMap<>();
    // Only the first argument is kept, the one value an equality carries.
    values.put(node.getSelector(), node.getArguments().get(0));
    return values;
  }
}
