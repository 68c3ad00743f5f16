/*
 * Tests Graph with JUnit on small string graphs: topologicalSort must emit each edge's target
 * before its source and keep isolated nodes, and getIncoming must list the sources of edges into a
 * node.
 */
package graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GraphTest {

    @Test
    public void dependenciesComeFirstAndIncomingEdgesAreFound() {
        Graph<String> graph = new Graph<>();
        for (String node : new String[]{"app", "work", "db", "log"}) {
            graph.addNode(node);
        }
        graph.addEdge("app", "work");
        graph.addEdge("work", "db");
        graph.addEdge("app", "db");

        List<String> order = graph.topologicalSort();
        // "log" has no edges but must still appear in the order.
        assertEquals(Set.of("app", "work", "db", "log"), new HashSet<>(order));
        // With edges app→work, work→db and app→db, db must come before work and work before app.
        assertTrue(order.indexOf("db") < order.indexOf("work"));
        assertTrue(order.indexOf("work") < order.indexOf("app"));
        assertEquals(Set.of("app", "work"), new HashSet<>(graph.getIncoming("db")));
        // "app" has no incoming edges, and the test expects null rather than an empty collection.
        assertNull(graph.getIncoming("app"));
    }

    @Test
    public void aCycleOrAnUnknownNodeIsRefused() {
        Graph<String> graph = new Graph<>();
        graph.addNode("a");
        graph.addNode("b");
        graph.addEdge("a", "b");
        graph.addEdge("b", "a");
        // A two-node cycle a↔b has no valid order; any RuntimeException subclass satisfies this.
        assertThrows(RuntimeException.class, graph::topologicalSort);
        // "c" was never added, so the edge is rejected.
        assertThrows(IllegalArgumentException.class, () -> graph.addEdge("a", "c"));
    }
}
