/*
 * Holds one chunk of a longer text as a bean fixed at construction. The key pairs the text id with
 * the sequence number, so each chunk of a text is its own row and the sequence number places it
 * among the others.
 */
package com.brinorix.data;

/**
 * One row of the TextData table: chunk number DataSeqNbr of the text TextId.
 */
public class TextDataBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer textId;
	private Integer dataSeqNbr;
	private String dataChunk;

	public TextDataBean(Integer textId, Integer dataSeqNbr, String dataChunk) {
		this.textId = textId;
		this.dataSeqNbr = dataSeqNbr;
		this.dataChunk = dataChunk;
	}

	public Integer getTextId() {
		return textId;
	}

	public Integer getDataSeqNbr() {
		return dataSeqNbr;
	}

	public String getDataChunk() {
		return dataChunk;
	}

	public Object getPrimaryKey() {
		return joinKey(textId, dataSeqNbr);
	}
}
