/*
 * Pairs a Hashtable from key to node with a doubly linked list ordered from most recently used
 * (first) to least recently used (last). get and put move the touched node to first, and put
 * evicts last when a new key arrives at capacity. Example with size 2: put a, put b, get a, put c
 * evicts b and leaves c, a.
 */
package com.raldavik.cornerstone.module;

import java.util.Hashtable;

/**
 * 最近最少使用缓存：超过容量时淘汰最久未访问的节点。线程安全（方法同步）。
 */
public class LRUCache {

	/**
	 * 双向链表节点，value 给调用方直接读取
	 */
	public static class CacheNode {
		public CacheNode prev;
		public CacheNode next;
		public Object key;
		public Object value;
	}

	private final int cacheSize;
	private final Hashtable<Object, CacheNode> nodes;
	/**
	 * Counts the nodes in the list; it stays at cacheSize when a put evicts, since one node leaves
	 * as one enters.
	 */
	private int currentSize;
	/** 最近访问的一端 */
	private CacheNode first;
	/** 最久未访问的一端 */
	private CacheNode last;

	public LRUCache(int size) {
		currentSize = 0;
		cacheSize = size;
		nodes = new Hashtable<Object, CacheNode>(size);
	}

	public synchronized Object get(Object key) {
		CacheNode node = nodes.get(key);
		if (node != null) {
			moveToHead(node);
			return node.value;
		}
		return null;
	}

	public synchronized void put(Object key, Object value) {
		CacheNode node = nodes.get(key);
		// Only a new key changes the count or evicts; putting an existing key replaces its value
		// and moves it to first.
		if (node == null) {
			if (currentSize >= cacheSize) {
				if (last != null) {
					// The table entry is dropped before removeLast unlinks the node, while last
					// still points at it.
					nodes.remove(last.key);
				}
				removeLast();
			} else {
				currentSize++;
			}
			node = new CacheNode();
		}
		node.key = key;
		node.value = value;
		moveToHead(node);
		nodes.put(key, node);
	}

	public synchronized Object remove(Object key) {
		CacheNode node = nodes.remove(key);
		if (node == null) {
			return null;
		}
		if (node.prev != null) {
			node.prev.next = node.next;
		}
		if (node.next != null) {
			node.next.prev = node.prev;
		}
		if (last == node) {
			last = node.prev;
		}
		if (first == node) {
			first = node.next;
		}
		node.prev = null;
		node.next = null;
		currentSize--;
		return node.value;
	}

	public synchronized void clear() {
		first = null;
		last = null;
		currentSize = 0;
		nodes.clear();
	}

	/**
	 * 返回内部表的副本，遍历时不受后续 put/remove 影响
	 */
	public synchronized Hashtable<Object, CacheNode> getCaches() {
		return new Hashtable<Object, CacheNode>(nodes);
	}

	private void removeLast() {
		if (last != null) {
			if (last.prev != null) {
				last.prev.next = null;
			} else {
				first = null;
			}
			last = last.prev;
		}
	}

	private void moveToHead(CacheNode node) {
		if (node == first) {
			return;
		}
		if (node.prev != null) {
			node.prev.next = node.next;
		}
		if (node.next != null) {
			node.next.prev = node.prev;
		}
		if (last == node) {
			last = node.prev;
		}
		if (first != null) {
			node.next = first;
			first.prev = node;
		}
		first = node;
		node.prev = null;
		if (last == null) {
			last = first;
		}
	}
}
