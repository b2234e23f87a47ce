/*
 * Checks TextDataManager's insert, select, update, delete and copy calls on text chunks, and its
 * bulk load that attaches chunks to the TextEntityBean values of a map. Chunks come back ordered
 * by sequence number whatever the insert order. Copying puts a text's chunks under a new id and
 * keeps the originals.
 */
package com.brinorix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.brinorix.DatabaseTestCase;
import com.brinorix.data.TextDataBean;
import com.brinorix.data.TextEntityBean;

/**
 * TextDataManager on the shipped schema: the chunks of a text, keyed by TextId and DataSeqNbr.
 * Each test works in its own DBAction, rolled back at the end.
 */
public class TextDataManagerTest extends DatabaseTestCase {

	private final TextDataManager manager = new TextDataManager();

	@Test
	public void chunkRoundTrip() throws Exception {
		// Both insert forms are used, the plain one with quotes inside the chunk, and the chunk
		// reads back unchanged.
		manager.insertTextData(action, new TextDataBean(8101, 2, "second 'chunk'"));
		manager.insertTextDataPS(action, new TextDataBean(8101, 1, "first chunk"));

		// A single select needs only the key; the probe's chunk can be null.
		TextDataBean one = manager.selectTextData(action, new TextDataBean(8101, 2, null));
		assertEquals("second 'chunk'", one.getDataChunk());
		assertEquals(0, one.getEBChangeStat());

		ArrayList<TextDataBean> all = manager.selectTextDatas(action, 8101);
		assertEquals(2, all.size());
		// Chunk 1 comes first although it was inserted second, so the list is ordered by sequence
		// number.
		assertEquals("first chunk", all.get(0).getDataChunk());
		ArrayList<?> filtered = manager.selectTextDatas(action, 8101, 2);
		assertEquals(1, filtered.size());
		// A null sequence number drops that filter and returns every chunk of the text. The cast
		// selects the Integer overload.
		assertEquals(2, manager.selectTextDatas(action, 8101, (Integer) null).size());

		assertEquals(1, manager.updateTextData(action, new TextDataBean(8101, 1, "changed")));
		assertEquals("changed", manager.selectTextData(action, new TextDataBean(8101, 1, null)).getDataChunk());

		assertEquals(1, manager.deleteTextData(action, new TextDataBean(8101, 1, null)));
		assertNull(manager.selectTextData(action, new TextDataBean(8101, 1, null)));
		// Only chunk 2 is left by now, so deleting by text id removes one row.
		assertEquals(1, manager.deleteTextDataByTextId(action, 8101));
		assertTrue(manager.selectTextDatas(action, 8101).isEmpty());
	}

	@Test
	public void copyChunksToAnotherText() throws Exception {
		manager.insertTextData(action, new TextDataBean(8201, 1, "a"));
		manager.insertTextData(action, new TextDataBean(8201, 2, "b"));
		manager.copyTextDatas(action, 8201, 8202);

		ArrayList<TextDataBean> copy = manager.selectTextDatas(action, 8202);
		assertEquals(2, copy.size());
		assertEquals(Integer.valueOf(2), copy.get(1).getDataSeqNbr());
		assertEquals("b", copy.get(1).getDataChunk());
		// The source text still has both chunks after the copy.
		assertEquals(2, manager.selectTextDatas(action, 8201).size());
	}

	@Test
	public void loadAttachesChunksToTheirTexts() throws Exception {
		manager.insertTextData(action, new TextDataBean(8301, 2, "y"));
		manager.insertTextData(action, new TextDataBean(8301, 1, "x"));
		manager.insertTextData(action, new TextDataBean(8302, 1, "z"));
		manager.insertTextData(action, new TextDataBean(8303, 1, "not asked for"));
		Map<Integer, TextEntityBean> texts = new HashMap<Integer, TextEntityBean>();
		texts.put(8301, text(8301));
		texts.put(8302, text(8302));

		manager.loadTextDatas(action, texts);

		// Each text in the map gets its own chunks in sequence order, even though 8301's were
		// inserted in reverse. 8303 is not in the map, so its chunk goes nowhere.
		ArrayList<TextDataBean> first = texts.get(8301).getAttachedTextFields();
		assertEquals(2, first.size());
		assertEquals("x", first.get(0).getDataChunk());
		assertEquals("y", first.get(1).getDataChunk());
		assertEquals(1, texts.get(8302).getAttachedTextFields().size());

		// nothing to load: no query, no error
		manager.loadTextDatas(action, new HashMap<Integer, TextEntityBean>());
	}

	/**
	 * Only the id is set and all other arguments are null; the load test needs nothing else from
	 * the bean.
	 */
	private static TextEntityBean text(int textId) {
		return new TextEntityBean(textId, null, null, null, null, null, null, null, null, null, null, null, null,
				null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
	}
}
