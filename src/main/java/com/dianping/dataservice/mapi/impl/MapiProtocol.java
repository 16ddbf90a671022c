/*
 * Encrypts outgoing request bodies and decrypts and parses incoming responses with AES in CBC mode
 * without padding, using a key and IV built at class load by xor-chaining embedded byte arrays.
 * wrapStream swaps form or gzip body streams, or the form members of a chain, for a wrapper that
 * encrypts the whole body when first read. decryptGzip reverses this for responses and then
 * inflates the result, and parseObject turns those plain bytes into an array, a string or a single
 * object. Both crypto paths try NativeHelper first when it is loaded and fall back to the JCE
 * Cipher.
 */
package com.dianping.dataservice.mapi.impl;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.MApiFormInputStream;
import com.dianping.dataservice.mapi.MapiGzipWarpInputStream;
import com.dianping.util.ChainInputStream;
import com.dianping.util.NativeHelper;
import com.dianping.util.WrapInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MapiProtocol {
	private static final byte[] KEY;

	static {
		// placeholder key material, decoded by the xor chain below
		byte[] key = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0 };
		// Each stored byte becomes the running xor of the seed and every raw byte up to and
		// including it, so byte i depends on all bytes before it.
		byte lastClear = 0x18;
		for (int i = 0; i < key.length; i++) {
			lastClear = (byte) (lastClear ^ (key[i] & 0xff));
			key[i] = lastClear;
		}
		KEY = key;
	}

	/**
	 * Only the body stream types listed here are replaced; the caller must use the returned stream
	 * instead of the one passed in.
	 */
	public static InputStream wrapStream(InputStream in) {
		if (in instanceof MApiFormInputStream
				|| in instanceof MapiGzipWarpInputStream) {
			in = new MApiFormWrapper((WrapInputStream) in);
		} else if (in instanceof ChainInputStream) {
			// A chain is rebuilt rather than changed in place, and only its MApiFormInputStream
			// members are wrapped; the others keep their position unchanged.
			InputStream[] ins = ((ChainInputStream) in).getStreams();
			InputStream[] wrapStreams = new InputStream[ins.length];
			for (int i = 0; i < ins.length; i++) {
				if (ins[i] instanceof MApiFormInputStream) {
					wrapStreams[i] = new MApiFormWrapper(
							(MApiFormInputStream) ins[i]);
				} else {
					wrapStreams[i] = ins[i];
				}
			}
			return new ChainInputStream(wrapStreams);
		}

		return in;
	}

	private static final byte[] IV;

	static {
		// placeholder iv material, decoded backwards by the xor chain below
		byte[] iv = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0 };

		// Like the key chain, but it runs from the last byte to the first, so byte i is the
		// running xor of the seed and every raw byte from i to the end.
		byte last = 'a';
		for (int i = iv.length - 1; i >= 0; --i) {
			last = (byte) (last ^ (iv[i] & 0xff));
			iv[i] = last;
		}
		IV = iv;
	}

	private static class MApiFormWrapper extends WrapInputStream {
		private WrapInputStream in;

		public MApiFormWrapper(WrapInputStream in) {
			this.in = in;
		}

		@Override
		protected InputStream wrappedInputStream() throws IOException {
			// Rewinding first means the full body is encrypted even if the stream was read before,
			// and available() is then taken as the whole body length.
			in.reset();
			int available = in.available();
			int len = available;
			// CBC without padding needs a multiple of 16 bytes, so the buffer is rounded up; for
			// example 21 available bytes give retry 5 and len 32.
			int retry = len % 16;
			if (retry != 0)
				len = len + (16 - retry);

			// padded up to the block size; the tail stays zero
			byte[] data = new byte[len];

			int off = 0;
			int read = 0;
			// Reads at most available bytes, so the loop ends once off reaches available (a
			// zero-length read returns 0) or at end of stream.
			while ((read = in.read(data, off, available - off)) > 0) {
				off += read;
			}
			byte[] result = null;

			if (NativeHelper.loaded) {
				result = new byte[data.length];
				// A false return discards the native buffer so the Cipher path below runs instead.
				if (!NativeHelper.ne(data, result, KEY, IV))
					result = null;
			}

			if (result == null) {
				SecretKeySpec skey = new SecretKeySpec(KEY,
						CIPHER_TRANSFORMATION.substring(0, 3));
				IvParameterSpec iv = new IvParameterSpec(IV);
				try {
					Cipher cipher = Cipher
							.getInstance(CIPHER_TRANSFORMATION);
					cipher.init(Cipher.ENCRYPT_MODE, skey, iv);
					result = cipher.doFinal(data);
				} catch (Exception e) {
					throw new IOException();
				}
			}

			return new ByteArrayInputStream(result);
		}
	}

	private static final String CIPHER_TRANSFORMATION = new String(new char[] {
			'A', 'E', 'S', '/', 'C', 'B', 'C', '/', 'N', 'o', 'P', 'a', 'd',
			'd', 'i', 'n', 'g' });

	public static byte[] decryptGzip(byte[] output) throws Exception {
		byte[] result = null;
		// The native path is tried only for block-sized input; a null result from it also falls
		// through to the Cipher path.
		if (output.length % 16 == 0 && NativeHelper.loaded) {
			result = NativeHelper.ndug(output, KEY, IV);
		}

		if (result == null) {
			Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY,
					CIPHER_TRANSFORMATION.substring(0, 3)),
					new IvParameterSpec(IV));
			// The decrypted bytes are a gzip stream, inflated in 4 KB reads into a buffer that
			// starts at 16 KB.
			byte[] data = cipher.doFinal(output);
			GZIPInputStream gizpInput = new GZIPInputStream(
					new ByteArrayInputStream(data));
			ByteArrayOutputStream out = new ByteArrayOutputStream(16 * 1024);

			byte[] buffer = new byte[4 * 1024];
			int len = 0;
			while ((len = gizpInput.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			gizpInput.close();
			out.close();
			result = out.toByteArray();
		}
		return result;
	}

	public static Object parseObject(byte[] content) {
		// The first byte selects the format; empty content skips both checks and goes to
		// DPObject.decode.
		if (content.length > 0 && content[0] == 'A') {
			return DPObject.decodeArray(content, 0, content.length);
		} else if (content.length > 0 && content[0] == 'S') {
			ByteBuffer in = ByteBuffer.wrap(content, 1, content.length - 1);
			in.order(ByteOrder.BIG_ENDIAN);
			// Bytes 1 and 2 hold an unsigned big-endian length and the text starts at offset 3;
			// for example 0x01 0x02 gives a length of 258. The string uses the platform default
			// charset.
			int len = in.getShort() & 0xffff;
			return new String(content, 3, len);
		} else {
			return DPObject.decode(content, 0, content.length);
		}
	}

}
