/*
 * Thread-safe FIFO of TsNode objects that refuses new nodes instead of discarding old ones. add
 * returns 0 after appending, or -1 when the list already holds more than capacity nodes, so the
 * caller sees the rejection. pop returns the head or null.
 */
package com.welteren.gcd10000.core.device;

import com.welteren.gcd10000.core.entity.TsNode;

import java.util.ArrayList;
import java.util.List;

public class TsNodeFifo {
    public int capacity = 600;
    private List<TsNode> nodes = new ArrayList<>();

    public TsNodeFifo() {
    }

    public TsNodeFifo(int count) {
        this.capacity = count;
    }

    public int size() {
        return nodes.size();
    }


    public synchronized boolean isEmpty() {
        return nodes.isEmpty();
    }

    public synchronized void clear() {
        if (!nodes.isEmpty())
            nodes.clear();
    }

    public synchronized TsNode pop() {

        if (nodes.isEmpty())
            return null;
        TsNode cn = nodes.get(0);

        nodes.remove(cn);

        return cn;
    }

    public synchronized int add(TsNode node) {
        // The strict comparison lets the list hold capacity + 1 nodes, which is 601 with the
        // default 600.
        if (nodes.size() > capacity) {
            return -1;
        }
        nodes.add(node);
        return 0;
    }
}
