/*
 * Holds one eagerly created instance with a thread-safe map from document id to document.
 */
package com.brinorix.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The documents the application holds in memory, by DocumentId. When a document is deleted its
 * entry is dropped with removeDocument, so it is no longer served from memory.
 */
public class DocumentCache {

	private static final DocumentCache instance = new DocumentCache();

	private final Map<Integer, Object> documents = new ConcurrentHashMap<Integer, Object>();

	private DocumentCache() {
	}

	public static DocumentCache getInstance() {
		return instance;
	}

	/**
	 * Drops the document from memory; an id that is not held is ignored.
	 */
	public void removeDocument(Integer documentId) {
		// ConcurrentHashMap rejects a null key, so a null id returns here instead of throwing
		// NullPointerException.
		if (documentId != null) {
			documents.remove(documentId);
		}
	}
}
