/*
 * Keeps a file-backed cache of response bodies in one directory, with one file per key, named by
 * the URL-encoded key plus its data-type ordinal as the extension. Construction scans the
 * directory and registers each file with a recognised extension in a map and a doubly linked list,
 * deleting any other file. putItem removes any existing entry and its file, writes the bytes and
 * appends a node at the tail. getItem reads the file back, giving a String for STRING entries and
 * raw bytes for BINARY ones; BINARY entries are also moved to the tail. Both methods run under the
 * instance lock.
 */
package com.samsung.android.sdk.health.common.connectionmanager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ConcurrentHashMap;

class CacheManager {

	public enum DataType {
		STRING, BINARY
	}

	/**
	 * These are static, so every instance shares them, and each construction changes the directory
	 * that new nodes use for their file names.
	 */
	private static String DEMO_DIR_CACHE;
	private static String cacheDir;
	private ExecutionMode curMode = ExecutionMode.DEMO;
	/**
	 * Maps an encoded key to its node; the linked list holds the same nodes from head to tail.
	 */
	private ConcurrentHashMap<String, LinkedNode> cacheTable;
	private LinkedNode head;
	private LinkedNode tail;

	/**
	 * The path must end in a separator, because file names are appended to it directly; a path
	 * that cannot be created or scanned throws an IOException.
	 */
	protected CacheManager(ExecutionMode execution_mode, String demoPath) throws IOException {
		if (demoPath == null)
			throw new FileNotFoundException();

		DEMO_DIR_CACHE = demoPath;

		if (!initCache(execution_mode))
			throw new IOException();
	}

	private boolean initCache(ExecutionMode execution_mode) {
		curMode = execution_mode;
		cacheDir = DEMO_DIR_CACHE;
		cacheTable = new ConcurrentHashMap<String, LinkedNode>();

		File file = new File(cacheDir);
		// mkdir creates only the last level, so a missing parent directory makes construction
		// fail.
		if (!file.exists())
			if (!file.mkdir())
				return false;

		/* Doubly Linked List Initialization */
		head = null;
		tail = null;

		return initCacheTable();
	}

	private boolean initCacheTable() {
		try {
			File cacheFile = new File(cacheDir);
			File[] listOfFiles = cacheFile.listFiles();
			if (listOfFiles == null)
				return false;
			LinkedNode newItem;
			String key, keytype;
			int pos;

			for (int i = 0; i < listOfFiles.length; i++) {
				key = listOfFiles[i].getName();
				// The text after the last dot is the type ordinal: "0" for STRING and "1" for
				// BINARY, so "abc.1" becomes key "abc" of type BINARY. A name without a dot fails
				// at the substring and aborts the scan.
				pos = key.lastIndexOf(".");
				keytype = key.substring(pos + 1);
				key = key.substring(0, pos);

				if (keytype.compareToIgnoreCase(DataType.STRING.ordinal() + "") == 0) {
					newItem = new LinkedNode(key, listOfFiles[i].lastModified(), DataType.STRING);
				} else if (keytype.compareToIgnoreCase(DataType.BINARY.ordinal() + "") == 0) {
					newItem = new LinkedNode(key, listOfFiles[i].lastModified(), DataType.BINARY);
				} else {
					listOfFiles[i].delete();
					continue;
				}

				addNodeToTail(newItem);
				cacheTable.put(newItem.key, newItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Unlinks the node by joining its neighbours, moving head or tail when the node sits at an
	 * end.
	 */
	private void deleteNodeFromLinkedList(LinkedNode node) {

		LinkedNode prev = node.prev;
		LinkedNode next = node.next;

		if (next != null) {
			next.prev = prev;
		} else {
			tail = prev;
		}

		if (prev != null) {
			prev.next = next;
		} else {
			head = next;
		}
		return;
	}

	/**
	 * Appends at the tail; on an empty list, the node becomes both head and tail.
	 */
	private void addNodeToTail(LinkedNode node) {
		if (head == null) {
			node.prev = null;
			head = node;
		} else {
			node.prev = tail;
			tail.next = node;
		}
		tail = node;
		return;
	}

	/**
	 * An unknown key does nothing; rm_from_file also deletes the backing file.
	 */
	private void deleteItem(String urlPiece, boolean rm_from_file) {
		LinkedNode node = cacheTable.remove(urlPiece);
		if (node != null) {
			deleteNodeFromLinkedList(node);

			if (rm_from_file) {
				try {
					File fd = new File(node.getFilename());
					fd.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected ExecutionMode getExecutionMode() {
		return curMode;
	}

	/**
	 * The key is URL-encoded so characters such as '/' cannot form path segments; last_modified
	 * reaches LinkedNode, which does not store it.
	 */
	protected void putItem(String urlPiece, long last_modified, byte[] data, DataType type) {

		synchronized (this) {

			String temp;
			try {
				temp = URLEncoder.encode(urlPiece, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				return;
			}

			synchronized (this) {
				BufferedOutputStream outBuff = null;
				FileOutputStream out = null;

				try {
					LinkedNode n;
					n = new LinkedNode(temp, last_modified, type);

					// The old entry is removed first, so a rewrite under another type does not
					// leave the old file with the other extension.
					deleteItem(temp, true);

					// The node enters the map and list only after the bytes are written and the
					// streams closed.
					out = new FileOutputStream(new File(n.getFilename()));
					outBuff = new BufferedOutputStream(out);
					outBuff.write(data);
					outBuff.flush();
					outBuff.close();
					out.close();
					addNodeToTail(n);
					cacheTable.put(n.key, n);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (FileNotFoundException e) {
					deleteItem(temp, false);
					e.printStackTrace();
				} catch (IOException e) {
					deleteItem(temp, true);
					e.printStackTrace();
				} finally {
					if (outBuff != null) {
						try {
							outBuff.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	protected Object getItem(String urlPiece, long last_modified) {

		synchronized (this) {
			byte[] fileData = null;
			String temp;
			Object result;

			try {
				temp = URLEncoder.encode(urlPiece, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				return null;
			}

			synchronized (this) {
				BufferedInputStream inBuff = null;
				FileInputStream in = null;
				LinkedNode item = cacheTable.get(temp);
				if (item == null) {
					// URLs that are not cached answer with an empty result list
					result = "{\"result\":[]}";
					return result;
				}
				try {
					File cacheFile = new File(item.getFilename());
					in = new FileInputStream(cacheFile);
					inBuff = new BufferedInputStream(in);
					// The buffer is sized to the file length and filled by a single read.
					fileData = new byte[(int) cacheFile.length()];
					result = fileData;
					inBuff.read(fileData);
					cacheFile.length();
					inBuff.close();
					in.close();

					// STRING entries are decoded as UTF-8 and keep their list position; BINARY
					// entries return the bytes and move to the tail.
					if (item.getDataType() == DataType.STRING) {
						result = new String(fileData, "UTF-8");
					} else {
						deleteNodeFromLinkedList(item);
						addNodeToTail(item);
					}

				} catch (FileNotFoundException e) {
					// A missing file drops only the entry, while another read error also deletes
					// the file; both cases return null.
					deleteItem(temp, false);
					return null;
				} catch (IOException e) {
					deleteItem(temp, true);
					return null;
				} finally {
					if (inBuff != null) {
						try {
							inBuff.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			return result;
		}
	}

	/**
	 * Holds a key, its file path and type, plus the list links.
	 */
	private class LinkedNode {
		private String key;
		private transient String filename;
		private DataType type;
		transient LinkedNode prev;
		transient LinkedNode next;

		LinkedNode(String str, long last_modified, DataType type) throws UnsupportedEncodingException {
			this.key = str;
			this.type = type;
			// For example, with directory "/cache/" and key "a%2Fb" of type BINARY, the file is
			// "/cache/a%2Fb.1".
			this.filename = cacheDir + str + "." + type.ordinal();
			this.next = null;
			this.prev = null;
		}

		String getFilename() {
			return this.filename;
		}

		DataType getDataType() {
			return this.type;
		}
	}
}
