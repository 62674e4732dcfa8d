/*
 * Keeps key-value pairs in memory up to a capacity and, when full, evicts by access frequency.
 * Each entry is a DataNode holding its key, value and access count. Entries with the same count
 * sit in a doubly linked bucket (CountNode) with the newest at the head, and the buckets form a
 * second doubly linked list in rising count order. cacheData finds an entry by key and
 * countNodeMap finds a bucket by count, so get can move an entry from bucket n to bucket n+1
 * without scanning. Every public method is synchronized and logs, then swallows, any exception.
 */
package com.alibaba.triver.kit.api.cache;

import android.util.Log;

import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LFUCache<K, V> implements Serializable {
    private int capacity;

    private Map<K, DataNode<K, V>> cacheData;

    /**
     * One bucket per distinct count, kept in step with nodeList by addCountNodeInNodeList and
     * removeCountNodeInNodeList.
     */
    private Map<Integer, CountNode<K, V>> countNodeMap;

    private CountNodeList<K, V> nodeList;

    /**
     * Number of entries in cacheData: lowered by removeDataNodeFromCountNode and raised by
     * addDataNodeToCountNode.
     */
    private int size;

    public LFUCache(int capacity) {
        this.capacity = capacity;
        this.size = 0;
        this.cacheData = new HashMap<>();
        this.countNodeMap = new HashMap<>();
        this.nodeList = new CountNodeList<>();
    }

    public LFUCache() {
        this(100);
    }

    public synchronized V get(K key) {
        V v = null;
        try {
            DataNode<K, V> dataNode = cacheData.get(key);
            if (dataNode == null) {
                return v;
            }
            // The entry leaves its bucket and cacheData, which lowers size, and is then re-added
            // under the new count, which raises size again. For example, an entry at count 1
            // becomes the head of the count-2 bucket, and that bucket is created and linked in
            // order if absent. The old bucket may be left empty.
            removeDataNodeFromCountNode(dataNode);
            dataNode.count++;
            addDataNodeToCountNode(dataNode, dataNode.count);
            v = dataNode.data;
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return v;
    }

    public synchronized void put(K key, V value) {
        try {
            // Makes room before the key lookup by evicting one least-used entry.
            if (this.size >= this.capacity) {
                removeLittleDataNode();
            }
            DataNode<K, V> dataNode = cacheData.get(key);
            if (dataNode == null) {
                // A new key starts with count 1 at the head of the count-1 bucket; an existing key
                // only has its value replaced and keeps its count.
                dataNode = new DataNode<>();
                dataNode.count = 1;
                dataNode.data = value;
                dataNode.key = key;
                addDataNodeToCountNode(dataNode, dataNode.count);
            } else {
                dataNode.data = value;
            }
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
    }

    public synchronized void remove(K key) {
        try {
            DataNode<K, V> dataNode = cacheData.get(key);
            if (dataNode != null) {
                // Unlinking also drops the key from cacheData and lowers size; an emptied bucket
                // stays in the list until removeLittleDataNode passes over it.
                removeDataNodeFromCountNode(dataNode);
            }
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
    }

    public synchronized int getCapacity() {
        return capacity;
    }

    public synchronized int getSize() {
        return size;
    }

    /**
     * Prepends the node to the bucket for count, so a bucket's tail is the entry that reached that
     * count earliest. A bucket is created and linked in only when countNodeMap has none for this
     * count. The key is then registered in cacheData and size is incremented.
     */
    private void addDataNodeToCountNode(DataNode<K, V> dataNode, int count) {
        CountNode<K, V> countNode = countNodeMap.get(count);
        if (countNode == null) {
            countNode = new CountNode<>();
            countNode.count = count;
            countNode.head = dataNode;
            countNode.tail = dataNode;
            addCountNodeInNodeList(countNode);
        } else {
            if (countNode.head != null) {
                countNode.head.pre = dataNode;
                dataNode.next = countNode.head;
                countNode.head = dataNode;
                dataNode.pre = null;
            } else {
                countNode.head = dataNode;
                countNode.tail = dataNode;
            }
        }
        cacheData.put(dataNode.key, dataNode);
        this.size++;
    }

    /**
     * Walks buckets from the lowest count upward, unlinking empty ones left by get or remove. The
     * first non-empty bucket loses its tail, and it is unlinked too if that empties it. Example:
     * with bucket 1 empty and bucket 3 holding a then b (b at head), bucket 1 is dropped and a is
     * evicted.
     */
    private void removeLittleDataNode() {
        if (nodeList.head == null) {
            return;
        }
        boolean isRemove = false;
        CountNode<K, V> tmpCountNode = nodeList.head;
        while (!isRemove) {
            if (tmpCountNode == null) {
                return;
            }
            CountNode<K, V> nextNode = tmpCountNode.next;
            if (tmpCountNode.tail == null) {
                removeCountNodeInNodeList(tmpCountNode);
                tmpCountNode = nextNode;
            } else {
                DataNode<K, V> tailNode = tmpCountNode.tail;
                removeDataNodeFromCountNode(tailNode);
                isRemove = true;
                if (tmpCountNode.head == null) {
                    removeCountNodeInNodeList(tmpCountNode);
                }
            }
        }
    }

    /**
     * Finds the bucket by the node's current count, so count may change only after this call, as
     * get does. If no bucket exists for that count, nothing changes, size included.
     */
    private void removeDataNodeFromCountNode(DataNode<K, V> dataNode) {
        if (dataNode == null) {
            return;
        }
        CountNode<K, V> countNode = countNodeMap.get(dataNode.count);
        if (countNode != null) {
            if (dataNode.pre == null) {
                countNode.head = dataNode.next;
                if (dataNode.next == null) {
                    countNode.tail = null;
                } else {
                    dataNode.next.pre = null;
                }
            } else {
                if (dataNode.next == null) {
                    dataNode.pre.next = null;
                    countNode.tail = dataNode.pre;
                } else {
                    dataNode.pre.next = dataNode.next;
                    dataNode.next.pre = dataNode.pre;
                }
            }
            dataNode.pre = null;
            dataNode.next = null;
            cacheData.remove(dataNode.key);
            this.size--;
        }
    }

    /**
     * Covers the four positions (only node, head, tail, middle), then drops the bucket from
     * countNodeMap so a later entry at this count gets a fresh bucket.
     */
    private void removeCountNodeInNodeList(CountNode<K, V> countNode) {
        if (countNode == null) {
            return;
        }
        if (nodeList.head == countNode && nodeList.tail == countNode) {
            nodeList.head = null;
            nodeList.tail = null;
        } else if (nodeList.head == countNode) {
            nodeList.head = countNode.next;
            countNode.next.pre = null;
            countNode.next = null;
        } else if (nodeList.tail == countNode) {
            nodeList.tail = countNode.pre;
            countNode.pre.next = null;
            countNode.pre = null;
        } else {
            countNode.pre.next = countNode.next;
            countNode.next.pre = countNode.pre;
            countNode.next = null;
            countNode.pre = null;
        }
        countNodeMap.remove(countNode.count);
    }

    private void addCountNodeInNodeList(CountNode<K, V> countNode) {
        if (nodeList.head == null) {
            nodeList.head = countNode;
            nodeList.tail = countNode;
            countNodeMap.put(countNode.count, countNode);
            return;
        }
        if (countNode.count > nodeList.tail.count) {
            countNode.pre = nodeList.tail;
            nodeList.tail.next = countNode;
            nodeList.tail = countNode;
            countNodeMap.put(countNode.count, countNode);
            return;
        }
        CountNode<K, V> tmpCountNode = nodeList.head;
        // Stops at the first bucket whose count is not below the new one, or at the last bucket.
        // Example: with buckets 1 and 3, adding 2 stops at 3, and the new bucket is placed between
        // them.
        while (tmpCountNode != null && countNode.count > tmpCountNode.count && tmpCountNode.next != null) {
            tmpCountNode = tmpCountNode.next;
        }
        if (countNode.count < tmpCountNode.count) {
            if (tmpCountNode.pre == null) {
                countNode.next = tmpCountNode;
                tmpCountNode.pre = countNode;
                nodeList.head = countNode;
            } else {
                countNode.next = tmpCountNode;
                countNode.pre = tmpCountNode.pre;
                tmpCountNode.pre.next = countNode;
                tmpCountNode.pre = countNode;
            }
        } else {
            // Reached only when tmpCountNode has the same count, which addDataNodeToCountNode
            // avoids by checking countNodeMap before creating a bucket.
            if (tmpCountNode.pre == null) {
                if (tmpCountNode.next == null) {
                    countNode.next = null;
                    nodeList.tail = countNode;
                    tmpCountNode.next = countNode;
                } else {
                    countNode.next = tmpCountNode.next;
                    countNode.pre = tmpCountNode;
                    tmpCountNode.next = countNode;
                }
            } else {
                if (tmpCountNode.next == null) {
                    countNode.next = null;
                    tmpCountNode.next = countNode;
                    countNode.pre = tmpCountNode;
                    nodeList.tail = countNode;
                } else {
                    countNode.next = tmpCountNode.next;
                    countNode.pre = tmpCountNode;
                    tmpCountNode.next = countNode;
                }
            }
        }
        countNodeMap.put(countNode.count, countNode);
    }

    /**
     * count is one plus the number of get hits on this key; pre and next link the node within its
     * bucket.
     */
    private static class DataNode<K, V> implements Serializable {
        int count;
        K key;
        V data;
        DataNode pre;
        DataNode next;

        @Override
        public String toString() {
            return "DataNode{" +
                    "count=" + count +
                    ", key=" + key +
                    ", data=" + data +
                    ", next=" + next +
                    ", pre=" + pre +
                    '}';
        }
    }

    /**
     * head is the entry added most recently at this count and tail the earliest; pre and next link
     * buckets in ascending count.
     */
    private static class CountNode<K, V> implements Serializable {
        DataNode<K, V> head;
        DataNode<K, V> tail;
        int count;
        CountNode<K, V> pre;
        CountNode<K, V> next;
    }

    private static class CountNodeList<K, V> implements Serializable {
        CountNode<K, V> head;
        CountNode<K, V> tail;
    }
}
