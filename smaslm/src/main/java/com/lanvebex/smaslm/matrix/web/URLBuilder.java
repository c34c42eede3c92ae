package com.lanvebex.smaslm.matrix.web;

import com.matrixone.apps.domain.util.XSSUtil;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

import matrix.db.Context;

/**
 * <code>URLBuilder</code> is a <code>CharSequence</code> for composing a URL
 * using a <code>StringBuilder</code>. URL arguments can be added by appending
 * an already encoded <code>CharSequence</code>, or by appending a plain
 * <code>CharSequence</code> which can be encoded with the
 * <code>appendEncoded()</code> method. Appended strings that are not encoded
 * are assumed to have been pre-encoded. <code>URLBuilder</code> is mutable.
 * 
 */
public class URLBuilder implements Appendable, CharSequence, Serializable {

	/**
	 * Used whenever a constructor receives a null encoding.
	 */
	public static final String DEFAULT_ENCODING = "UTF-8";

	private StringBuilder buffer;
	private String encoding;

	/**
	 * Constructs a blank <code>URLBuilder</code>, affording initialization
	 * from an empty string, or the equivalent.
	 * 
	 * @param encoding
	 *            the encoding to be used by this builder. When
	 *            <code>null</code>, a suitable default value is used.
	 */
	public URLBuilder(String encoding) {
		// Every public constructor wraps a new StringBuilder, so no caller shares the buffer.
		this(new StringBuilder(), encoding);
	}

	/**
	 * Constructs a <code>URLBuilder</code> with default initialization
	 * behavior.
	 * 
	 * @param init
	 *            a sequence of characters to as the builder's initial value.
	 * @param encoding
	 *            the encoding to be used by this builder. When
	 *            <code>null</code>, a suitable default value is used.
	 */
	public URLBuilder(CharSequence init, String encoding) {
		this(new StringBuilder(init), encoding);
	}

	/**
	 * Constructs a <code>URLBuilder</code> with the specified initial
	 * <code>capacity</code>.
	 * 
	 * @param capacity
	 *            the initial capacity of the builder.
	 * @param encoding
	 *            the encoding to be used by this builder. When
	 *            <code>null</code>, a suitable default value is used.
	 */
	public URLBuilder(int capacity, String encoding) {
		this(new StringBuilder(capacity), encoding);
	}

	/**
	 * Constructs a <code>URLBuilder</code> with default initialization
	 * behavior.
	 * 
	 * @param init
	 *            a sequence of characters to as the builder's initial value.
	 * @param encoding
	 *            the encoding to be used by this builder. When
	 *            <code>null</code>, a suitable default value is used.
	 */
	public URLBuilder(String init, String encoding) {
		this(new StringBuilder(init), encoding);
	}

	/**
	 * Private constructor used to wrap a <code>StringBuilder</code>
	 * 
	 * @param buffer
	 *            the wrapped <code>StringBuilder</code> instance.
	 * @param encoding
	 *            the encoding to be used by this builder. When <code>null</code>, a
	 *            suitable default value is used.
	 */
	private URLBuilder(StringBuilder buffer, String encoding) {
		// The encoding is stored but the shown methods encode through XSSUtil and never read it.
		this.buffer = buffer;
		if (encoding != null) {
			this.encoding = encoding;
		} else
			this.encoding = DEFAULT_ENCODING;
	}

	/**
	 * {@inheritDoc} A character sequence that has not been encoded is appended;
	 * dynamic content should be appended through
	 * <code>appendEncoded(CharSequence)</code>.
	 * 
	 * @see URLBuilder.appendEncoded
	 */
	@Override
	public URLBuilder append(char c) {
		// Appended as is; the value must already be URL-encoded.
		buffer.append(c);
		return this;
	}

	/**
	 * {@inheritDoc} A character sequence that has not been encoded is appended;
	 * dynamic content should be appended through
	 * <code>appendEncoded(CharSequence)</code>.
	 * 
	 * @see URLBuilder.appendEncoded
	 */
	@Override
	public URLBuilder append(CharSequence c) {
		// Appended as is; the value must already be URL-encoded.
		buffer.append(c);
		return this;
	}

	/**
	 * {@inheritDoc} A character sequence that has not been encoded is appended;
	 * dynamic content should be appended through
	 * <code>appendEncoded(CharSequence)</code>.
	 * 
	 * @see URLBuilder.appendEncoded
	 */
	@Override
	public URLBuilder append(CharSequence c, int start, int end) {
		// Appends only characters start to end-1, unencoded, and fails on bounds as StringBuilder
		// does.
		buffer.append(c, start, end);
		return this;
	}

	/**
	 * Appends a character to an argument to the builder. The argument is
	 * encoded prior to being joined with the URL string.
	 * 
	 * @param ctx
	 *            the <code>Context</code> with which the request was received
	 *            by the Matrix controller.
	 * @param c
	 *            the character to be appended.
	 * @return a reference to this object.
	 * @see XSSUtil#encodeForURL(Context, String)
	 */
	public URLBuilder appendEncoded(Context ctx, char c) {
		// A single character is encoded as a one-character string.
		return appendEncoded(ctx, Character.toString(c));
	}

	/**
	 * Appends a <code>CharSequence</code> as an encoded argument to this
	 * builder.
	 * 
	 * @param ctx
	 *            the <code>Context</code> with which the request was received
	 *            by the Matrix controller.
	 * @param cs
	 * 
	 *            The <code>CharSequence</code> to be encoded and appended.
	 * @return Returns a reference to this object.
	 * @see XSSUtil#encodeForURL(Context, String)
	 */
	public URLBuilder appendEncoded(Context ctx, CharSequence cs) {
		// A null sequence fails here with a NullPointerException from toString.
		buffer.append(XSSUtil.encodeForURL(ctx, cs.toString()));
		return this;
	}

	/**
	 * Encodes a <code>CharSequence</code> and appends the encoded string to
	 * this <code>URLBuilder</code> instance.
	 * 
	 * @param cs
	 *            the source sequence.
	 * @param start
	 *            the start offset in the source sequence, inclusive
	 * @param end
	 *            the end offset in the source sequence, exclusive. The caller
	 *            should guarantee that <tt>end &gt; start</tt>.
	 * @param ctx
	 *            the <code>Context</code> with which the request was received
	 *            by the Matrix controller.
	 * @return Returns a reference to this object.
	 * @throws IndexOutOfBoundsException
	 *             if <code>start</code> is negative, greater than this length or more than
	 *             <code>end</code>, <code>end</code> is negative or
	 *             greater than this length.
	 * @see XSSUtil#encodeForURL(Context, String)
	 */
	public URLBuilder appendEncoded(CharSequence cs, int start, int end, Context ctx) throws IndexOutOfBoundsException {
		// The range is checked by the source's subSequence, which throws before anything is
		// appended.
		return appendEncoded(ctx, (cs.subSequence(start, end)));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public char charAt(int position) {
		return buffer.charAt(position);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int length() {
		return buffer.length();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CharSequence subSequence(int start, int end) {
		return buffer.subSequence(start, end);
	}

	@Override
	public String toString() {
		// Returns the text exactly as built, mixing pre-encoded and encoded parts.
		return buffer.toString();
	}

	/**
	 * Returns a java.net.URL instance.
	 * 
	 * @return a <code>java.net.URL</code> instance that represents the string
	 *         contained by this <code>URLBuilder</code>.
	 */
	public URL toURL() throws MalformedURLException {
		// Throws MalformedURLException when the text has no known protocol, e.g. a relative path.
		return new URL(buffer.toString());
	}

}
