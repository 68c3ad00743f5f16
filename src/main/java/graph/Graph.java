package graph;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import androidx.collection.SimpleArrayMap;

/**
 * Graph with nodes of type T and edges that point from the node to its dependencies (incoming
 * edges). This is why if a depends on b, b is not after a in the topological sort.
 *
 * This graph can receive a node multiple times without harm.
 *
 * @param <T> Type of the nodes in the graph
 */
public final class Graph<T> {

    /**
     * Holds at most 10 spare edge lists; acquire returns null when it is empty, and obtainList
     * then allocates a new one.
     */
    final public Pools.Pool<ArrayList<T>> listPool = new Pools.SimplePool<>(10);
    /**
     * A key mapped to null is a node with no edges yet; addEdge creates the list on the first
     * edge.
     */
    final public SimpleArrayMap<T, ArrayList<T>> adjacency = new SimpleArrayMap<>();

    /**
     * Reused by every topologicalSort call and returned directly, so a caller's list is
     * overwritten by the next sort.
     */
    final public ArrayList<T> sortedNodes = new ArrayList<>();

    /**
     * Used as the current-path set for cycle checks; a sort that finishes leaves it empty again.
     */
    final public HashSet<T> visited = new HashSet<>();

    /**
     * Adds an edge from node to incoming. Both objects must be added as nodes in the graph
     * before calling addEdge
     *
     * @param node     The edge's pointing node
     * @param incoming The edge's target
     */
    public void addEdge(T node, T incoming) {
        // Duplicate edges are not filtered: adding the same pair twice stores incoming twice.
        if (!adjacency.containsKey(node) || !adjacency.containsKey(incoming)) {
            throw new IllegalArgumentException("All nodes must be present in the graph before being" +
                    " added as an edge");
        }
        ArrayList<T> edges = adjacency.get(node);
        if (edges == null) {
            edges = obtainList();
            adjacency.put(node, edges);
        }
        edges.add(incoming);
    }

    public void addNode(T node) {
        // null means no edges yet, but there is a key for this node
        if (!adjacency.containsKey(node)) {
            adjacency.put(node, null);
        }
    }

    public void clear() {
        // Recycled lists are cleared, so a list obtained earlier from getEdges becomes empty.
        for (int i = 0, size = adjacency.size(); i < size; i++) {
            ArrayList<T> edges = adjacency.valueAt(i);

            if (edges != null) {
                recycleList(edges);
            }
        }
        adjacency.clear();
    }

    public boolean containsNode(T node) {
        return adjacency.containsKey(node);
    }

    /**
     * Performs DFS from a node. The current node is added to currentVisitedSet while its
     * dependencies are visited, to check for cyclic dependencies between nodes.
     *
     * @param node              current node to visit
     * @param visitedNodes      nodes already visited, in topological order
     * @param currentVisitedSet nodes on the current path of the search
     */
    public final void visit(T node, ArrayList<T> visitedNodes, HashSet<T> currentVisitedSet) {
        if (visitedNodes.contains(node)) {
            // node already visited in a previous call or added to sortedNodes as a dependency
            return;
        }
        if (currentVisitedSet.contains(node)) {
            // node is added to this collection at the start of this call, so it must not be here
            // when calling visit
            throw new RuntimeException("This graph contains cyclic dependencies");
        }

        // If the cycle exception is thrown, nodes on the path stay in this set; topologicalSort
        // clears it before its next run.
        currentVisitedSet.add(node);
        ArrayList<T> edges = adjacency.get(node);
        // dfs from this node
        if (edges != null) {
            for (int i = 0, size = edges.size(); i < size; i++) {
                // recursion on all next dependencies or "edges"
                visit(edges.get(i), visitedNodes, currentVisitedSet);
            }
        }
        currentVisitedSet.remove(node);
        // node is added after all dependencies were added, this keeps topological order
        visitedNodes.add(node);
    }

    public final ArrayList<T> obtainList() {
        ArrayList<T> list = listPool.acquire();
        return list == null ? new ArrayList<>() : list;
    }

    public List<T> getEdges(T node) {
        return adjacency.get(node);
    }

    /**
     * Collects the nodes that have an edge to the given node.
     *
     * @param node Node whose incoming edges are needed
     * @return A list of all nodes that depend on node, or null if there are none
     */
    public List<T> getIncoming(T node) {
        // Stays null, not empty, when no node depends on node; each dependent is added once even
        // with duplicate edges.
        ArrayList<T> incoming = null;
        for (int i = 0, size = adjacency.size(); i < size; i++) {
            ArrayList<T> edges = adjacency.valueAt(i);
            if (edges != null) {
                if (edges.contains(node)) {
                    if (incoming == null) {
                        incoming = new ArrayList<>();
                    }
                    incoming.add(adjacency.keyAt(i));
                }
            }
        }
        return incoming;
    }

    /**
     * topological sort using DFS. It depends on cycle detection and DFS to work properly
     *
     * @return a list of data in topological order
     */
    public ArrayList<T> topologicalSort() {
        sortedNodes.clear();
        visited.clear();
        // dfs from every node
        for (int i = 0, size = adjacency.size(); i < size; i++) {
            // Every key is a start point, so isolated nodes appear too. Example: a depends on b
            // gives [b, a].
            visit(adjacency.keyAt(i), sortedNodes, visited);
        }
        return sortedNodes;
    }

    /**
     * Checks whether node has incoming edges
     *
     * @param node object to check
     * @return true if some other node is dependent on this node or false otherwise
     */
    public boolean hasIncoming(T node) {
        for (int size = adjacency.size(), i = 0; i < size; i++) {
            ArrayList<T> edges = adjacency.valueAt(i);
            if (edges != null && edges.contains(node)) {
                return true;
            }
        }
        return false;
    }

    public final void recycleList(ArrayList<T> list) {
        // SimplePool.release throws if this list is already pooled, and drops it once 10 lists are
        // held.
        list.clear();
        listPool.release(list);
    }
}
